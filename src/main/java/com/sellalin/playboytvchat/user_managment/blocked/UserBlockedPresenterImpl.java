/*
 * Fetches blocked members into the shared MemberModel and sends unblock requests, reporting each
 * outcome to a UserBlockedView. onAttach takes the model from ApplicationModel and resets it, so
 * it must run before onSessionRefresh. onSessionRefresh picks an endpoint by screen size and
 * passes a MemberListController that fills the model under "blocked_users". onMessage then gives
 * the model's users to the view. Unblocking needs setSelectedUser first; success or failure goes
 * back to the view, which calls reload.
 */
package com.sellalin.playboytvchat.user_managment.blocked;

import com.sellalin.playboytvchat.base.BaseActivity;
import com.sellalin.playboytvchat.base.BasePresenter;
import com.sellalin.playboytvchat.controller.ConfigController;
import com.sellalin.playboytvchat.controller.DocumentController;
import com.sellalin.playboytvchat.controller.MemberListController;
import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.playboytvchat.model.MemberModel;
import com.sellalin.playboytvchat.model.UserModel;
import com.sellalin.playboytvchat.request.ServerRequest;
import com.sellalin.playboytvchat.request.SimpleRequest;
import com.sellalin.xpandedlibrary.StringIds;

import java.util.ArrayList;
import java.util.List;

public class UserBlockedPresenterImpl extends BasePresenter<UserBlockedView> implements UserBlockedPresenter {

    /**
     * Null until onAttach; onSessionRefresh, onMessage and reload all rely on it.
     */
    private MemberModel memberModel = null;
    /**
     * Read when performUnblock runs and again inside the request callbacks, so they see its value
     * at callback time.
     */
    private UserModel selectedUser = null;

    public UserBlockedPresenterImpl(UserBlockedView view) {
        super(view);
    }

    @Override
    public void onAttach() {
        memberModel = ApplicationModel.getInstance().getMemberModel();

        // reset so that the list is loaded anew
        memberModel.reset();
    }

    @Override
    public void onSessionRefresh() {
        if(isViewAttached()){
            view.showLoading();
        }

        // Large screens use DocumentController with the edit_profile path, others ConfigController
        // with the mypage path. This presenter is passed as the callback target in both cases.
        if(BaseActivity.isLargeScreen(view.getActivity())){
            DocumentController.getInstance().fetchDocument(view.getActivity(), this, "edit_profile/blocked_users/list/", new MemberListController(memberModel, "blocked_users"));
        }else {
            ConfigController.getInstance().requestWithContext(view.getActivity(), this, "mypage/blocked_users/list/", new MemberListController(memberModel, "blocked_users"));
        }
    }

    @Override
    public void onFailure(String tag, Exception e) {
        if(isViewAttached()){
            view.hideLoading();
            // The tag is passed where the view expects a message.
            view.showError(e, tag);
        }
    }

    @Override
    public void onMessage(String message) {
        if(isViewAttached()){
            view.hideLoading();
            ((UserBlockedView)view).showBlockedUsers(memberModel.getUsers());
        }
    }

    public void setSelectedUser(UserModel selectedUser) {
        this.selectedUser = selectedUser;
    }

    public void unblock() {
        performUnblock();
    }

    private void performUnblock() {
        if(isViewAttached()){
            view.showLoading();
        }

        // Without a selected user, no request is sent.
        if(selectedUser != null){
            List<String[]> params = new ArrayList<String[]>();
            // The id is turned into text by string concatenation; for example, id 42 becomes "42".
            params.add(new String[]{"blocked_user_id", "" + selectedUser.getId()});

            // Uses the same screen-size split as onSessionRefresh.
            if(BaseActivity.isLargeScreen(view.getActivity())){
                try {
                    SimpleRequest unblockRequest = new SimpleRequest(view.getActivity()){
                        @Override
                        protected void notifyStatus(int status) {
                            // This path counts only status 1 as success; for example, status 2
                            // reports an error here but success on the other path.
                            if(status == 1){
                                if(isViewAttached()){
                                    view.hideLoading();
                                    view.onUserUnblocked(selectedUser);
                                }
                            }else {
                                if(isViewAttached()){
                                    view.hideLoading();
                                    // Only a status code is available, so no exception is passed.
                                    view.onUnblockError(null, selectedUser);
                                }
                            }
                        }
                    };
                    unblockRequest.setFullUrl("edit_profile/blocked_users/unblock/");
                    unblockRequest.setParams(params);

                    unblockRequest.setPost(true);
                    unblockRequest.execute();
                } catch (Exception e) {
                    // Exceptions from building or sending the request are printed and not passed
                    // to the view.
                    e.printStackTrace();
                }
            }else {
                try {
                    ServerRequest reportBlockRequest = new ServerRequest(view.getActivity()){
                        @Override
                        protected void notifyStatus(int status) {
                            String message = "user reporting status " + status;
                            // Any nonzero status counts as success on this path.
                            if(status != 0){
                                if(isViewAttached()){
                                    view.hideLoading();
                                    view.onUserUnblocked(selectedUser);
                                }
                            }else {
                                if(isViewAttached()){
                                    view.hideLoading();
                                    view.onUnblockError(null, selectedUser);
                                }
                            }
                        }
                    };

                    reportBlockRequest.setFullUrl("mypage/blocked_users/unblock/");
                    // The progress and error string resources are set only on this path.
                    reportBlockRequest.setProgressResource(StringIds.unblocking_user);
                    reportBlockRequest.setErrorResource(StringIds.error_unblocking);
                    reportBlockRequest.setParams(params);

                    reportBlockRequest.setPost(true);
                    reportBlockRequest.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void reload() {
        // Resetting first makes the next fetch start from an empty model, as in onAttach.
        memberModel.reset();
        onSessionRefresh();
    }
}
