/*
 * Validates a sign-up form and builds a string of key=value pairs joined by &. It encrypts that
 * string with the AES key for the build's platform and posts it as the single parameter e to one
 * of two endpoints, chosen by screen size. Large screens use SimpleRequest with a response parser
 * that stores the status and message in this presenter's fields; other screens use ServerRequest
 * with only an errors parser under its default handler. On success, both paths save the settings
 * model, updated with username, password and preference, and ask the view to log in. Field errors
 * from the XML reply are shown as they are parsed.
 */
package com.sellalin.playboytvchat.registration;

import app.util.AesEncryptor;
import app.util.DeviceIdHelper;
import app.xml.XmlElementHandler;

import com.sellalin.playboytvchat.base.BaseActivity;
import com.sellalin.playboytvchat.base.BasePresenter;
import com.sellalin.playboytvchat.model.LocationModel;
import com.sellalin.playboytvchat.model.SettingsModel;
import com.sellalin.playboytvchat.model.UserFilterModel;
import com.sellalin.playboytvchat.request.ServerRequest;
import com.sellalin.playboytvchat.request.SimpleRequest;
import com.sellalin.xpandedlibrary.StringIds;

import java.util.ArrayList;
import java.util.List;

public class RegistrationPresenter extends BasePresenter<RegistrationView> {
    /**
     * Set by the response parser in the large-screen path. It stays null until a response element
     * is parsed, and notifyStatus there treats null as failure.
     */
    private Integer responseStatus = null;
    private String responseMessage = null;
    private LocationModel locationModel;
    /**
     * Loaded in onAttach. register writes to it, so register must run after onAttach.
     */
    private SettingsModel settingsModel;

    public RegistrationPresenter(RegistrationView view) {
        super(view);
    }

    /**
     * Reloads the settings model through BaseActivity each time the view attaches.
     */
    @Override
    public void onAttach() {
        settingsModel = BaseActivity.loadSettingsModel(view.getActivity());
    }

