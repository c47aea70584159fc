/*
 * A RecyclerView adapter that lists chat threads, one row per thread. Each row shows the target
 * user's avatar, online, host and premium icons, the upper-cased profile name, the first message's
 * date and a one-line quoted preview of its body, plus an unread count. Avatars go through
 * loadBitmap, which checks a per-adapter map, then the ImageLoader singleton, and otherwise starts
 * a download and shows a placeholder. When that download finishes, onCached redraws the list on
 * the UI thread, and the next bind finds the bitmap cached. A row tap goes to the ProgressListener
 * with the row id and its position.
 */
package com.sellalin.playboytvchat.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.cache.ImageLoader;
import app.cache.ImageLoadListener;

import com.sellalin.playboytvchat.base.BaseActivity;
import com.sellalin.playboytvchat.q.ProgressListener;
import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.playboytvchat.model.ThreadModel;
import com.sellalin.playboytvchat.model.UserModel;
import com.sellalin.playboytvchat.user_managment.chat.MessageModel;
import com.sellalin.playboytvchat.user_managment.chat.MessagesModel;
import com.sellalin.playboytvchat.utils.AppUtils;
import com.sellalin.playboytvchat.utils.DateTimeFormatter;
import com.sellalin.xpandedlibrary.ColorResources;
import com.sellalin.xpandedlibrary.DrawableIds;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LayoutIds;
import com.sellalin.xpandedlibrary.StringIds;

import java.util.HashMap;
import java.util.List;

public class ChatThreadAdapter extends RecyclerView.Adapter<ChatThreadAdapter.ChatRowHolder> implements ImageLoadListener {

  private List<ThreadModel> threads = null;
  /**
   * Maps a full thumbnail URL to its bitmap. Entries are only added in this class, including a
   * null when ImageLoader reports a URL as cached but returns no bitmap.
   */
  private HashMap<String, Bitmap> bitmapCache = null;
  /**
   * Decoded once here and returned by loadBitmap for every URL whose download is still pending.
   */
  private Bitmap placeholderBitmap;
  private Activity activity;
  private ProgressListener itemClickListener;

  private MessagesModel messagesModel = null;
  private String ownerId;

  public ChatThreadAdapter(Activity activity, List<ThreadModel> threads, ProgressListener itemClickListener, String ownerId) {
    this.activity = activity;
    this.threads = threads;
    this.itemClickListener = itemClickListener;
    this.ownerId = ownerId;
    // Read once from the ApplicationModel singleton; thumbnailUrl takes the photo base path from
    // it.
    messagesModel = ApplicationModel.getInstance().getMessagesModel();
    bitmapCache = new HashMap<String, Bitmap>();
    placeholderBitmap = BitmapFactory.decodeResource(this.activity.getResources(), DrawableIds.default_unisex);
  }

