/*
 * Binds a list of flash chat entries to RecyclerView rows, showing the sender name, the formatted
 * creation date and a status mark. The constructor captures the signed-in user's id once, and
 * binding uses it to tell messages the user sent apart from unread incoming ones. Row taps are not
 * handled here. They go to the supplied ProgressListener with the row layout id and the row
 * position, so the hosting screen decides what to open. Each ViewHolder looks up its views and
 * applies fonts once, so binding only sets text and backgrounds.
 */
package com.sellalin.playboytvchat.user_managment.flashchat;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sellalin.playboytvchat.q.ProgressListener;
import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.playboytvchat.utils.AppUtils;
import com.sellalin.playboytvchat.utils.DateTimeFormatter;
import com.sellalin.xpandedlibrary.DrawableIds;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LayoutIds;
import com.sellalin.xpandedlibrary.StringIds;

import java.util.List;

public class FlashChatAdapter extends RecyclerView.Adapter<FlashChatAdapter.FlashChatViewHolder> {
    private Activity activity;
    private List<FlashChatModel> flashChats;

    /**
     * Stays 0 when nobody is logged in. Binding treats 0 as no current user, so then no row is
     * marked as sent.
     */
    private long currentUserId;

    private ProgressListener rowClickListener;

    public FlashChatAdapter(Activity activity, List<FlashChatModel> flashChats, ProgressListener rowClickListener) {
        this.activity = activity;
        this.flashChats = flashChats;
        this.rowClickListener = rowClickListener;

        if (ApplicationModel.getInstance().getLoginModel().isLoggedIn()) {
            currentUserId = ApplicationModel.getInstance().getLoginModel().getUserModel().getId();
        }
    }

    public List<FlashChatModel> getFlashChats() {
        return flashChats;
    }

    /**
     * Only swaps the list reference and does not notify the adapter, so the caller has to request
     * a refresh before rows change.
     */
    public void setFlashChats(List<FlashChatModel> flashChats) {
        this.flashChats = flashChats;
    }

    @Override
    public void onBindViewHolder(FlashChatViewHolder holder, final int position) {
        // Guards the get below. With an empty list, getItemCount returns 0 and RecyclerView asks
        // for no rows.
        if (flashChats.size() > 0) {
            FlashChatModel flashChatModel = flashChats.get(position);

            holder.usernameView.setText(flashChatModel.getSender());
            holder.dateView.setText(DateTimeFormatter.instance.formatDate(activity, flashChatModel.getCreateDate(), 4));

            // Status precedence is viewed, then sent by the current user, then new. For example, a
            // message the current user sent that has been viewed shows the viewed mark, not the
            // sent mark.
            if (flashChatModel.hasBeenViewed()) {
                holder.rowLayout.setBackgroundResource(DrawableIds.flashchat_viewed_bg);
                holder.newMarkView.setBackgroundResource(DrawableIds.empty);
                holder.newMarkView.setText(StringIds.viewed_mark);
            } else if (flashChatModel.getSenderId() == currentUserId && currentUserId != 0) {
                holder.rowLayout.setBackgroundResource(DrawableIds.flashchat_viewed_bg);
                holder.newMarkView.setBackgroundResource(DrawableIds.empty);
                holder.newMarkView.setText(StringIds.sent_mark);
            } else {
                holder.rowLayout.setBackgroundResource(DrawableIds.flashchat_new_bg);
                holder.newMarkView.setBackgroundResource(DrawableIds.slide_menu_alert_highlight);
                holder.newMarkView.setText(StringIds.new_mark);
            }

            // The listener captures the position at bind time, and a null listener makes taps do
            // nothing.
            holder.rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rowClickListener != null)
                        rowClickListener.onProgressChanged(IdIds.flashchat_row_layout, position);
                }
            });
        }
    }

    @Override
    public FlashChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.flash_chat_row, parent, false);
        return new FlashChatViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows rather than failing.
        if (flashChats != null) {
            return flashChats.size();
        }

        return 0;
    }

    class FlashChatViewHolder extends RecyclerView.ViewHolder {
        final LinearLayout rowLayout;
        final TextView usernameView;
        final TextView dateView;
        final TextView newMarkView;

        /**
         * Views are found and fonts set once per holder, so recycled rows keep them without
         * repeating the work on every bind.
         */
        FlashChatViewHolder(View view) {
            super(view);
            rowLayout = (LinearLayout) view.findViewById(IdIds.flashchat_row_layout);
            usernameView = (TextView) view.findViewById(IdIds.flashchat_username);
            dateView = (TextView) view.findViewById(IdIds.flashchat_date);
            newMarkView = (TextView) view.findViewById(IdIds.flashchat_new_mark);

            AppUtils.applyTypeface(activity, usernameView, 2);
            AppUtils.applyTypeface(activity, dateView, Typeface.NORMAL);
            AppUtils.applyTypeface(activity, newMarkView, Typeface.NORMAL);
        }
    }
}
