/*
 * Base activity that ties subclasses to the shared OpenTokPresenter singleton and to the NAS
 * number callbacks. onCreate fetches the presenter, hands it the anonymous OpenTokView listener
 * and attaches; onResume, onStart, onPause and onDestroy then forward lifecycle steps to it. The
 * listener ignores most stream and session events, but turns a user status update into opening
 * VideoCallActivity and turns error and progress events into alert dialogs or toasts. As a
 * NasNumberListener, updateNumber requests the VoIP service config and reports to the callback
 * stored by setCallback, while addNumber dials straight through VoipPhoneActivity. It also offers
 * shared helpers for id-tagged alert dialogs, permission results, badge counts and navigation.
 */
package com.sellalin.playboytvchat.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.nas.listener.NasCallback;
import app.nas.listener.NasNumberListener;

import com.sellalin.nas.model.NasNumberModel;
import com.sellalin.playboytvchat.browse.MemberProfileActivity;
import com.sellalin.playboytvchat.controller.CallbackListener;
import com.sellalin.playboytvchat.controller.ConfigController;
import com.sellalin.playboytvchat.controller.VoipServiceController;
import com.sellalin.playboytvchat.login.LoginActivity;
import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.playboytvchat.model.DataModel;
import com.sellalin.playboytvchat.model.OpenTokModel;
import com.sellalin.playboytvchat.model.UserModel;
import com.sellalin.playboytvchat.model.VoipServiceModel;
import com.sellalin.playboytvchat.opentok.OpenTokPresenter;
import com.sellalin.playboytvchat.opentok.OpenTokUser;
import com.sellalin.playboytvchat.opentok.OpenTokView;
import com.sellalin.playboytvchat.opentok.VideoCallActivity;
import com.sellalin.playboytvchat.points.BuyPointsActivity;
import com.sellalin.playboytvchat.utils.AppPreferences;
import com.sellalin.playboytvchat.voip.VoipPhoneActivity;
import com.sellalin.xpandedlibrary.LauncherActivity;
import com.sellalin.xpandedlibrary.StringIds;
import com.opentok.android.Connection;
import com.opentok.android.PublisherKit;
import com.opentok.android.Session;
import com.opentok.android.Stream;
import com.opentok.android.SubscriberKit;

public class BaseFragmentActivity extends AppCompatActivity implements NasNumberListener {

    /**
     * At most one progress dialog is tracked: showProgressDialog creates one only while this is
     * null, and dismissProgressDialog resets it to null, so a repeated show call while one is
     * visible does nothing.
     */
    private ProgressDialog progressDialog;
    /**
     * Stays null until onCreate runs, and onResume, onStart, onPause and onDestroy all dereference
     * it.
     */
    public OpenTokPresenter openTokManager;
    /**
     * Set only through setCallback; the VoIP request handlers check it for null, so a request
     * finishing before any callback is set reports to no one.
     */
    private NasCallback voipCallback;

