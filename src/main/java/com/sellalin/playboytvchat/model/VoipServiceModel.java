package com.sellalin.playboytvchat.model;

/**
 * VoipService model to hold voip information.
 * 
 */

public class VoipServiceModel extends DataModel {
    private static final long serialVersionUID = 8479503846993948493L;
    // static class name for debugging
    public static final String TAG = "VoipServiceModel";

    /**
     * Process-wide instance shared by all callers of getInstance.
     */
    private static VoipServiceModel instance = null;

    private Integer mServiceStatus = null;
    private String mServiceMessage = null;
    private String mServiceName = null;
    private Integer mBalance = null;
    private Integer mCost = null;
    private Integer mMaxDuration = null;
    private Integer mMinBalance = null;
    private Integer mMinDuration = null;
    private Integer mPossibleDuration = null;
    private Integer mMinUnits = null;
    private Integer mPossibleUnits = null;
    private String mUsername = null;
    private String mPassword = null;
    private String mCategoryMain = null;
    private String mCategoryFallback = null;
    private String mPhoneNumber = null;
    private String mDirectOperatorLiveCode;
    private String mPhotoUrl;
    /**
     * Milliseconds in the same base as System.currentTimeMillis, since isValid subtracts it from
     * that; 0 until set.
     */
    private long mLastUpdate;

    /**
     * Builds the instance on first use and returns the same one afterwards.
     */
    public static VoipServiceModel getInstance() {
        if (instance == null) {
            instance = new VoipServiceModel();
        }
        return instance;
    }

    /**
     * Private so instances come only from getInstance.
     */
    private VoipServiceModel() {
        super(TAG);
    }

    /**
     * Drops the shared instance; the next getInstance returns a fresh model with every field unset
     * and a last update of 0.
     */
    public static void resetModel() {
        instance = null;
    }

    /**
     * @return the Balance
     */
    public Integer getBalance() {
        return mBalance;
    }

    /**
     * @return the CategoryFallback
     */
    public String getCategoryFallback() {
        return mCategoryFallback;
    }

    /**
     * @return the CategoryMain
     */
    public String getCategoryMain() {
        return mCategoryMain;
    }

    /**
     * @return the Cost
     */
    public Integer getCost() {
        return mCost;
    }

    public String getDirectOperatorLiveCode() {
        return mDirectOperatorLiveCode;
    }

    /**
     * Get last update time
     * 
     * @return last update time
     */
    public long getLastUpdate() {
        return mLastUpdate;
    }

    /**
     * @return the MaxDuration
     */
    public Integer getMaxDuration() {
        return mMaxDuration;
    }

    /**
     * @return the MinBalance
     */
    public Integer getMinBalance() {
        return mMinBalance;
    }

    /**
     * @return the MinDuration
     */
    public Integer getMinDuration() {
        return mMinDuration;
    }

    /**
     * @return the MinUnits
     */
    public Integer getMinUnits() {
        return mMinUnits;
    }

