/*
 * Handles one thread element on its own. The start tag creates a ThreadModel with the new and all
 * counts, the nested target and message parsers fill it through the two callbacks, and the end tag
 * hands it to the ThreadCallback and clears it. Unlike MessagesController2, there is no target
 * check, so a thread without a target reaches the listener too.
 */
package com.sellalin.playboytvchat.user_managment.chat;

import app.xml.XmlElementHandler;

import com.sellalin.playboytvchat.controller.UserParser;
import com.sellalin.playboytvchat.model.ThreadModel;
import com.sellalin.playboytvchat.model.UserModel;

public class ThreadNode extends XmlElementHandler implements UserParser.UserCallback, MessageParser.MessageParserListener {

    private ThreadModel thread = null;
    private ThreadCallback listener = null;

    public ThreadNode(ThreadCallback listener) {
        super("thread");
        this.listener = listener;

        addChild(new UserParser(this, "target"));
        addChild(new MessageParser(this));
    }

    @Override
    public void onUserParsed(UserModel user) {
        thread.setTarget(user);
    }

    @Override
    public void onEndElement() {
        listener.onThread(thread);
        thread = null;
    }

    @Override
    public void onStartElement() {
        thread = new ThreadModel();
        thread.setNewMessages(getIntAttribute("new"));
        thread.setAllMessages(getIntAttribute("all"));
    }

    @Override
    public void onMessageParsed(MessageModel message) {
        thread.addDocument(message);
        final String logMessage = "message added " + thread.getList().size();
    }

    /**
     * Receives each finished thread as its end tag is reached, in document order.
     */
    public interface ThreadCallback {
        void onThread(ThreadModel thread);
    }
}
