/*
 * Adapts a list of UserModel entries for a list or grid view, inflating a row layout chosen by
 * rowType on first use and keeping its view lookups in a ViewHolder stored as the row's tag. Each
 * getView call binds the shared name and status icons, then the part for its row type: a Glide
 * image for grid rows, shout text, video preview and actions for type-3 rows, and avatar, audio
 * and call buttons for type-4 rows. Setters change shared fields such as currentUser, textSize and
 * mediaBaseUrl, which take effect on the next bind. The video fields track which row last asked to
 * play.
 */
package com.sellalin.playboytvchat.browse;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.sellalin.common.widget.SquareImageView;
import com.sellalin.playboytvchat.base.BaseActivity;
import com.sellalin.playboytvchat.q.ProgressListener;
import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.playboytvchat.model.AudioVideoModel;
import com.sellalin.playboytvchat.model.SettingsModel;
import com.sellalin.playboytvchat.model.UserModel;
import com.sellalin.playboytvchat.ui.CircleImageView;
import com.sellalin.playboytvchat.utils.AppUtils;
import com.sellalin.playboytvchat.utils.ProfileDefaultsHelper;
import com.sellalin.playboytvchat.utils.UserMediaUtils;
import com.sellalin.xpandedlibrary.R;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.util.List;

/**
 * Binds UserModel rows in one of four layouts chosen by rowType: 1 and 2 use the grid row, 3 the
 * new row with video and actions, and any other value the live-chat row. Row clicks are reported
 * through ProgressListener.onProgressChanged with the view id and position.
 */
public class BrowseUserAdapter extends BaseAdapter {

    private static final String TAG = BrowseUserAdapter.class.getSimpleName();

    private Activity activity;
    private RequestManager glide;
    private List<UserModel> users;
    private String mediaBaseUrl;
    private int rowType;
    private boolean showOnlineNow;
    /**
     * Drawable resource shown by every Glide load until its image arrives. It is chosen once in
     * the constructor from the saved looking-for setting, so later settings changes do not reach
     * this adapter.
     */
    private int placeholderRes;
    private ProgressListener clickListener;
    /**
     * Video view of the row whose play image was last tapped, with its progress layout; the next
     * tap stops playback on this view before replacing it.
     */
    private VideoView currentVideoView;
    private LinearLayout currentVideoProgressLayout;
    /**
     * Name text size in pixels. The default of -1 keeps the layout's own size, because getView
     * applies only positive values.
     */
    private float textSize = -1;
    /**
     * The viewer's own user; a type-3 row whose id matches it hides its actions. When this is
     * null, every row shows them.
     */
    private UserModel currentUser;
    /**
     * A type-3 row is bound in its playing state only when videoPlaying is true and its position
     * equals this value; -1 matches no position.
     */
    private int playingPosition = -1;
    private boolean videoPlaying;

    /**
     * rowType is fixed for the adapter's life, as this class has no setter for it. The settings
     * model is read once here to pick the placeholder avatar.
     */
    public BrowseUserAdapter(Activity activity, RequestManager glide, List<UserModel> users, String mediaBaseUrl, int rowTye, boolean showOnlineNow, ProgressListener clickListener) {
        this.activity = activity;
        this.glide = glide;
        this.users = users;
        this.mediaBaseUrl = mediaBaseUrl;
        this.rowType = rowTye;
        this.showOnlineNow = showOnlineNow;
        this.clickListener = clickListener;

        SettingsModel settingsModel = BaseActivity.loadSettingsModel(activity);
        this.placeholderRes = ProfileDefaultsHelper.INSTANCE.avatarForGender(settingsModel.getLookingFor());
    }

