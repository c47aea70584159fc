/*
 * Holds one user's profile, account, telephony, location, media and feed state as a DocumentObject
 * built with the TAG name. Most status values are nullable Integers or Strings. The has/is queries
 * treat null as false, and usually test an Integer for exactly 1 or a String for non-empty. A few
 * getters replace a null count or balance with 0 and store it. Online state is worked out from the
 * online, operator and dcStatus fields. isAway and isOnlineNow also ask the shared
 * OpenTokSessionManager2 whether this user is present. compareTo orders users by the date of the
 * media that matches their buzz section, newest first.
 */
package com.sellalin.playboytvchat.model;

import com.sellalin.common.dom.DocumentObject;
import com.sellalin.playboytvchat.gifts.GiftsModel;
import com.sellalin.playboytvchat.opentok.OpenTokSessionManager2;
import com.sellalin.xpandedlibrary.StringIds;

import java.util.Calendar;
import java.util.Date;

public class UserModel extends DocumentObject implements Comparable<UserModel> {
	public static final String TAG = "UserModel";
	private static final long serialVersionUID = 525148593434385971L;

	/**
	 * These four flags can be set directly, or through the setXxxValue methods. Those methods map
	 * an Integer of exactly 1 to true and anything else, null included, to false.
	 */
	private boolean isFeatureMe, isShareLocationOnMap, hasEmailConsent, hasSmsConsent;
	
	private boolean hasGrantedAccess = false;
	
	/**
	 * Compared with mAccountType in isPremium.
	 */
	public static final int ACCOUNT_BASIC = 1;
	public static final int ACCOUNT_PREMIUM = 2;
	/**
	 * Values of dcStatus read by isTakingCalls, isOnVoicemail and getOnline.
	 */
	public static final int DC_STATUS_VOICEMAIL = 2;
	public static final int DC_STATUS_TAKING_CALLS = 3;
	
	/**
	 * In the nullable fields below, null means the value was never set, and the matching has/is
	 * queries answer false for it.
	 */
	private Integer age = null;
	private Integer ban = null;
	private Date birthday = null;
	private Date startDate;
	private Date winDate;
	private Integer dcStatus = null;
	private String country = null;
	private String currentLocation = null;
	private Integer into = null;
	private Integer mobileVerified = null;
	private String mobileVerificationMessage = null;
	private String mobile = null;
	private String privateMobile = null;
	/**
	 * Left null until set; getLocationAccuracy turns null into 0 and keeps the 0.
	 */
	private Integer locationAccuracy;
	private String operatorLiveCode;
	private String email = null;
	private String profileName = null;
	private Integer ranking = null;
	/**
	 * These start at 0 rather than null, but the setters accept null, which is why
	 * hasUnreadMessages checks for null first.
	 */
	private Integer unreadFlashchats = 0, unreadMessages = 0;
	private Integer online = null;
	private String venueName = null;
	private String distance = null;
	private String latitude = null;
	private String longitude = null;
	/**
	 * Stays null until set or until getWalletBalance replaces null with 0. hasWalletPoints and
	 * hasWalletBalance read the field directly, so either way they return false for an unset
	 * balance.
	 */
	private Integer walletBalance = null;
	private Date callDate = null;
	private Integer callDuration = null;
	private String genderPreference;
	/**
	 * Read in two different ways: isOperator needs exactly 1, while getOnline accepts any value
	 * above 0. With operator 2, getOnline can report 1 but isOperator is false.
	 */
	private Integer operator = null;
	private String gender = null;
	private String accountId = null;
	private String accountPin = null;
	private UserGalleryModel mUserGalleryModel = null;
	private GiftsModel mGiftsModel = null;
	/**
	 * Null is kept so that hasRating can tell an unset rating apart; getRating reports null as
	 * 0.0.
	 */
	private Double mRating = null;
	private Integer mAccountType = null;
	private Date mAccountExpireDate = null;
	private Integer weight = null;
	private Integer height = null;
	/**
	 * These start at 0, and their getters reset them to 0 if a setter stored null.
	 */
	private Integer privatePhotosCount = 0, privateVideosCount=0;
	private String build = null;
	private String ethnic = null;
	private String bodyHair = null;
	private String facialHair = null;
	private Integer onAir;
	private Integer mood = null;
	private String location = null;
	private Integer votingRanking;
	private Integer votingChange;
	/**
	 * buzzSection 1 to 4 selects audio, videos, shouts or photos through the isBuzz methods. The
	 * default 0 matches none of them. parentFeed is only stored and returned.
	 */
	private int buzzSection, parentFeed;
	private boolean isSharePending;
	private boolean updatePhotoGallery = true;
    /**
     * Starts at 0 rather than null so that isComplete's liked != null check passes until a setter
     * stores null.
     */
    private Integer liked = 0;
	
