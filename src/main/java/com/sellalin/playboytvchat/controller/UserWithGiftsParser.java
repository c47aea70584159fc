/*
 * Parses a data element in DataParser's nested layout and also fills the supplied user from its
 * user, gifts and match children. The UserParser child shares that user and has no callback. Gifts
 * are collected by this class's own handler into one GiftsModel made in the constructor, and match
 * sets the liked value.
 */
package com.sellalin.playboytvchat.controller;

import app.xml.XmlElementHandler;

import com.sellalin.playboytvchat.gifts.GiftModel;
import com.sellalin.playboytvchat.gifts.GiftsModel;
import com.sellalin.playboytvchat.model.DataModel;
import com.sellalin.playboytvchat.model.UserModel;

public class UserWithGiftsParser extends DataParser implements UserParser.UserCallback {

    private UserModel user = null;
    private GiftsModel gifts = null;
    private GiftModel gift = null;

    public UserWithGiftsParser(DataModel dataModel, UserModel user, boolean lightVersionOnly) {
        super(dataModel);
        this.user = user;
        gifts = new GiftsModel();
        this.user.setUpdatePhotoGallery(false);
        // lightVersionOnly true limits the user handler to private_gallery and leaves the user
        // element's attributes unread.
        addChild(new UserParser(this.user, lightVersionOnly));

        addChild(createGiftsNode());
        addChild(createMatchNode());
    }

    @Override
    public void onUserParsed(UserModel user) {
    }

    private XmlElementHandler createGiftsNode() {
        // The model is not renewed per gifts element, so every gift handled goes into that one
        // model, which is set on the user at each gifts end.
        XmlElementHandler giftsNode = new XmlElementHandler("gifts") {
            @Override
            public void onEndElement() {
                user.setGiftsModel(gifts);
            }
        };

        giftsNode.addChild(new XmlElementHandler("gift") {
            @Override
            public void onStartElement() {
                gift = new GiftModel();
                gift.setId(getLongAttribute("id"));
                gift.setPath(getStringAttribute("path"));
                gift.setCount(getIntAttribute("count"));
                // The last-updated stamp is reset at each gift start, so it ends at the time of
                // the last gift.
                user.setLastUpdated(System.currentTimeMillis());
            }

            @Override
            public void onText(String chars) {
                if (chars != null) {
                    chars = chars.trim();
                    gift.setDescription(chars);
                }
            }

            @Override
            public void onEndElement() {
                gifts.addGift(gift);
            }
        });

        return giftsNode;
    }

    private XmlElementHandler createMatchNode() {
        return new XmlElementHandler("match") {
            @Override
            public void onStartElement() {
                user.setLiked(getIntAttribute("liked"));
            }
        };
    }
}
