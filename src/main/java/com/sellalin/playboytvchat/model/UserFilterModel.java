/*
 * Holds a user search filter as strings and int flags and turns them into a query-string fragment
 * in toString. The setters store values without checks. The has/is predicates decide which
 * settings count as set, and toString appends a parameter only when its predicate holds.
 * resetToDefault clears most settings and picks show and gender from their current values. A new
 * filter with no gender set yields "&show=u&age_from=18&age_to=50".
 */
package com.sellalin.playboytvchat.model;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.sellalin.common.dom.DocumentObject;
import com.sellalin.playboytvchat.utils.DateTimeFormatter;

public class UserFilterModel extends DocumentObject
{
    /**
     * Default age bounds. hasSetAgeRange treats the range as set while both bounds are non-zero,
     * so these defaults are sent unless a setter writes zero.
     */
    public static final int DEFAULT_FROM_AGE = 18;
    public static final int DEFAULT_TO_AGE   = 50;

    private static final long serialVersionUID = 9141683163875146051L;

    public static final String SHOW_NONE_SELECTED = "";

    /**
     * Values for mShow. The predicates compare them ignoring case, and toString writes them to the
     * query unchanged.
     */
    public static final String SHOW_USERS       = "u";
    public static final String SHOW_OPERATORS   = "o";
    public static final String SHOW_BOTH        = "b";

    /**
     * Values for mGender. A null gender means unset. An empty string is what hasShowGirlsAndGuys
     * reports as both, but hasGender treats it as unset, so no g parameter is sent for it.
     */
    public static final String SHOW_MALE        = "m";
    public static final String SHOW_FEMALE      = "f";

    /**
     * Starts as users-only, so a new filter sends show=u.
     */
    private String mShow        = SHOW_USERS;
    private String mGender;
    /**
     * For mTv, mOnline, newFirst, takingCalls, onlineFirst, voicemailFirst and the media flags,
     * the predicates count only the value 1 as on. Any other non-zero value is stored but acts as
     * off; mDcStatus counts only when it equals 3.
     */
    private int mTv;
    private int mOnline;
    private int newFirst;
    private int takingCalls;
    private int onlineFirst;
    private int voicemailFirst;
    private int mDcStatus;
    private int mShowPhoto;
    private int mShowVideo;
    private int mShowAudio;

    private int mAgeFrom = DEFAULT_FROM_AGE;
    private int mAgeTo   = DEFAULT_TO_AGE;

    private String mLatitude;
    private String mLongitude;

    private int mNearby;
    /**
     * Zero means unset; getNearbyLimit turns it into 100.
     */
    private int mNearbyLimit;
    /**
     * A positive value enables last_login_timestamp, whose value toString derives from the time
     * elapsed since this value.
     */
    private long mLastOnline;

    private String mCountryName;
    private String mCountryCode;

    private String mCityName;
    private String mCityCode;
    private String mUsername;

    /**
     * Stored and returned as given; toString does not read it.
     */
    private long mLocationTimeStamp;

    public static final String TAG = "UserFilterModel";
    /**
     * Created eagerly, but setFilterLocationModel may store null, so the getter recreates it on
     * demand.
     */
    private FilterLocationModel filterLocationModel = new FilterLocationModel();

    public UserFilterModel()
    {
        super(TAG);

        // These match Java's int defaults; mTv, mDcStatus and the media flags rely on the implicit
        // zero instead.
        onlineFirst     = 0;
        mOnline         = 0;
        newFirst        = 0;
        takingCalls     = 0;
        
        mNearby         = 0;
        mNearbyLimit    = 0;
        voicemailFirst  = 0;
    }

    public int getAgeFrom()
    {
        return mAgeFrom;
    }

    public int getAgeTo()
    {
        return mAgeTo;
    }

    public String getCityCode()
    {
        return mCityCode;
    }

    public String getCityName()
    {
        return mCityName;
    }

    public String getCountryCode()
    {
        return mCountryCode;
    }

    public String getCountryName()
    {
        return mCountryName;
    }

    public int getDcStatus()
    {
        return mDcStatus;
    }

    public FilterLocationModel getFilterLocationModel()
    {
        if(this.filterLocationModel == null)
        {
            filterLocationModel = new FilterLocationModel();
        }
        return filterLocationModel;
    }

    public String getGender()
    {
        return mGender;
    }

    public long getLastOnline()
    {
        return mLastOnline;
    }

    public String getLatitude()
    {
        return mLatitude;
    }

