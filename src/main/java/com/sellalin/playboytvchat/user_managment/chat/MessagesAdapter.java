/*
 * Turns a list of MessageModel objects into chat-bubble rows, drawn in reverse list order. Each
 * row is styled by folder. Outbox messages become right-aligned sent bubbles with no avatar. All
 * others become left-aligned received bubbles showing the user's small photo, found first in this
 * adapter's bitmap map and then in the shared ImageLoader. Attachments show a gift button, an
 * audio or video button, or a Glide-loaded photo preview, and each tap goes to the
 * AttachmentActionListener. setMessages swaps the list and redraws.
 */
package com.sellalin.playboytvchat.user_managment.chat;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.cache.ImageLoadListener;
import app.cache.ImageLoader;

import com.sellalin.playboytvchat.model.AttachmentModel;
import com.sellalin.playboytvchat.model.UserModel;
import com.sellalin.playboytvchat.ui.CircleImageView;
import com.sellalin.playboytvchat.utils.AppUtils;
import com.sellalin.playboytvchat.utils.DateTimeFormatter;
import com.sellalin.xpandedlibrary.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import java.util.HashMap;
import java.util.List;

/**
 * Adapter showing the messages of a thread as chat bubbles.
 */
public class MessagesAdapter extends BaseAdapter implements ImageLoadListener {


    private Activity activity = null;
    /**
     * Gives the photos path used for avatars and is passed to getDownloadUrl to build attachment
     * URLs.
     */
    private MessagesModel messagesModel = null;
    private List<MessageModel> messages = null;
    /**
     * The other party, whose small photo sits beside incoming bubbles; when null, the default
     * photo is shown and operator is false.
     */
    private UserModel user = null;
    /**
     * Maps a photo path to its bitmap and is filled only from ImageLoader's cache; nothing in this
     * adapter ever clears it.
     */
    private HashMap<String, Bitmap> bitmapCache = null;
    /**
     * Decoded once here and shown when the user has no small photo or while a remote photo is
     * still loading.
     */
    private Bitmap defaultPhoto = null;
    private AttachmentActionListener listener;


    public MessagesAdapter(Activity activity, AttachmentActionListener listener, List<MessageModel> messages,
            MessagesModel messagesModel, UserModel user) {
        super();

        this.activity = activity;
        this.listener = listener;
        this.messages = messages;
        this.messagesModel = messagesModel;
        this.user = user;

        bitmapCache = new HashMap<String, Bitmap>();

        defaultPhoto = BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.default_unisex);

        int currentapiVersion = Build.VERSION.SDK_INT;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return messages != null ? messages.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LinearLayout messageRow = null;

        // A reused convertView keeps its earlier state, so both folder branches set gravity, text
        // colour and thumbnail, and the attachment views are hidden again before the loop.
        if (convertView == null) {

            LayoutInflater inflater = activity.getLayoutInflater();
            messageRow = (LinearLayout) inflater.inflate(R.layout.message_row, parent, false);
        } else {
            messageRow = (LinearLayout) convertView;
        }

        TextView dateText = (TextView) messageRow.findViewById(R.id.date_text);
        TextView bodyText = (TextView) messageRow.findViewById(R.id.body_text);
        LinearLayout row = (LinearLayout) messageRow.findViewById(R.id.message_row);
        LinearLayout layout = (LinearLayout) messageRow.findViewById(R.id.message_layout);
        LinearLayout bodyLayout = (LinearLayout) messageRow.findViewById(R.id.message_body_layout);
        CircleImageView fromThumbnail = (CircleImageView) messageRow.findViewById(R.id.from_thumbnail);

        AppUtils.applyTypeface(activity, dateText, 0);
        AppUtils.applyTypeface(activity, bodyText, 0);

        // /////////////////////////
        // photo stuff
        final RelativeLayout attachmentPhotoLayout = (RelativeLayout) messageRow.findViewById(R.id.message_row_attachment_preview_photo_layout);
        final ImageView attachmentPhoto = (ImageView) messageRow.findViewById(R.id.message_row_attachment_preview_photo);

        // /////////////////////

