/*
 * Base class for the app's fragments, collecting shared screen helpers and callbacks. onAttach
 * stores the host activity and has the application component inject the analytics logger, so both
 * are ready before later lifecycle calls use them. Logout sends a server request whose completion
 * clears and saves the login model, switches the audio route off, restarts the launcher and logs
 * an event. Permission requests use fixed request codes that onRequestPermissionsResult maps back
 * to overridable hooks. NAS number callbacks either request the VoIP service, reporting the
 * outcome to the NasCallback given through setCallback, or start the phone screen with a dial
 * number.
 */
package com.sellalin.playboytvchat.base;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import app.nas.listener.NasCallback;
import app.nas.listener.NasNumberListener;

import com.sellalin.nas.model.NasNumberModel;
import com.sellalin.playboytvchat.analytics.AnalyticsLogger;
import com.sellalin.playboytvchat.browse.MemberProfileActivity;
import com.sellalin.playboytvchat.controller.CallbackListener;
import com.sellalin.playboytvchat.controller.ConfigController;
import com.sellalin.playboytvchat.controller.DocumentController;
import com.sellalin.playboytvchat.controller.NewMessagesChecker;
import com.sellalin.playboytvchat.controller.VoipServiceController;
import com.sellalin.playboytvchat.login.LoginActivity;
import com.sellalin.playboytvchat.login.LoginModel;
import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.playboytvchat.model.DataModel;
import com.sellalin.playboytvchat.model.UserModel;
import com.sellalin.playboytvchat.model.VoipServiceModel;
import com.sellalin.playboytvchat.opentok.OpenTokSessionManager2;
import com.sellalin.playboytvchat.points.BuyPointsActivity;
import com.sellalin.playboytvchat.request.ServerRequest;
import com.sellalin.playboytvchat.request.SimpleRequest;
import com.sellalin.playboytvchat.ui.PopupDialog;
import com.sellalin.playboytvchat.user_managment.premium.PremiumUpgradeActivity;
import com.sellalin.playboytvchat.voip.VoipPhoneActivity;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LauncherActivity;
import com.sellalin.xpandedlibrary.StringIds;
import com.sellalin.xpandedlibrary.XpandedAnimResources;
import com.sellalin.xpandedlibrary.XpandedChatApplication;

public class BaseFragment extends Fragment implements CallbackListener, AbsListView.OnScrollListener, NewMessagesChecker.MessageCountListener, NasNumberListener {


    /**
     * Host activity kept from onAttach; it is assigned nowhere else, so unlike getActivity() it
     * stays set after the fragment detaches.
     */
    private Activity activity;
    /**
     * Filled by the injector during onAttach and null until then, so it can only be used once the
     * fragment is attached.
     */
    public AnalyticsLogger analytics; //injected
    private ProgressDialog progressDialog;
    /**
     * Receiver of VoIP service results; each setCallback call replaces it.
     */
    private NasCallback listener;


    /**
     * Logs out locally without contacting the server: clears the login model and the stored bckey,
     * then persists the cleared model. Unlike logout it neither opens the launcher nor logs an
     * analytics event.
     */
    public void logout3() {
        ApplicationModel.getInstance().getLoginModel().logout();
        DocumentController.getInstance().clearBckey();

        BaseActivity.saveLoginModel(ApplicationModel.getInstance().getLoginModel(), getBaseActivity());
    }

    /**
     * Dismisses only the most recent dialog from showProgress; does nothing if none was ever
     * shown.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public Activity getBaseActivity() {
        return activity;
    }

    /**
     * True only while the stored activity and the framework's activity both exist and the fragment
     * is added; the stored field alone is not enough because it outlives detach.
     */
    public boolean isReady() {
        return activity != null && getActivity() != null && isAdded();
    }