    public long getLocationTimeStamp()
    {
        return mLocationTimeStamp;
    }

    public String getLongitude()
    {
        return mLongitude;
    }

    public int getNearby()
    {
        return mNearby;
    }

    public int getNearbyLimit()
    {
        // Writes 100 back to the field on the first read of an unset limit, so the field keeps 100
        // until a setter or resetToDefault changes it. After a reset, the next read sets it to 100
        // again.
        if(mNearbyLimit == 0)
        {
            mNearbyLimit = 100;
        }
        return mNearbyLimit;
    }

    public int getNewFirst()
    {
        return newFirst;
    }

    public int getOnline()
    {
        return mOnline;
    }

    public int getOnlineFirst()
    {
        return onlineFirst;
    }

    public String getShow()
    {
        return mShow;
    }

    public int getShowAudio()
    {
        return mShowAudio;
    }

    public int getShowPhoto()
    {
        return mShowPhoto;
    }

    public int getShowVideo()
    {
        return mShowVideo;
    }

    public int getTakingCalls()
    {
        return takingCalls;
    }

    public int getTv()
    {
        return mTv;
    }

    public String getUsername()
    {
        return mUsername;
    }

    public int getVoicemailFirst()
    {
        return voicemailFirst;
    }

    public boolean hasCityCode()
    {
        return mCityCode != null && mCityCode.length() > 0;
    }

    public boolean hasCityName()
    {
        return mCityName != null && mCityName.length() > 0;
    }

    public boolean hasCountryCode()
    {
        return mCountryCode != null && mCountryCode.length() > 0;
    }

    public boolean hasCountryName()
    {
        return mCountryName != null && mCountryName.length() > 0;
    }

    public boolean hasGender()
    {
        return mGender != null && mGender.length() > 0;
    }

    public boolean hasNewFirst()
    {
        return newFirst == 1;
    }

    public boolean hasSetAgeRange()
    {
        // Only a zero bound disables the range; nothing checks that from is at most to.
        return mAgeFrom != 0 && mAgeTo != 0;
    }

    public boolean hasSetDcStatus()
    {
        return mDcStatus == 3;
    }

    public boolean hasSetLastOnline()
    {
        return mLastOnline > 0;
    }

    public boolean hasSetOnline()
    {
        return mOnline == 1;
    }

    public boolean hasSetShow()
    {
        return mShow != null && mShow.length() > 0;
    }

    public boolean hasSetTv()
    {
        return mTv == 1;
    }

    public boolean hasSetUsername()
    {
        // The username needs at least three characters. A shorter one is ignored entirely by
        // toString, which then applies the other filters instead.
        return mUsername != null && mUsername.length() > 2;
    }

    public boolean hasShowAudio()
    {
        return mShowAudio == 1;
    }

    public boolean hasShowFlirtHosts()
    {
        // True for operators-only or both, false for users-only or unset.
        return mShow != null && (
                mShow.equalsIgnoreCase(SHOW_OPERATORS)
                        || mShow.equalsIgnoreCase(SHOW_BOTH)
        );
    }

    public boolean hasShowGirls()
    {
        return mGender != null && mGender.equalsIgnoreCase(SHOW_FEMALE);
    }

    public boolean hasShowGirlsAndGuys()
    {
        // Only an empty string, not null, means both genders.
        return mGender != null && mGender.length() == 0;
    }

    public boolean hasShowGuys()
    {
        return mGender != null && mGender.equalsIgnoreCase(SHOW_MALE);
    }

    public boolean hasShowPhoto()
    {
        return mShowPhoto == 1;
    }

    public boolean hasShowVideo()
    {
        return mShowVideo == 1;
    }

    public boolean hasTakingCalls()
    {
        return takingCalls == 1;
    }

    public boolean hasUserCoordinates()
    {
        // Both coordinates must be non-empty, since the nearby query in toString sends them as a
        // pair.
        return mLatitude != null && mLatitude.length() > 0 && mLongitude != null && mLongitude.length() > 0;
    }

    public boolean isOnlineFirst()
    {
        return onlineFirst == 1;
    }

    public boolean isShowOperatorsOnly()
    {
        return mShow != null && mShow.equalsIgnoreCase(SHOW_OPERATORS);
    }

    public boolean isShowUsersOnly()
    {
        return mShow != null && mShow.equalsIgnoreCase(SHOW_USERS);
    }

    public boolean isUsingNearbyLocation()
    {
        return mNearby == 1;
    }

    public boolean isVoicemailFirst()
    {
        return voicemailFirst == 1;
    }

