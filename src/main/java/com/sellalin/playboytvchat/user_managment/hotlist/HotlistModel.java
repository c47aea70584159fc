/*
 * Holds the member's hotlist data: users the member added (hotlist), users who added the member
 * (hotlisted) and the counts the server reports for each. ApplicationModel shares one instance.
 * HotlistRequest resets and refills it while parsing, and the presenter, fragment and admirers
 * activity read the same lists directly. The counts are kept apart from the lists and may be null
 * when no response set them.
 */
package com.sellalin.playboytvchat.user_managment.hotlist;

import com.sellalin.playboytvchat.model.DataModel;
import com.sellalin.playboytvchat.model.UserModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * User hotlist data model, stores lists of favourites and admirers
 */
public class HotlistModel extends DataModel {
    private static final long serialVersionUID = 2421738754223250597L;

    public static final String TAG = "HotlistModel";

    //Users added to hotlist
    private List<UserModel> hotlist;
    //Count of hotlisted users
    private Integer mHotlistCount;


    //Users hotlisting member
    private List<UserModel> hotlisted;
    //Count of users hotlisting member
    private Integer mHotlistedCount;

    /**
     * Counts start null so that a missing value can be told apart from zero.
     */
    public HotlistModel() {
        super(TAG);
        mHotlistCount = null;
        mHotlistedCount = null;
        hotlist = new ArrayList<>();
        hotlisted = new ArrayList<>();
    }

    public void addHotlistUser(UserModel user) {
        hotlist.add(user);
    }

    public void addHotlistedUser(UserModel user) {
        hotlisted.add(user);
    }

    /**
     * Adds to hotlist, the list of users the member added, a new UserModel whose only set value is
     * the given id.
     */
    public void addHotlistedUserById(Long userId) {
        UserModel hotlistedUser = new UserModel();
        hotlistedUser.setId(userId);
        hotlist.add(hotlistedUser);
    }

    public List<UserModel> getHotlist() {
        return hotlist;
    }

    public Integer getHotlistCount() {
        return mHotlistCount;
    }

    public List<UserModel> getHotlisted() {
        return hotlisted;
    }

    public Integer getHotlistedCount() {
        return mHotlistedCount;
    }

    /**
     * Builds each URL as the photos path, a slash and the user's small photo name, over both
     * lists. The Set merges identical URLs, so a user present in both lists adds only one entry.
     */
    public Set<String> getSmallPhotoUrls() {
        Set<String> urls = new HashSet<String>();
        for (UserModel user : getHotlist())
            urls.add(getPhotosPath() + "/" + user.getPhotos().getSmall());
        for (UserModel user : getHotlisted())
            urls.add(getPhotosPath() + "/" + user.getPhotos().getSmall());
        return urls;
    }

    public boolean hasHotlist() {
        if (hotlist != null && hotlist.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Scans the hotlist linearly comparing ids and stops at the first match.
     */
    public boolean isUserHotlisted(Long userId) {
        String str = "isUserHotlisted: " + hotlist.size();
        for (UserModel u : hotlist) {
            if (u.getId() == userId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes only the first entry with that id and does nothing if none matches.
     */
    public void removeHotlistedUserById(Long userId) {
        for (int i = 0; i < hotlist.size(); i++) {
            if (hotlist.get(i).getId() == userId) {
                hotlist.remove(i);
                return;
            }
        }
    }

    @Override
    public void reset() {
        super.reset();
        hotlist = new ArrayList<>();
        hotlisted = new ArrayList<>();
    }

    public void setHotlistCount(Integer hotlistCount) {
        this.mHotlistCount = hotlistCount;
    }

    public void setHotlistedCount(Integer hotlistedCount) {
        this.mHotlistedCount = hotlistedCount;
    }
}