    /**
     * Checks run in order and stop at the first failure, so only one error shows at a time.
     * Username, password, email and birthday must be non-null, because their length is read
     * directly; the two gender arguments may be null.
     */
    public void register(final String username, final String password, String email, String birthday,
                         String gender, String genderPreference, boolean allowEmailMarketing, boolean allowContentMarketing) {
        if (isViewAttached()) {
            if (username.length() == 0) {
                view.showUsernameEmptyError();
                return;
            }
            if (password.length() == 0) {
                view.showPasswordEmptyError();
                return;
            }
            if (email.length() == 0) {
                view.showEmailEmptyError();
                return;
            }
            if (birthday.length() == 0) {
                view.showBirthdayEmptyError();
                return;
            }
            // Gender and preference are required only on screens that are not large. On large
            // screens they are optional and are sent only when non-empty.
            if (!BaseActivity.isLargeScreen(view.getActivity())) {
                if (gender == null || gender.length() == 0) {
                    view.showGenderRequiredError();
                    return;
                }
                if (genderPreference == null || genderPreference.length() == 0) {
                    view.showSelectionRequiredError();
                    return;
                }
            }
            settingsModel.setUsername(username);
            settingsModel.setPassword(password);
            // Only "f" or "m", in either case, change the looking-for setting; any other value
            // leaves the stored one unchanged. For example, "F" sets "female".
            if (genderPreference != null && genderPreference.equalsIgnoreCase("f")) {
                settingsModel.setLookingFor("female");
            } else if (genderPreference != null && genderPreference.equalsIgnoreCase("m")) {
                settingsModel.setLookingFor("male");
            }

            String isoCC = BaseActivity.getCountryCode(view.getActivity());
            StringBuilder params = new StringBuilder();
            String deviceId = (new DeviceIdHelper(view.getActivity())).getDeviceId().toString();
            // Key order is fixed: username, password, device_id, country_iso2, email, birthday,
            // then the optional groups. For example: username=ann&password=pw&...&birthday=value.
            params.append("username=").append(username).append("&");
            params.append("password=").append(password).append("&");
            params.append("device_id=").append(deviceId).append("&");
            params.append("country_iso2=").append(isoCC).append("&");
            params.append("email=").append(email).append("&");
            params.append("birthday=").append(birthday);
            // The location group starts with its own & because birthday was appended without one.
            // Its last value, current_location, has no trailing &.
            if (locationModel != null) {
                params.append("&");
                params.append("latitude=").append(locationModel.getLatitude()).append("&");
                params.append("longitude=").append(locationModel.getLongitude()).append("&");
                params.append("postcode=").append(locationModel.getPostcode()).append("&");
                params.append("current_location=").append(locationModel.getAddress());
            }
            // Each optional value brings its leading &, so the string never gets a doubled or
            // trailing separator.
            if (gender != null && gender.length() > 0) {
                params.append("&gender=").append(gender);
            }
            if (genderPreference != null && genderPreference.length() > 0) {
                params.append("&gender_preference=").append(genderPreference);
            }
            // allowEmailMarketing must be true to enter this branch, so the value appended is
            // always "1"; a false flag sends no key at all. The same holds for content marketing
            // below.
            if (BaseActivity.isLargeScreen(view.getActivity()) && allowEmailMarketing) {
                String emailMarketingAllowed = allowEmailMarketing ? "1" : "0";
                params.append("&email_marketing_allowed=").append(emailMarketingAllowed);
            }
            if (BaseActivity.isLargeScreen(view.getActivity()) && allowContentMarketing) {
                String contentMarketingAllowed = allowContentMarketing ? "1" : "0";
                params.append("&content_marketing_allowed=").append(contentMarketingAllowed);
            }
            String fullBody = params.toString();
            String requestUrl;
            // Large screens post to user/register and other screens to user/registration. The same
            // test later chooses the request class.
            if (BaseActivity.isLargeScreen(view.getActivity())) {
                requestUrl = "user/register";
            } else {
                requestUrl = "user/registration";
            }
            // the key and init vector depend on the platform the build targets
            try {
                // The platform string selects the key and init vector pair. Any value other than
                // "dev." or "test." (case ignored) uses the default pair.
                if (view.getActivity().getString(StringIds.platform).equalsIgnoreCase("dev.")) {
                    fullBody = AesEncryptor.encrypt(fullBody, true, view.getActivity().getString(StringIds.aes_key_dev),
                            view.getActivity().getString(StringIds.aes_init_vector_dev));
                } else if (view.getActivity().getString(StringIds.platform).equalsIgnoreCase("test.")) {
                    fullBody = AesEncryptor.encrypt(fullBody, true, view.getActivity().getString(StringIds.aes_key_test),
                            view.getActivity().getString(StringIds.aes_init_vector_test));
                } else {
                    fullBody = AesEncryptor.encrypt(fullBody, true, view.getActivity().getString(StringIds.aes_key),
                            view.getActivity().getString(StringIds.aes_init_vector));
                }
            } catch (Exception e) {
                e.printStackTrace();
                view.showProfileCreateFailure();
                return;
            }
            // The whole encrypted body travels as one parameter named e.
            List<String[]> queryParams = new ArrayList<>();
            queryParams.add(new String[]{"e", fullBody});

            if (BaseActivity.isLargeScreen(view.getActivity())) {
                submitRegistration(username, password, requestUrl, queryParams);
            } else {
                submitRegistrationLegacy(username, password, requestUrl, queryParams);
            }

        }
    }

    private void submitRegistrationLegacy(String username, String password, String requestUrl, List<String[]> queryParams) {
        final String finalUsername = username;
        final String finalPassword = password;
        // notifyStatus treats a responseStatus of 0 or -1 as failure. Any other value saves the
        // settings, re-saves the loaded user filter, shows message and starts a login with the
        // same credentials.
        ServerRequest request = new ServerRequest(view.getActivity()){

            @Override
            protected void notifyStatus(int status) {
                boolean processingFailed = responseStatus == 0 || responseStatus == -1;
                if (!processingFailed) {
                    if (isViewAttached()) {
                        BaseActivity.saveSettingsModel(view.getActivity(), settingsModel);
                        UserFilterModel userFilterModel = BaseActivity.loadUserFilterModel(view.getActivity());
                        BaseActivity.saveUserFilterModel(view.getActivity(), userFilterModel);
                        view.showToast(message);
                        view.attemptLogin(finalUsername, finalPassword);
                    }
                } else {
                    if (isViewAttached()) {
                        view.showProfileCreateFailure();
                    }
                }
            }

        };
        // Setup is finished before execute. The errors parser is added as a child of the handler
        // returned by addDefaultHandler.
        request.setFullUrl(requestUrl);
        request.setProgressResource(StringIds.creating_profile);
        request.setParams(queryParams);
        request.setPost(true);
        request.addDefaultHandler().addChild(buildErrorParser());
        request.execute();

    }