    /**
     * Picks the request by screen size: large screens first disconnect the OpenTok session and
     * call "logout/" through a SimpleRequest, others call "user/logout" through a ServerRequest;
     * both show the logging-out progress text.
     */
    public void logout() {

        if (BaseActivity.isLargeScreen(getBaseActivity())) {
            OpenTokSessionManager2.getInstance().disconnect();

            SimpleRequest simpleRequest = new SimpleRequest(getBaseActivity()) {
                @Override
                protected void notifyStatus(int requestStatus) {

                    // requestStatus is not checked, so local state is cleared whether or not the
                    // server call succeeded; only this large-screen branch also resets the OpenTok
                    // holder.
                    ApplicationModel.getInstance().getOpenTokHolderModel().reset();
                    ApplicationModel.getInstance().getLoginModel().logout();
                    BaseActivity.saveLoginModel(ApplicationModel.getInstance().getLoginModel(), getBaseActivity());

                    BaseActivity.toggleAudioRoute(getBaseActivity(), false);
                    openLauncher(false);
                    analytics.logEvent("LogoutEvent");
                }
            };
            simpleRequest.setProgressResource(StringIds.logging_out);
            simpleRequest.setFullUrl("logout/");
            simpleRequest.execute();

        } else {
            ServerRequest serverRequest = new ServerRequest(getBaseActivity()) {
                @Override
                protected void notifyStatus(int requestStatus) {

                    ApplicationModel.getInstance().getLoginModel().logout();
                    BaseActivity.saveLoginModel(ApplicationModel.getInstance().getLoginModel(), getBaseActivity());

                    BaseActivity.toggleAudioRoute(getBaseActivity(), false);
                    openLauncher(false);

                    analytics.logEvent("LogoutEvent");
                }
            };
            serverRequest.setProgressResource(StringIds.logging_out);
            serverRequest.setFullUrl("user/logout");
            serverRequest.execute();

        }

    }

    public void showToast(String message, int duration) {
        Toast.makeText(getActivity(), message, duration).show();
    }


    public void onClearRequested() {
    }

    public void onAudioPermissionDenied() {

    }

    public void onAudioPermissionGranted() {

    }

