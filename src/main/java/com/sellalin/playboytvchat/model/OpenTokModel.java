/*
 * Stores one OpenTok session id, token, reference, timestamps and an error record, and decides
 * expiry from the creation time. hasTokenExpired subtracts created from the current Unix time in
 * seconds and compares the result with expiresInSeconds. For that comparison to work, created must
 * be set in seconds, not milliseconds.
 */
package com.sellalin.playboytvchat.model;

import com.sellalin.common.dom.DocumentObject;

public class OpenTokModel extends DocumentObject {

    public static final String TAG = "OpenTokModel";

    private static final long serialVersionUID = -46703418608788818L;

    private long created;
    private Long expires;
    private Long expiresInSeconds;
    private String session;
    private String token;
    private String reference;
    private OpenTokErrorModel errorModel = new OpenTokErrorModel();

    public OpenTokModel() {
        super(TAG);
    }

    public long getCreated() {
        return created;
    }

    public OpenTokErrorModel getErrorModel() {
        return errorModel;
    }

    public Long getExpires() {
        return expires;
    }

    public Long getExpiresInSeconds() {
        return expiresInSeconds;
    }

    public String getReference() {
        return reference;
    }

    public String getSession() {
        return session;
    }

    public String getToken() {
        return token;
    }


    /**
     * Whether the error model holds an error message.
     */
    public boolean hasErrors() {
        // A null errorModel, which setErrorModel allows, counts as having no errors.
        return errorModel != null && errorModel.hasErrorMessage();
    }

    public boolean hasTokenExpired() {
        // Worked example: created is 1000, now is 2800 and the server sent no value. 2800 - 1000 =
        // 1800, which is >= 1800, so the token counts as expired at exactly thirty minutes.
        long seconds = System.currentTimeMillis() / 1000L;

        String temp = "expiresInSeconds: " + expiresInSeconds;

        // Default to 30 mins if no value is recieved from servers.
        if (expiresInSeconds == null) {
            // The default is written back into the field, so this check also changes state: after
            // one call, getExpiresInSeconds returns 1800 instead of null.
            expiresInSeconds = 1800L;
        }

        boolean isExpired = expiresInSeconds == null || (seconds - created) >= expiresInSeconds;

        return isExpired;
    }

    @Override
    public void reset() {
        // Clears session, token and error, and sets expires to 0 rather than null. It leaves
        // created, expiresInSeconds and reference untouched, so hasTokenExpired keeps its old
        // timing after a reset.
        this.session = null;
        this.token = null;
        this.expires = 0L;
        this.errorModel = new OpenTokErrorModel();
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public void setErrorModel(OpenTokErrorModel errorModel) {
        this.errorModel = errorModel;
    }

    public void setExpires(Long expires) {
        this.expires = expires;
    }

    public void setExpiresInSeconds(Long expiresInSeconds) {
        this.expiresInSeconds = expiresInSeconds;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