    /**
     * Replaces the list reference without notifying, so the caller must call notifyDataSetChanged
     * before visible rows show the new data.
     */
    public void setUsers(List<UserModel> users) {
        this.users = users;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so no row is requested before users are set.
        return users != null ? users.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount, this has no null or range guard, so position must lie within the
        // current list.
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A recycled view is reused without checking its layout. It matches the current rowType
        // because rowType never changes after construction.
        if (convertView == null) {
            if (rowType == 1 || rowType == 2) {
                convertView =
                        activity.getLayoutInflater().inflate(R.layout.browse_grid_row, null);
            } else if (rowType == 3) {
                convertView =
                        activity.getLayoutInflater().inflate(R.layout.fragment_new_row, null);
            } else {
                convertView =
                        activity.getLayoutInflater().inflate(R.layout.fragment_livechat_row, null);
            }

            // The holder is kept as the tag so recycled rows skip the findViewById lookups. Ids
            // missing from the inflated layout leave the matching holder fields null.
            holder = new ViewHolder(convertView);

            convertView.setTag(holder);

            // The name typeface is applied only when a row is inflated, because a recycled row
            // keeps it.
            AppUtils.applyTypeface(
                    activity,
                    holder.nameText,
                    2);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Skips binding when position is past the end of a list that shrank through setUsers
        // before a refresh; such a row is returned with its old content.
        if (users.size() > position) {
            final UserModel user = users.get(position);

            // getProfileName must not return null here, since toUpperCase is called on it.
            holder.nameText.setText(user.getProfileName().toUpperCase());
            if (textSize > 0) {
                holder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }

            // The online-now icon needs showOnlineNow as well. For example, with showOnlineNow
            // false, a user flagged both online now and online gets the plain online icon.
            if (showOnlineNow && user.isOnlineNow()) {
                holder.onlineIcon.setImageResource(R.drawable.status_online_now_icon);
            } else if (user.isOnline()) {
                holder.onlineIcon.setImageResource(R.drawable.status_icon_online);
            } else {
                // Clearing the image keeps a recycled row from showing the previous user's icon;
                // the same applies to the other cleared icons below.
                holder.onlineIcon.setImageBitmap(null);
            }

            // Without a working live code, no calls icon shows whatever the other flags say.
            // Taking calls outranks voicemail, and operators get the host voicemail icon.
            if (!user.hasWorkingLiveCode()) {
                holder.callsIcon.setImageBitmap(null);
            } else if (user.isTakingCalls()) {
                holder.callsIcon.setImageResource(R.drawable.status_icon_taking_calls);
            } else if (user.isOnVoicemail()) {
                int voicemailIconRes =
                        user.isOperator() ?
                                R.drawable.voicemail_icon_host :
                                R.drawable.voicemail_icon;
                holder.callsIcon.setImageResource(voicemailIconRes);
            } else {
                holder.callsIcon.setImageBitmap(null);
            }

            // Premium outranks operator, so a premium operator shows the premium icon.
            if (user.isPremium()) {
                holder.premiumIcon.setImageResource(R.drawable.status_icon_premium);
            } else if (user.isOperator()) {
                holder.premiumIcon.setImageResource(R.drawable.status_icon_chat_host);
            } else {
                holder.premiumIcon.setImageBitmap(null);
            }

            String url;

            // Grid rows load the large image for operators and the medium one for everyone else
            // into the square image view.
            if (rowType == 1 || rowType == 2) {
                url = user.isOperator() ?
                        UserMediaUtils.getImageUrl(mediaBaseUrl, user, UserMediaUtils.Type.LARGE) :
                        UserMediaUtils.getImageUrl(mediaBaseUrl, user, UserMediaUtils.Type.MEDIUM);

                RequestBuilder<Drawable> request = glide.load(url);
                request.apply(new RequestOptions().placeholder(placeholderRes));
                request.into(holder.image);
            } else if (rowType == 3) {
                // Typefaces for type-3 texts are reapplied on every bind, recycled rows included,
                // unlike the name typeface.
                AppUtils.applyTypeface(activity, (TextView) convertView.findViewById(R.id.fragment_new_row_action_hotlist_txt), 0);
                AppUtils.applyTypeface(activity, (TextView) convertView.findViewById(R.id.fragment_new_row_action_chat_txt), 0);
                AppUtils.applyTypeface(activity, (TextView) convertView.findViewById(R.id.fragment_new_row_action_flash_txt), 0);
                TextView shoutText = (TextView) convertView.findViewById(R.id.fragment_row_shout);
                AppUtils.applyTypeface(activity, shoutText, 0);

                // With no shout the text is GONE, so a recycled row does not keep the previous
                // user's shout.
                if (user.hasShout()) {
                    shoutText.setText(user.getShout().getText());
                    shoutText.setVisibility(View.VISIBLE);
                } else {
                    shoutText.setVisibility(View.GONE);
                }

                final AudioVideoModel video = user.getVideo();

                final ImageView playImage = (ImageView) convertView.findViewById(R.id.fragment_new_row_play_image);
                final VideoView videoView = (VideoView) convertView.findViewById(R.id.fragment_new_row_video_view);
                final LinearLayout progressLayout = (LinearLayout) convertView.findViewById(R.id.fragment_new_row_video_progress_layout);
                final RelativeLayout videoLayout = (RelativeLayout) convertView.findViewById(R.id.fragment_new_row_video_layout);

                // This check comes before the video-path check, so the playing row keeps its video
                // visible and its play image hidden when it is bound again.
                if (videoPlaying && position == playingPosition) {
                    String message = "video play and right pos: " + position;
                    videoLayout.setVisibility(View.VISIBLE);
                    videoView.setVisibility(View.VISIBLE);
                    playImage.setVisibility(View.GONE);
                } else if (video != null && video.getPath() != null && video.getPath().length() > 0) {
                    videoLayout.setVisibility(View.GONE);
                    videoView.setVisibility(View.INVISIBLE);
                    playImage.setVisibility(View.VISIBLE);

                    // The listener captures this bind's position and views. It is replaced on
                    // every bind, so a recycled row reports its current position.
                    playImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // With no listener the tap does nothing at all, not even stopping the
                            // current video.
                            if (clickListener != null) {
                                // Stop any other row's video before switching to this one
                                if (currentVideoView != null) {
                                    currentVideoView.stopPlayback();
                                    currentVideoView = null;
                                }

                                // The tapped row's view and position are stored before the
                                // listener is told, so the next tap on any row can stop this view.
                                currentVideoView = videoView;
                                currentVideoProgressLayout = progressLayout;
                                playingPosition = position;
                                clickListener.onProgressChanged(R.id.fragment_new_row_play_image, position);
                            }
                        }
                    });
                } else {
                    // With no video path, the video area and the play image are all hidden.
                    videoLayout.setVisibility(View.GONE);
                    videoView.setVisibility(View.INVISIBLE);
                    playImage.setVisibility(View.GONE);
                }

                final LinearLayout actionLayout = (LinearLayout) convertView.findViewById(R.id.fragment_new_row_action_layout);
                final LinearLayout hotlistButton = (LinearLayout) convertView.findViewById(R.id.fragment_new_row_action_hotlist_btn);
                final LinearLayout chatButton = (LinearLayout) convertView.findViewById(R.id.fragment_new_row_action_chat_btn);
                final LinearLayout flashButton = (LinearLayout) convertView.findViewById(R.id.fragment_new_row_action_flash_btn);

                // The viewer's own row hides the hotlist, chat and flash actions.
                if (currentUser != null && currentUser.getId() == user.getId()) {
                    actionLayout.setVisibility(View.GONE);
                } else {
                    actionLayout.setVisibility(View.VISIBLE);
                }

                ImageView hotlistIcon = (ImageView) convertView.findViewById(R.id.fragment_new_row_action_hotlist_image);

                // The icon reflects hotlist state at bind time: a hotlisted user shows the
                // unfollow icon, others the follow icon. It changes only when the row is bound
                // again.
                hotlistIcon.setImageResource(ApplicationModel.getInstance().getHotlistModel().isUserHotlisted(user.getId()) ?
                        R.drawable.icon_unfollow : R.drawable.icon_follow);

                // Each action only reports its button id and position, and the listener decides
                // what happens.
                hotlistButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (clickListener != null) {
                            clickListener.onProgressChanged(R.id.fragment_new_row_action_hotlist_btn, position);
                        }
                    }
                });
                chatButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (clickListener != null) {
                            clickListener.onProgressChanged(R.id.fragment_new_row_action_chat_btn, position);
                        }
                    }
                });
                flashButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (clickListener != null) {
                            clickListener.onProgressChanged(R.id.fragment_new_row_action_flash_btn, position);
                        }
                    }
                });

                // Type-3 rows use the large image for every user, operator or not.
                url = UserMediaUtils.getImageUrl(mediaBaseUrl, user, UserMediaUtils.Type.LARGE);
                RequestBuilder<Drawable> request = glide.load(url);
                request.apply(new RequestOptions().placeholder(placeholderRes));
                request.into(holder.image);
            } else if (rowType == 4) {
                url = user.isOperator() ?
                        UserMediaUtils.getImageUrl(mediaBaseUrl, user, UserMediaUtils.Type.LARGE) :
                        UserMediaUtils.getImageUrl(mediaBaseUrl, user, UserMediaUtils.Type.MEDIUM);
                RequestBuilder<Drawable> request = glide.load(url);
                request.apply(new RequestOptions().placeholder(placeholderRes));
                // Returning false from both callbacks lets Glide still place the drawable (or its
                // error handling) on the target. Each image that becomes ready from outside the
                // memory cache calls notifyDataSetChanged, so every visible row is bound again and
                // its load is issued again.
                request.listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (dataSource != DataSource.MEMORY_CACHE) {
                            notifyDataSetChanged();
                        }
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }
                });
                // Live-chat rows load into the circular avatar view rather than the square image
                // used by the other row types.
                request.into(holder.avatarImage);

                // The calls icon chosen above is cleared for every type-4 row.
                holder.callsIcon.setImageBitmap(null);

                // The body text gets only its typeface here; this adapter never sets its text.
                TextView userBody = (TextView) convertView.findViewById(R.id.fragment_livechat_row_user_body);
                AppUtils.applyTypeface(
                        activity,
                        userBody,
                        0);

                final AudioVideoModel audio = user.getAudio();
                // The audio button shows only for a non-empty audio path. Its listener is replaced
                // only then, and a GONE button takes no taps.
                if (audio != null && audio.getPath() != null && audio.getPath().length() > 0) {
                    holder.audioButton.setVisibility(View.VISIBLE);
                    holder.audioButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (clickListener != null) {
                                clickListener.onProgressChanged(R.id.fragment_livechat_row_btn_audio, position);
                            }
                        }
                    });
                } else {
                    holder.audioButton.setVisibility(View.GONE);
                }

                // The call button needs all three conditions. Its listener below is attached
                // whatever the visibility, and a GONE view takes no taps.
                if (user.isOperator() && user.hasMobileNumber() && user.hasWorkingLiveCode()) {
                    holder.callButton.setVisibility(View.VISIBLE);
                } else {
                    holder.callButton.setVisibility(View.GONE);
                }
                holder.callButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (clickListener != null) {
                            clickListener.onProgressChanged(R.id.fragment_livechat_row_btn_call, position);
                        }
                    }
                });
            }
        }

        return convertView;
    }

    /**
     * Returns the adapter's own list reference, so changes made through it affect the rows.
     */
    public List<UserModel> getUsers() {
        return users;
    }

    /**
     * Takes effect on the next bind, so visible rows need notifyDataSetChanged to update their
     * action layouts.
     */
    public void setCurrentUser(UserModel user) {
        this.currentUser = user;
    }

    /**
     * The value is in pixels, matching the COMPLEX_UNIT_PX use in getView; zero or a negative
     * value leaves the layout size in place.
     */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    /**
     * Only loads issued after the next bind use the new base URL.
     */
    public void setMediaBaseUrl(String baseUrl) {
        this.mediaBaseUrl = baseUrl;
    }

    /**
     * Holds every view that any of the row layouts may contain, looked up once per inflated row.
     */
    private static class ViewHolder {
        SquareImageView image;
        TextView nameText;
        ImageView onlineIcon;
        ImageView callsIcon;
        ImageView premiumIcon;
        CircleImageView avatarImage;
        ImageView audioButton;
        ImageView callButton;

        public ViewHolder(View root) {
            image = (SquareImageView) root.findViewById(R.id.fragment_row_image);
            nameText = (TextView) root.findViewById(R.id.username);
            onlineIcon = (ImageView) root.findViewById(R.id.online);
            callsIcon = (ImageView) root.findViewById(R.id.taking_calls);
            premiumIcon = (ImageView) root.findViewById(R.id.premium);
            avatarImage = (CircleImageView) root.findViewById(R.id.fragment_livechat_row_image);
            audioButton = (ImageView) root.findViewById(R.id.fragment_livechat_row_btn_audio);
            callButton = (ImageView) root.findViewById(R.id.fragment_livechat_row_btn_call);
        }
    }
}