    /**
     * @return the Password
     */
    public String getPassword() {
        return mPassword;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public String getPhotoUrl() {
        return mPhotoUrl;
    }

    /**
     * @return the PossibleDuration
     */
    public Integer getPossibleDuration() {
        return mPossibleDuration;
    }

    /**
     * @return the PossibleUnits
     */
    public Integer getPossibleUnits() {
        return mPossibleUnits;
    }

    /**
     * @return the ServiceMessage
     */
    public String getServiceMessage() {
        return mServiceMessage;
    }

    /**
     * @return the ServiceName
     */
    public String getServiceName() {
        return mServiceName;
    }

    /**
     * @return the ServiceStatus
     */
    public Integer getServiceStatus() {
        return mServiceStatus;
    }

    /**
     * @return the Username
     */
    public String getUsername() {
        return mUsername;
    }

    /**
     * True only for a non-null, non-empty code.
     */
    public boolean hasDirectOperatorLiveCode() {
        return mDirectOperatorLiveCode != null && mDirectOperatorLiveCode.length() > 0;
    }

    /**
     * True only for a non-null, non-empty URL.
     */
    public boolean hasPhotoUrl() {
        return mPhotoUrl != null && mPhotoUrl.length() > 0;
    }

    /**
     * Check if this object contains valid and fresh data suitable for voiping
     * 
     * @return true if valid
     */
    public boolean isValid() {
        // Valid means a non-empty username, a non-empty password, a non-null phone number and a
        // last update under 90,000 ms ago. Example: updated 60,000 ms ago passes, 90,000 ms ago
        // fails. A last update of 0 is always stale, and a last update in the future counts as
        // fresh.
        StringBuilder builder = new StringBuilder();
        builder.append("username: ").append(mUsername);
        builder.append(", ").append(mPassword);
        builder.append(", ").append(mPhoneNumber);
        if (mUsername == null || mUsername.length() <= 0) {
            return false;
        }

        if (mPassword == null || mPassword.length() <= 0) {
            return false;
        }

        // Only null is rejected here; an empty phone number still passes.
        if (mPhoneNumber == null) {
            return false;
        }

        // compute the elapsed time since the last update
        long diff = System.currentTimeMillis() - mLastUpdate;

        // Compare to 1.5 minutes.
        if (diff < (60 * 1500)) {
            // that new
            return true;
        }
        // Reached once 90,000 ms or more have passed since the last update, so callers must
        // refresh and call setLastUpdate again.
        return false;
    }

    /**
     * @param balance
     *        the Balance to set
     */
    public void setBalance(Integer balance) {
        mBalance = balance;
    }

    /**
     * @param categoryFallback
     *        the CategoryFallback to set
     */
    public void setCategoryFallback(String categoryFallback) {
        mCategoryFallback = categoryFallback;
    }

    /**
     * @param categoryMain
     *        the CategoryMain to set
     */
    public void setCategoryMain(String categoryMain) {
        mCategoryMain = categoryMain;
    }

    /**
     * @param cost
     *        the Cost to set
     */
    public void setCost(Integer cost) {
        mCost = cost;
    }

    /**
     * Set the directOperatorLiveCode to which this object serves as a placeholder
     * 
     * @param directOperatorLiveCode
     */
    public void setDirectOperatorLiveCode(String directOperatorLiveCode) {
        mDirectOperatorLiveCode = directOperatorLiveCode;
    }

    /**
     * Set last update time
     * 
     * @param lastUpdate
     *        last update time
     */
    public void setLastUpdate(long lastUpdate) {
        // Expects epoch milliseconds; isValid measures freshness against the current clock.
        mLastUpdate = lastUpdate;
    }

    /**
     * @param maxDuration
     *        the MaxDuration to set
     */
    public void setMaxDuration(Integer maxDuration) {
        mMaxDuration = maxDuration;
    }

    /**
     * @param minBalance
     *        the MinBalance to set
     */
    public void setMinBalance(Integer minBalance) {
        mMinBalance = minBalance;
    }

    /**
     * @param minDuration
     *        the MinDuration to set
     */
    public void setMinDuration(Integer minDuration) {
        mMinDuration = minDuration;
    }

    /**
     * @param minUnits
     *        the MinUnits to set
     */
    public void setMinUnits(Integer minUnits) {
        mMinUnits = minUnits;
    }

    /**
     * @param password
     *        the Password to set
     */
    public void setPassword(String password) {
        mPassword = password;
    }

    public void setPhoneNumber(String phoneNumber) {
        mPhoneNumber = phoneNumber;
    }

    public void setPhotoUrl(String photoUrl) {
        mPhotoUrl = photoUrl;
    }

    /**
     * @param possibleDuration
     *        the PossibleDuration to set
     */
    public void setPossibleDuration(Integer possibleDuration) {
        mPossibleDuration = possibleDuration;
    }

    /**
     * @param possibleUnits
     *        the PossibleUnits to set
     */
    public void setPossibleUnits(Integer possibleUnits) {
        mPossibleUnits = possibleUnits;
    }

    /**
     * @param serviceMessage
     *        the ServiceMessage to set
     */
    public void setServiceMessage(String serviceMessage) {
        mServiceMessage = serviceMessage;
    }

    /**
     * @param serviceName
     *        the ServiceName to set
     */
    public void setServiceName(String serviceName) {
        mServiceName = serviceName;
    }

    /**
     * @param serviceStatus
     *        the ServiceStatus to set
     */
    public void setServiceStatus(Integer serviceStatus) {
        mServiceStatus = serviceStatus;
    }

    /**
     * @param username
     *        the Username to set
     */
    public void setUsername(String username) {
        mUsername = username;
    }

}
