/*
 * Callbacks that drive a login flow: starting and finishing it, logging in with or without a user
 * model, and reporting messages and loading state.
 */
package app.nas.callflow;

import app.nas.parse.CallFlowTracker;

import com.sellalin.nas.model.NasModel;
import com.sellalin.nas.model.NasUserModel;
import com.sellalin.nas.model.NasUserProfileModel;

public interface LoginFlow {

	void start();

    void login(NasModel model, NasUserModel user, NasUserProfileModel profile, CallFlowTracker tracker, boolean isPassed);

    void loginWithProfile(NasModel model, NasUserProfileModel profile, CallFlowTracker tracker);

	void showMessage(String message, boolean isError);

	void setLoading(boolean isLoading);

    void finish();

}
