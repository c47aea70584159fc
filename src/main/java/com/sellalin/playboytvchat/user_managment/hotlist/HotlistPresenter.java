/*
 * Loads the hotlist for a HotlistView and reports the outcome back to it. onAttach reads the
 * shared hotlist and data models and the logged-in user. onSessionRefresh shows loading and starts
 * a request whose HotlistRequest parser fills the shared HotlistModel. onMessage or onFailure then
 * hides loading and passes the view the lists, a login demand or an error. Every callback checks
 * that the view is still attached before touching it.
 */
package com.sellalin.playboytvchat.user_managment.hotlist;

import android.content.Context;

import app.xml.XmlElementHandler;

import com.sellalin.playboytvchat.base.BaseActivity;
import com.sellalin.playboytvchat.base.BasePresenter;
import com.sellalin.playboytvchat.controller.AuthenticationException;
import com.sellalin.playboytvchat.controller.CallbackListener;
import com.sellalin.playboytvchat.controller.ConfigController;
import com.sellalin.playboytvchat.controller.DocumentController;
import com.sellalin.playboytvchat.controller.ErrorParser;
import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.playboytvchat.model.DataModel;
import com.sellalin.playboytvchat.model.SessionCache;
import com.sellalin.playboytvchat.model.UserModel;

public class HotlistPresenter extends BasePresenter<HotlistView> implements HotlistPresenterContract {
    private ErrorParser requestTask;
    private HotlistModel hotlistModel = null;
    private UserModel user = null;
    private DataModel dataModel = null;

    public HotlistPresenter(HotlistView view) {
        super(view);
    }

    @Override
    public void onFailure(String error, Exception e) {
        if (isViewAttached()) {
            view.hideLoading();
            // An AuthenticationException asks the view to log in again. Any other failure,
            // including a null exception, becomes an error alert.
            if (e != null && e instanceof AuthenticationException) {
                view.onAuthenticationRequired();
            } else {
                view.showError(e, error);
            }
        }
    }

    public DataModel getDataModel() {
        return dataModel;
    }

    public HotlistModel getHotlistModel() {
        return hotlistModel;
    }

    public UserModel getUser() {
        return user;
    }

    @Override
    public void onSessionRefresh() {
        if (isViewAttached()) {
            view.showLoading();
            // Large screens fetch the full document, whose admirer count comes from the "all"
            // attribute, wrapped in an ErrorParser that can flag an authorisation demand. Other
            // screens use the compact "hotlisted_by" form through the config controller.
            if (BaseActivity.isLargeScreen(view.getHostActivity())) {
                requestTask = new ErrorParser(new HotlistRequest(true));
                DocumentController.getInstance().fetchDocument(view.getHostActivity(), this, "hotlist/list/", requestTask);
            } else {
                ConfigController.getInstance().requestWithContext((Context) view.getHostActivity(), (CallbackListener) this,
                        "mypage/hotlist", (XmlElementHandler) new HotlistRequest(false));
            }
        }
    }

    @Override
    public void onAttach() {
        // With the session cache disabled here, onResume does not reload unless something enables
        // the cache again after attach.
        SessionCache.getInstance().setEnabled(false);
        hotlistModel = ApplicationModel.getInstance().getHotlistModel();
        dataModel = ApplicationModel.getInstance().getDataModel();
        if (BaseActivity.isLoggedIn2()) {
            user = ApplicationModel.getInstance().getLoginModel().getUserModel();
        }
    }

    @Override
    public void onResume() {
        if (isViewAttached()) {
            // Re-reads the user because the login state may have changed while paused.
            if (BaseActivity.isLoggedIn2()) {
                user = ApplicationModel.getInstance().getLoginModel().getUserModel();
            }
            if (SessionCache.getInstance().isEnabled()) {
                view.onDataChanged();
            }
        }
    }

    @Override
    public void onMessage(String xml) {
        if (isViewAttached()) {
            view.hideLoading();
            // requestTask is assigned only on the large-screen path, so on the other path this
            // check is skipped while it is still null.
            if (requestTask != null) {
                if (requestTask.isAuthorisationRequired()) {
                    view.onAuthenticationRequired();
                    return;
                }
            }
            // Admirers are the hotlisted list and favourites are the hotlist, matching the
            // parameter order of showHotlists.
            view.showHotlists(hotlistModel.getHotlisted(), hotlistModel.getHotlist());
        }
    }
}
