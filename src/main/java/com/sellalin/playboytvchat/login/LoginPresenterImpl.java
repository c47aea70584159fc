/*
 * Runs the server calls of the login and forgotten-password screens for a LoginView. login checks
 * its input and passes it to performLogin, which builds a username/password parameter string and
 * encrypts it with the AES key and init vector chosen by the platform string resource. It then
 * posts the result to user/login. NetworkState.Accessor's isEnabled flag decides which request
 * class sends it and which response handler parses it. Both callbacks read the resulting
 * LoginModel from ApplicationModel, save it with the credentials and tell the view.
 * requestPassword likewise picks one of two request paths, by screen size.
 */
package com.sellalin.playboytvchat.login;

import app.util.AesEncryptor;
import app.util.DeviceIdHelper;

import com.sellalin.playboytvchat.base.BaseActivity;
import com.sellalin.playboytvchat.base.BasePresenter;
import com.sellalin.playboytvchat.controller.LoginController;
import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.playboytvchat.model.NetworkState;
import com.sellalin.playboytvchat.model.SettingsModel;
import com.sellalin.playboytvchat.opentok.OpenTokSessionManager;
import com.sellalin.playboytvchat.request.ServerRequest;
import com.sellalin.playboytvchat.request.SimpleRequest;
import com.sellalin.playboytvchat.utils.AppPreferences;
import com.sellalin.xpandedlibrary.StringIds;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class LoginPresenterImpl extends BasePresenter<LoginView> implements
		LoginPresenter {

	/**
	 * Only the SimpleRequest path of performLogin reads this. When it is false, that request gets
	 * no progress or error string resource, while the ServerRequest path always sets both.
	 */
	private boolean showProgress = true;

	public LoginPresenterImpl(LoginView view) {
		super(view);
	}

	@Override
	public void onAttach() {
	}

	@Override
	public void onStop() {
	}	

	@Override
	public void onResume() {
	}
	
	/**
	 * Needs an attached view, because view.getActivity() is used before any check; login makes
	 * sure of that before calling.
	 */
	protected void performLogin(final String username, final String password) {

		String tag = view.getActivity().getString(
				StringIds.response_tag_value);
		String deviceId = new DeviceIdHelper(view.getActivity()).getDeviceId().toString();
		
		// Before encryption, username u1 and password pw give username=u1&password=pw.
		String loginParams = "username="
				+ username + "&"
				+ "password="
				+ password;
		
		// The device id is added only when the accessor reports isEnabled as false, which is the
		// same condition that sends the ServerRequest path below.
		if(!NetworkState.Accessor.getInstance(view.getActivity()).isEnabled()) {
			loginParams += "&device_id="
					+ deviceId;
		}
		
		// Encrypt the cleartext parameters.
		try {
			// The platform string resource picks the key pair: "dev." and "test." (compared
			// without case) each pick their own key and init vector, and any other value picks the
			// default pair.
			if (view.getActivity().getString(
					StringIds.platform).equalsIgnoreCase(
					"dev.")) {
				loginParams = AesEncryptor
						.encrypt(
								loginParams,
								true,
								view.getActivity().getString(
										StringIds.aes_key_dev),
								view.getActivity()
										.getString(
												StringIds.aes_init_vector_dev));
			} else if (view.getActivity().getString(
					StringIds.platform).equalsIgnoreCase(
					"test.")) {
				loginParams = AesEncryptor
						.encrypt(
								loginParams,
								true,
								view.getActivity().getString(
										StringIds.aes_key_test),
								view.getActivity()
										.getString(
												StringIds.aes_init_vector_test));
			} else {
				loginParams = AesEncryptor
						.encrypt(
								loginParams,
								true,
								view.getActivity().getString(
										StringIds.aes_key),
								view.getActivity()
										.getString(
												StringIds.aes_init_vector));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		List<String[]> params = new ArrayList<String[]>();
		// The whole encrypted string travels as one POST parameter named "e".
		params.add(new String[] { "e", loginParams});
	
		if(NetworkState.Accessor.getInstance(view.getActivity()).isEnabled()) {
			SimpleRequest transactionRequest = new SimpleRequest(view.getActivity()) {

				@Override
				protected void notifyStatus(int status) {

					// The outcome comes from the LoginModel held by ApplicationModel, not from
					// status. Only a login status of exactly 1 counts as success, and a missing
					// model or missing status counts as failure.
					LoginModel loginModel = ApplicationModel.getInstance()
								.getLoginModel();
	
					String msg = "handleTransactionCompleted: " + status + " - LoginStatus: "
							+ (loginModel != null ? loginModel.getLoginStatus() : null);

					if (loginModel != null && loginModel.getLoginStatus() != null 
							&& loginModel.getLoginStatus().intValue() == 1) {
						BaseActivity.saveLoginModel(loginModel, view.getActivity());
						// On this path the user name also goes to OpenTokSessionManager, which the
						// ServerRequest path below does not do.
						OpenTokSessionManager.getInstance().setUserName(username); 
						
						SettingsModel settingsModel = BaseActivity.loadSettingsModel(view.getActivity());
						
						settingsModel.setUsername(username);
						settingsModel.setPassword(password);
			
						BaseActivity.saveSettingsModel(view.getActivity(), settingsModel);
						
						// Only set Long/Lat in app model if the user has no coordinates yet.
						if(!ApplicationModel.getInstance().hasUserCoordinates()) {
							// Coordinates are copied only when the login reply carries a user
							// model; otherwise ApplicationModel stays without them.
							if(loginModel.getUserModel() != null) {
								ApplicationModel.getInstance().setLatitude(loginModel.getUserModel().getLatitude());
								ApplicationModel.getInstance().setLongitude(loginModel.getUserModel().getLongitude());
							}
						}
						
						if (isViewAttached()) {
							view.onLoginSuccess();
							
							// Auto-login is switched on only after the view has been told of
							// success; a detached view skips both steps.
							AppPreferences.saveAutoLogin(view.getActivity(), true);
						} else {
							if (isViewAttached()) {
								view.onLoginNetworkError(null, message);
							}
						}
					} else {
						if (isViewAttached()) {
							view.onLoginNetworkError(null, message);
						}
					}
				}

			};

			// Both paths use the same endpoint; only the request class and the response handler
			// differ.
			transactionRequest.setFullUrl("user/login");
			if(showProgress) {
				transactionRequest.setProgressResource(StringIds.logging_in);
				transactionRequest.setErrorResource(StringIds.error_logging_in);
			}
			
			transactionRequest.setParams(params);
			transactionRequest.setPost(true);

			// LoginController gets the response tag string resource, while the other path uses a
			// LoginResponseHandler that takes no tag.
			LoginController requestController = new LoginController(tag);

			transactionRequest.setResponseHandler(requestController);
			transactionRequest.execute();
			
		}
		else {
			ServerRequest transactionRequest = new ServerRequest(view.getActivity()) {

				@Override
				protected void notifyStatus(int status) {

					LoginModel loginModel = ApplicationModel.getInstance()
								.getLoginModel();

					String msg = "FLX:handleTransactionCompleted: " + status + " - LoginStatus: "
							+ (loginModel != null ? loginModel.getLoginStatus() : null);

					if (loginModel != null
							&& loginModel.getLoginStatus() != null
							&& loginModel.getLoginStatus().intValue() == 1) {

						// This path sets no coordinates and no auto-login, and it reports failures
						// with a null message.
						BaseActivity.saveLoginModel(loginModel, view.getActivity());
						
						SettingsModel settingsModel = BaseActivity.loadSettingsModel(view.getActivity());

						settingsModel.setUsername(username);
						settingsModel.setPassword(password);
			
						BaseActivity.saveSettingsModel(view.getActivity(), settingsModel);
						
						if (isViewAttached()) {
							view.onLoginSuccess();
						} else {
							if (isViewAttached()) {
								view.onLoginNetworkError(null, null);
							}
						}
					} else {
						if (isViewAttached()) {
							view.onLoginNetworkError(null, null);
						}
					}
				}

			};

			transactionRequest.setFullUrl("user/login");
			transactionRequest.setProgressResource(StringIds.logging_in);
			transactionRequest.setErrorResource(StringIds.error_logging_in);
			
			transactionRequest.setParams(params);
			transactionRequest.setPost(true);

			LoginResponseHandler requestController = new LoginResponseHandler();

			transactionRequest.setResponseHandler(requestController);
			transactionRequest.execute();
		}

	}


	@Override
	public void requestPassword(final String email) {

		// Large screens send the URL-encoded address as the key parameter of forgotten_password
		// through a SimpleRequest. Other screens send it as is, as the email parameter of
		// user/forgotten_password, through an anonymous ServerRequest.
		String msg = "requestPassword: " + email;
		
		if(BaseActivity.isLargeScreen(view.getActivity())) {
			String url = "forgotten_password?key=" + encodeParam(email);
			
			SimpleRequest transactionRequest = new SimpleRequest(view.getActivity()) {

				@Override
				protected void notifyStatus(int status) {

					// A status of 0 or -1 is a failure and any other value is a success; in both
					// cases the view receives the request's message.
					boolean failed = (status == 0 || status == -1) ? true : false;

					if (failed) {
						if (isViewAttached()) {
							view.onRequestPasswordError(null,message);
						}
					} else {
						if (isViewAttached()) {
							view.onRequestPasswordSuccess(message);
						}
					}
				}

			};

			transactionRequest.setFullUrl(url);
			transactionRequest.setProgressResource(StringIds.requesting);
			transactionRequest.setErrorResource(StringIds.error_requesting);
			
			transactionRequest.execute();			
		}
		else {
			String url = "user/forgotten_password?email=" + email;
			
			ServerRequest transactionRequest = new ServerRequest(view.getActivity()) {
	
				@Override
				protected void notifyStatus(int status) {
	
					boolean failed = (status == 0 || status == -1) ? true : false;
	
					if (failed) {
						if (isViewAttached()) {
							view.onRequestPasswordError(null,message);
						}
					} else {
						if (isViewAttached()) {
							view.onRequestPasswordSuccess(message);
						}
					}
				}
	
			};
	
			transactionRequest.setFullUrl(url);
			transactionRequest.setAnonymous();
			
			transactionRequest.setProgressResource(StringIds.requesting);
			transactionRequest.setErrorResource(StringIds.error_requesting);
			
			transactionRequest.execute();			
		}
	}

	@Override
	public void login(String username, String password) {

		String msg = "login: " + username;
		
		// Does nothing, and tells the view nothing, unless the view is attached and both username
		// and password are non-null and non-empty.
		if(isViewAttached() && username != null && username.length() > 0 && password != null && password.length() > 0) {
			try {
				performLogin(username, password);
			} catch(Exception e) {
				e.printStackTrace();
				// An exception thrown while building or starting the request reaches the view as a
				// network error that carries the exception.
				if (isViewAttached()) {
					view.onLoginNetworkError(e, null);
				}
			}
		}
	}

	public void setShowProgress(boolean showProgress) {
		this.showProgress = showProgress;
	}

	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
