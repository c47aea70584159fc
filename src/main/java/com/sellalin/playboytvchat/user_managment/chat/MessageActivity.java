/*
 * Runs one message thread: it loads and shows the conversation, lets the user write text or attach
 * one photo, video, audio clip or gift, and sends it after an optional price confirmation. A
 * ConversationPresenter owns the thread, attachments and network work, and calls back into this
 * activity through the ConversationView methods, usually from other threads, which is why most
 * callbacks hop onto the UI thread. Dialog results arrive as integer ids in onPositiveClick and
 * onNeutralClick. Picker results arrive as request codes in onActivityResult, which store a path
 * on the presenter and rebuild the attachment preview. Push messages are observed between onCreate
 * and onDestroy under the key "MessageActivity".
 */
package com.sellalin.playboytvchat.user_managment.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sellalin.common.dom.DocumentObject;
import com.sellalin.common.widget.CachedImageView;
import com.sellalin.playboytvchat.base.BaseActivity;
import com.sellalin.playboytvchat.browse.MemberProfileActivity;
import com.sellalin.playboytvchat.controller.LoginHotlistParser;
import com.sellalin.playboytvchat.controller.NewMessagesChecker;
import com.sellalin.playboytvchat.gifts.GiftActivity;
import com.sellalin.playboytvchat.gifts.GiftModel;
import com.sellalin.playboytvchat.login.LoginModel;
import com.sellalin.playboytvchat.media_viewer.AudioPlayerActivity;
import com.sellalin.playboytvchat.media_viewer.SinglePhotoScreenActivity;
import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.playboytvchat.model.AttachmentModel;
import com.sellalin.playboytvchat.model.DataModel;
import com.sellalin.playboytvchat.model.LimitModel;
import com.sellalin.playboytvchat.model.LimitsModel;
import com.sellalin.playboytvchat.model.NetworkState;
import com.sellalin.playboytvchat.model.SessionCache;
import com.sellalin.playboytvchat.model.ThreadModel;
import com.sellalin.playboytvchat.model.UserModel;
import com.sellalin.playboytvchat.model.WalletModel;
import com.sellalin.playboytvchat.points.BuyPointsFragmentActivity;
import com.sellalin.playboytvchat.push_notification.PushBroadcaster;
import com.sellalin.playboytvchat.push_notification.PushObserver;
import com.sellalin.playboytvchat.push_notification.PushPayload;
import com.sellalin.playboytvchat.request.ServerRequest;
import com.sellalin.playboytvchat.request.SimpleRequest;
import com.sellalin.playboytvchat.ui.PopupDialog;
import com.sellalin.playboytvchat.user_managment.media.camerakit.CameraKitActivity;
import com.sellalin.playboytvchat.user_managment.media.upload.CameraVideoUpload;
import com.sellalin.playboytvchat.user_managment.media.upload.UploadAudioView;
import com.sellalin.playboytvchat.user_managment.media.upload.UploadPhotoView;
import com.sellalin.playboytvchat.user_managment.media.upload.UploadVideoView;
import com.sellalin.playboytvchat.user_managment.premium.PremiumUpgradeActivity;
import com.sellalin.playboytvchat.utils.AppUtils;
import com.sellalin.playboytvchat.utils.PointsCostResolver;
import com.sellalin.playboytvchat.utils.SdcardImages;
import com.sellalin.xpandedlibrary.ColorResources;
import com.sellalin.xpandedlibrary.DrawableIds;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LayoutIds;
import com.sellalin.xpandedlibrary.StringIds;
import com.sellalin.xpandedlibrary.StyleIds;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MessageActivity extends BaseActivity implements AttachmentActionListener, SwipeRefreshLayout.OnRefreshListener, ConversationView, PushObserver {

    /**
     * Created in onCreate after the launcher check. It stays null when onCreate returns early, so
     * onDestroy checks it before use.
     */
    private ConversationPresenter presenter;

    /**
     * Starts with an empty list in onCreate. showMessages later replaces the contents through
     * setMessages.
     */
    private MessagesAdapter adapter;

    public MessageActivity() {
        // Profile click listener that is created but never attached
        new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserModel target = presenter.getThread().getTarget();
                if (target != null) {
                    SessionCache.getInstance().addViewedProfile(Long.valueOf(target.getId()));
                    openMemberProfile(target, ApplicationModel.getInstance().getDataModel());
                    sessionState.trackEvent("Browse_Profiles", "view_profile", "from_message_thread_" + threadId);
                }
            }
        };
    }

    private ListView getListView() {
        return listView;
    }
    /**
     * Set in onCreate. A transcript mode that always scrolls, plus stacking from the bottom, keeps
     * the newest messages in view.
     */
    private ListView listView;
    /**
     * Text view for a message cost hint. updateEditorHint currently empties and hides it.
     */
    private TextView costText = null;
    /**
     * Pull-to-refresh container. onCreate starts it spinning, and showMessages or setRefreshing
     * stops it.
     */
    private SwipeRefreshLayout refreshLayout;
    /**
     * Extra analytics action that the presenter sets through setAnalyticsLabel. When it is empty,
     * handleSendSuccess logs only the generic send event.
     */
    private String analyticsLabel = "";

    /**
     * Falls back to the localized "unknown" string when the thread has no target user.
     */
    private void updateTitle() {
        setHeaderTitle(presenter.getThread().getTarget() == null ? getString(StringIds.unknown) : presenter.getThread().getTarget().getProfileName());
    }
    /**
     * Writes the login model to the private file "user.dat", so state refreshed by loadConfig
     * survives the process. Any exception during the write is swallowed.
     */
    protected void refreshOnResume() {

        DocumentObject model = ApplicationModel.getInstance().getLoginModel();
        try {
            FileOutputStream fos = openFileOutput("user.dat", Context.MODE_PRIVATE);
            model.write(fos);
            fos.close();
        } catch (Exception ex) {
        }
    }

    /**
     * Suffix for analytics labels such as "from_message_thread_" + threadId. It is assigned only
     * in showError(String), so it stays empty until the presenter calls that method.
     */
    private String threadId = "";

    /**
     * Resetting the checker's last request time to 0 makes the next new-message check run as if no
     * check had happened yet. The thread's list must hold at least one message, because element 0
     * supplies the id to mark as read.
     */
    private void markMessagesRead() {

        NewMessagesChecker.getInstance().setLastRequestTime(0L);
        MessageModel model = presenter.getThread().getList().get(0);

        // When connected, this branch sends a SimpleRequest to the "messages/markasread/<id>"
        // endpoint. Otherwise a ServerRequest goes to the
        // "mypage/messaging/tools/mark_read?id=<id>" path. Both mark the shared messages model
        // dirty on any non-zero status.
        if (NetworkState.factory.forContext(this).getConnected() == true) {

            String url = "messages/markasread/" + model.getId();

            SimpleRequest req = new SimpleRequest(this) {

                @Override
                protected void notifyStatus(int status) {

                    if (status != 0) {

                        // Marking the messages model dirty lets other screens reload their message
                        // lists.
                        ApplicationModel.getInstance().getMessagesModel().setDirty(true);
                    }

                }

            };
            req.setFullUrl(url);
            req.setProgressResource(StringIds.updating);
            req.send();
        } else {

            String url = "mypage/messaging/tools/mark_read?id=" + model.getId();

            ServerRequest req = new ServerRequest(this) {

                @Override
                protected void notifyStatus(int status) {

                    if (status != 0) {

                        ApplicationModel.getInstance().getMessagesModel().setDirty(true);
                    }

                }

            };
            req.addDefaultHandler();
            req.setFullUrl(url);
            req.send();
        }
    }

    /**
     * Fetches "mypage/config" through LoginHotlistParser. Exceptions are reported as handled, so
     * no error is shown. When a status arrives, the login model is saved to disk through
     * refreshOnResume, so the write sees the freshly parsed data.
     */
    private void loadConfig() {

        ServerRequest req = new ServerRequest(this) {


            @Override
            protected boolean handleException(Exception ex) {
                return true;
            }

            @Override
            protected void notifyStatus(int status) {

                refreshOnResume();
            }
        };
        req.setParser(new LoginHotlistParser());
        req.setFullUrl("mypage/config");
        req.send();
    }

    /**
     * Posts to the UI thread because handleSendSuccess and other callers may run off it. A null
     * adapter is skipped.
     */
    private void refreshAdapter() {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // If the app is not ready, the activity returns before any view or presenter exists. Every
        // later lifecycle method must therefore tolerate a null presenter.
        if (redirectToLauncherIfNotReady()) {

            return;
        }

        setContentView(LayoutIds.message);
        presenter = new ConversationPresenter(this);
        // The presenter must be attached before restoreFromBundle and the adapter setup below,
        // because both read its thread.
        presenter.onAttach();
        // Registers for push updates under a string key. onDestroy removes the observer with the
        // same key.
        PushBroadcaster.getInstance().addObserver("MessageActivity", this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setActionButtons(DrawableIds.icon_report, DrawableIds.icon_delete, -1);
        hideViewAnimated(IdIds.header_ic_drawer, false);
        AppUtils.applyTypeface(this, (TextView) findViewById(IdIds.header_title), 1);
        AppUtils.applyTypeface(this, (Button) findViewById(IdIds.send_button), 2);
        AppUtils.applyTypeface(this, (TextView) findViewById(IdIds.attachment_delete), 0);
        AppUtils.applyTypeface(this, (EditText) findViewById(IdIds.message_text_editor), 0);

        refreshLayout = (SwipeRefreshLayout) findViewById(IdIds.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(getResources().getColor(ColorResources.app_theme));
        // The spinner stays on until the presenter reports messages (showMessages) or finishes a
        // refresh (setRefreshing).
        refreshLayout.setRefreshing(true);

        // Restores the thread, target and mode flags from the launch extras. This has to come
        // before the adapter is built, because the adapter is given the thread's target.
        presenter.restoreFromBundle(getIntent().getExtras());

        costText = (TextView) findViewById(IdIds.message_cost_text);
        listView = (ListView) findViewById(IdIds.listview);
        AppUtils.applyTypeface(this, costText, 0);

        List<MessageModel> messages = new ArrayList<>();
        adapter = new MessagesAdapter(this, this, messages, presenter.getMessagesModel(), presenter.getThread().getTarget());
        listView.setAdapter(adapter);
        getListView().setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        getListView().setStackFromBottom(true);

        // In both modes a non-zero target id triggers a full session refresh. Without a target, an
        // existing thread is set up at once and marked read only if it reports new messages, while
        // compose mode sets up the editor without marking anything read.
        if (!presenter.isComposeMode()) {

            if (presenter.getTargetId() != 0) {

                presenter.onSessionRefresh();
            } else {

                setRefreshing((presenter.getThread() != null) && presenter.getThread().hasNewMessages());
            }
        } else {

            if (presenter.getTargetId() != 0) {

                presenter.onSessionRefresh();
            } else {

                setRefreshing(false);
            }
        }

        presenter.requestSharedLists();

        // In gift mode the gift picker opens immediately (request 17) if a target is known.
        if (presenter.isGiftMode() && presenter.getThread() != null && presenter.getThread().getTarget() != null) {

            openGiftPreview(presenter.getThread().getTarget(), presenter.getMessagesModel());
        }
        sessionState.trackScreen("message_thread");

    }

    @Override
    public void onSendClicked() {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                finish();
            }
        });
    }

    @Override
    public void onRefresh() {
        presenter.onSessionRefresh();
    }

    @Override
    public void onThumbnailClicked() {

        UserModel target = presenter.getThread().getTarget();
        if (target != null) {

            SessionCache.getInstance().addViewedProfile(Long.valueOf(target.getId()));
            openMemberProfile(target, presenter.getMessagesModel());
            sessionState.trackEvent("Browse_Profiles", "view_profile", "from_message_thread_" + threadId);
        }
    }

    @Override
    public void showMessages(final List<MessageModel> model) {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                refreshLayout.setRefreshing(false);
                if (model != null && model.size() > 0) {

                    adapter.setMessages(model);
                    getListView().scrollTo(0, 0);
                }
            }
        });
    }

    @Override
    public void setRefreshing(final boolean markAsRead) {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                refreshLayout.setRefreshing(false);
                updateTitle();
                setupEditor();
                if (markAsRead) {

                    markMessagesRead();
                }
            }
        });
    }

    /**
     * sentGift chooses the caption prefix: "gift sent to" for the user's own gifts, "gift from"
     * for received ones. The name falls back to "unknown" when the target is null.
     */
    private void showGiftDialog(boolean sentGift, String url) {

        Dialog dialog = new PopupDialog(this, LayoutIds.popup_view_gift);
        TextView text = (TextView) dialog.findViewById(IdIds.gift_from_text);
        String username = "";
        if (presenter.getThread().getTarget() != null) {

            username = presenter.getThread().getTarget().getProfileName();
        } else {

            username = getString(StringIds.unknown);
        }

        if (!sentGift) {

            text.setText(getString(StringIds.gift_from) + " " + username);
        } else {

            text.setText(getString(StringIds.gift_sent_to) + " " + username);

        }

        CachedImageView image = (CachedImageView) dialog.findViewById(IdIds.gift_image);
        image.loadImage(url, DrawableIds.badge_placeholder, this);

        dialog.show();
    }

    @Override
    public void dismissDialog() {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                String msg = getString(StringIds.user_reported);
                showToast(msg, Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    public void showFailure(Exception ex) {

        ex.printStackTrace();
        finish();
    }

    @Override
    public void showEmptyMessageError() {

        showToast(getString(StringIds.empty_message_error), Toast.LENGTH_SHORT);

    }

    @Override
    public void showRetry() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateAlbumLockIcon();
            }
        });
    }

    @Override
    public void hideRetry() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String msg = (String) getString(StringIds.error_reporting);
                showToast(msg, Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    public void onGiftClicked(boolean sent, String url) {

        showGiftDialog(sent, url);
        String label = sent ? "gift_sent" : "gift_received";
        sessionState.trackEvent("Send_Messages", "open_attachment", label);
    }

    @Override
    public void onAudioClicked(boolean sent, AttachmentModel attachment, String url) {

        if (attachment.isAvailable() == true) {

            Bundle b = new Bundle();
            b.putSerializable("USER", null);
            b.putSerializable("DATA", null);
            b.putString("PATH", url);
            String username = "";

            if (!sent) {

                if (presenter.getThread().getTarget() != null) {

                    username = presenter.getThread().getTarget().getProfileName();
                }
            } else {

                username = "Me";
            }
            b.putString("USERNAME", username);

            openActivity(AudioPlayerActivity.class, b);

            String label = sent ? "sent" : "received";
            sessionState.trackEvent("Send_Messages", "play_audio_message", label);
        } else {

            Toast.makeText(this, StringIds.audio_attachment_not_available, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onVideoClicked(boolean sent, AttachmentModel attachment, boolean isOperator) {

        if (attachment.isAvailable() == true) {

            String url = buildVideoUrl(presenter.getMessagesModel(), isOperator, attachment.getPath());

            playVideo(this, url, "VIDEO_URL");

            String label = sent ? "sent" : "received";
            sessionState.trackEvent("Send_Messages", "play_video_message", label);
        } else {

            Toast.makeText(this, StringIds.video_attachment_not_available, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A message containing "0 point" opens the three-button dialog with id 14. Its positive button
     * goes to buy points (request 18). Its neutral button goes to premium upgrade (request 13) and
     * gets a label only for non-premium members. Any other text appears in a plain alert, and
     * empty or null text falls back to the generic send error.
     */
    private void showSendError(int code, String txt) {

        // Not enough points: offer a top-up, and an upgrade to non-premium users
        if (txt != null && txt.contains("0 point")) {

            String upgrade = !isPremiumMember() ? getString(StringIds.upgrade) : null;
            showThreeButtonDialog(14, getString(StringIds.vote_not_enough_points_title), txt, getString(StringIds.topup_now), upgrade, getString(StringIds.close));
            sessionState.trackEvent("Buy_Points", "topup_from_low_points_prompt", "from_message_thread_" + threadId);
            return;
        }

        AlertDialog dialog = new AlertDialog.Builder(this).create();
        if (txt != null && txt.length() != 0) {

            dialog.setMessage(txt);
        } else {

            dialog.setMessage(getResources().getString(StringIds.error_sending_message));
        }
        dialog.setButton(getResources().getText(StringIds.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface d, int which) {
                d.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface d) {
            }
        });
        dialog.show();
    }

    @Override
    public void onPhotoClicked(boolean sent, AttachmentModel attachment, String url) {

        if (attachment.isAvailable() == true) {

            viewPhoto2(url, false);
            String label = sent ? "photo_sent" : "photo_received";
            sessionState.trackEvent("Send_Messages", "open_attachment", label);
        } else {

            Toast.makeText(this, StringIds.photo_attachment_not_available, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void showAttachment(final int category, final String error) {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                showSendError(category, error);
                sessionState.trackEvent("Send_Messages", "send_message", "failed_" + threadId);
            }
        });
    }

    @Override
    public String resolveUriPath(Uri uri) {
        String path = null;

        String[] filePathColumn = {MediaStore.MediaColumns.DATA};

        Cursor cursor = managedQuery(uri, filePathColumn, null, null, null);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
        cursor.moveToFirst();
        path = cursor.getString(column_index);

        return path;
    }

    @Override
    public void showEmptyState() {

        Toast.makeText(this, StringIds.unable_to_send_to_unknown, Toast.LENGTH_LONG).show();
    }


    @Override
    public void handleSendSuccess(final boolean doRefresh) {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                sessionState.trackEvent("Send_Messages", "send_message", "successful_" + threadId);
                if (analyticsLabel.length() > 0) {
                    sessionState.trackEvent("Send_Messages", analyticsLabel, "successful_" + threadId);
                }
                if (presenter.getGiftId() != 0) {
                    sessionState.trackEvent("Send_Gifts", "send_gift", "successful_" + threadId);
                }

                resetEditorAfterSend();
                setupEditor();
                loadConfig();
                refreshAdapter();
                logMessageLimits();
                if (doRefresh) {

                    presenter.onSessionRefresh();

                }
            }
        });
    }

    /**
     * local is true for a photo still on the device (the attachment preview) and false for a sent
     * attachment URL.
     */
    private void viewPhoto2(String path, boolean local) {

        Bundle b = new Bundle();
        b.putString("DATA", path);
        b.putBoolean("BOOLEAN", local);
        openActivity(SinglePhotoScreenActivity.class, b);
    }

    @Override
    public void showError(final String tag) {
        threadId = tag;

    }

    @Override
    public void showError(final Exception ex, final String txt) {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (txt != null && txt.length() > 0) {
                    showTwoButtonDialog(-1, getString(StringIds.error), txt, getString(StringIds.ok), null);
                } else {
                    showTwoButtonDialog(-1, getString(StringIds.error), getString(StringIds.error_downloading_history), getString(StringIds.ok), null);
                }
            }
        });
    }

    @Override
    protected void onPositiveClick(int what) {

        if (what == 12) {

            presenter.deleteMessage();
            sessionState.trackEvent("Read_Messages", "delete_message", "");

        } else if (what == 21) {

            finish();
        } else if (what == 14) {

            Bundle b = new Bundle();
            b.putBoolean("BOOLEAN", true);
            openActivityForResult(BuyPointsFragmentActivity.class, 18, b);
        } else if (what == 24) {

            sendMessage();
        } else if (what == 29) {

            setPrivateSharing(presenter.getTargetId(), true);
        } else if (what == 25) {

            setPrivateSharing(presenter.getTargetId(), false);
        }
    }


    @Override
    protected void onAction1Click() {

        showReportDialog(presenter.getThread().getTarget() == null ? getString(StringIds.unknown) : presenter.getThread().getTarget().getProfileName());
        sessionState.trackEvent("Block_and_Report", "report_member", "from_message_thread");
    }

    @Override
    protected void onAction2Click() {

        showTwoButtonDialog(12, getString(StringIds.app_name), getString(StringIds.delete_message_confirmation), getString(StringIds.yes), getString(StringIds.no));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            if (requestCode == 14) {
                sessionState.trackEvent("Upload_Audio", "cancel_photo_attachment", "");
            } else if (requestCode == 15) {
                sessionState.trackEvent("Upload_Video", "cancel_video_attachment", "");
            }
            return;
        } else if (data == null) {

            return;
        }

        Bundle b = data.getExtras();
        // Each case stores the returned value on the presenter and rebuilds the preview. A new
        // attachment does not clear one already set, and the preview shows the first present one
        // in gift, video, audio, photo order.
        switch (requestCode) {

            case 16: {

                String path = b.getString("PATH");
                presenter.setAudioUri(path);
                updateAttachmentPreview();
                sessionState.trackEvent("Send_Messages", "record_audio_attachment", "from_message_thread_" + threadId);
            }
            break;
            case 15: {

                String path = b.getString("PATH");
                presenter.setVideoPath(path);
                updateAttachmentPreview();
                sessionState.trackEvent("Send_Messages", "send_video_message", "from_message_thread_" + threadId);
            }
            break;
            case 14: {

                String path = b.getString("PATH");
                presenter.setPhotoPath(path);
                updateAttachmentPreview();
                sessionState.trackEvent("Send_Messages", "send_photo_message", "from_message_thread_" + threadId);
            }
            break;
            case 17: {

                int giftId = b.getInt("GIFTID");

                presenter.setGiftId(giftId);
                String path = b.getString("PATH");
                // For gifts, PATH holds the gift image location. It is kept as the caption so
                // updateAttachmentPreview can find the cached bitmap.
                presenter.setCaption(path);
                updateAttachmentPreview();
                sessionState.trackEvent("Send_Gifts", "send_gift_from_message_thread", "from_message_thread_" + threadId);
            }
            break;
        }
    }

    @Override
    public void onBackPressed() {

        EditText editText = (EditText) findViewById(IdIds.message_text_editor);
        String text = editText.getText().toString().trim();
        if (text.length() > 0 || presenter.hasAttachment() == true) {

            showTwoButtonDialog(21, getString(StringIds.editing_message), getString(StringIds.message_edit_confirmation), getString(StringIds.leave), getString(StringIds.cancel));
        } else {

            finish();
        }
    }

    /**
     * Runs on the UI thread because handleSendSuccess may call it from elsewhere. resetAttachments
     * must run before updateAttachmentPreview, so the preview collapses and the attach buttons are
     * re-enabled.
     */
    private void resetEditorAfterSend() {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                EditText editText = (EditText) findViewById(IdIds.message_text_editor);
                editText.setText(null);

                InputMethodManager mgr = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                mgr.hideSoftInputFromWindow(findViewById(IdIds.message_text_editor).getApplicationWindowToken(), 0);

                // reset presenter
                presenter.resetAttachments();
                updateAttachmentPreview();
            }
        });
    }

    /**
     * Text is trimmed before it goes to the presenter, which decides what to do with empty text
     * and no attachment. The gift event is logged after the send call, while the presenter still
     * reports the gift id.
     */
    private void sendMessage() {

        EditText editText = (EditText) findViewById(IdIds.message_text_editor);
        String text = editText.getText().toString().trim();

        if (text != null && text.length() > 0) {

            sessionState.trackEvent("Send_Messages", "text_box_shown", "");
            sessionState.trackEvent("Send_Messages", "text_box_hidden", "");
        }

        presenter.sendMessage(text);

        if (presenter.getGiftId() != 0) {
            sessionState.trackEvent("Send_Gifts", "send_gift", "from_message_thread_" + threadId);

        }
    }

    /**
     * Uses the untrimmed text. The button shows when any character or any attachment is present.
     */
    private void updateSendButton() {

        EditText editText = (EditText) findViewById(IdIds.message_text_editor);
        String text = editText.getText().toString();

        Button sendButton = (Button) findViewById(IdIds.send_button);
        if (text.length() > 0 || presenter.hasAttachment()) {

            sendButton.setVisibility(View.VISIBLE);
        } else {

            sendButton.setVisibility(View.GONE);
        }
    }

    private void logMessageLimits() {

        if (isLoggedIn2()) {

            LoginModel model = ApplicationModel.getInstance().getLoginModel();
            model.getUserModel().isPremium();
        }

        String messageType = presenter.getMessageType();
        LimitsModel limitsModel = ApplicationModel.getInstance().getLimitsModel();
        if (limitsModel != null && limitsModel.hasLimitMessages()) {

            LimitModel limitModel = limitsModel.getLimitMessageModel().getLimitModel(messageType);
            if (limitModel != null && limitModel.isLastMessageFree()) {

                String msg = "Last free message: " + messageType;
            }

            List<LimitModel> limits = limitsModel.getLimitMessageModel().getLimits();

            for (LimitModel model : limits) {

                String msg = "type: " + model.getType() + " all: " + model.getAll() + " used: " + model.getUsed();
            }
        }
    }


    /**
     * Returns true when a confirmation dialog (id 24) was shown, so the click handler leaves the
     * send to onPositiveClick. A gift always asks, quoting the gift's points. Other types ask only
     * when the limits model marks the next message of that type as paid or the recipient is an
     * operator. Without limit data it returns false and the message is sent at once.
     */
    private boolean confirmSendMessage() {

        boolean shouldShowDialog = false;
        ThreadModel threadModel = presenter.getThread();
        boolean receptionIsOperator = false;
        if (threadModel != null && threadModel.getTarget() != null) {

            receptionIsOperator = presenter.getThread().getTarget().isOperator();
        }

        String messageType = presenter.getMessageType();

        if (presenter.getGiftId() != 0) {

            GiftModel model = ApplicationModel.getInstance().getGiftsModel().getGift(presenter.getGiftId());

            String gift = getString(StringIds.gift);
            String title = gift + " " + getString(StringIds.messaging);

            String confirmSendMedia = getString(StringIds.send_media_confirmation);
            // Puts the media name into the localized template only when it holds the "--media--"
            // placeholder. Otherwise the template is used unchanged.
            if (confirmSendMedia.contains("--media--")) {

                confirmSendMedia = confirmSendMedia.replace("--media--", gift);
            }

            String message = confirmSendMedia + " " + model.getPoints() + "?";
            showTwoButtonDialog(24, title, message, getString(StringIds.yes), getString(StringIds.no));
            shouldShowDialog = true;
        } else {

            LimitsModel limitsModel = ApplicationModel.getInstance().getLimitsModel();
            if (limitsModel != null && limitsModel.hasLimitMessages()) {
                LimitModel limitModel = limitsModel.getLimitMessageModel().getLimitModel(messageType);
                if (limitModel != null && (limitModel.isNextMessagePaid() || receptionIsOperator)) {

                    // For a message type of "video", the title is the capitalized type followed by
                    // the localized "messaging" word.
                    String title = capitalize(messageType) + " " + getString(StringIds.messaging);

                    String sendMedia = getString(StringIds.send_media_confirmation);
                    if (sendMedia.contains("--media--")) {

                        sendMedia = sendMedia.replace("--media--", messageType);
                    }

                    // getMessagePriceText can return an empty string, so the question may show no
                    // amount.
                    String message = sendMedia + " " + getMessagePriceText() + "?";
                    showTwoButtonDialog(24, title, message, getString(StringIds.yes), getString(StringIds.no));
                    shouldShowDialog = true;
                }

                List<LimitModel> limits = limitsModel.getLimitMessageModel().getLimits();

                for (LimitModel model : limits) {

                    String msg = "type: " + model.getType() + " all: " + model.getAll() + " used: " + model.getUsed();
                }
            }
        }
        return shouldShowDialog;
    }

    /**
     * Returns "<points> <points label>" from PointsCostResolver. The cost depends on the message
     * type, the sender's and recipient's gender and whether the recipient is an operator. It
     * returns an empty string when the wallet, sender, thread, recipient or resolved cost is
     * missing.
     */
    private String getMessagePriceText() {

        WalletModel wallet = ApplicationModel.getInstance().getWalletModel();
        if (wallet != null) {
            wallet.printProducts();
        }

        UserModel requestingUser = ApplicationModel.getInstance().getLoginModel().getUserModel();
        if (presenter.getThread() != null && requestingUser != null) {

            UserModel receivingUser = presenter.getThread().getTarget();

            if (wallet != null && receivingUser != null) {
                String points = PointsCostResolver.getPointsCost(wallet, presenter.getMessageType(),
                        requestingUser.isGenderFemale(),
                        receivingUser.isGenderFemale(),
                        receivingUser.isOperator());

                if (points != null) {

                    return points + " " + getString(StringIds.points);
                }
            }
        }
        return "";
    }

    /**
     * Empties and hides the cost text view on every call.
     */
    private void updateEditorHint() {

        String messageType = presenter.getMessageType();
        LimitsModel limitsModel = ApplicationModel.getInstance().getLimitsModel();

        costText.setText("");
        costText.setVisibility(View.GONE);
    }

    /**
     * Clears the editor, so calling it after a send or refresh drops any draft. The send button's
     * listener is replaced on each call. A click sends immediately only when confirmSendMessage
     * showed no dialog.
     */
    private void setupEditor() {

        final EditText editText = (EditText) findViewById(IdIds.message_text_editor);
        editText.setText(null);
        editText.addTextChangedListener(messageTextWatcher);
        editText.requestFocus();

        updateAttachmentButtons();
        updateEditorHint();

        Button sendButton = (Button) findViewById(IdIds.send_button);
        updateSendButton();
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!confirmSendMessage()) {
                    sendMessage();
                }

            }
        });
    }

    /**
     * Shared watcher that keeps the send button's visibility in step with the editor text.
     */
    private TextWatcher messageTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            updateSendButton();
        }
    };

    /**
     * The icon reflects whether the target already has access to the user's private album,
     * according to the presenter.
     */
    private void updateAlbumLockIcon() {

        boolean granted = false;
        ImageView lockIcon = (ImageView) findViewById(IdIds.unlock_private_album);
        if (presenter.hasUserAccess()) {

            lockIcon.setImageResource(DrawableIds.icon_unlocked);
            granted = true;
        } else {

            lockIcon.setImageResource(DrawableIds.icon_locked);
        }
    }

    /**
     * With no target, all four attach buttons are hidden. With an attachment present, each button
     * shows its "on" icon and loses its click listener, so a second attachment cannot be started
     * until the first is removed. When connected, the audio button is hidden even if other
     * branches set its listener.
     */
    private void updateAttachmentButtons() {

        ImageView giftButton = (ImageView) findViewById(IdIds.attach_gift_button);
        ImageView videoButton = (ImageView) findViewById(IdIds.attach_video_button);
        ImageView audioButton = (ImageView) findViewById(IdIds.attach_audio_button);
        ImageView photoButton = (ImageView) findViewById(IdIds.attach_photo_button);
        ImageView privateAlbum = (ImageView) findViewById(IdIds.unlock_private_album);
        boolean isAttached = presenter.hasAttachment();

        if (NetworkState.factory.forContext(this).getConnected()) {

            audioButton.setVisibility(View.GONE);
        }

        if (presenter.getThread().getTarget() == null) {

            videoButton.setVisibility(View.GONE);
            audioButton.setVisibility(View.GONE);
            photoButton.setVisibility(View.GONE);
            giftButton.setVisibility(View.GONE);
        } else {

            if (isAttached) {

                audioButton.setImageResource(DrawableIds.icon_audio_on);
                audioButton.setOnClickListener(null);

                videoButton.setImageResource(DrawableIds.icon_video_on);
                videoButton.setOnClickListener(null);

                photoButton.setImageResource(DrawableIds.icon_photo_on);
                photoButton.setOnClickListener(null);

                giftButton.setImageResource(DrawableIds.icon_gift_on);
                giftButton.setOnClickListener(null);
            } else {

                videoButton.setImageResource(DrawableIds.icon_attach_video);
                // Video launches the camera upload screen directly, with request 15.
                videoButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Bundle b = new Bundle();
                        b.putBoolean("LAUNCHCAMERA", true);
                        b.putBoolean("RETURN_PATH", true);
                        b.putString("EXTRA_ANALYTICS_ACTION", "upload_video");
                        b.putString("EXTRA_ANALYTICS_LABEL", "from_messages");

                        openActivityForResult(CameraVideoUpload.class, 15, b);
                    }
                });

                audioButton.setImageResource(DrawableIds.icon_attach_audio);
                audioButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Dialog id 0 is built by onCreateDialog as the audio picker, which
                        // launches request 16.
                        showDialog(0);
                    }
                });

                photoButton.setImageResource(DrawableIds.icon_attach_photo);
                photoButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Bundle b = new Bundle();
                        b.putBoolean("RETURN_PATH", true);
                        b.putString("EXTRA_ANALYTICS_ACTION", "upload_photo");
                        b.putString("EXTRA_ANALYTICS_LABEL", "from_messages");
                        // Photo opens the camera screen with request 14, the same code the photo
                        // picker dialog uses.
                        openActivityForResult(CameraKitActivity.class, 14, b);
                    }
                });

                giftButton.setImageResource(DrawableIds.icon_attach_gift);
                giftButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (presenter.getThread().getTarget() != null) {

                            openGiftPreview(presenter.getThread().getTarget(), presenter.getMessagesModel());
                        }
                    }
                });

                // The private album button is shown and wired only when connected.
                if (NetworkState.factory.forContext(this).getConnected()) {
                    privateAlbum.setVisibility(View.VISIBLE);
                    privateAlbum.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showPrivateAlbumDialog();
                        }
                    });
                }

            }
        }

        updateSendButton();
    }

    /**
     * A user with no private photos and no videos gets an informational dialog (id 0, no action)
     * and nothing else. Otherwise the presenter's access flag chooses the revoke dialog (25) or
     * the grant dialog (29). The grant text gets the target's name where it holds "--username--".
     */
    private void showPrivateAlbumDialog() {

        LoginModel loginModel = ApplicationModel.getInstance().getLoginModel();

        if (loginModel != null && loginModel.getUserModel() != null) {

            int numImages = loginModel.getUserModel().getPrivatePhotosCount();
            int numVideos = loginModel.getUserModel().getPrivateVideosCount();

            if (numImages == 0 && numVideos == 0) {

                showTwoButtonDialog(0, getString(StringIds.private_albums), getString(StringIds.private_albums_grant_empty), getString(StringIds.close), null);
                return;
            }
        }

        if (presenter.hasUserAccess()) {

            String title = getString(StringIds.revoke_access);
            String message = presenter.getThread().getTarget().getProfileName() + " " + (String) getString(StringIds.album_access_revoke_body);
            showTwoButtonDialog(25, title, message, getString(StringIds.revoke), getString(StringIds.cancel));
        } else {

            String title = (String) getString(StringIds.private_album_grant_title);
            String message = (String) getString(StringIds.private_album_grant_body);
            if (message.contains("--username--")) {

                String username = presenter.getThread().getTarget().getProfileName();
                message = message.replace("--username--", username);
            }
            showTwoButtonDialog(29, title, message, getString(StringIds.yes), getString(StringIds.no));
        }
    }


    @Override
    public void onReplyClicked() {

        if (NetworkState.factory.forContext(this).getConnected()) {

            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    finish();
                }
            });
        }
    }

    /**
     * Shows the first attachment present, in this order: gift id, video path, audio URI, photo
     * path. Each branch wires the thumbnail tap to a preview and the delete button to clear that
     * attachment and call this method again. When nothing is attached, the editor strip is hidden
     * and the thumbnail flag is reset. The method ends by refreshing the buttons and hint, which
     * also updates the send button.
     */
    private void updateAttachmentPreview() {

        ImageView attachmentIcon = (ImageView) findViewById(IdIds.attachment_icon);
        LinearLayout attachmentEditorLayout = (LinearLayout) findViewById(IdIds.attachment_layout_editor);
        TextView deleteAttachmentButton = (TextView) findViewById(IdIds.attachment_delete);
        RelativeLayout attachmentLayout = (RelativeLayout) findViewById(IdIds.attachment_icon_thumb_layout);
        ImageView attachmentImage = (ImageView) findViewById(IdIds.attachment_icon_thumb_img);
        ImageView attachmentTypeIcon = (ImageView) findViewById(IdIds.attachment_icon_thumb_icon);

        attachmentEditorLayout.setVisibility(View.VISIBLE);
        attachmentLayout.setVisibility(View.GONE);

        if (presenter.getGiftId() != 0) {

            attachmentIcon.setVisibility(View.GONE);
            attachmentEditorLayout.setVisibility(View.VISIBLE);
            attachmentLayout.setVisibility(View.VISIBLE);

            // Shows the gift picture only if the image loader already holds it under the caption
            // key. Otherwise the thumbnail keeps whatever bitmap it had.
            if (presenter.getCaption() != null && (app.cache.ImageLoader.getInstance().isCached(presenter.getCaption()))) {
                attachmentImage.setImageBitmap(app.cache.ImageLoader.getInstance().getBitmap(presenter.getCaption()));
            }

            attachmentTypeIcon.setImageResource(DrawableIds.icon_gift);

            attachmentLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });

            deleteAttachmentButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    presenter.setGiftId(0);
                    updateAttachmentPreview();
                }
            });
        } else if (presenter.getVideoPath() != null && presenter.getVideoPath().length() > 0) {

            attachmentIcon.setVisibility(View.GONE);
            attachmentEditorLayout.setVisibility(View.VISIBLE);
            attachmentLayout.setVisibility(View.VISIBLE);

            loadVideoThumbnail(attachmentImage, presenter.getVideoPath());
            attachmentTypeIcon.setImageResource(DrawableIds.icon_video);

            attachmentLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    playVideo(MessageActivity.this, presenter.getVideoPath(), "FILENAME");
                }
            });

            deleteAttachmentButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Removing a video attachment also deletes the file from disk before clearing
                    // the path.
                    File videoFile = new File(presenter.getVideoPath());
                    videoFile.delete();

                    presenter.setVideoPath(null);
                    updateAttachmentPreview();
                }
            });
        } else if (presenter.getAudioUri() != null && presenter.getAudioUri().length() > 0) {

            attachmentIcon.setVisibility(View.GONE);
            attachmentEditorLayout.setVisibility(View.VISIBLE);
            attachmentLayout.setVisibility(View.VISIBLE);
            attachmentImage.setImageBitmap(null);
            attachmentTypeIcon.setImageResource(DrawableIds.icon_audio);
            attachmentLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    String f = null;

                    try {

                        // The stored audio value is parsed as a URI and resolved to a file path.
                        // Any failure leaves f null, and the tap does nothing.
                        Uri returnUri = Uri.parse(presenter.getAudioUri());
                        if (returnUri != null) {
                            f = resolveUriPath(returnUri);
                        }
                    } catch (Exception ex) {

                        ex.printStackTrace();
                    }

                    if (f == null) {

                        return;
                    }

                    Bundle b = new Bundle();
                    b.putSerializable("USER", ApplicationModel.getInstance().getLoginModel().getUserModel());
                    b.putSerializable("DATA", ApplicationModel.getInstance().getDataModel());
                    b.putString("FILENAME", f);
                    openActivity(AudioPlayerActivity.class, b);
                }
            });

            deleteAttachmentButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    String audioUri = presenter.getAudioUri();

                    // The same stored string that is parsed as a URI for playback is used here as
                    // a file path for deletion.
                    File audioFile = new File(audioUri);
                    audioFile.delete();
                    presenter.setAudioUri(null);
                    updateAttachmentPreview();
                }
            });
        } else if (presenter.getPhotoPath() != null && presenter.getPhotoPath().length() > 0) {

            attachmentIcon.setVisibility(View.GONE);
            attachmentEditorLayout.setVisibility(View.VISIBLE);
            attachmentLayout.setVisibility(View.VISIBLE);
            attachmentImage.setImageBitmap(SdcardImages.loadImageFromPath(presenter.getPhotoPath()));
            attachmentTypeIcon.setImageResource(DrawableIds.icon_photo);

            attachmentLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    viewPhoto2(presenter.getPhotoPath(), true);
                }
            });

            deleteAttachmentButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Only files under a "/camera_shots/" directory are deleted, so a photo picked
                    // from elsewhere stays on disk when removed as an attachment.
                    if (presenter.getPhotoPath() != null && presenter.getPhotoPath().contains("/camera_shots/")) {
                        File photoFile = new File(presenter.getPhotoPath());
                        photoFile.delete();
                    }

                    presenter.setPhotoPath(null);
                    updateAttachmentPreview();
                }
            });
        } else {

            attachmentEditorLayout.setVisibility(View.GONE);
            thumbnailLoaded = false;
        }

        updateAttachmentButtons();
        updateEditorHint();
    }

    /**
     * OK sends the trimmed reason, possibly empty, to the presenter and closes the dialog. Each
     * button logs its own analytics result.
     */
    private void showReportDialog(String msgsRecpName) {

        final Dialog dialog = new Dialog(this, StyleIds.Theme_CustomDialogTheme);
        dialog.setContentView(LayoutIds.report_user_dialog);

        TextView profileNameText = (TextView) dialog.findViewById(IdIds.title);

        final EditText editText = (EditText) dialog.findViewById(IdIds.edit_txt);

        Button dialogOkButton = (Button) dialog.findViewById(IdIds.btn_ok);
        Button dialogCancelButton = (Button) dialog.findViewById(IdIds.btn_cancel);

        profileNameText.setText(msgsRecpName);

        dialogOkButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String txt = editText.getText().toString().trim();
                presenter.reportUser(txt);
                sessionState.trackEvent("Block_and_Report", "report_member", "successful");
                dialog.dismiss();
            }
        });

        dialogCancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                sessionState.trackEvent("Block_and_Report", "report_member", "user_cancelled");
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        switch (id) {

            case 0:
                return createAudioDialog();

            case 1:
                return createVideoDialog();

            case 2:
                return createPhotoDialog();

        }
        return null;
    }

    /**
     * Each label id is turned into its localized text, in order. Item position i is then passed to
     * the listener, so index 0 is the first label.
     */
    private Dialog createMediaPickerDialog(int title, int[] buttonLabels, DialogInterface.OnClickListener listener) {

        ArrayList<CharSequence> items = new ArrayList<CharSequence>();
        for (int i : buttonLabels) {

            CharSequence seq = getText(i);
            items.add(seq);
        }
        CharSequence[] ia = items.toArray(new CharSequence[items.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setItems(ia, listener);
        return builder.create();
    }

    private Dialog createAudioDialog() {

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface d, int i) {

                Bundle b = new Bundle();

                // Item 0 ("record") opens the recorder. Any other item, here "select from
                // gallery", opens the picker instead.
                b.putBoolean("LAUNCHRECORDER", i == 0);
                b.putBoolean("RETURNPATH", true);
                b.putString("EXTRA_ANALYTICS_ACTION", "upload_audio");
                b.putString("EXTRA_ANALYTICS_LABEL", "from_messages");
                openActivityForResult(UploadAudioView.class, 16, b);
            }
        };

        int buttonLabels[] = {StringIds.record_your_audio, StringIds.select_from_gallery};
        return createMediaPickerDialog(StringIds.record_audio, buttonLabels, listener);
    }

    private Dialog createPhotoDialog() {

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface d, int i) {

                Bundle b = new Bundle();

                b.putBoolean("LAUNCHCAMERA", i == 0);
                b.putBoolean("RETURNPATH", true);
                b.putString("EXTRA_ANALYTICS_ACTION", "upload_photo");
                b.putString("EXTRA_ANALYTICS_LABEL", "from_messages");

                openActivityForResult(UploadPhotoView.class, 14, b);
            }
        };

        int buttonLabels[] = {StringIds.take_a_photo, StringIds.select_from_gallery};
        return createMediaPickerDialog(StringIds.add_a_photo, buttonLabels, listener);
    }

    private Dialog createVideoDialog() {

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface d, int i) {

                Bundle b = new Bundle();

                b.putBoolean("LAUNCHCAMERA", i == 0);
                b.putBoolean("RETURNPATH", true);
                b.putString("EXTRA_ANALYTICS_ACTION", "upload_video");
                b.putString("EXTRA_ANALYTICS_LABEL", "from_messages");

                openActivityForResult(UploadVideoView.class, 15, b);
            }
        };

        int buttonLabels[] = {StringIds.record_a_video_clip, StringIds.select_from_gallery};
        return createMediaPickerDialog(StringIds.add_a_video, buttonLabels, listener);
    }

    /**
     * The user and a copy of the data model are serialized with write() into byte arrays under
     * USER and DATA. If either write throws, the method returns without opening the gift screen.
     * The photos path is set on the caller's data model itself before it is copied.
     */
    private void openGiftPreview(UserModel model, DataModel dataModel) {

        Bundle b = new Bundle();

        ByteArrayOutputStream userStream = new ByteArrayOutputStream();
        try {
            model.write(userStream);
        } catch (Exception ex) {

            return;
        }

        b.putByteArray("USER", userStream.toByteArray());

        dataModel.setPhotosPath(presenter.getPhotosPath2());
        DataModel data2 = new DataModel(dataModel);
        ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
        try {
            data2.write(dataStream);
        } catch (Exception ex) {

            return;
        }

        b.putByteArray("DATA", dataStream.toByteArray());
        // FINISHWITHRESULT asks the gift screen to return its choice, which arrives in
        // onActivityResult as request 17 with GIFTID and PATH.
        b.putBoolean("FINISHWITHRESULT", true);

        openActivityForResult(GiftActivity.class, 17, b);
        sessionState.trackEvent("Send_Gifts", "preview", "");
    }

    @Override
    public void onPushReceived(PushPayload model) {

        // Only this payload type triggers a reload, and not while the activity is finishing. The
        // quiet refresh runs on the UI thread.
        if (model.isTypeTwentyTwo() && !isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    presenter.refreshSilently();
                }
            });

        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        if (presenter != null) {

            presenter.deleteCameraShot();
            presenter.onDetach();
        }

        PushBroadcaster.getInstance().removeObserver("MessageActivity", this);
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    protected void openMemberProfile(UserModel userModel, DataModel dataModel) {
        Bundle b = new Bundle();
        Intent intent = new Intent(this, MemberProfileActivity.class);
        b.putSerializable("USER", userModel);
        b.putSerializable("DATA", new DataModel(dataModel));
        b.putBoolean("BAD_VOD_FEED", true);
        intent.putExtras(b);
        startActivityForResult(intent, 11);
    }

    @Override
    protected void onNeutralClick(int what) {

        if (what == 14) {

            openActivityForResult(PremiumUpgradeActivity.class, 13, null);
            sessionState.trackEvent("Upgrade", "select_upgrade", "from_message_thread_" + threadId);

        }
    }

    protected String buildVideoUrl(DataModel model, boolean isOperator, String file) {

        String path = isOperator ? model.getVideoAttachmentPathOperators() : model.getVideoAttachmentPath();
        String url = path + "/" + file;

        boolean isWifi = AppUtils.isFastWifi(this);

        final DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        float scaleFactor = (float) displayMetrics.widthPixels / (float) displayMetrics.heightPixels;
        // DecimalFormat follows the default locale. English symbols make it write a '.' separator
        // that Float.valueOf can parse.
        DecimalFormat format = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.ENGLISH));
        Float aspectRatio = Float.valueOf(format.format(scaleFactor));

        ArrayList<Float> aspectArray = new ArrayList<>();
        Float aspect166 = Math.abs(1.66f - aspectRatio);
        aspectArray.add(aspect166);
        Float aspect15 = Math.abs(1.50f - aspectRatio);
        aspectArray.add(aspect15);
        Float aspect133 = Math.abs(1.33f - aspectRatio);
        aspectArray.add(aspect133);
        Float aspect = findMinimumFloat(aspectArray);

        // The three differences are separate Float objects, and findMinimumFloat's result is
        // matched by reference. If it matches none of them, no rendition suffix is added.
        if (aspect == aspect166) {
            if (isWifi) {

                url += "/440_1_66_aac.mp4";
            } else {

                url += "/240_1_66_aac.mp4";
            }
        } else if (aspect == aspect15) {
            if (isWifi) {

                url += "/440_1_5_aac.mp4";
            } else {

                url += "/240_1_5_aac.mp4";
            }
        } else if (aspect == aspect133) {
            if (isWifi) {

                url += "/440_1_33_aac.mp4";
            } else {

                url += "/240_1_33_aac.mp4";
            }
        }

        return url;
    }

    private boolean thumbnailLoaded = false;

    private void loadVideoThumbnail(final ImageView imageView, final String videoPath) {

        // The flag is cleared when the preview has no attachment. While it is set, later calls
        // return here and the image view keeps its current bitmap.
        if (thumbnailLoaded) {
            return;
        }


        imageView.setImageBitmap(null);

        // The thumbnail is built off the UI thread. The bitmap is applied and the flag set on the
        // UI thread, and only for a non-null result, so a failed attempt is retried on the next
        // preview update.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                final Bitmap thumbnailImage = ThumbnailUtils.createVideoThumbnail(videoPath,
                        MediaStore.Video.Thumbnails.MINI_KIND);

                runOnUiThread(new Runnable() {

                    public void run() {

                        if (thumbnailImage != null) {
                            imageView.setImageBitmap(thumbnailImage);
                            thumbnailLoaded = true;
                        }
                    }
                });


                return null;
            }
        }.execute();


    }

    @Override
    public void onPrivateSharingUpdated(boolean isGranted) {

        presenter.onSessionRefresh();
        presenter.setAlbumShared(isGranted);
    }

    @Override
    public void setAnalyticsLabel(String analyticsLabel) {
        this.analyticsLabel = analyticsLabel;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void refreshList() {

    }

}
