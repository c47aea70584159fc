package com.sellalin.playboytvchat.model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VoiceMessagesModel extends DataModel {
    private static final long serialVersionUID = -5873431627616612923L;
    // static class name for debugging
    public static final String TAG = "VoiceMessagesModel";

    /**
     * Live list; addVoiceMail appends without checking for duplicates.
     */
    private List<VoiceMessageModel> mVoicemailMessages = new ArrayList<VoiceMessageModel>();

    public VoiceMessagesModel() {
        super(TAG);
    }

    /**
     * Append voicemail message
     * 
     * @param voicemail
     *        Voicemail message to append to list of voicemail messages
     */
    public void addVoiceMail(VoiceMessageModel voicemail) {
        mVoicemailMessages.add(voicemail);
    }

    /**
     * Gets a list of distinct small photos URLs
     * 
     * @return list of small photo's url's
     */
    public Set<String> getSmallPhotoUrls() {
        // A set, so messages from the same sender yield one URL; iteration order is not the order
        // of the messages.
        HashSet<String> urlSet = new HashSet<String>();

        for (VoiceMessageModel voiceMessage : getVoiceMails()) {
            // Users without photos, or with a null or empty small photo name, are skipped.
            if (voiceMessage.getUser() != null && voiceMessage.getUser().getPhotos() != null
                && voiceMessage.getUser().getPhotos().getSmall() != null
                && voiceMessage.getUser().getPhotos().getSmall().length() > 0) {
                // Joins the photos path and the small photo name, e.g. "p" and "a.jpg" give
                // "p/a.jpg".
                urlSet.add(getPhotosPath() + "/"
                    + voiceMessage.getUser().getPhotos().getSmall());
            }
        }

        return urlSet;
    }

    /**
     * Retrieve specific voicemail message in list of voicemail messages using Id
     * 
     * @param id
     *        Id of voicemail message to retrieve from list of voicemail messages
     * @return Voicemail message
     */
    public VoiceMessageModel getVoiceMail(Long id) {
        // Linear scan that returns the first match; a null id throws on unboxing.
        for (VoiceMessageModel voicemail : mVoicemailMessages) {
            if (voicemail.getId() == id.longValue()) {
                return voicemail;
            }
        }

        return null;
    }

    /**
     * Retrieve list of voicemail messages
     * 
     * @return list of voicemail messages
     */
    public List<VoiceMessageModel> getVoiceMails() {
        // Returns the live list, so changes by the caller change this model.
        return mVoicemailMessages;
    }

    public boolean hasVoicemails() {
        return mVoicemailMessages != null && mVoicemailMessages.size() > 0;
    }

    @Override
    public void reset() {
        super.reset();
        // Replaces the list rather than clearing it, so lists returned earlier keep their old
        // contents.
        mVoicemailMessages = new ArrayList<VoiceMessageModel>();
    }

}
