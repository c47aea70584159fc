/*
 * Builds one MessageModel for each message XML element and hands it to the listener when the
 * element closes. onStartElement creates the model from its id, new, date, type and folder
 * attributes. While it is open, the nested body, subject and attachment handlers write into that
 * same shared field, and each attachment element adds one AttachmentModel. onEndElement delivers
 * the model and clears the field, so the child handlers work only between a message's start and
 * end events.
 */
package com.sellalin.playboytvchat.user_managment.chat;

import app.xml.XmlElementHandler;

import com.sellalin.playboytvchat.model.AttachmentModel;

public class MessageParser extends XmlElementHandler {

    private MessageModel message = null;
    private MessageParserListener listener = null;

    public interface MessageParserListener {
        void onMessageParsed(MessageModel message);
    }

    public MessageParser(MessageParserListener listener) {
        super("message");
        this.listener = listener;

        addChild(new XmlElementHandler("body") {

            @Override
            public void onText(String body) {
                message.setBody(body);
            }

        });

        addChild(new XmlElementHandler("subject") {

            @Override
            public void onText(String subject) {
                message.setSubject(subject);
            }

        });

        addChild(new XmlElementHandler("attachment") {

            @Override
            public void onStartElement() {
                AttachmentModel attachment = new AttachmentModel();

                attachment.setType(getStringAttribute("type"));
                attachment.setPath(getStringAttribute("path"));
                attachment.setPathThumb(getStringAttribute("path_th"));
                attachment.setFileAvailable(getIntAttribute("file_available"));

                message.addDocument(attachment);
            }

        });
    }

    @Override
    public void onEndElement() {
        listener.onMessageParsed(message);
        message = null;
    }

    @Override
    public void onStartElement() {
        message = new MessageModel();

        message.setId(getLongAttribute("id"));
        
        // Read as a number: any value above 0 marks the message new, so new="2" gives true, while
        // 0 or a missing attribute gives false.
        Integer n = getIntAttribute("new");
        if (n != null && n.intValue() > 0) {
            message.setNew(true);
        } else {
            message.setNew(false);
        }

        message.setDate(getDateAttribute("date"));
        message.setType(getStringAttribute("type"));
        message.setFolder(getStringAttribute("folder"));
    }

}