  @Override
  public void onCached(String url) {
    try {
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          notifyDataSetChanged();
        }
      });

    } catch(Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The list is kept by reference, not copied, so changes made to it by the caller show up after
   * the next notify.
   */
  public void setThreads(List<ThreadModel> threads) {
    this.threads = threads;
    notifyDataSetChanged();
  }

  public List<ThreadModel> getThreads() {
    return threads;
  }

  /**
   * Resolves in three tiers. A URL already in bitmapCache is returned at once. A URL cached by
   * ImageLoader is copied into bitmapCache and returned. Otherwise a load is started and the
   * placeholder is returned. For example, the first bind of "p/a.jpg" gives the placeholder; after
   * onCached, the rebind takes the second tier, and later binds take the first.
   */
  private Bitmap loadBitmap(String url) {

    if (bitmapCache.containsKey(url)) {
      return bitmapCache.get(url);
    }

    if (ImageLoader.getInstance().isCached(url)) {
      bitmapCache.put(url, ImageLoader.getInstance().getBitmap(url));
      return bitmapCache.get(url);
    }

    // Registers this adapter as the listener, so completion arrives through onCached and failure
    // through the empty onError.
    ImageLoader.getInstance().load(url, this, true);

    return placeholderBitmap;
  }

  /**
   * Joins the messages model's photo path and the user's small photo name with "/". For example,
   * path "p" and name "a.jpg" give "p/a.jpg". Returns null if the user, photos or small name is
   * missing or the name is empty.
   */
  private String thumbnailUrl(UserModel user) {
    if (user != null && user.getPhotos() != null && user.getPhotos().getSmall() != null && user.getPhotos().getSmall().length() > 0) {
      return messagesModel.getPhotosPath() + "/" + user.getPhotos().getSmall();
    }
    else {
      return null;
    }
  }

  @Override
  public void onProgress(String url, int progress) {
  }

  @Override
  public void onError(String url, Exception error) {
  }

  @Override
  public ChatRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View v = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.chat_row, parent, false);
    return new ChatRowHolder(v);
  }

  @Override
  public int getItemCount() {
    // Gives 0 while no list is set.
    return (null != threads ? threads.size() : 0);
  }

  @Override
  public void onBindViewHolder(final ChatRowHolder holder, final int position) {

    // Skips a position that the current list no longer holds.
    if (threads.size() <= position) {
      return;
    }

    final ThreadModel threadModel = threads.get(position);
    List<MessageModel> message = threadModel.getList();
    // A thread with no messages binds nothing, so the holder keeps whatever an earlier bind set on
    // it.
    if (message.size() == 0) {
      String debugMessage = "onBindViewHolder: message.size() *********** " + position;
      return;
    }

    MessageModel threadItem = message.get(0);
    final UserModel user = threadModel.getTarget();

    // Only a folder equal to "outbox" counts as sent. It chooses between the "sent" and "received"
    // label and colour below.
    boolean outbox = (threadItem.getFolder() != null)&&(threadItem.getFolder().equals("outbox"));

    String url = thumbnailUrl(user);
    Bitmap bitmap = null;
    if (url != null) {
      bitmap = loadBitmap(url);
    }

    // With a URL, loadBitmap gives either the real bitmap or the placeholder, so the fallbacks run
    // only when there is no URL or a null was stored. A large screen always gets the male
    // thumbnail. Otherwise gender "m" (any case) gets male and any other gender female. With no
    // user at all, the unisex thumbnail is used.
    if (bitmap != null) {
      holder.avatar.setImageBitmap(bitmap);
    } else if (bitmap == null && user != null) {
      if (BaseActivity.isLargeScreen(activity)) {
        holder.avatar.setImageResource(DrawableIds.avatar_male_thumbnail);
      } else if (user.getGender().equalsIgnoreCase("m")) {
        holder.avatar.setImageResource(DrawableIds.avatar_male_thumbnail);
      } else {
        holder.avatar.setImageResource(DrawableIds.avatar_female_thumbnail);
      }
    } else {
      holder.avatar.setImageResource(DrawableIds.thumbnail_unisex);
    }

    // Online is stored as a nullable Integer; only a value above 0 shows the icon.
    if (user != null && user.getOnline() != null && user.getOnline().intValue() > 0) {
      holder.onlineIcon.setImageResource(DrawableIds.status_icon_online);
      holder.onlineIcon.setVisibility(View.VISIBLE);
    } else {
      holder.onlineIcon.setVisibility(View.GONE);
    }

    if (user != null && user.isOperator()) {
      holder.hostIcon.setVisibility(View.VISIBLE);
    } else {
      holder.hostIcon.setVisibility(View.GONE);
    }

    // Cleared on every bind so a recycled row never keeps an old image.
    holder.takingCallsIcon.setImageBitmap(null);

    if (user != null && user.isPremium()) {
      holder.premiumIcon.setImageResource(DrawableIds.status_icon_premium);
      holder.premiumIcon.setVisibility(View.VISIBLE);
    } else {
      holder.premiumIcon.setVisibility(View.GONE);
    }
    if (user == null) {
      holder.profileName.setText(activity.getText(StringIds.unknown).toString().toUpperCase());
    } else {
      holder.profileName.setText(user.getProfileName().toUpperCase());
    }

    // Reset on every bind, for the same recycling reason as the icons above.
    holder.statusLayout.setBackgroundResource(DrawableIds.empty);

    if (threadItem.getDate() != null) {
      if (outbox) {
        holder.dateText.setText(activity.getString(StringIds.sent) + ": " + DateTimeFormatter.instance.formatDate(activity, threadItem.getDate(), 4));
        holder.dateText.setTextColor(activity.getResources().getColor(ColorResources.points_blue));
      } else {
        holder.dateText.setText(activity.getString(StringIds.received) + " " + DateTimeFormatter.instance.formatDate(activity, threadItem.getDate(), 4));
        holder.dateText.setTextColor(activity.getResources().getColor(ColorResources.black));
      }
    } else {
      // The int overload of setText shows the "unknown" string resource.
      holder.dateText.setText(StringIds.unknown);
    }
    if (threadItem.getBody() != null) {
      // Carriage return plus line feed is replaced before a lone line feed, so "a\r\nb" becomes "a
      // b" with one space. A lone "\r" is left as it is.
      String preview = threadItem.getBody().replaceAll("\r\n", " ").replaceAll("\n", " ");
      holder.subjectText.setText("\"" + preview + "\"");
    } else {
      holder.subjectText.setText(null);
    }

    // The unread icon is always hidden; the count is shown only as text, and only when it is above
    // 0.
    holder.unreadIcon.setVisibility(View.GONE);
    Integer unreadCount = threadModel.getNewMessages();
    if (threadModel.getNewMessages() != null && threadModel.getNewMessages() > 0) {
      unreadCount = threadModel.getNewMessages();
    }
    if (threadModel.getNewMessages() != null && threadModel.getNewMessages() > 0) {
      holder.unreadText.setVisibility(View.VISIBLE);
      holder.unreadText.setText(threadModel.getNewMessages().toString());
    } else {
      holder.unreadText.setVisibility(View.GONE);
    }

    // The listener captures the position of this bind. The receiver can map it back to a thread
    // through getThreads.
    holder.chatRow.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (itemClickListener != null) {
          itemClickListener.onProgressChanged(IdIds.chat_row, position);
        }
      }
    });
  }

  /**
   * An inner class so the constructor can reach the adapter's activity for typefaces. View lookups
   * and typeface setup run once per inflated row, not on every bind.
   */
  class ChatRowHolder extends RecyclerView.ViewHolder {

    final CircleImageView avatar;
    final ImageView onlineIcon;
    final ImageView hostIcon;
    final ImageView takingCallsIcon;
    final ImageView premiumIcon;
    final TextView profileName;
    final LinearLayout statusLayout;
    final TextView dateText;
    final TextView subjectText;
    final ImageView unreadIcon;
    final TextView unreadText;
    final RelativeLayout chatRow;

    ChatRowHolder(View row) {
      super(row);

      avatar = (CircleImageView) row.findViewById(IdIds.avatar);
      onlineIcon = (ImageView) row.findViewById(IdIds.online);
      hostIcon = (ImageView) row.findViewById(IdIds.host_icon);
      takingCallsIcon = (ImageView) row.findViewById(IdIds.taking_calls_icon);
      premiumIcon = (ImageView) row.findViewById(IdIds.premium);
      profileName = (TextView) row.findViewById(IdIds.profile_name);
      statusLayout = (LinearLayout) row.findViewById(IdIds.status_layout);
      dateText = (TextView) row.findViewById(IdIds.date);
      subjectText = (TextView) row.findViewById(IdIds.subject);
      unreadIcon = (ImageView) row.findViewById(IdIds.unread_icon);
      unreadText = (TextView) row.findViewById(IdIds.unread_text);
      chatRow = (RelativeLayout) row.findViewById(IdIds.chat_row);

      AppUtils.applyTypeface(activity, profileName, 2);
      AppUtils.applyTypeface(activity, dateText, 0);
      AppUtils.applyTypeface(activity, subjectText, 0);
    }
  }
}
