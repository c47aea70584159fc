/*
 * Turns a user element into a UserModel and hands it to a UserCallback when the element ends. The
 * root start fills profile fields from attributes and creates a model if none was supplied. Child
 * handlers for shout, photos, audio, video, private gallery and, when asked for, gallery and gifts
 * write into that same user field, so they rely on the root start having run. Constructors pick
 * the element name, the handler set and whether the root reads its attributes. Each end clears the
 * user field, so a supplied model serves only the first element.
 */
package com.sellalin.playboytvchat.controller;

import app.xml.XmlElementHandler;

import com.sellalin.playboytvchat.gifts.GiftModel;
import com.sellalin.playboytvchat.gifts.GiftRequest;
import com.sellalin.playboytvchat.gifts.GiftsModel;
import com.sellalin.playboytvchat.model.PhotosModel;
import com.sellalin.playboytvchat.model.UserGalleryModel;
import com.sellalin.playboytvchat.model.UserModel;

public class UserParser extends XmlElementHandler {
    /**
     * Stamped on every parsed user; 0 unless the three-argument constructor sets it.
     */
    private int buzzSection = 0;
    /**
     * True makes the root start return at once, so the supplied model keeps its attributes and
     * only child handlers write to it.
     */
    private boolean isLightUserXml = false;
    private UserCallback callback = null;
    /**
     * Current target: supplied by some constructors, otherwise created at the root start, and set
     * to null at each end.
     */
    private UserModel user = null;

    /**
     * Both are built fresh at each gallery or gifts start and set on the user at that element's
     * end.
     */
    private UserGalleryModel gallery = null;
    private GiftsModel gifts = null;

    /**
     * Element name user with the base handlers, no gallery or gifts.
     */
    public UserParser(UserCallback userCallback) {
        super("user");
        callback = userCallback;

        buildNodes(false);
    }

    public UserParser(UserCallback userCallback, String string) {
        super(string);
        callback = userCallback;

        buildNodes(false);
    }

    /**
     * Like the two-argument form, plus a buzz section stamped on each parsed user.
     */
    public UserParser(UserCallback userCallback, String string, int buzz) {
        super(string);
        callback = userCallback;

        buzzSection = buzz;
        buildNodes(false);
    }

    /**
     * lightXml goes to buildNodes as includeGallery, so true adds the gallery and gifts handlers;
     * isLightUserXml stays false.
     */
    public UserParser(UserCallback userCallback, boolean lightXml) {
        super("user");
        callback = userCallback;

        buildNodes(lightXml);
    }

    /**
     * No callback. With lightXml only private_gallery is handled and the root attributes are
     * skipped; otherwise all handlers, gallery and gifts included, are added.
     */
    public UserParser(UserModel user, boolean lightXml) {
        super("user");
        this.user = user;
        isLightUserXml = lightXml;

        if (lightXml)
            addChild(createPrivateGalleryNode());
        else {
            buildNodes(true);
        }
    }

    /**
     * All handlers plus a callback; the given model is filled by the first user element only.
     */
    public UserParser(UserCallback onUserParsed, UserModel userModel) {
        super("user");
        callback = onUserParsed;
        user = userModel;

        buildNodes(true);
    }

    /**
     * private_gallery is added in every case; gallery and gifts only when includeGallery is true.
     */
    private void buildNodes(boolean includeGallery) {
        addChild(createShoutNode());
        addChild(createPhotosNode());
        addChild(createAudioNode());
        addChild(createVideoNode());

        if (includeGallery) {
            addChild(createGalleryNode());
            addChild(createGiftsNode());
        }

        addChild(createPrivateGalleryNode());
    }

    private XmlElementHandler createPhotosNode() {
        return new XmlElementHandler("photos") {
            @Override
            public void onStartElement() {
                // Writes into the photos object the user already holds, so getPhotos must not
                // return null; extra_large maps to XLarge.
                user.getPhotos().setSmall(getStringAttribute("small"));
                user.getPhotos().setMedium(getStringAttribute("medium"));
                user.getPhotos().setLarge(getStringAttribute("large"));
                user.getPhotos().setXLarge(getStringAttribute("extra_large"));
            }
        };
    }