	/**
	 * The photos, shout, audio and video models are created here and have no setters, so their
	 * getters always return these instances. The private photo and video models can be replaced,
	 * with null included, through their setters.
	 */
	private PhotosModel mPhotosModel = new PhotosModel();
	private ShoutModel mShoutModel = new ShoutModel();
	private AudioVideoModel mAudioModel = new AudioVideoModel("Audio");
	private AudioVideoModel mVideoModel = new AudioVideoModel("Video");
	private PrivateVideosModel privateVideosModel = new PrivateVideosModel();
	private PrivatePhotosModel privatePhotosModel = new PrivatePhotosModel();
	
	private GiftsModel giftsModel;
	/**
	 * Epoch milliseconds used by isComplete. The default 0 makes a fresh instance count as stale.
	 */
	private long lastUpdated;
	
	/**
	 * ('Browsing','Checking Messages','Meet Now','Meet Later','Relationship','Chat')
	 */
	public static int getIntoResource(Integer id) {
		if (id == null) return StringIds.empty;
		// Maps the codes 0 to 5 to string ids in the order listed above; for example 3 gives
		// meet_later. Any other value leaves the switch and falls through to empty.
		switch (id) {
		case 0:	return StringIds.browsing; 
		case 1:	return StringIds.checking_messages; 
		case 2:	return StringIds.meet_now; 
		case 3:	return StringIds.meet_later; 
		case 4:	return StringIds.relationship; 
		case 5:	return StringIds.chat; 
		}
		return StringIds.empty;
	}

    /**
     * Whole years elapsed from the given date until now.
     */
    public static int calculateYearsSince(Date date) {
        // Both calendars use the default time zone and locale, so the year, month and day fields
        // are compared in local time.
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);

        int years = now.get(Calendar.YEAR) - then.get(Calendar.YEAR);
        int nowMonth = now.get(Calendar.MONTH);
        int thenMonth = then.get(Calendar.MONTH);

        // Subtracts one year when this year's anniversary has not yet been reached. Example: a
        // date in month 8, day 20, twenty-four years back, checked on month 8, day 19 gives 24
        // from the years, then the same month with a later day drops it to 23. A future date gives
        // a negative result.
        if (thenMonth > nowMonth
                || (thenMonth == nowMonth && then.get(Calendar.DAY_OF_MONTH) > now.get(Calendar.DAY_OF_MONTH))) {
            years--;
        }

