/*
 * Builds a handler tree of threads, each thread with its target user and messages, and writes into
 * the app-wide messages model. The threads element sets the new, all and unread counts. Each
 * thread element creates a ThreadModel that the user and message callbacks fill, and on its end
 * tag adds it to the model only when a target was parsed.
 */
package com.sellalin.playboytvchat.user_managment.chat;

import app.xml.XmlElementHandler;

import com.sellalin.playboytvchat.controller.DataParser;
import com.sellalin.playboytvchat.controller.UserParser;
import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.playboytvchat.model.ThreadModel;
import com.sellalin.playboytvchat.model.UserModel;

/**
 * Parses the message threads into the shared messages model.
 */
public class MessagesController2 extends DataParser implements UserParser.UserCallback, MessageParser.MessageParserListener {

    private MessagesModel messages = null;
    private ThreadModel thread = null;

    public MessagesController2() {
        super(ApplicationModel.getInstance().getMessagesModel());

        // data is the model handed to the superclass, cast back here for typed access.
        messages = (MessagesModel) data;
        XmlElementHandler parent;
        XmlElementHandler child;
        parent = new XmlElementHandler("threads") {
            @Override
            public void onStartElement() {
                messages.setNewMessages(getIntAttribute("new"));
                messages.setAllMessages(getIntAttribute("all"));
                messages.setUnreadMessages(getIntAttribute("unread_messages"));
            }
        };
        child = new XmlElementHandler("thread") {
            @Override
            public void onEndElement() {
                // Threads without a target are dropped. thread is then cleared, so the next start
                // tag creates a fresh one.
                if (thread.hasTarget()) {
                    messages.addMessageThread(thread);
                }
                thread = null;
            }

            @Override
            public void onStartElement() {
                thread = new ThreadModel();
                thread.setNewMessages(getIntAttribute("new"));
                thread.setAllMessages(getIntAttribute("all"));
            }
        };
        parent.addChild(child);
        child.addChild(new UserParser(this, "target"));
        child.addChild(new MessageParser(this));
        addChild(parent);
    }

    @Override
    public void onStartElement() {
        super.onStartElement();
    }

    @Override
    public void onUserParsed(UserModel user) {
        thread.setTarget(user);
    }

    @Override
    public void onMessageParsed(MessageModel message) {
        thread.addDocument(message);
    }

}