    /**
     * Listener handed to the presenter; the empty methods drop stream, session and call events,
     * and getActivity lets the presenter reach this activity.
     */
    private OpenTokView openTokListener = new OpenTokView() {

        @Override
        public void addSessionStream(Session session, Stream stream) {

        }

        @Override
        public void addPublisherStream(PublisherKit publisherKit, Stream stream) {

        }

        @Override
        public void removePublisherStream(PublisherKit publisherKit, Stream stream) {

        }

        @Override
        public void removeSessionStream(Session session, Stream stream) {

        }

        @Override
        public void addSubscriber(SubscriberKit subscriberKit) {

        }

        @Override
        public void onSessionConnected(Session session) {

        }

        @Override
        public void onConnectionAdded(Session session, Connection connection) {

        }

        @Override
        public void onConnectionRemoved(Session session, Connection connection) {

        }

        @Override
        public void showUserDetails(OpenTokUser openTokUser) {

        }

        @Override
        public void showUserProfile(OpenTokUser openTokUser, boolean voip) {

        }

        @Override
        public void startCall(OpenTokUser openTokUser) {

        }

        @Override
        public void endCall(OpenTokUser openTokUser) {

        }

        @Override
        public void acceptCall(OpenTokUser openTokUser) {

        }

        @Override
        public void showLoading() {

        }

        @Override
        public void hideLoading() {

        }

        @Override
        public void showUserStatus(final OpenTokUser OpenTokUser, boolean loading) {
            // Posted with runOnUiThread so the presenter may call this from any thread; the user
            // is passed as the serializable EXTRAS_CALLER extra to VideoCallActivity.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Bundle meBundle = new Bundle();
                    meBundle.putSerializable("EXTRAS_CALLER", OpenTokUser);
                    startActivityWithExtras(VideoCallActivity.class, meBundle);
                }
            });
        }

        @Override
        public void updateOpenTokModel(final OpenTokModel model) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // An alert appears only when the error model reports no authorization error;
                    // it uses alert id 31 and has no negative button because notOkString is null.
                    if (!model.getErrorModel().hasAuthorizationError()) {
                        showAlertDialog(31,
                                getString(StringIds.error), "" +
                                        model.getErrorModel().getErrorMessage(), getString(StringIds.close), null);
                    }
                }
            });
        }

        @Override
        public void showOpenTokModel(final OpenTokModel model) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Same rule as updateOpenTokModel: authorization errors produce no dialog
                    // here, any other error shows its message under alert id 31.
                    if (!model.getErrorModel().hasAuthorizationError()) {
                        showAlertDialog(31,
                                getString(StringIds.error), "" +
                                        model.getErrorModel().getErrorMessage(), getString(StringIds.close), null);
                    }
                }
            });
        }

        @Override
        public void showProgress() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Shows a fixed "Error connecting" alert under id 31, so closing it reaches
                    // onAlertConfirmed(31) and pressing back reaches onAlertDismissed(31).
                    showAlertDialog(31,
                            getString(StringIds.error),
                            "Error connecting",
                            getString(StringIds.close),
                            null);
                }
            });
        }


        @Override
        public void hideProgress() {
            showToast("Call rejected", Toast.LENGTH_SHORT);
        }

        @Override
        public void showSessionError() {
            showToast("Call accepted", Toast.LENGTH_SHORT);
        }

        @Override
        public Activity getActivity() {
            return BaseFragmentActivity.this;
        }
    };

    public void onStoragePermissionGranted() {

    }

    public void onCameraPermissionGranted() {

    }

    /**
     * When BaseActivity.initialised is false, the launcher is restarted without the error extra
     * and this activity finishes; the true result lets a caller stop its own setup early.
     */
    protected boolean exitIfNotAuthenticated() {
        if (!BaseActivity.initialised) {
            startLauncher(false);
            finish();
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        String logMessage = "onRequestPermissionsResult: " + requestCode;
        // Code 100 maps to the camera hook and 300 to the storage hook; only the first grant
        // result is checked, so an empty array from a cancelled request counts as not granted, and
        // any other code goes to the superclass.
        switch (requestCode) {
            case 100:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onCameraPermissionGranted();
                    String resultMessage = "onRequestPermissionsResult: GRANTED: " + requestCode;
                } else {
                    String resultMessage = "onRequestPermissionsResult: NOT_GRANTED: " + requestCode;
                }
                break;
            case 300:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onStoragePermissionGranted();
                    String resultMessage = "onRequestPermissionsResult: GRANTED: " + requestCode;
                } else {
                    String resultMessage = "onRequestPermissionsResult: NOT_GRANTED: " + requestCode;
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;

        }
    }

    protected boolean showWhatsNewDialog() {
        // The dialog is built only when AppPreferences.consumeFirstLaunchFlag returns true; the
        // boolean result tells the caller whether it was shown.
        if (AppPreferences.consumeFirstLaunchFlag(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getText(StringIds.whats_new));
            // The message joins the body text and the feedback text with a blank line between
            // them.
            builder.setMessage(getResources().getText(StringIds.whats_new_body) + "\n\n" + getResources().getText(StringIds.whats_new_feedback));
            builder.setPositiveButton(getResources().getText(StringIds.ok), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
            return true;
        }
        return false;
    }

    public int getUnreadFlashchatCount() {
        if (BaseActivity.isUserLoggedIn()) {
            UserModel user = ApplicationModel.getInstance().getLoginModel().getUserModel();
            // A null unread count is read as 0 and any count below 1 returns 0, so null gives 0,
            // -2 gives 0 and 5 gives 5; a logged-out user also gets 0.
            int count = user.getUnreadFlashchats() != null ? user.getUnreadFlashchats() : 0;
            if (count > 0) {
                return count;
            } else {
                return 0;
            }
        }
        return 0;
    }

    public int getNewMessageCount() {
        // The stored count is returned only when the user is logged in and ApplicationModel
        // reports new messages; otherwise the badge value is 0.
        if (BaseActivity.isUserLoggedIn() && ApplicationModel.getInstance().hasNewMessages()) {
            return ApplicationModel.getInstance().getNewMessages();
        } else {
            return 0;
        }
    }

    @Override
    public void openBuyPoints() {
        // Both navigation overrides open their screen with no extras through
        // startActivityWithExtras.
        startActivityWithExtras(BuyPointsActivity.class, null);
    }

    @Override
    public void openLogin() {
        startActivityWithExtras(LoginActivity.class, null);
    }

    /**
     * Can be called when no dialog is showing; clearing the field lets the next showProgressDialog
     * build a fresh dialog.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        openTokManager = OpenTokPresenter.getInstance();
        // The presenter is a shared singleton, so onResume repeats setView to hand it this
        // activity's listener again after another activity may have set its own.
        openTokManager.setView(openTokListener);
        openTokManager.onAttach();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches from the presenter after the superclass teardown, pairing with the onAttach in
        // onCreate.
        openTokManager.onDetach();
    }

    public void showToast(String message, int length) {
        Toast.makeText(this, message, length).show();
    }

    protected void onResume() {
        super.onResume();
        openTokManager.setView(openTokListener);
        openTokManager.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The presenter's session start runs on each onStart, while its onStop runs from onPause,
        // so it is stopped whenever this activity leaves the foreground and resumed again in
        // onResume.
        openTokManager.onSessionStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        openTokManager.onStop();
    }

    /**
     * Start the app launcher.
     */
    protected void startLauncher(boolean withError)
    {
        Intent intent = new Intent(this, LauncherActivity.class);
        // NEW_TASK together with CLEAR_TOP starts the launcher at the top of its task, clearing
        // activities above an existing launcher instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (withError) {
            // The ERROR extra is added only when withError is true, with the value 0.
            intent.putExtra("ERROR", 0);
        }
        startActivity(intent);
    }

    /**
     * Sub-classes should have a onAlertConfirmed
     */
    protected void onAlertConfirmed(int alertId) {
    }

    /**
     * Sub-classes should have a onAlertDismissed
     */
    protected void onAlertDismissed(int alertId) {
    }

    /**
     * Show a standard modal dialog.
     *
     * @param title    (String) : Title of alert
     * @param message  (String) : Body of alert
     * @param okString (String) : Text for OK button
     */
    protected void showAlertDialog(final int alertId, String title, String message, String okString, String notOkString) {
        // A finishing activity gets no dialog, since showing one on a window that is going away
        // can fail.
        if (isFinishing()) {
            return;
        }

        AlertDialog dialog = new AlertDialog.Builder(BaseFragmentActivity.this).create();

        dialog.setTitle(title);
        dialog.setMessage(message);
        // The positive button dismisses first and then calls onAlertConfirmed with the same
        // alertId, letting subclasses tell which alert was answered.
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, okString, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                onAlertConfirmed(alertId);
            }
        });

        // The negative button exists only when notOkString is non-null, yet back still reaches
        // onAlertDismissed through the key listener below; for example showAlertDialog(31, ...,
        // null) has one button, and back calls onAlertDismissed(31).
        if (notOkString != null) {
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, notOkString, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    onAlertDismissed(alertId);
                }
            });
        }

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the back key so the dialog's default cancel does not run
                // as well; other keys return false and keep their normal handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    onAlertDismissed(alertId);
                    return true;
                }
                return false;
            }
        });
        dialog.show();
    }

    protected void openMemberProfile(UserModel user, DataModel data) {
        Bundle fragmentArguments = new Bundle();
        Intent intent = new Intent(this, MemberProfileActivity.class);
        fragmentArguments.putSerializable("USER", user);
        // The DataModel copy constructor gives the profile screen its own instance, and request
        // code 11 lets onActivityResult recognise the answer from MemberProfileActivity.
        fragmentArguments.putSerializable("DATA", new DataModel(data));
        intent.putExtras(fragmentArguments);
        startActivityForResult(intent, 11);
    }

    public void startVoipCall(final NasNumberModel number, final String logMetaChannel, final String targetId, final String photoURL, final boolean isOperatorIconClicked, final boolean isOperatorMenuClicked) {

        String uri = "services/voip";
        // A non-empty target id is appended as a query, so "abc" gives
        // "services/voip?target_id=abc"; null or empty leaves the plain path.
        if (targetId != null && targetId.length() > 0) {
            uri += "?target_id=" + targetId;
        }

        ConfigController.getInstance().requestWithContext(this, new CallbackListener() {
            @Override
            public void onMessage(String response) {

                // On a response, the update time and photo URL are stored in the VoipServiceModel
                // singleton before the callback is notified.
                VoipServiceModel.getInstance().setLastUpdate(System.currentTimeMillis());
                VoipServiceModel.getInstance().setPhotoUrl(photoURL);

                // The direct operator code is replaced with targetId only when the call did not
                // start from the operator icon.
                if (!isOperatorIconClicked) {
                    VoipServiceModel.getInstance().setDirectOperatorLiveCode(targetId);
                }

                if (voipCallback != null) {
                    voipCallback.onSuccess();
                }
            }

            @Override
            public void onFailure(String response, Exception e) {
                if (voipCallback != null) {
                    // Failures pass the exception straight to the stored callback, without
                    // touching VoipServiceModel.
                    voipCallback.onFailure(e);
                }
            }
        }, uri, new VoipServiceController());
    }

    @Override
    public void updateNumber(final NasNumberModel nasNumberModel, final String logMetaChannel,
                             final String targetId,
                             final String photoURL,
                             final boolean isOperatorIconClicked,
                             final boolean isOperatorMenuClicked) {
        // updateNumber goes through the VoIP service request, whereas addNumber below dials
        // directly through callOperator.
        startVoipCall(nasNumberModel, logMetaChannel, targetId, photoURL, isOperatorIconClicked, isOperatorMenuClicked);
    }

    @Override
    public void addNumber(final NasNumberModel nasNumberModel, final String logMetaChannel,
                          final String targetId,
                          final String photoURL,
                          final boolean isOperatorIconClicked,
                          final boolean isOperatorMenuClicked
    ) {
        callOperator(nasNumberModel, isOperatorIconClicked, isOperatorMenuClicked);
    }


    public void startActivityWithExtras(Class<?> cls, Bundle extras) {
        Intent intent = new Intent(this, cls);
        // Null extras are allowed and simply start the activity without a bundle.
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }

    public void showProgressDialog(CharSequence message, boolean cancelable) {
        if (progressDialog == null) {
            // Indeterminate dialog with no title; cancelable decides whether the user can dismiss
            // it, and dismissProgressDialog clears it either way.
            progressDialog = ProgressDialog.show(this, null, message, true, cancelable);
        }
    }

    @Override
    public void setCallback(NasCallback nasCallback) {
        // Holds one callback at a time, so a later call replaces the earlier one for every pending
        // and future VoIP request.
        voipCallback = nasCallback;
    }

    public void callOperator(NasNumberModel nasNumberModel, boolean isOperatorIconClicked, boolean isOperatorMenuClicked) {

        // Dialing needs a non-null model that has a dial number; that number is stored in
        // VoipServiceModel before VoipPhoneActivity starts, and any other case only shows the
        // cannot-call toast.
        if (nasNumberModel != null && nasNumberModel.hasDialNumber()) {
            VoipServiceModel.getInstance().setPhoneNumber(nasNumberModel.getDial());

            Intent i = new Intent(this, VoipPhoneActivity.class);
            startActivity(i);
        } else {
            Toast.makeText(this, getString(StringIds.call_operator_cannot_call_now), Toast.LENGTH_SHORT).show();
        }

    }

}