    @Override
    public void openLogin() {
        openActivity(LoginActivity.class, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        onResumeFragment();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Runs before onCreate, so the stored activity and the injected analytics logger are in place
     * for every later lifecycle call.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        ((XpandedChatApplication) activity.getApplication()).getComponent().injectBaseView(this);
    }

    /**
     * Only starts the fade animation and leaves visibility unchanged; hideView sets GONE
     * afterwards.
     */
    public void fadeOut(View view) {
        if (view != null) {
            Animation animation = AnimationUtils.loadAnimation(getBaseActivity(), XpandedAnimResources.fade_out);
            view.startAnimation(animation);
        }
    }

    /**
     * Looks the child up by id inside view and does nothing if it is absent. When animating, the
     * fade-in starts at once and the child is made visible 400 ms later through a Handler on the
     * calling thread's looper.
     */
    public void showView(View view, int resource, boolean animate) {

        final View child = view.findViewById(resource);
        if (child != null) {
            if (animate) {
                fadeIn(child);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        child.setVisibility(View.VISIBLE);
                    }
                }, 400);
            } else {

                child.setVisibility(View.VISIBLE);
            }

        }
    }


    public void fadeIn(View view) {
        if (view != null) {
            Animation animation = AnimationUtils.loadAnimation(getBaseActivity(), XpandedAnimResources.fade_in);
            view.startAnimation(animation);
        }
    }

    /**
     * Does nothing when the fragment is detached or has no activity, so callers need not check
     * first; extras are added only for a non-null bundle.
     */
    public void openActivity(Class<?> a, Bundle b) {
        if (isAdded() && getActivity() != null) {
            Intent intent = new Intent(getActivity(), a);
            if (b != null)
                intent.putExtras(b);
            startActivity(intent);
        }

    }

    /**
     * Starts the profile screen for result with request code 11, sending the user under "USER" and
     * a new DataModel built from dataModel under "DATA".
     */
    protected void openMemberProfile(UserModel user, DataModel dataModel) {
        Bundle b = new Bundle();
        Intent intent = new Intent(getBaseActivity(), MemberProfileActivity.class);
        b.putSerializable("USER", user);
        b.putSerializable("DATA", new DataModel(dataModel));

        intent.putExtras(b);
        startActivityForResult(intent, 11);
    }

    /**
     * Same as the two-argument form, plus isFav under "BOOLEAN".
     */
    protected void openMemberProfile(UserModel user, DataModel dataModel, boolean isFav) {
        Bundle b = new Bundle();
        Intent intent = new Intent(getBaseActivity(), MemberProfileActivity.class);
        b.putSerializable("USER", user);
        b.putSerializable("DATA", new DataModel(dataModel));
        b.putBoolean("BOOLEAN", isFav);

        intent.putExtras(b);
        startActivityForResult(intent, 11);
    }

    /**
     * Unlike openActivity this has no attached check, and Fragment.startActivityForResult throws
     * when the fragment is not attached, so call it only while attached.
     */
    public void openActivityForResult(Class<?> a, int s, Bundle b) {
        Intent intent = new Intent(getActivity(), a);
        if (b != null)
            intent.putExtras(b);
        startActivityForResult(intent, s);
    }

    /**
     * Overloads taking a class and bundle that delegate to the open methods above.
     */
    public void startActivity(Class<?> a, Bundle b) {
        openActivity(a, b);
    }

    public void startActivityForResult(Class<?> a, int s, Bundle b) {
        openActivityForResult(a, s, b);
    }

    public void showProgress(String message, boolean cancelable) {
        // Overwrites the field, so an earlier dialog can no longer be dismissed through
        // dismissProgressDialog.
        progressDialog = ProgressDialog.show(getActivity(), "", message, true, cancelable);
    }

    /**
     * Hooks for subclasses; showAlert calls the negative and positive ones with the request code
     * it was given.
     */
    protected void onNegativeAction(int s) {
    }

    protected void onPositiveAction(int s) {
        //override
    }

    protected void onMoreAction(int s) {
    }


    /**
     * NEW_TASK with CLEAR_TOP restarts the launcher and clears activities above it; withError adds
     * an "ERROR" extra of 0.
     */
    public void openLauncher(boolean withError) {
        Intent intent = new Intent(getBaseActivity(), LauncherActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (withError)
            intent.putExtra("ERROR", 0);
        startActivity(intent);
    }

    /**
     * Replaces every "--content--" marker in the formatted string with content and shows it in a
     * popup whose OK button only closes it.
     */
    public void showModerationDialog(String content) {
        String message = getString(StringIds.content_in_moderation_formatter).replaceAll("--content--", content);
        final PopupDialog dialog = PopupDialog.createDialog(getBaseActivity());
        dialog.setTitleText(StringIds.under_review);
        dialog.setMessage(message);
        dialog.setRightButton(StringIds.ok_uc, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void openBuyPoints() {
        openActivity(BuyPointsActivity.class, null);
    }


    /**
     * Tries the app's own details page in system settings; if starting it throws, falls back to
     * the list of all apps, and if that also throws, nothing happens.
     */
    public void openAppSettings(String packageName) {
        try {// Open the specific App Info page:
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + packageName));
            startActivity(intent);

        } catch (Exception e) {

            try {//Open the generic Apps page:
                Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                startActivity(intent);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Opens the store page for this package through the market: scheme; when starting it throws,
     * the exception is printed and nothing else happens.
     */
    public void openStoreListing() {
        String url = "market://details?id=" + getBaseActivity().getPackageName();
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        try {
            startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        //Override
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        //Override
    }

    @Override
    public void onMessage(String message) {
        //Override
    }

    @Override
    public void onFailure(String customTag, Exception e) {
        //Override
    }

    /**
     * Counterpart of showView: when animating, the fade-out plays for 400 ms before the child is
     * set to GONE, so the animation is seen before the view leaves the layout.
     */
    public void hideView(View view, int resource, boolean animate) {
        final View child = view.findViewById(resource);

        if (child != null) {
            if (animate) {
                fadeOut(child);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        child.setVisibility(View.GONE);
                    }
                }, 400);
            } else
                child.setVisibility(View.GONE);
        }
    }

    /**
     * With a null NOption there is no negative button, but the back key still calls
     * onNegativeAction.
     */
    protected void showAlert(int requestCode, String title, String msg, String pOption, String NOption) {
        AlertDialog appDialog = new AlertDialog.Builder(getBaseActivity())
                .create();

        appDialog.setTitle(title);
        appDialog.setMessage(msg);
        appDialog.setButton(AlertDialog.BUTTON_POSITIVE, pOption, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                onPositiveAction(requestCode);
            }
        });

        if (NOption != null)
            appDialog.setButton(AlertDialog.BUTTON_NEGATIVE, NOption, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    onNegativeAction(requestCode);
                }
            });

        // Returning true consumes the back key, so the dialog does not also handle it as a cancel.
        appDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {// the back key acts like the negative button
                    dialog.dismiss();
                    onNegativeAction(requestCode);
                    return true;
                }
                return false;
            }
        });
        appDialog.show();
    }

    public void onStoragePermissionDenied() {
    }

    /**
     * Passes nasPaymentId as the operator code and sessionId as the photo URL of
     * requestVoipService.
     */
    @Override
    public void updateNumber(NasNumberModel dialModel, String productId, String nasPaymentId, String sessionId, boolean isUpsale, boolean isCredit) {

        requestVoipService(dialModel, productId, nasPaymentId, sessionId, isUpsale, isCredit);
    }

    public void requestVoipService(NasNumberModel dialModel, String productId, final String operatorCode, final String photoUrl, final boolean isUpsale, boolean isCredit) {
        // The operator becomes target_id only when non-empty: "op7" gives
        // "services/voip?target_id=op7", while null or "" gives plain "services/voip".
        String url = operatorCode != null && operatorCode.length() > 0 ? "services/voip?target_id=" + operatorCode : "services/voip";
        ConfigController.getInstance().requestWithActivity(getBaseActivity(), new CallbackListener() {
            @Override
            public void onFailure(String customTag, Exception e) {
                // The listener is read when the reply arrives, so the one set most recently by
                // setCallback is used; with none set, results are dropped.
                if (listener != null) {
                    listener.onFailure(e);
                }
            }

            @Override
            public void onMessage(String message) {
                // When isAdded() is false nothing is stored and the listener is not told.
                if (!isAdded()) {
                    return;
                }
                // Records the time, the photo URL and, except for upsales, the operator code in
                // the shared VoipServiceModel before telling the listener.
                VoipServiceModel.getInstance().setLastUpdate(System.currentTimeMillis());
                VoipServiceModel.getInstance().setPhotoUrl(photoUrl);
                if (!isUpsale) {
                    VoipServiceModel.getInstance().setDirectOperatorLiveCode(operatorCode);
                }
                if (listener != null) {
                    listener.onSuccess();
                }
            }
        }, url, new VoipServiceController());
    }

    /**
     * Premium users get the banner hidden; for others it is shown, and a click opens the upgrade
     * screen with request code 13 and logs the label as an analytics parameter.
     */
    public void showPremiumBanner(View view, int image, final String label) {

        ImageView premium_banner = (ImageView) view.findViewById(IdIds.premium_banner_img);
        premium_banner.setImageResource(image);

        if (BaseActivity.isPremiumUser())
            premium_banner.setVisibility(View.GONE);
        else {
            premium_banner.setVisibility(View.VISIBLE);
            premium_banner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openActivityForResult(PremiumUpgradeActivity.class, 13, null);
                    analytics.logEventWithParams("Upgrade", "select_upgrade", label);
                }
            });
        }
    }

    @Override
    public void onMessageCount(int messageCount) {
        String result = "onStatusUpdated: " + messageCount;
    }

    /**
     * Only the number and the two flags are passed on; productId, nasPaymentId and sessionId are
     * not used here.
     */
    @Override
    public void addNumber(NasNumberModel dialModel, String productId, String nasPaymentId, String sessionId, boolean isUpsale, boolean isCredit) {
        callOperator(dialModel, isUpsale, isCredit);
    }

    /**
     * Needs a number with a dial string: it stores that string in VoipServiceModel, then starts
     * the phone screen; otherwise a short toast says the call cannot be made now.
     */
    public void callOperator(NasNumberModel n, boolean isUpsale, boolean isCredit) {

        if (n != null && n.hasDialNumber()) {

            VoipServiceModel.getInstance().setPhoneNumber(n.getDial());
            Intent intent = new Intent(getBaseActivity(), VoipPhoneActivity.class);
            startActivity(intent);

        } else {
            Toast.makeText(getBaseActivity(), getString(StringIds.call_operator_cannot_call_now), Toast.LENGTH_SHORT).show();
        }
    }

    public void onVoipPermissionsGranted() {
    }

    public void onVoipPermissionsDenied() {
        //not enough permissions
    }

    @Override
    public void setCallback(NasCallback listener) {
        this.listener = listener;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        String log = "onRequestPermissionsResult: " + requestCode;
        // Each case matches a code used by the request methods below: 800 custom, 100 location,
        // 400 storage, 1100 audio and call. Codes without a case, including 200 and 300 from the
        // single audio and call requests, go to the superclass.
        switch (requestCode) {
            case 800:
                // Single-permission requests read only the first result; an empty array, which the
                // platform delivers when a request is interrupted, counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onCustomPermissionGranted();
                } else
                    onCustomPermissionDenied();
                break;
            // A denied location request has no hook; only the log text changes.
            case 100:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onLocationGranted();
                    log = "onRequestPermissionsResult: GRANTED: " + requestCode;
                } else
                    log = "onRequestPermissionsResult: NOT_GRANTED: " + requestCode;

                break;
            case 400:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onStoragePermissionGranted();
                } else {
                    onStoragePermissionDenied();
                }
                break;
            case 1100:
                // Counts granted entries of any permission, not specific ones; both asked for
                // (audio and call) are required.
                int totalPermissionGranted = 0;
                for (int grant : grantResults) {
                    if (grant == PackageManager.PERMISSION_GRANTED)
                        totalPermissionGranted++;
                }
                // For example {GRANTED, DENIED} counts 1 and takes the denied branch, while
                // {GRANTED, GRANTED} counts 2 and takes the granted one.
                if (totalPermissionGranted >= 2) {
                    onVoipPermissionsGranted();
                } else
                    onVoipPermissionsDenied();
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void onStoragePermissionGranted() {

    }

    public void onLocationGranted() {
        //location permission

    }

    public void onAudioPermissionResult() {
    }

    public void onCustomPermissionGranted() {

    }

    public void onCustomPermissionDenied() {

    }

    /**
     * Request codes here must match the cases of onRequestPermissionsResult for a hook to run.
     */
    public void requestAudioPermission() {
        ActivityCompat.requestPermissions(getBaseActivity(), new String[]{Manifest.permission.RECORD_AUDIO},
                200);
    }

    public void requestCallPermission() {
        ActivityCompat.requestPermissions(getBaseActivity(), new String[]{Manifest.permission.CALL_PHONE},
                300);
    }

    public void requestLocationPermission() {

        ActivityCompat.requestPermissions(getBaseActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                100);
    }


    /**
     * Asks for both permissions in one request under 1100, whose handler needs two grants.
     */
    public void requestAudioAndCallPermissions() {
        ActivityCompat.requestPermissions(getBaseActivity(), new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CALL_PHONE},
                1100);
    }

    public void requestWritePermission() {
        ActivityCompat.requestPermissions(getBaseActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                400);
    }

    /**
     * The logout the user confirms: the server logout of logout().
     */
    public void performLogout() {
        logout();
    }

    /**
     * Shows the user's profile screen with the given data.
     */
    protected void showUserDetails(UserModel user, LoginModel loginModel) {
        openMemberProfile(user, loginModel);
    }

    /**
     * Action bar actions of the hub, handled by the sections that show them.
     */
    public void onFilterAction() {
    }

    public void onGpsAction() {
    }

    public void onPreviewProfileAction() {
    }

    /**
     * Called each time the fragment resumes.
     */
    public void onResumeFragment() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The state hook runs after the framework has written its own state into outState.
        onSaveState(outState);
    }

    public void onSaveState(Bundle outState) {
    }

}
