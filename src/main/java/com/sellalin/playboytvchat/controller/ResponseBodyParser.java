/*
 * Reads response_body/status into the application singleton. The new attribute of messages becomes
 * the new-message count, and the balance attribute of user becomes the wallet balance of the login
 * model's user. NewMessagesChecker relies on the count it stores.
 */
package com.sellalin.playboytvchat.controller;

import app.xml.XmlElementHandler;

import com.sellalin.playboytvchat.model.ApplicationModel;

public class ResponseBodyParser extends XmlElementHandler {

    public ResponseBodyParser() {
        super("response_body");

        XmlElementHandler status = new XmlElementHandler("status");
        addChild(status);

        status.addChild(new XmlElementHandler("messages") {
            @Override
            public void onStartElement() {
                ApplicationModel.getInstance().setNewMessages(getIntAttribute("new"));
            }
        });
        status.addChild(new XmlElementHandler("user") {
            @Override
            public void onStartElement() {
                ApplicationModel.getInstance().getLoginModel().getUserModel().setWalletBalance(getIntAttribute("balance"));
            }
        });

    }
}