    /**
     * Builds an errors handler that clears the four field errors and shows the general error. Its
     * child field handler marks the named field with the server message; gender and unknown names
     * change no field.
     */
    private XmlElementHandler buildErrorParser() {
        XmlElementHandler errorsHandler = new XmlElementHandler("errors") {
            @Override
            public void onStartElement() {
                if (isViewAttached()) {
                    view.showUsernameError(false, null);
                    view.showPasswordError(false, null);
                    view.showBirthdayError(false, null);
                    view.showEmailError(false, null);
                    view.showProfileCreateError();
                }
            }
        };

        XmlElementHandler fieldHandler = new XmlElementHandler("field") {
            @Override
            public void onStartElement() {
                String fieldName = getStringAttribute("name");
                String message = getStringAttribute("message");
                if (isViewAttached()) {
                    if (fieldName.equals("username")) {
                        view.showUsernameError(true, message);
                    } else if (fieldName.equals("email")) {
                        view.showEmailError(true, message);
                    } else if (fieldName.equals("birthday")) {
                        view.showBirthdayError(true, message);
                    } else if (fieldName.equals("gender")) {
                        // gender errors are not shown on a field
                    } else if (fieldName.equals("password")) {
                        view.showPasswordError(true, message);
                    }
                }
            }
        };
        errorsHandler.addChild(fieldHandler);
        return errorsHandler;
    }


    /**
     * Large-screen path. Unlike the legacy one, its notifyStatus also fails on a null status,
     * which remains when no response element was parsed. It also shows the message the response
     * parser stored.
     */
    private void submitRegistration(String username, String password, String requestUrl, List<String[]> queryParams) {
        final String finalUsername = username;
        final String finalPassword = password;
        SimpleRequest request = new SimpleRequest(view.getActivity()){

            @Override
            protected void notifyStatus(int status) {
                boolean processingFailed = RegistrationPresenter.this.responseStatus == null
                        || RegistrationPresenter.this.responseStatus == 0
                        || RegistrationPresenter.this.responseStatus == -1;
                if (!processingFailed) {
                    if (isViewAttached()) {
                        BaseActivity.saveSettingsModel(view.getActivity(), settingsModel);
                        UserFilterModel userFilterModel = BaseActivity.loadUserFilterModel(view.getActivity());
                        BaseActivity.saveUserFilterModel(view.getActivity(), userFilterModel);
                        view.showToast(RegistrationPresenter.this.responseMessage);
                        view.attemptLogin(finalUsername, finalPassword);
                    }
                } else {
                    if (isViewAttached()) {
                        view.showProfileCreateFailure();
                    }
                }
            }

        };
        // This path sets an error resource and uses setResponseParser instead of
        // addDefaultHandler.
        request.setFullUrl(requestUrl);
        request.setProgressResource(StringIds.creating_profile);
        request.setErrorResource(StringIds.error_creating_profile);
        request.setResponseParser(buildResponseParser());
        request.setParams(queryParams);
        request.setPost(true);
        request.execute();

    }

    /**
     * Parser tree: response stores status and message into the presenter fields, errors nested
     * inside it resets the field errors, and field nested inside errors marks one field. For
     * example, <response status="0"><errors><field name="email"
     * message="taken"/></errors></response> shows the email error, and notifyStatus then shows the
     * failure.
     */
    private XmlElementHandler buildResponseParser() {
        XmlElementHandler responseHandler = new XmlElementHandler("response") {
            @Override
            public void onStartElement() {
                responseStatus = getIntAttribute("status");
                responseMessage =  getStringAttribute("message");
            }
        };

        XmlElementHandler errorsHandler = new XmlElementHandler("errors") {
            @Override
            public void onStartElement() {
                if (isViewAttached()) {
                    view.showUsernameError(false, null);
                    view.showPasswordError(false, null);
                    view.showBirthdayError(false, null);
                    view.showEmailError(false, null);
                    view.showProfileCreateError();
                }
            }
        };

        XmlElementHandler fieldHandler = new XmlElementHandler("field") {
            @Override
            public void onStartElement() {
                String fieldName = getStringAttribute("name");
                String message = getStringAttribute("message");
                if (isViewAttached()) {
                    // Location errors, like unknown names, leave every field untouched. Unlike the
                    // legacy parser, this one does not single out gender.
                    if (fieldName.equals("username")) {
                        view.showUsernameError(true, message);
                    } else if (fieldName.equals("email")) {
                        view.showEmailError(true, message);
                    } else if (fieldName.equals("birthday")) {
                        view.showBirthdayError(true, message);
                    } else if (fieldName.equals("location")) {
                        // location errors are not shown on a field
                    } else if (fieldName.equals("password")) {
                        view.showPasswordError(true, message);
                    }
                }
            }
        };
        // Nesting is response, then errors, then field.
        responseHandler.addChild(errorsHandler);
        errorsHandler.addChild(fieldHandler);


        return responseHandler;
    }



}
