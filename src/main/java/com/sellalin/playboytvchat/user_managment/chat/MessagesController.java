/*
 * Parses a thread-list response into the shared MessagesModel: the root element resets the model,
 * and each thread that the child ThreadNode parses is appended through onThread.
 */
package com.sellalin.playboytvchat.user_managment.chat;

import com.sellalin.playboytvchat.controller.DataParser;
import com.sellalin.playboytvchat.model.ThreadModel;

public class MessagesController extends DataParser implements ThreadNode.ThreadCallback {

    private MessagesModel messagesModel = null;

    public MessagesController(MessagesModel messagesModel) {
        super(messagesModel);
        this.messagesModel = messagesModel;
        addChild(new ThreadNode(this));
    }

    @Override
    public void onThread(ThreadModel thread) {
        messagesModel.addMessageThread(thread);
        String message = "thread added. messages = " + thread.getList().size();
    }

    @Override
    public void onStartElement() {
        // Resetting before super empties the model before any thread from this response is added.
        messagesModel.reset();
        super.onStartElement();
    }
}
