/*
 * Holds one flash chat as FlashChatLoader parses it, with its sender and recipient names and ids,
 * a time to live, a deleted flag, creation and viewed dates, and the comment and view strings.
 * FlashChatFragment passes it whole to FlashChatPhotoActivity as a serializable extra, and the
 * viewer uses view to build the photo URL and timeToLive as its countdown in seconds.
 */
package com.sellalin.playboytvchat.user_managment.flashchat;

import com.sellalin.common.dom.DocumentObject;

import java.util.Date;

public class FlashChatModel extends DocumentObject
{
    /**
     * Passed to DocumentObject as this object's tag.
     */
    public static final String TAG = "FlashChatModel";
    /**
     * Kept fixed so instances serialized into a Bundle stay readable by this class.
     */
    private static final long serialVersionUID = -8032022793194342752L;

    private String  type;
    private String  view;
    private String  sender;
    private String  sentTo;
    private long    senderId;
    private long    sentToId;
    private long    chatId;
    /**
     * Read by FlashChatPhotoActivity as whole seconds and cast to int for its timer and progress
     * bar.
     */
    private long    timeToLive;
    private int     deleted;
    private Date    createDate;
    private Date    viewedDate;
    private String  comment;


    public FlashChatModel()
    {
        super(TAG);
    }


    public long getChatId()
    {
        return chatId;
    }


    public String getComment()
    {
        return comment;
    }


    public Date getCreateDate()
    {
        return createDate;
    }


    public int getDeleted()
    {
        return deleted;
    }


    public String getSender()
    {
        return sender;
    }


    public long getSenderId()
    {
        return senderId;
    }


    public String getSentTo()
    {
        return sentTo;
    }


    public long getSentToId()
    {
        return sentToId;
    }


    public long getTimeToLive()
    {
        return timeToLive;
    }


    public String getType()
    {
        return type;
    }


    public String getView()
    {
        return view;
    }


    public Date getViewedDate()
    {
        return viewedDate;
    }


    /**
     * Viewed means a viewed date is set; this decides whether a tap opens the photo viewer and
     * which chats getNewChats returns.
     */
    public boolean hasBeenViewed()
    {
        return viewedDate != null;
    }


    public void setChatId(long id)
    {
        this.chatId = id;
    }


    public void setComment(String comment)
    {
        this.comment = comment;
    }


    public void setCreateDate(Date createDate)
    {
        this.createDate = createDate;
    }


    public void setDeleted(int deleted)
    {
        this.deleted = deleted;
    }


    public void setSender(String sender)
    {
        this.sender = sender;
    }


    public void setSenderId(long senderId)
    {
        this.senderId = senderId;
    }


    public void setSentTo(String sentTo)
    {
        this.sentTo = sentTo;
    }


    public void setSentToId(long sentToId)
    {
        this.sentToId = sentToId;
    }


    public void setTimeToLive(long timeToLive)
    {
        this.timeToLive = timeToLive;
    }


    public void setType(String type)
    {
        this.type = type;
    }


    public void setView(String view)
    {
        this.view = view;
    }


    public void setViewedDate(Date viewedDate)
    {
        this.viewedDate = viewedDate;
    }
}
