/*
 * Callbacks a message row fires when the user taps a gift, audio, video or photo attachment or the
 * sender's thumbnail; isOutgoing is true for outbox messages.
 */
package com.sellalin.playboytvchat.user_managment.chat;

import com.sellalin.playboytvchat.model.AttachmentModel;

public interface AttachmentActionListener {

    void onGiftClicked(boolean isOutgoing, String attachment);

    void onAudioClicked(boolean isOutgoing, AttachmentModel attachment, String downloadUrl);

    void onVideoClicked(boolean isOutgoing, AttachmentModel attachment, boolean operator);

    void onThumbnailClicked();

    void onPhotoClicked(boolean isOutgoing, AttachmentModel attachment, String downloadUrl);

}