    private XmlElementHandler createShoutNode() {
        return new XmlElementHandler("shout") {
            @Override
            public void onStartElement() {
                user.getShout().setDate(getDateAttribute("date"));
            }

            @Override
            public void onText(String chars) {
                user.getShout().setText(XmlElementHandler.normalize(chars));
            }
        };
    }

    private XmlElementHandler createAudioNode() {
        return new XmlElementHandler("audio") {
            @Override
            public void onStartElement() {
                user.getAudio().setDate(getDateAttribute("date"));
                user.getAudio().setPath(getStringAttribute("path"));
            }
        };
    }

    private XmlElementHandler createVideoNode() {
        return new XmlElementHandler("video") {
            @Override
            public void onStartElement() {
                user.getVideo().setDate(getDateAttribute("date"));
                user.getVideo().setPath(getStringAttribute("path"));
            }
        };
    }

    /**
     * The gallery start makes a new model with its photos attribute as the total. Each photo child
     * appends one PhotosModel, and the end sets the collected gallery on the user.
     */
    private XmlElementHandler createGalleryNode() {
        XmlElementHandler galleryNode = new XmlElementHandler("gallery") {
            @Override
            public void onEndElement() {
                user.setUserGalleryModel(gallery);
            }

            @Override
            public void onStartElement() {
                gallery = new UserGalleryModel();
                gallery.setTotalPhotos(getIntAttribute("photos"));
            }
        };

        galleryNode.addChild(new XmlElementHandler("photo") {
            @Override
            public void onStartElement() {
                PhotosModel photos = new PhotosModel();
                photos.setMain(getIntAttribute("main"));
                photos.setSmall(getStringAttribute("small"));
                photos.setMedium(getStringAttribute("medium"));
                photos.setLarge(getStringAttribute("large"));
                photos.setXLarge(getStringAttribute("extra_large"));

                if (gallery != null)
                    gallery.addPhoto(photos);
            }
        });

        return galleryNode;
    }

    /**
     * A gifts handler that is also a GiftRequest listener; it registers a GiftRequest child built
     * with itself, so gifts found there can reach the subclass.
     */
    private abstract class GiftsNode extends XmlElementHandler implements GiftRequest.GiftRequestListener {
        public GiftsNode(String string) {
            super(string);
            addChild(new GiftRequest(this));
        }
    }

    /**
     * A new GiftsModel is made at each gifts start, filled through onGift and set on the user at
     * the end.
     */
    private XmlElementHandler createGiftsNode() {
        return new GiftsNode("gifts") {
            @Override
            public void onGift(GiftModel gift) {
                gifts.addGift(gift);
            }

            @Override
            public void onEndElement() {
                user.setGiftsModel(gifts);
            }

            @Override
            public void onStartElement() {
                gifts = new GiftsModel();
            }
        };
    }

    private XmlElementHandler createPrivateGalleryNode() {
        return new XmlElementHandler("private_gallery") {
            @Override
            public void onStartElement() {
                user.setPrivatePhotosCount(getIntAttribute("photos"));
                user.setPrivateVideosCount(getIntAttribute("videos"));
                String message = "Photos count " + user.getPrivatePhotosCount();
                // Only the value 1 grants access; a missing attribute or any other number, such as
                // 0 or 2, sets it to false.
                Integer hasAccess = getIntAttribute("unlocked");
                if (hasAccess != null && hasAccess == 1)
                    user.setHasGrantedAccess(true);
                else
                    user.setHasGrantedAccess(false);
            }
        };
    }

