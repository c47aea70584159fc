/*
 * Parses a flash chat list response into the FlashChatsModel held by ApplicationModel. The
 * constructor hands that model to DataParser and registers a handler tree: chats, with chat under
 * it, and comment and view under chat. The chats element copies the paging attributes into the
 * model; each chat element builds a FlashChatModel in currentChat, its comment and view children
 * fill in trimmed text, and the end of chat appends it. Nothing here resets the model, so parsing
 * a later page adds to the chats already held.
 */
package com.sellalin.playboytvchat.user_managment.flashchat;

import app.xml.XmlElementHandler;

import com.sellalin.playboytvchat.controller.DataParser;
import com.sellalin.playboytvchat.model.ApplicationModel;

public class FlashChatLoader extends DataParser
{
    private FlashChatsModel chatsModel;
    /**
     * The chat being parsed; the comment and view handlers write into it, so they rely on the
     * start of their chat element having run first.
     */
    private FlashChatModel currentChat;


    public FlashChatLoader()
    {
        super(ApplicationModel.getInstance().getFlashChatsModel());
        chatsModel = ApplicationModel.getInstance().getFlashChatsModel();
        addChild(createVodStreamNode());
    }


    private XmlElementHandler createVodStreamNode()
    {
        XmlElementHandler chatsNode = new XmlElementHandler("chats") {
            @Override
            public void onStartElement()
            {
                chatsModel.setTotal(getIntAttribute("total"));
                chatsModel.setReturned(getIntAttribute("returned"));
                chatsModel.setPage(getIntAttribute("page"));
                chatsModel.setPerPage(getIntAttribute("per_page"));
            }
        };

        XmlElementHandler chatNode = new XmlElementHandler("chat") {
            @Override
            public void onStartElement()
            {
                currentChat = new FlashChatModel();
                currentChat.setChatId(getLongAttribute("id"));
                currentChat.setType(getStringAttribute("type"));
                currentChat.setSender(getStringAttribute("sender"));
                currentChat.setSenderId(getLongAttribute("sender_id"));
                currentChat.setSentTo(getStringAttribute("to"));
                currentChat.setSentToId(getLongAttribute("to_id"));
                currentChat.setTimeToLive(getLongAttribute("ttl"));
                currentChat.setDeleted(getIntAttribute("deleted"));
                currentChat.setCreateDate(getDateAttribute("create_date"));
                currentChat.setViewedDate(getDateAttribute("viewed_date"));
            }


            @Override
            public void onEndElement()
            {
                // Appended only at the end tag, so the comment and view text is set before the
                // chat joins the list.
                chatsModel.addChat(currentChat);
            }
        };

        XmlElementHandler commentNode = new XmlElementHandler("comment") {
            @Override
            public void onText(String data)
            {
                // Null text leaves the field unchanged.
                if (data != null) {
                    currentChat.setComment(data.trim());
                }
            }
        };

        XmlElementHandler viewNode = new XmlElementHandler("view") {
            @Override
            public void onText(String data)
            {
                if (data != null) {
                    currentChat.setView(data.trim());
                }
            }
        };

        chatNode.addChild(commentNode);
        chatNode.addChild(viewNode);
        chatsNode.addChild(chatNode);
        return chatsNode;
    }
}