    /**
     * Resets all values to their default and removes any entries from user
     * defined city/country
     *
     * This methods defaults the value of the gender and show parameters based
     * on what the current value of the gender and show parameters are.
     */
    public void resetToDefault(String defaultGender)
    {
        // The equals check here is case-sensitive, unlike the predicates, so "U" takes the else
        // branch. With show "u", a gender of "m" is kept and a null gender becomes defaultGender
        // with show left at "u". Any other gender, including "f" or "", switches the filter to
        // show "b" with gender "f".
        if (mShow != null && mShow.equals(SHOW_USERS))
        {
            if (mGender != null && mGender.equals(SHOW_MALE))
            {
                // already true, no need to reset
            }
            else if (mGender == null)
            {
                // if the user hasn't set a gender yet, default to the given gender
                mGender = defaultGender;
            }
            else
            {
                // set to default show/gender
                mShow = SHOW_BOTH;
                mGender = SHOW_FEMALE;
            }
        }
        else
        {
            // Any show other than exactly "u", including null, becomes "b", and only an unset
            // (null or empty) gender takes defaultGender.
            mShow = SHOW_BOTH;

            // if the user hasn't set a gender yet, default to the given gender
            if (!hasGender())
            {
                mGender = defaultGender;
            }
        }

        // discard TV model
        mTv = 0;
        
        // discard user defined online status and sorting preferences
        mOnline = 0;
        newFirst = 0;
        takingCalls = 0;
        
        // discard user defined Online DC settings
        mDcStatus = 0;
        
        // discard user defined Profile settings
        mShowPhoto = 0;
        mShowVideo = 0;
        mShowAudio = 0;
        mUsername = null;
        mLastOnline = 0;
        
        // discard user defined location values
        mCountryCode = null;
        mCountryName = null;
        
        mCityCode = null;
        mCityName = null;
        
        mNearby = 0;
        // Zeroing the limit makes getNearbyLimit report 100 again.
        mNearbyLimit = 0;
        
        onlineFirst = 0;
        voicemailFirst = 0;
    }

    public void setAgeFrom(int ageFrom)
    {
        this.mAgeFrom = ageFrom;
    }

    public void setAgeTo(int ageTo)
    {
        this.mAgeTo = ageTo;
    }

    /**
     * Sets the city code to be used in the Filter
     *
     * @param cityCode
     *      string representing city code
     *
     */
    public void setCityCode(String cityCode)
    {
        this.mCityCode = cityCode;
    }

    public void setCityName(String cityName)
    {
        this.mCityName = cityName;
    }

    public void setCountryCode(String countryCode)
    {
        this.mCountryCode = countryCode;
    }

    public void setCountryName(String countryName)
    {
        this.mCountryName = countryName;
    }

    public void setDcStatus(int dcStatus)
    {
        this.mDcStatus = dcStatus;
    }

    public void setFilterLocationModel(FilterLocationModel filterLocationModel)
    {
        this.filterLocationModel = filterLocationModel;
    }

    public void setGender(String gender)
    {
        this.mGender = gender;
    }

    public void setLastOnline(long lastOnline)
    {
        this.mLastOnline = lastOnline;
    }

    public void setLatitude(String latitude)
    {
        this.mLatitude = latitude;
    }

    public void setLocationTimeStamp(long locationTimeStamp)
    {
        this.mLocationTimeStamp = locationTimeStamp;
    }

    public void setLongitude(String longitude)
    {
        this.mLongitude = longitude;
    }

    public void setNearby(int nearby)
    {
        this.mNearby = nearby;
    }

    public void setNearbyLimit(int nearbyLimit)
    {
        this.mNearbyLimit = nearbyLimit;
    }

    public void setNewFirst(int newFirst)
    {
        this.newFirst = newFirst;
    }

    public void setOnline(int online)
    {
        this.mOnline = online;
    }

    public void setOnlineFirst(int onlineFirst)
    {
        this.onlineFirst = onlineFirst;
    }

    /**
     * Sets the show value to be used in the Filter
     *
     * @param show
     *      string representing which profiles to show
     * @see #SHOW_USERS
     * @see #SHOW_OPERATORS
     * @see #SHOW_BOTH
     */
    public void setShow(String show)
    {
        this.mShow = show;
    }

    public void setShowAudio(int showAudio)
    {
        this.mShowAudio = showAudio;
    }

    public void setShowPhoto(int showPhoto)
    {
        this.mShowPhoto = showPhoto;
    }