    /**
     * Profile name and buzz section are set on every user. The remaining attributes are read only
     * when an id attribute is present, so an element without an id gives a model with just those
     * two.
     */
    @Override
    public void onStartElement() {
        if (isLightUserXml) {
            return;
        }

        if (user == null)
            user = new UserModel();

        user.setBuzzSection(buzzSection);
        Long id = getLongAttribute("id");
        user.setProfileName(getStringAttribute("profilename"));

        if (id != null) {

            user.setId(getLongAttribute("id"));
            user.setBan(getIntAttribute("ban"));
            user.setAge(getIntAttribute("age"));
            user.setMobileVerified(getIntAttribute("mobile_verified"));
            user.setMobileVerificationMessage(getStringAttribute("mobile_verification_message"));
            user.setMobile(getStringAttribute("mobile"));
            user.setPrivateMobile(getStringAttribute("private_mobile"));
            user.setEmail(getStringAttribute("email"));
            user.setBirthday(getDateAttribute("birthday"));
            user.setCountry(getStringAttribute("country"));
            user.setDcStatus(getIntAttribute("dc_status"));
            user.setCurrentLocation(getStringAttribute("current_location"));
            user.setLocation(getStringAttribute("location"));
            user.setDistance(getStringAttribute("distance"));
            user.setLatitude(getStringAttribute("latitude"));
            user.setLongitude(getStringAttribute("longitude"));
            user.setOnline(getIntAttribute("online"));
            user.setVenueName(getStringAttribute("venue_name"));
            user.setWalletBalance(getIntAttribute("wallet_balance"));
            user.setCallDate(getDateAttribute("call_date"));
            user.setCallDuration(getIntAttribute("duration"));
            user.setOperator(getIntAttribute("is_operator"));
            user.setGender(getStringAttribute("gender"));
            user.setOnAir(getIntAttribute("on_air"));
            user.setAccountId(getStringAttribute("telephony_account_id"));
            user.setAccountPin(getStringAttribute("telephony_account_pin"));
            user.setRating(getDoubleAttribute("rating"));
            user.setFeatureMeValue(getIntAttribute("content_marketing_allowed"));
            user.setSmsConsentValue(getIntAttribute("sms_marketing_allowed"));
            user.setEmailConsentValue(getIntAttribute("email_marketing_allowed"));
            user.setShareLocationOnMapValue(getIntAttribute("share_location"));
            user.setLocationAccuracy(getIntAttribute("location_accuracy"));
            user.setInto(getIntAttribute("into"));
            user.setWeight(getIntAttribute("weight"));
            user.setHeight(getIntAttribute("height"));

            user.setBuild(getStringAttribute("build"));
            user.setEthnic(getStringAttribute("ethnic"));
            user.setBodyHair(getStringAttribute("body_hair"));
            user.setFacialHair(getStringAttribute("facial_hair"));
            // account_type_id takes priority and account_type is the fallback: account_type_id=3
            // with account_type=1 gives 3, and without account_type_id it gives 1.
            Integer accountType = getIntAttribute("account_type_id");
            if (accountType != null)
                user.setAccountType(accountType);
            else
                user.setAccountType(getIntAttribute("account_type"));
            user.setAccountExpireDate(getDateAttribute("account_expires_date"));
            user.setUnreadFlashchats(getIntAttribute("unread_flash_chat"));
            user.setUnreadMessages(getIntAttribute("unread_messages"));
            user.setGenderPreference(getStringAttribute("gender_preference"));
            user.setOperatorLiveCode(getStringAttribute("operator_live_code"));

            user.setVotingRanking(getIntAttribute("voting_ranking"));
            user.setVotingChange(getIntAttribute("change"));
            user.setWinDate(getDateAttribute("win_date"));
            if (user.getWalletBalance() != null && user.getWalletBalance() > 0) {
                String message = user.getProfileName() + " wallet: " + user.getWalletBalance();
            }
        }
    }

    /**
     * An exception thrown by the callback is caught and dropped. The user field is then cleared,
     * so outside light mode the next user element starts from a new model.
     */
    @Override
    public void onEndElement() {
        try {

            if (callback != null)
                callback.onUserParsed(user);
        } catch (final Exception e) {
        }
        user = null;
    }

    /**
     * Gets each user as its element ends, which may be the instance a constructor supplied.
     */
    public interface UserCallback {

        public void onUserParsed(UserModel userModel);

    }

}
