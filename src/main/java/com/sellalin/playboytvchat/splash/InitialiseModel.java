/*
 * Holds the start-up configuration the app receives, such as the newest version, release notes,
 * upgrade link and status, and a map of named links. SplashActivity reads it when it shows the
 * upgrade dialog. The upgrade status, release notes and upgrade link decide which message and
 * buttons that dialog gets. The terms and privacy getters are lookups into the same link map that
 * addUrl fills, under fixed keys. The class passes its TAG to the DocumentObject constructor.
 */
package com.sellalin.playboytvchat.splash;

import com.sellalin.common.dom.DocumentObject;

import java.util.HashMap;

/**
 * Model for the data used to initialise the application.
 * Driving the Application flow.
 */
public class InitialiseModel extends DocumentObject {

    public static final String TAG = "InitialiseModel";
    /**
     * getTermsUrl and getPrivacyUrl read the link map under these two keys, so addUrl must be
     * called with exactly these keys for those getters to return anything.
     */
    public static final String TERMS_KEY = "terms_and_conditions";
    public static final String PRIVACY_KEY = "privacy_policy";
    /**
     * This upgrade status constant allows the upgrade dialog to be dismissed without taking action
     */
    public static final int UPGRADE_STATUS_OPTIONAL = 3;
    /**
     * This upgrade status constant requires the user to take action to access the rest of the app
     */
    public static final int UPGRADE_STATUS_MANDITORY = 5;
    /**
     * SplashActivity only tests for UPGRADE_STATUS_OPTIONAL, so a trivial status gets the same
     * mandatory message and buttons as any other non-optional value.
     */
    public static final int UPGRADE_STATUS_TRIVIAL = 1;
    public static final int UPGRADE_STATUS_NONE = 0;


    private static final long serialVersionUID = 1264655434262586873L;
    /**
     * Stays 0 until setLastUpdated is called.
     */
    private long mLastUpdated = 0;

    private String newestVersion;
    private String releaseNotes;
    private String upgradeUrl;
    /**
     * Boxed, so it stays null until setUpgradeStatus is called.
     */
    private Integer upgradeStatus;

    /**
     * Keys are link names such as TERMS_KEY; each key holds one link.
     */
    private HashMap<String, String> urls = new HashMap<String, String>();


    public InitialiseModel() {
        super(TAG);
    }

    /**
     * A second call with the same key replaces the earlier link.
     */
    public void addUrl(String key, String value) {
        urls.put(key, value);
    }

    public long getLastUpdated() {
        return mLastUpdated;
    }

    public String getNewestVersion() {
        return newestVersion;
    }

    public String getPrivacyUrl() {
        return getUrls().get(PRIVACY_KEY);
    }

    public String getReleaseNotes() {
        return releaseNotes;
    }

    public String getTermsUrl() {
        return getUrls().get(TERMS_KEY);
    }

    public Integer getUpgradeStatus() {
        return upgradeStatus;
    }

    public String getUpgradeUrl() {
        return upgradeUrl;
    }


    public String getUrl(String key) {
        return urls.get(key);
    }

    /**
     * Recreates the map when the field is null, so getTermsUrl and getPrivacyUrl always have a map
     * to query. getUrl reads the field directly and does not take this path.
     */
    public HashMap<String, String> getUrls() {
        if (this.urls == null) {
            this.urls = new HashMap<String, String>();
        }
        return this.urls;
    }

    public void setLastUpdated(long time) {
        this.mLastUpdated = time;
    }

    public void setNewestVersion(String value) {
        this.newestVersion = value;
    }

    public void setReleaseNotes(String notes) {
        this.releaseNotes = notes;
    }

    public void setUpgradeStatus(Integer optional) {
        this.upgradeStatus = optional;
    }

    public void setUpgradeUrl(String upgradeUrl) {
        this.upgradeUrl = upgradeUrl;
    }
}