        return years;
    }

	public UserModel() {
		super(TAG);
	}

	
	
	/**
	 * An empty string counts as having no number.
	 */
	public boolean hasMobileNumber() {
        return mobile != null && mobile.length() > 0;
    }

    public boolean hasRating() {
        return mRating != null;
    }

    public boolean hasWalletPoints() {
        return walletBalance != null && walletBalance > 0;
    }

    /**
     * The comparison is inclusive, so a balance of 10 with minCost 10 returns true. A null balance
     * returns false.
     */
    public boolean hasWalletBalance(int minCost) {
        return walletBalance != null && walletBalance >= minCost;
    }
    
    public boolean hasGrantedAccess() {
		return hasGrantedAccess;
	}

    /**
     * Both the PIN and the account id must be non-null and non-empty.
     */
    public boolean hasTelephonyAccountPinAndNumber() {
        return accountPin != null && accountPin.length() > 0 &&
                accountId != null && accountId.length() > 0;
    }

    public boolean isPremium() {
        return mAccountType != null && mAccountType == ACCOUNT_PREMIUM;
    }

    public boolean isTakingCalls() {
        return dcStatus != null && dcStatus == DC_STATUS_TAKING_CALLS;
    }

    public boolean isOnVoicemail() {
        // Voicemail also needs a non-empty mobile number, so status 2 with no mobile returns
        // false.
        return dcStatus != null && dcStatus == DC_STATUS_VOICEMAIL && hasMobileNumber();
    }

    public boolean isOperator() {
        return operator != null && operator == 1;
    }

    public boolean hasOperatorLiveCode() {
        return operatorLiveCode != null && operatorLiveCode.length() > 0;
    }

    public boolean hasWorkingLiveCode() {
        if(!hasOperatorLiveCode()) return false;

        // hasOperatorLiveCode has already ruled out null and empty, so only codes of 1 to 5
        // characters pass.
        return getOperatorLiveCode().length() <= 5;
    }

    /**
     * Only checks that both strings are non-empty; the values are not parsed as numbers.
     */
    public boolean hasCoordinates() {
        return (latitude != null && latitude.length() > 0) &&
                (longitude != null && longitude.length() > 0);
    }

    public boolean isAway() {
        // isAway and isOnlineNow split the isOnline case by whether the session manager has this
        // user, looked up by getId() turned into a string. An offline user is neither away nor
        // online now.
        return isOnline() &&
                ! OpenTokSessionManager2.getInstance().hasUser(getId()+"");
    }

    public boolean isOnlineNow() {
        return isOnline() &&
                OpenTokSessionManager2.getInstance().hasUser(getId()+"");
    }

    /**
     *
     * @return the online status, or 1 for an operator taking calls with no status set
     */
    public Integer getOnline() {
        // an operator taking calls counts as online when no online status is set
        if(operator != null && operator > 0 && online == null
                && (dcStatus != null && dcStatus == DC_STATUS_TAKING_CALLS)) {
            return 1;
        }

        return online;
    }

    public boolean isOnline() {
        // Goes through getOnline, not the field, so the derived operator case counts as online.
        Integer online = getOnline();
        return online != null && online > 0;
    }

    public void setOnline(Integer online) {
        this.online = online;
    }

    public void setPrivateVideosModel(PrivateVideosModel videosModel) {
		    this.privateVideosModel = videosModel;		
	}
	
	public void setPrivatePhotosModel(PrivatePhotosModel photosModel) {
		this.privatePhotosModel = photosModel;		
	}

    public PrivateVideosModel getPrivateVideosModel() {
		return this.privateVideosModel;		
	}
	
	public PrivatePhotosModel getPrivatePhotosModel() {
		return this.privatePhotosModel;		
	}

    public boolean isBanned() {
        return ban != null && ban == 1;
    }

    public void setHasGrantedAccess(boolean hasGrantedAccess) {
        this.hasGrantedAccess = hasGrantedAccess;
    }

    public boolean isGenderFemale() {
        // Case-sensitive: "female" matches, "Female" does not, and null gives false.
        return gender != null && gender.startsWith("f");
    }

    public void setWeight(Integer weight) {
        this.weight = weight;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public void setBuild(String build) {
        this.build = build;
    }

    public void setEthnic(String ethnic) {
        this.ethnic = ethnic;
    }

    public void setBodyHair(String bodyHair) {
        this.bodyHair = bodyHair;
    }

    public void setFacialHair(String facialHair) {
        this.facialHair = facialHair;
    }

    public Integer getWeight() {
        return weight;
    }

    public Integer getHeight() {
        return height;
    }

    public String getBuild() {
        return build;
    }

    public String getEthnic() {
        return ethnic;
    }

    public String getBodyHair() {
        return bodyHair;
    }

    public String getFacialHair() {
        return facialHair;
    }

    public boolean hasBuild() {
        // Needs more than one character, so a single-character value counts as absent in this
        // method and in the three that follow.
        return build != null && build.length() > 1;
    }

    public boolean hasEthnic() {
        return ethnic != null && ethnic.length() > 1;
    }

    public boolean hasBodyHair() {
        return bodyHair != null && bodyHair.length() > 1;
    }

    public boolean hasFacialHair() {
        return facialHair != null && facialHair.length() > 1;
    }
    
    public void setAccountType(Integer accountType) {
    	this.mAccountType = accountType;
    }
    
    public void setAccountExpireDate(Date dateExpire) {
		this.mAccountExpireDate = dateExpire;
	}
    
    public Date getAccountExpireDate() {
		return mAccountExpireDate;
	}
    
    public Integer getRanking() {
		return ranking;
	}
    
    public void setRanking(Integer ranking) {
		this.ranking = ranking;
	}
	
    public String getOperatorLiveCode() {
		return operatorLiveCode;
	}

    public void setOperatorLiveCode(String operatorLiveCode) {
        this.operatorLiveCode = operatorLiveCode;
    }
    
    public String getGenderPreference() {
		return genderPreference;
	}

    public void setGenderPreference(String genderPreference) {
        this.genderPreference = genderPreference;
    }

    // Profile Status
    public Integer getOnAir() {
		return onAir;
	}
    
    public void setOnAir(Integer onAir) {
		this.onAir = onAir;
	}

    public boolean isOnAir() {
        // Only exactly 1 counts as on air; null or any other value gives false.
        return onAir != null && onAir == 1;
    }
        
    public void setUserGalleryModel(UserGalleryModel userGalleryModel) {
    	this.mUserGalleryModel = userGalleryModel;
    }
    
    // Get UserGallery Model
    public UserGalleryModel getUserGalleryModel() {
    	return mUserGalleryModel; 
    }

    // GiftsModel model
    public GiftsModel getGiftsModel() {
    	return mGiftsModel;
    }
    
    public void setGiftsModel(GiftsModel giftsModel) {
    	this.mGiftsModel = giftsModel;
    }
    
    public PhotosModel getPhotos() {
		return mPhotosModel;
	}

    public ShoutModel getShout() {
        return mShoutModel;
    }

    public AudioVideoModel getAudio() {
        return mAudioModel;
    }

    public AudioVideoModel getVideo() {
        return mVideoModel;
    }

    public boolean hasShout() {
        return mShoutModel != null && mShoutModel.hasShout();
    }

    public boolean hasAudio() {
        return mAudioModel != null && mAudioModel.hasPath();
    }

    public boolean hasVideo() {
        return mVideoModel != null && mVideoModel.hasPath();
    }
    
    
    /**
     * Turn the size and path of the photo into an URL.
     * 
     * @param photosDomain		Domain + path to photos on server. 
     * 
     * @return	A String URL to the photo.
     */
    public String getLargePhoto(String photosDomain) {
    	// Falls back from the large photo to the medium one, and returns null when both are null
    	// or empty. The domain is joined by plain concatenation, so it must end with its own
    	// separator. Example: large "", medium "m.jpg", domain "d/" gives "d/m.jpg".
    	String photoId = this.getPhotos().getLarge();
    	
        if (photoId != null && photoId.length() > 0) {
            photoId = photosDomain + photoId;
        } else {
        	photoId = this.getPhotos().getMedium();
        	if (photoId != null && photoId.length() > 0) {
        		photoId = photosDomain + photoId;
        	} else {
        		photoId = null;
        	}
        }
        
    	return photoId;
    }

    public void setEmailConsentValue(Integer emailConsentValue) {
        // The same rule holds in the three setters below: only exactly 1 sets the flag, and null,
        // 0 or 2 clear it.
        if(emailConsentValue != null && emailConsentValue == 1) {
            setHasEmailConsent(true);
        } else {
            setHasEmailConsent(false);
        }
    }

    public void setSmsConsentValue(Integer smsConsentValue) {
        if(smsConsentValue != null && smsConsentValue == 1) {
            setHasSmsConsent(true);
        } else {
            setHasSmsConsent(false);
        }
    }

    public void setShareLocationOnMapValue(Integer shareLocationOnMapValue) {
        if(shareLocationOnMapValue != null && shareLocationOnMapValue == 1) {
            setShareLocationOnMap(true);
        } else {
            setShareLocationOnMap(false);
        }
    }

    public void setFeatureMeValue(Integer featureMeValue) {
        if(featureMeValue != null && featureMeValue == 1) {
            setFeatureMe(true);
        } else {
            setFeatureMe(false);
        }
    }

    public boolean isHasEmailConsent() {
        return hasEmailConsent;
    }

    public void setHasEmailConsent(boolean hasEmailConsent) {
        this.hasEmailConsent = hasEmailConsent;
    }

    public boolean isHasSmsConsent() {
        return hasSmsConsent;
    }

    public void setHasSmsConsent(boolean hasSmsConsent) {
        this.hasSmsConsent = hasSmsConsent;
    }

    public boolean isShareLocationOnMap() {
        return isShareLocationOnMap;
    }

    public void setShareLocationOnMap(boolean isShareLocationOnMap) {
        this.isShareLocationOnMap = isShareLocationOnMap;
    }

    public boolean isFeatureMe() {
        return isFeatureMe;
    }

    public void setFeatureMe(boolean isFeatureMe) {
        this.isFeatureMe = isFeatureMe;
    }


/**
     * Used to sort buzzes by date, descending.
     */
    @Override
    public int compareTo(UserModel another) {
        // get date for this object
        long thisDate = 0;

        if(isBuzzShouts() && getShout().getDate() != null) {
            thisDate = getShout().getDate().getTime();
        }else if(isBuzzAudio() && getAudio().getDate() != null) {
            thisDate = getAudio().getDate().getTime();
        } else if(isBuzzVideos() && getVideo().getDate() != null) {
            thisDate = getVideo().getDate().getTime();
        }

        // get date for other object
        long anotherDate = 0;

        if(another.isBuzzShouts() && another.getShout().getDate() != null) {
            anotherDate = another.getShout().getDate().getTime();
        }else if(another.isBuzzAudio() && another.getAudio().getDate() != null) {
            anotherDate= another.getAudio().getDate().getTime();
        } else if(another.isBuzzVideos() && another.getVideo().getDate() != null) {
            anotherDate = another.getVideo().getDate().getTime();
        }

        if(thisDate > anotherDate) {
            return -1;
        }else if(thisDate < anotherDate) {
            return 1;
        } else {
            return 0;
        }
    }

    public boolean isComplete() {
        // The window is 1000 * 60 * 10 = 600000 ms. A lastUpdated of 0 always fails it. An entry
        // set five minutes ago passes only if mGiftsModel is set and liked is non-null.
        return mGiftsModel != null && liked != null && System.currentTimeMillis() - lastUpdated < 1000 * 60 * 10;
    }

    public long getLastUpdated() {
        return lastUpdated;
    }


    public void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    // Buzz sections
    public int getBuzzSection() {
        return buzzSection;
    }

    public void setBuzzSection(int buzzSection) {
        this.buzzSection = buzzSection;
    }

    public boolean isBuzzAudio() {
        return buzzSection == 1;
    }

    public boolean isBuzzVideos() {
        return buzzSection == 2;
    }

    public boolean isBuzzShouts() {
        return buzzSection == 3;
    }

    public boolean isBuzzPhotos() {
        return buzzSection == 4;
    }

    public int getParentFeed() {
        return parentFeed;
    }

    public void setParentFeed(int parentFeed) {
        this.parentFeed = parentFeed;
    }

    public boolean isSharePending() {
        return isSharePending;
    }

    public void setSharePending(boolean isSharePending) {
        this.isSharePending = isSharePending;
    }

    public boolean isUpdatePhotoGallery() {
        return updatePhotoGallery;
    }

    public void setUpdatePhotoGallery(boolean updatePhotoGallery) {
        this.updatePhotoGallery = updatePhotoGallery;
    }

    public Integer getLiked() {
        return liked;
    }

    public void setLiked(Integer liked) {
        this.liked = liked;
    }

    public boolean isLiked() {
        // Only exactly 1 counts as liked; null or 0 gives false.
        return liked != null && liked == 1;
    }

    // Account
    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getAccountPin() {
        return accountPin;
    }

    public void setAccountPin(String accountPin) {
        this.accountPin = accountPin;
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public Integer getBan() {
        return ban;
    }

    public void setBan(Integer ban) {
        this.ban = ban;
    }

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public Date getCallDate() {
        return callDate;
    }

    public void setCallDate(Date callDate) {
        this.callDate = callDate;
    }

    public Integer getCallDuration() {
        return callDuration;
    }

    public void setCallDuration(Integer callDuration) {
        this.callDuration = callDuration;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCurrentLocation() {
        return currentLocation;
    }

    public void setCurrentLocation(String currentLocation) {
        this.currentLocation = currentLocation;
    }

    public Integer getDcStatus() {
        return dcStatus;
    }

    public void setDcStatus(Integer dcStatus) {
        this.dcStatus = dcStatus;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public Integer getInto() {
        return into;
    }

    public void setInto(Integer into) {
        this.into = into;
    }

    // Location
    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public Integer getLocationAccuracy() {
        // Writes the 0 back to the field, so later reads see 0 rather than null.
        if (locationAccuracy == null) {
            locationAccuracy = 0;
        }
        return locationAccuracy;
    }

    public void setLocationAccuracy(Integer locationAccuracy) {
        this.locationAccuracy = locationAccuracy;
    }

    // Mobile
    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPrivateMobile() {
        return privateMobile;
    }

    public void setPrivateMobile(String privateMobile) {
        this.privateMobile = privateMobile;
    }

    public String getMobileVerificationMessage() {
        return mobileVerificationMessage;
    }

    public void setMobileVerificationMessage(String mobileVerificationMessage) {
        this.mobileVerificationMessage = mobileVerificationMessage;
    }

    public Integer getMobileVerified() {
        return mobileVerified;
    }

    public void setMobileVerified(Integer mobileVerified) {
        this.mobileVerified = mobileVerified;
    }

    public void setOperator(Integer operator) {
        this.operator = operator;
    }

    // Private media counts
    public Integer getPrivatePhotosCount() {
        if (privatePhotosCount == null) {
            privatePhotosCount = 0;
        }
        return privatePhotosCount;
    }

    public void setPrivatePhotosCount(Integer privatePhotosCount) {
        this.privatePhotosCount = privatePhotosCount;
    }

    public Integer getPrivateVideosCount() {
        if (privateVideosCount == null) {
            privateVideosCount = 0;
        }
        return privateVideosCount;
    }

    public void setPrivateVideosCount(Integer privateVideosCount) {
        this.privateVideosCount = privateVideosCount;
    }

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public Double getRating() {
        // Returns 0.0 without storing it, so hasRating still reports false afterwards.
        return mRating == null ? Double.valueOf(0.0) : mRating;
    }

    public void setRating(Double rating) {
        this.mRating = rating;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public boolean hasStartDate() {
        return startDate != null;
    }

    public Date getWinDate() {
        return winDate;
    }

    public void setWinDate(Date winDate) {
        this.winDate = winDate;
    }

    public boolean hasWinDate() {
        return winDate != null;
    }

    // Unread counts
    public Integer getUnreadFlashchats() {
        return unreadFlashchats;
    }

    public void setUnreadFlashchats(Integer unreadFlashchats) {
        this.unreadFlashchats = unreadFlashchats;
    }

    public Integer getUnreadMessages() {
        return unreadMessages;
    }

    public void setUnreadMessages(Integer unreadMessages) {
        this.unreadMessages = unreadMessages;
    }

    public boolean hasUnreadMessages() {
        return unreadMessages != null && unreadMessages > 0;
    }

    public String getVenueName() {
        return venueName;
    }

    public void setVenueName(String venueName) {
        this.venueName = venueName;
    }

    // Voting
    public Integer getVotingChange() {
        return votingChange;
    }

    public void setVotingChange(Integer votingChange) {
        this.votingChange = votingChange;
    }

    public boolean hasVotingChange() {
        // Any non-zero change counts, negative ones included.
        return votingChange != null && votingChange != 0;
    }

    public Integer getVotingRanking() {
        return votingRanking;
    }

    public void setVotingRanking(Integer votingRanking) {
        this.votingRanking = votingRanking;
    }

    public boolean hasVotingRanking() {
        // Only a ranking above 0 counts; null, 0 and negative values give false.
        return votingRanking != null && votingRanking > 0;
    }

    // Wallet
    public Integer getWalletBalance() {
        // Stores 0 in place of null, the same lazy default that the private media counts use.
        if (walletBalance == null) {
            walletBalance = 0;
        }
        return walletBalance;
    }

    public void setWalletBalance(Integer walletBalance) {
        this.walletBalance = walletBalance;
    }

}