    public void setShowVideo(int showVideo)
    {
        this.mShowVideo = showVideo;
    }

    public void setTakingCalls(int takingCalls)
    {
        this.takingCalls = takingCalls;
    }

    public void setTv(int tv)
    {
        this.mTv = tv;
    }

    public void setUsername(String username)
    {
        this.mUsername = username;
    }

    public void setVoicemailFirst(int voicemailFirst)
    {
        this.voicemailFirst = voicemailFirst;
    }

    /**
     * Called only after hasSetUsername has passed, so the value is non-null. UTF-8 must be
     * supported by every Java platform, so the catch only wraps the checked exception and is not
     * expected to run.
     */
    private static String encodeParam(String value)
    {
        try
        {
            return URLEncoder.encode(value, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns a string representing current filter settings
     *
     * @return
     *      String representation of current filter
     */
    @Override
    public String toString()
    {
        // build request string
        StringBuilder b = new StringBuilder();

        // A username search returns early with only profilename, show and g, skipping age, status,
        // media and location filters. For example, "anna", "u" and "f" give
        // "&profilename=anna&show=u&g=f". Each fragment starts with "&", so a non-empty result
        // begins with "&".
        if (hasSetUsername())
        {
            b.append("&profilename=");
            b.append(encodeParam(mUsername));

            if (hasSetShow())
            {
                b.append("&show=");
                // Unlike the username, show, gender and the location strings below are appended
                // without URL encoding.
                b.append(mShow);
            }

            if (hasGender())
            {
                b.append("&g=");
                b.append(mGender);
            }

            return b.toString();
        }

        if (hasSetShow())
        {
            b.append("&show=");
            b.append(mShow);
        }

        if (hasSetAgeRange())
        {
            b.append("&age_from=");
            b.append(mAgeFrom);
            b.append("&age_to=");
            b.append(mAgeTo);
        }

        if (hasGender())
        {
            b.append("&g=");
            b.append(mGender);
        }

        if (hasSetTv())
        {
            b.append("&tv=");
            b.append(mTv);
        }

        // online_first takes precedence over online and also adds login_first=1, so the two online
        // parameters are never sent together.
        if (isOnlineFirst())
        {
            b.append("&online_first=");
            b.append(onlineFirst);
            b.append("&login_first=1");
        }
        else if (hasSetOnline())
        {
            b.append("&online=");
            b.append(mOnline);
        }
        
        // voicemail_first takes precedence over taking_calls in the same way.
        if (isVoicemailFirst())
        {
            b.append("&voicemail_first=");
            b.append(voicemailFirst);
        }
        else if (hasTakingCalls())
        {
            b.append("&taking_calls=");
            b.append(takingCalls);
        }

        if (hasNewFirst())
        {
            b.append("&new_first=");
            b.append(newFirst);
        }

        if (hasSetDcStatus())
        {
            b.append("&dc_status=");
            b.append(mDcStatus);
        }

        if (hasShowPhoto())
        {
            b.append("&with_photo=");
            b.append(mShowPhoto);
        }
        
        if (hasShowVideo())
        {
            b.append("&with_video=");
            b.append(mShowVideo);
        }
        
        if (hasShowAudio())
        {
            b.append("&with_audio=");
            b.append(mShowAudio);
        }

        if (hasSetUsername())
        {
            b.append("&profilename=");
            b.append(mUsername);
        }

        if (hasSetLastOnline())
        {
            b.append("&last_login_timestamp=");
            // Sends the time elapsed since mLastOnline, converted to seconds by DateTimeFormatter,
            // rather than mLastOnline itself.
            b.append(DateTimeFormatter.instance.millisToSeconds(DateTimeFormatter.instance.elapsedSince(mLastOnline)));
        }
        
        // A nearby search needs both the nearby flag and coordinates. It sends the limit (100 when
        // unset), latitude as y and longitude as x. Country and city are then omitted; otherwise
        // they are sent independently of each other.
        if(isUsingNearbyLocation() && hasUserCoordinates())
        {
            b.append("&nearby=");
            b.append(this.getNearby());
            
            b.append("&nearby_limit=");
            b.append(this.getNearbyLimit());
            
            b.append("&y=");
            b.append(getLatitude());
            
            b.append("&x=");
            b.append(getLongitude());
        }
        else
        {
            if (hasCountryCode())
            {
                b.append("&country_code=");
                b.append(getCountryCode());
            }
            
            if (hasCityCode())
            {
                b.append("&city_id=");
                b.append(getCityCode());
            }
        }
        
        return b.toString();
    }
}
