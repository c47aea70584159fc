/*
 * Drives one conversation screen. It restores the thread and its target from a saved bundle, loads
 * the thread's messages, sends text, gift or file messages, deletes a message and reports the
 * target user. In loadThread and sendMessage the request type follows BaseActivity.isLargeScreen,
 * while deleteMessage and reportUser follow the network state. In loadThread, deleteMessage and
 * sendMessage, the ServerRequest variant adds a mypage/ prefix. The view fills pending attachments
 * through setters; getMessageType, hasAttachment and sendMessage read them, and resetAttachments
 * clears them. restoreFromBundle must run before loading or sending, because it sets thread,
 * targetId, messages and messagesModel, and onAttach must run before any album-sharing call,
 * because it fills albumsSharing.
 */
package com.sellalin.playboytvchat.user_managment.chat;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;

import app.xml.XmlElementHandler;

import com.sellalin.common.dom.DocumentObject;
import com.sellalin.playboytvchat.base.BaseActivity;
import com.sellalin.playboytvchat.base.BasePresenter;
import com.sellalin.playboytvchat.controller.AlbumsSharingParser;
import com.sellalin.playboytvchat.controller.DocumentController;
import com.sellalin.playboytvchat.model.AlbumsSharingModel;
import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.playboytvchat.model.NetworkState;
import com.sellalin.playboytvchat.model.SessionCache;
import com.sellalin.playboytvchat.model.ThreadModel;
import com.sellalin.playboytvchat.model.UserModel;
import com.sellalin.playboytvchat.request.ServerRequest;
import com.sellalin.playboytvchat.request.SimpleRequest;
import com.sellalin.xpandedlibrary.StringIds;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ConversationPresenter extends BasePresenter<ConversationView> implements ChatBaseView {

    /**
     * Upload timeout in milliseconds (60000 is one minute). sendMessage applies it only to
     * requests that carry a file. It is public static, so every presenter instance shares it.
     */
    public static int timeoutMs = 60000;
    /**
     * Set only by restoreFromBundle from the COMPOSE flag, and false when that flag is absent.
     */
    private boolean composeMode;
    /**
     * Set only by restoreFromBundle from the GIFT flag, and false when that flag is absent.
     */
    private boolean giftMode;

    /**
     * The MessagesController parser fills this during loadThread. It is reset rather than replaced
     * on reload, so the request callback reads the same object the parser wrote into.
     */
    private MessagesModel messagesModel = null;
    /**
     * Set by restoreFromBundle, and replaced by the first parsed thread on each successful load.
     */
    private ThreadModel thread = null;
    /**
     * Set only when restoreFromBundle reads a DATA entry, copied from that model's photos path.
     */
    private String photosPath;
    /**
     * Replaced by an empty list when each load starts and by the loaded thread's list on success.
     * sendMessage and deleteMessage then change it in place at index 0.
     */
    private List<MessageModel> messages = null;
    private AlbumsSharingModel albumsSharing = null;
    /**
     * Pending attachment fields; null or empty means none. Sending does not clear them, only
     * resetAttachments does.
     */
    private String videoPath = null;
    private String audioUri = null;
    private String photoPath = null;

    /**
     * Id of the other user. It is null until restoreFromBundle runs, and 0 when the restored
     * thread has no target.
     */
    private Long targetId = null;
    /**
     * 0 means no gift.
     */
    private int giftId = 0;
    /**
     * Set through setCaption or from the GIFTPATH bundle entry.
     */
    private String caption;

    public ConversationPresenter(ConversationView view) {
        super(view);
    }

    /**
     * Builds a fresh handler tree on each call: an errors element whose field children are read
     * for their name and message attributes. sendMessage hangs it under each send request's
     * response handler.
     */
    private XmlElementHandler createErrorParser() {
        XmlElementHandler fieldParser;
        XmlElementHandler errorsParser = new XmlElementHandler("errors") {
            @Override
            public void onStartElement() {
            }
        };
        fieldParser = new XmlElementHandler("field") {
            @Override
            public void onStartElement() {
                final String name = getStringAttribute("name");
                final String message = getStringAttribute("message");
                String errorSummary = "errorsParser: " + name + ": " + message;
            }
        };
        errorsParser.addChild(fieldParser);
        return errorsParser;
    }

    public ThreadModel getThread() {
        return thread;
    }

    /**
     * Precedence is video, then audio, then photo, else text; sendMessage picks the attachment in
     * the same order, so change both together or the URL type and the uploaded file disagree.
     * Empty strings count as unset: videoPath "" with photoPath "/a.jpg" gives "photo". A gift
     * with no file stays "text".
     */
    public String getMessageType() {
        String type = "text";
        if (videoPath != null && videoPath.length() > 0) {
            type = "video";
        } else if (audioUri != null && audioUri.length() > 0) {
            type = "audio";
        } else if (photoPath != null && photoPath.length() > 0) {
            type = "photo";
        }

        return type;
    }

    /**
     * Reloads with the progress and error resources set, unlike refreshSilently.
     */
    @Override
    public void onSessionRefresh() {
        loadThread(true);
    }

    public MessagesModel getMessagesModel() {
        return messagesModel;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public String getPhotosPath2() {
        return photosPath;
    }

    public Long getTargetId() {
        return targetId;
    }

    public String getVideoPath() {
        return videoPath;
    }

    /**
     * Caches the app-wide album-sharing model; hasUserAccess, onMessage, requestSharedLists and
     * setAlbumShared all use it.
     */
    @Override
    public void onAttach() {
        albumsSharing = ApplicationModel.getInstance().getAlbumsSharingModel();
    }

    /**
     * Unlike getMessageType, a gift alone counts: giftId 5 with no file path gives true, while the
     * type stays text.
     */
    public boolean hasAttachment() {
        boolean hasHint = videoPath != null && videoPath.length() > 0;
        hasHint |= audioUri != null && audioUri.length() > 0;
        hasHint |= photoPath != null && photoPath.length() > 0;
        hasHint |= giftId != 0;
        return hasHint;
    }

    public boolean isComposeMode() {
        return composeMode;
    }

    public boolean isGiftMode() {
        return giftMode;
    }

    /**
     * False before restore, when targetId is null. Otherwise it asks the cached sharing model, so
     * onAttach must have run.
     */
    public boolean hasUserAccess() {
        final String logMessage = "isUserGrantedAccess: " + targetId;
        return targetId != null && albumsSharing.isUserGrantedAccess(targetId);
    }

    /**
     * Acts only when the message contains the shared-lists path that requestSharedLists fetches.
     * Marking the model downloaded sends later requestSharedLists calls straight to showRetry. If
     * the view is detached, the flag stays unset, so the next call fetches again.
     */
    @Override
    public void onMessage(String message) {
        if (message.contains("mypage/private_sharing/lists/shared")) {
            if (isViewAttached()) {
                albumsSharing.setHasBeenDownloaded(true);
                //noinspection ConstantConditions
                view.showRetry();
            }
        }
    }

    /**
     * Same load as onSessionRefresh, but without progress or error resources on the request.
     */
    public void refreshSilently() {
        loadThread(false);
    }

    /**
     * Clears the gift and the three file fields but leaves caption as it was.
     */
    public void resetAttachments() {
        giftId = 0;
        videoPath = null;
        audioUri = null;
        photoPath = null;
    }

    /**
     * Fetches the thread for targetId into a cleared messagesModel. Status 0 goes to showError.
     * Any other status takes only the first parsed thread, makes its list current, passes its
     * hasNewMessages to setRefreshing and shows the list. If no thread was parsed, messages stays
     * the empty list made here and the view is not updated.
     */
    private void loadThread(final boolean isProgress) {
        if (!isViewAttached())
            return;

        if (messagesModel != null) {
            messagesModel.reset();
        } else
            messagesModel = new MessagesModel();
        // Fresh empty list, so deleteMessage returns early and sendMessage's local echo lands here
        // until the reply arrives.
        messages = new ArrayList<MessageModel>();
        if (BaseActivity.isLargeScreen(view.getActivity())) {
            final String requestUrl = "messaging/thread?target=" + targetId;

            SimpleRequest request = new SimpleRequest(view.getActivity()) {
                @Override
                protected void notifyStatus(int status) {
                    // Status 0 is the failure case; this variant passes no message text to
                    // showError.
                    if (status == 0) {
                        if (isViewAttached())
                            view.showError(null, null);
                    } else {
                        final String logMessage = "handleTransactionCompleted() " + status;
                        List<ThreadModel> threads = messagesModel.getMessageThreads();
                        if (threads.size() > 0) {
                            thread = threads.get(0);
                            if (thread != null) {
                                messages = thread.getList();
                                final String downloadLog = "message thread downloaded " + messages.size();
                                boolean hasNewMessages = thread.hasNewMessages();

                                if (isViewAttached()) {
                                    view.setRefreshing(hasNewMessages);
                                    view.showMessages(messages);
                                }
                            }
                        }
                    }
                }
            };
            request.setFullUrl(requestUrl);
            request.setParser(new MessagesController(messagesModel));
            // Resources are set only for visible loads, so refreshSilently runs without them.
            if (isProgress) {
                request.setProgressResource(StringIds.downloading);
                request.setErrorResource(StringIds.error_downloading_history);
            }
            request.execute();
        } else {
            final String requestUrl = "mypage/messaging/thread?target=" + targetId;

            ServerRequest request = new ServerRequest(view.getActivity()) {
                @Override
                protected void notifyStatus(int status) {
                    // Same handling as the SimpleRequest branch, except the request's own message
                    // text goes to showError.
                    if (status == 0) {
                        if (isViewAttached())
                            view.showError(null, message);
                    } else {
                        final String logMessage = "handleTransactionCompleted() " + status;
                        List<ThreadModel> threads = messagesModel.getMessageThreads();
                        if (threads.size() > 0) {
                            thread = threads.get(0);
                            if (thread != null) {
                                messages = thread.getList();
                                final String downloadLog = "message thread downloaded " + messages.size();
                                boolean hasNewMessages = thread.hasNewMessages();

                                if (isViewAttached()) {
                                    view.setRefreshing(hasNewMessages);
                                    view.showMessages(messages);
                                }
                            }
                        }
                    }
                }
            };
            request.setFullUrl(requestUrl);
            request.setParser(new MessagesController(messagesModel));
            if (isProgress) {
                request.setProgressResource(StringIds.downloading);
                request.setErrorResource(StringIds.error_downloading_history);
            }
            request.execute();
        }
    }

    /**
     * Acts on messages.get(0) and does nothing when the list is null or empty. With the network
     * enabled, the request names the target user; otherwise it names that message's id. In the
     * ServerRequest callback the first entry is removed whatever the status; an emptied list calls
     * onSendClicked, otherwise the list is shown again. For example, one message deleted leaves
     * size 0, which leads to onSendClicked.
     */
    public void deleteMessage() {
        if (messages == null || messages.size() <= 0)
            return;

        MessageModel message = messages.get(0);
        if (NetworkState.Accessor.getInstance(view.getActivity()).isEnabled()) {
            final String requestUrl = "messaging/tools/delete?target=" + targetId;
            // The app-wide messages model is marked dirty before the request runs, whatever its
            // outcome.
            ApplicationModel.getInstance().getMessagesModel().setDirty(true);
            SimpleRequest request = new SimpleRequest(view.getActivity()) {
                @Override
                protected void notifyStatus(int status) {
                    // On success this variant only calls onReplyClicked; the local list is left as
                    // it was.
                    if (status == 1) {
                        if (isViewAttached())
                            view.onReplyClicked();
                    }
                }
            };
            request.setFullUrl(requestUrl);
            request.setProgressResource(StringIds.deleting_message);
            request.setErrorResource(StringIds.error_deleting_message);
            request.execute();
        } else {
            final String requestUrl = "mypage/messaging/tools/delete?id=" + message.getId();
            ApplicationModel.getInstance().getMessagesModel().setDirty(true);
            ServerRequest request = new ServerRequest(view.getActivity()) {
                @Override
                protected void notifyStatus(int status) {
                    if (status == 1) {
                        ApplicationModel.getInstance().getMessagesModel().setDirty(true);
                    }
                    if (messages.size() > 0) {
                        messages.remove(0);
                    }
                    if (isViewAttached()) {
                        if (messages.size() == 0) {
                            view.onSendClicked();
                        } else
                            view.showMessages(messages);
                    }
                }
            };
            request.getResponseHandler();
            request.setFullUrl(requestUrl);
            request.setProgressResource(StringIds.deleting_message);
            request.setErrorResource(StringIds.error_deleting_message);
            request.execute();
        }
    }

    /**
     * Builds the send URL from the screen size, getMessageType, targetId, the URL-encoded body and
     * the gift id. It then picks the file in the same precedence and uploads it as an attachment
     * with timeoutMs. For example, target 42, body "hi there", no gift and a photo on a small
     * screen give mypage/messaging/send/photo?to_id=42&subject=&body=hi+there, with the photo as
     * the attachment part.
     */
    public void sendMessage(final String body) {
        if (!isViewAttached())
            return;

        // targetId is 0 when the restored thread had no target; the view shows its empty state
        // instead of sending.
        if (targetId == 0) {
            view.showEmptyState();
            return;
        }
        boolean isBodyEmpty = (body == null || body.length() <= 0);
        try {
            final StringBuffer buffer = new StringBuffer();

            if (BaseActivity.isLargeScreen(view.getActivity()))
                buffer.append("messaging/send/");
            else
                buffer.append("mypage/messaging/send/");
            String type = getMessageType();
            buffer.append(type);

            String logMessage = "Message Type: " + type;
            buffer.append("?to_id=");
            buffer.append(targetId);
            // subject is always sent empty, and body is added only when non-empty, so a file-only
            // message carries no body parameter.
            buffer.append("&subject=");
            if (body != null && body.length() > 0) {
                buffer.append("&body=");
                buffer.append(URLEncoder.encode(body, "UTF-8"));
            }
            if (giftId != 0) {
                buffer.append("&gift=");
                buffer.append(giftId);
            }

            // This File is used only for its name in addAttachment. For audio, the path comes from
            // view.resolveUriPath on the parsed Uri.
            File attachment = null;
            if (videoPath != null && videoPath.length() > 0) {
                attachment = new File(videoPath);
                view.setAnalyticsLabel("send_video_message");
            } else if (audioUri != null && audioUri.length() > 0) {
                attachment = new File(view.resolveUriPath(Uri.parse(audioUri)));
                view.setAnalyticsLabel("send_audio_message");
            } else if (photoPath != null && photoPath.length() > 0) {
                attachment = new File(photoPath);
                view.setAnalyticsLabel("send_photo_message");
            } else if (isBodyEmpty && giftId == 0) {
                view.showEmptyMessageError();
                return;
            }

            // The two variants name the multipart part differently: SimpleRequest uses video,
            // audio or photo, while ServerRequest uses attachment for every file type.
            if (BaseActivity.isLargeScreen(view.getActivity())) {
                SimpleRequest request = new SimpleRequest(view.getActivity()) {
                    @Override
                    protected void notifyError(Exception error) {
                        if (error != null)
                            error.printStackTrace();
                    }

                    @Override
                    protected void notifyStatus(int status) {
                        final String logMessage = "handleTransactionCompleted() " + status;
                        final String log = "sendMessage() " + status;
                        // Success echoes a plain text message locally at index 0 with folder
                        // outbox and the current date. The checks here are null-only, so a path of
                        // "" also suppresses the echo even though getMessageType ignored it. This
                        // variant always calls handleSendSuccess(true) and does not redraw the
                        // list itself.
                        if (status == 1) {
                            if (giftId == 0 && videoPath == null && audioUri == null && photoPath == null) {
                                MessageModel model = new MessageModel();
                                model.setBody(body);
                                model.setDate(new Date());
                                model.setFolder("outbox");
                                messages.add(0, model);
                            }

                            if (isViewAttached())
                                view.handleSendSuccess(true);
                        } else {
                            if (isViewAttached())
                                view.showAttachment(status, "");
                        }
                    }
                };
                request.setProgressResource(StringIds.sending_message);
                request.getResponseHandler().addChild(createErrorParser());
                request.setFullUrl(buffer.toString());
                if (videoPath != null && videoPath.length() > 0) {
                    FileInputStream fis = new FileInputStream(videoPath);
                    request.addAttachment(fis, "video", attachment.getName(), "video/*");
                    request.setTimeout(timeoutMs);
                } else if (audioUri != null && audioUri.length() > 0) {
                    Uri uri = Uri.parse(audioUri);
                    ContentResolver cr = view.getActivity().getContentResolver();
                    // audioUri holds a Uri string, so the stream is opened through the
                    // ContentResolver rather than as a plain file.
                    InputStream is = cr.openInputStream(uri);
                    request.addAttachment(is, "audio", attachment.getName(), "audio/*");
                    request.setTimeout(timeoutMs);
                } else if (photoPath != null && photoPath.length() > 0) {
                    FileInputStream fis = new FileInputStream(photoPath);
                    request.addAttachment(fis, "photo", attachment.getName(), "image/*");
                    request.setTimeout(timeoutMs);
                }

                request.execute();
            } else {
                ServerRequest request = new ServerRequest(view.getActivity()) {
                    @Override
                    protected boolean handleException(Exception exception) {
                        if (exception != null)
                            exception.printStackTrace();
                        if (!super.handleException(exception)) {
                            if (isViewAttached())
                                view.showAttachment(0, message);
                        }
                        return true;
                    }

                    @Override
                    protected void notifyStatus(int status) {
                        final String logMessage = "handleTransactionCompleted() " + status;
                        if (status == 1) {
                            // Any non-null gift or file field counts as locked: there is no local
                            // echo and the thread is loaded again.
                            boolean isLocked = false;
                            if (giftId != 0 || videoPath != null || audioUri != null || photoPath != null)
                                isLocked = true;
                            else {
                                MessageModel model = new MessageModel();
                                model.setBody(body);
                                model.setDate(new Date());
                                model.setFolder("outbox");
                                messages.add(0, model);
                                if (isViewAttached())
                                    view.showMessages(messages);
                            }

                            if (isViewAttached())
                                view.handleSendSuccess(isLocked);
                        } else {
                            if (isViewAttached())
                                view.showAttachment(status, message);
                        }
                    }
                };
                request.setProgressResource(StringIds.sending_message);
                // Same error-element handler as the SimpleRequest branch, built fresh by
                // createErrorParser.
                request.getResponseHandler().addChild(createErrorParser());
                request.setFullUrl(buffer.toString());
                if (videoPath != null && videoPath.length() > 0) {
                    FileInputStream fis = new FileInputStream(videoPath);
                    request.addAttachment(fis, "attachment", attachment.getName(), "video/*");
                    request.setTimeout(timeoutMs);
                } else if (audioUri != null && audioUri.length() > 0) {
                    Uri uri = Uri.parse(audioUri);
                    ContentResolver cr = view.getActivity().getContentResolver();
                    InputStream is = cr.openInputStream(uri);
                    request.addAttachment(is, "attachment", attachment.getName(), "audio/*");
                    request.setTimeout(timeoutMs);
                } else if (photoPath != null && photoPath.length() > 0) {
                    FileInputStream fis = new FileInputStream(photoPath);
                    request.addAttachment(fis, "attachment", attachment.getName(), "image/*");
                    request.setTimeout(timeoutMs);
                }

                request.execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (isViewAttached())
                view.showAttachment(0, "");
        }
    }

    /**
     * Fetches the shared lists only until the sharing model is marked downloaded. The result
     * arrives through onMessage or onFailure, both matched on this same path string.
     */
    public void requestSharedLists() {
        if (!albumsSharing.hasBeenDownloaded()) {
            DocumentController.getInstance().fetchDocument(view.getActivity(), this, "mypage/private_sharing/lists/shared",
                    new AlbumsSharingParser(albumsSharing, true));
        } else if (isViewAttached())
            view.showRetry();
    }

    public String getAudioUri() {
        return audioUri;
    }

    /**
     * Sharing is added through the thread's target user but removed by targetId, so both need
     * restoreFromBundle to have run first.
     */
    public void setAlbumShared(boolean shared) {
        if (shared)
            albumsSharing.addAlbumShared(thread.getTarget());
        else
            albumsSharing.removeAlbumAccess(targetId);
        view.showRetry();
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    /**
     * "MESSAGETHREAD" (or "USER") must be present. If it fails to read, the failure is shown and the rest of
     * the state is left as it was. "DATA" is optional: when missing, a fresh model is used, and a
     * read failure is shown but the restore carries on.
     */
    public void restoreFromBundle(Bundle bundle) {
        // The gift screens send the recipient as "USER" instead of a thread.
        ByteArrayInputStream bais = new ByteArrayInputStream(bundle.getByteArray(bundle.containsKey("USER") ? "USER" : "MESSAGETHREAD"));
        try {
            // The stored document is either a UserModel from the gift screens or a ThreadModel. A
            // user is wrapped in a new thread so the rest of the method handles both the same way.
            Object document = DocumentObject.read(bais);
            if (document instanceof UserModel) {
                thread = new ThreadModel();
                thread.setTarget((UserModel) document);
            } else
                thread = (ThreadModel) document;
        } catch (Exception e) {
            if (isViewAttached())
                view.showFailure(e);
            return;
        }
        // The stream wraps a byte array, so close failures are ignored.
        try {
            bais.close();
        } catch (Exception e) {
        }

        // If reading DATA fails, messagesModel and photosPath keep their previous values.
        if (bundle.containsKey("DATA")) {
            bais = new ByteArrayInputStream(bundle.getByteArray("DATA"));
            try {
                messagesModel = (MessagesModel) DocumentObject.read(bais);
                photosPath = messagesModel.getPhotosPath();
            } catch (Exception e) {
                if (isViewAttached())
                    view.showFailure(e);
            }
            try {
                bais.close();
            } catch (Exception e) {
            }
        } else
            messagesModel = new MessagesModel();

        if (bundle.containsKey("COMPOSE"))
            composeMode = bundle.getBoolean("COMPOSE");
        else
            composeMode = false;
        if (bundle.containsKey("GIFT"))
            giftMode = bundle.getBoolean("GIFT");
        else
            giftMode = false;
        // A gift chosen on the gift screens comes with its id and picture.
        if (bundle.containsKey("GIFTID")) {
            giftId = bundle.getInt("GIFTID");
            caption = bundle.getString("GIFTPATH");
        }
        // 0 stands for "no target"; sendMessage and reportUser check for it.
        if (thread.getTarget() != null)
            targetId = thread.getTarget().getId();
        else
            targetId = 0l;
        // Evicts targetId, or 0 when there is no target, from the session cache.
        SessionCache.getInstance().removeUser(targetId);
        // The view works on the restored thread's list until the next load replaces it.
        messages = thread.getList();

        // The sender's type is followed by the target's type. For example, a premium user writing
        // to a woman gives vip_to_girl. Premium wins over operator for the sender, the target has
        // no vip case, and a half is empty when its user is missing.
        String callingManText = "";

        // Tag built from the user's type and the target's type
        UserModel userModel = null;
        if (ApplicationModel.getInstance().getLoginModel().getUserModel() != null) {
            userModel = ApplicationModel.getInstance().getLoginModel().getUserModel();
            if (userModel.isPremium())
                callingManText += "vip_";
            else if (userModel.isOperator())
                callingManText += "operator_";
            else if (userModel.isGenderFemale())
                callingManText += "girl_";
            else
                callingManText += "guy_";
        }


        final UserModel target = thread == null ? null : thread.getTarget();
        if (target != null) {
            if (target.isOperator())
                callingManText += "to_operator";
            else if (target.isGenderFemale())
                callingManText += "to_girl";
            else
                callingManText += "to_guy";
        }
        // The tag goes to the one-argument showError, not the two-argument failure form used in
        // loadThread.
        view.showError(callingManText);
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public int getGiftId() {
        return giftId;
    }

    public void setAudioUri(String audioUri) {
        this.audioUri = audioUri;
    }

    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }

    /**
     * Posts mem_id, plus message when text is non-empty, to the report endpoint chosen by network
     * state. For example, target 42 with empty text sends only mem_id=42. Target 0 hides retry and
     * sends nothing. dismissDialog is called only for a non-zero status.
     */
    public void reportUser(String text) {
        if (targetId == 0) {
            if (isViewAttached())
                view.hideRetry();
            return;
        }
        List<String[]> parameters = new ArrayList<String[]>();
        parameters.add(new String[]{"mem_id", "" + targetId});
        if (text.length() > 0)
            parameters.add(new String[]{"message", text});
        if (NetworkState.Accessor.getInstance(view.getActivity()).isEnabled()) {
            try {
                SimpleRequest request = new SimpleRequest(view.getActivity()) {
                    @Override
                    protected void notifyStatus(int status) {
                        final String logMessage = "user reporting status " + status;
                        if (status != 0) {
                            if (isViewAttached())
                                view.dismissDialog();
                        }
                    }
                };
                request.setFullUrl("utilities/report/user");
                request.setProgressResource(StringIds.reporting_user);
                request.setErrorResource(StringIds.error_reporting);
                request.setParameters(parameters);
                request.setPost(true);
                request.execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                ServerRequest request = new ServerRequest(view.getActivity()) {
                    @Override
                    protected void notifyStatus(int status) {
                        final String logMessage = "user reporting status " + status;
                        if (status != 0) {
                            if (isViewAttached())
                                view.dismissDialog();
                        }
                    }
                };
                request.setFullUrl("user/report");
                request.setProgressResource(StringIds.reporting_user);
                request.setErrorResource(StringIds.error_reporting);
                request.setParameters(parameters);
                request.setPost(true);
                request.execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getCaption() {
        return caption;
    }

    /**
     * A failed shared-lists fetch refreshes the list and leaves the downloaded flag unset, so the
     * next requestSharedLists fetches again.
     */
    @Override
    public void onFailure(String message, Exception error) {
        if (message.contains("mypage/private_sharing/lists/shared") && isViewAttached())
            view.refreshList();
    }

    /**
     * Deletes the photo file only when its path contains /camera_shots/, so photos picked from
     * elsewhere stay on disk. photoPath itself is not cleared, and the result of delete is not
     * checked.
     */
    public void deleteCameraShot() {
        try {
            if (photoPath != null && photoPath.contains("/camera_shots/")) {
                File file = new File(photoPath);
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