        if (messages != null && position < messages.size()) {

            layout.setVisibility(View.VISIBLE);

            // Rows run in reverse: with 5 messages, position 0 shows messages.get(4) and position
            // 4 shows messages.get(0).
            MessageModel message = messages.get(messages.size() - position - 1);
            // Only the folder "outbox" counts as outgoing; a null folder or any other value is
            // drawn as received.
            final boolean isOutgoing = message.getFolder() != null && message.getFolder().equals("outbox");

            if (isOutgoing) {

                bodyLayout.setBackgroundResource(R.drawable.chat_bubble_sent);
                row.setGravity(Gravity.RIGHT);
                layout.setGravity(Gravity.RIGHT);
                bodyText.setTextColor(activity.getResources().getColor(R.color.white));
                dateText.setGravity(Gravity.RIGHT);
                bodyText.setGravity(Gravity.RIGHT);
                fromThumbnail.setVisibility(View.GONE);
                fromThumbnail.setOnClickListener(null);

                messageRow.setGravity(Gravity.RIGHT);

            } else {

                bodyLayout.setBackgroundResource(R.drawable.chat_bubble_receive);
                row.setGravity(Gravity.LEFT);
                layout.setGravity(Gravity.LEFT);
                dateText.setGravity(Gravity.LEFT);
                bodyText.setGravity(Gravity.LEFT);

                bodyText.setTextColor(activity.getResources().getColor(R.color.black));
                fromThumbnail.setVisibility(View.VISIBLE);

                // getPhotos() must not be null once user is set; only a non-empty small photo name
                // is fetched.
                if (user != null && user.getPhotos().getSmall() != null && user.getPhotos().getSmall().length() > 0) {

                    // The path is getPhotosPath() plus "/" plus the small photo name. On a cache
                    // miss loadBitmap returns defaultPhoto, so the real avatar appears only in a
                    // later getView call for that row.
                    Bitmap bitmap = loadBitmap(messagesModel.getPhotosPath() + "/" + user.getPhotos().getSmall());
                    fromThumbnail.setImageBitmap(bitmap);

                } else {

                    fromThumbnail.setImageBitmap(defaultPhoto);

                }

                fromThumbnail.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onThumbnailClicked();
                        }
                    }

                });

                messageRow.setGravity(Gravity.LEFT);

            }

            dateText.setText(DateTimeFormatter.INSTANCE.formatDate(activity, message.getDate(), 4));
            bodyText.setText(message.getBody());

            Button giftButton = (Button) messageRow.findViewById(R.id.gift_attachment_button);
            Button avButton = (Button) messageRow.findViewById(R.id.av_attachment_button);

            // Hidden first so a recycled row does not keep an earlier message's attachment views.
            giftButton.setVisibility(View.GONE);
            avButton.setVisibility(View.GONE);
            attachmentPhotoLayout.setVisibility(View.GONE);
            attachmentPhoto.setVisibility(View.GONE);

            // Without a user, attachments are built as non-operator.
            boolean operator = user != null ? user.isOperator() : false;

            // Audio and video share avButton, so on a message with both, the later attachment in
            // the list sets the icon, text and click handler.
            for (final AttachmentModel attachment : message.getList()) {
                final String downloadUrl = attachment.getDownloadUrl(messagesModel, operator);

                String str = "Attachment url: " + downloadUrl;

                // The type match ignores case; any type other than gift, audio, video or photo
                // shows nothing.
                if(attachment.getType().equalsIgnoreCase("gift")) {
                    giftButton.setVisibility(View.VISIBLE);
                    giftButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listener != null) {
                                // The gift callback gets the download URL, not the
                                // AttachmentModel.
                                listener.onGiftClicked(isOutgoing, downloadUrl);
                            }
                        }
                    });
                } else if(attachment.getType().equalsIgnoreCase("audio")) {
                    avButton.setVisibility(View.VISIBLE);
                    avButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_msg_attach_audio, 0,0,0);
                    avButton.setText(R.string.play_audio);
                    avButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listener != null) {
                                listener.onAudioClicked(isOutgoing, attachment, downloadUrl);
                            }
                        }
                    });
                } else if(attachment.getType().equalsIgnoreCase("video")) {
                    avButton.setVisibility(View.VISIBLE);
                    avButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_msg_attach_video, 0,0,0);
                    avButton.setText(R.string.play_video);
                    avButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listener != null) {
                                // Video taps pass the operator flag in place of the download URL.
                                listener.onVideoClicked(isOutgoing, attachment, operator);
                            }
                        }
                    });
                } else if(attachment.getType().equalsIgnoreCase("photo")) {
                    attachmentPhotoLayout.setVisibility(View.VISIBLE);
                    attachmentPhoto.setVisibility(View.VISIBLE);

                    // Glide loads the URL into the preview, and the request is tied to the
                    // activity's lifecycle.
                    RequestBuilder<Drawable> requestBuilder = Glide.with(activity).load(downloadUrl);
                    RequestOptions requestOptions = new RequestOptions();

                    requestBuilder.apply(requestOptions);
                    requestBuilder.into(attachmentPhoto);

                    attachmentPhoto.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listener != null) {
                                listener.onPhotoClicked(isOutgoing, attachment, downloadUrl);
                            }
                        }
                    });
                }

            }

        } else {
            messageRow = null;
        }

        return messageRow;
    }

    public void setMessages(List<MessageModel> messages) {
        // Keeps the given list reference as is and asks the attached view to redraw.
        this.messages = messages;
        notifyDataSetChanged();
    }

    // //////////////
    // image loading stuff
    private Bitmap loadBitmap(String path) {

        // Checks three places in turn: this adapter's map, then ImageLoader's shared cache (copied
        // into the map), and otherwise an async load with this adapter as listener while
        // defaultPhoto is returned.
        if (bitmapCache.containsKey(path)) {

            return bitmapCache.get(path);

        } else if (ImageLoader.getInstance().isCached(path)) {

            bitmapCache.put(path, ImageLoader.getInstance().getCachedBitmap(path));
            return bitmapCache.get(path);

        } else {
            ImageLoader.getInstance().load(path, this, true);
        }

        return defaultPhoto;
    }

    /**
     * The load callbacks do nothing, so a finished load does not redraw rows; the new bitmap is
     * used when getView next runs.
     */
    @Override
    public void onImageStart(String key) {

    }

    @Override
    public void onImageLoaded(String key, int count) {

    }

    @Override
    public void onImageError(String key, Exception exception) {

    }
}
