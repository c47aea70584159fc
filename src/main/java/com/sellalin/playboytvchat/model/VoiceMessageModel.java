package com.sellalin.playboytvchat.model;

import com.sellalin.common.dom.DocumentObject;

import java.util.Date;

/**
 * Represents the Voice Message
 * 
 */
public class VoiceMessageModel extends DocumentObject {
    /**
     * Serialized form; changing this breaks reading previously serialized instances.
     */
    private static final long serialVersionUID = -7527502868426570177L;
    // static class name for debugging
    public static final String TAG = "VoiceMessageModel";

    /**
     * All flags stay null until set; null is treated as "not set" by the checks below.
     */
    private Integer mRead = null;
    private Date mDate = null;
    private String mNumber = null;
    private UserModel mUser = null;
    private Integer mNew = null;
    private Integer mSaved = null;

    public VoiceMessageModel() {
        super(TAG);
    }

    /**
     * @return the date
     */
    public Date getDate() {
        return mDate;
    }

    /**
     * @return the new
     */
    public Integer getNew() {
        return mNew;
    }

    /**
     * @return the number
     */
    public String getNumber() {
        return mNumber;
    }

    /**
     * @return the saved
     */
    public Integer getSaved() {
        return mSaved;
    }

    /**
     * @return the user
     */
    public UserModel getUser() {
        return mUser;
    }

    /**
     * Read state derived from the new flag: only a value of exactly 1 counts as unread, so null, 0
     * or any other value reports read.
     */
    public boolean isMessageRead() {
        boolean isRead = true;

        if (mNew != null && mNew == 1) {
            // it is not read, reset isRead to false
            isRead = false;
        }

        return isRead;
    }

    /**
     * @return the read
     */
    public boolean isRead() {
        // Read state taken from the read flag, independent of isMessageRead; null or any value
        // other than 1 gives false.
        return mRead != null && mRead.equals(1);
    }

    /**
     * Sets the date of the message
     * 
     * @param date
     *        the message date to set
     */
    public void setDate(Date date) {
        mDate = date;
    }

    /**
     * Sets New to indicate the message is new
     * 
     * @param mNew
     *        the New to set
     */
    public void setNew(Integer mNew) {
        this.mNew = mNew;
    }

    /**
     * Sets the number
     * 
     * @param number
     *        the number to set
     */
    public void setNumber(String number) {
        mNumber = number;
    }

    /**
     * Changes if the voice mail is read or not
     * 
     * @param mRead
     *        the read to set
     */
    public void setRead(Integer mRead) {
        this.mRead = mRead;
    }

    /**
     * @param saved
     *        the saved to set
     */
    public void setSaved(Integer saved) {
        mSaved = saved;
    }

    /**
     * Sets the sender to which this voice mail belongs
     * 
     * @param user
     *        the user to set
     */
    public void setUser(UserModel user) {
        mUser = user;
    }
}
