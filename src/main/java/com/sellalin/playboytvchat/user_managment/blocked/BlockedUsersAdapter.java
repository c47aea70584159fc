/*
 * Shows each blocked user as a list row with avatar, name, status bar colour, online dot and
 * premium badge. The constructor first fills a gender-to-placeholder map, then picks a fallback
 * avatar from the saved settings. It then builds a URL list that runs parallel to the users list
 * and hands it to an ImageCache in one call. getView binds a row at a time and gives each
 * CachedImageView that same cache, with a URL and a placeholder chosen by gender. The owner must
 * call releaseImageCache when it drops the adapter.
 */
package com.sellalin.playboytvchat.user_managment.blocked;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.cache.ImageCache;
import app.cache.ImageLoadListener;

import com.sellalin.common.widget.CachedImageView;
import com.sellalin.playboytvchat.base.BaseActivity;
import com.sellalin.playboytvchat.model.UserModel;
import com.sellalin.playboytvchat.utils.AppUtils;
import com.sellalin.xpandedlibrary.DrawableIds;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LayoutIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BlockedUsersAdapter extends BaseAdapter implements ImageLoadListener {

    private List<UserModel> users = null;
    private Activity activity;
    /**
     * Parallel to users: entry i is the photo URL for users.get(i), or null when that user has no
     * photo, so the two lists must keep the same order and length.
     */
    private List<String> photoUrls;
    private ImageCache imageCache;
    private String photosPath;
    /**
     * Maps gender code to placeholder drawable; getAvatarRes adds unknown codes as they appear.
     */
    private Map<String, Integer> avatarResByGender;
    /**
     * Set in loadImages from the settings, so it is valid only after the constructor finishes.
     */
    private int defaultAvatarRes;

    /**
     * The users list is held by reference, and photoUrls is built only here, so the activity makes
     * a new adapter rather than changing the list.
     */
    public BlockedUsersAdapter(Activity activity, List<UserModel> users, String photosPath) {
        this.activity = activity;
        this.users = users;
        this.photosPath = photosPath;
        imageCache = new ImageCache(true);

        initAvatarMap();
        loadImages();
    }

    private void loadImages() {
        // Any case of "male" selects the male thumbnail; every other value selects the female one.
        if (BaseActivity.loadSettingsModel(activity).getLookingFor().equalsIgnoreCase("male")) {
            defaultAvatarRes = DrawableIds.avatar_male_thumbnail;
        } else {
            defaultAvatarRes = DrawableIds.avatar_female_thumbnail;
        }

        photoUrls = new ArrayList<String>();

        // A null users list leaves photoUrls empty, and the empty list is still passed to the
        // cache.
        if (users != null) {
            for (UserModel user : users) {
                // Example: photosPath "p" and small photo "a.jpg" give "p/a.jpg". With no small
                // photo or a null path, null is added so positions stay aligned.
                if (user.getPhotos().hasSmallPhoto() && photosPath != null) {
                    String url = photosPath + "/" + user.getPhotos().getSmall();
                    photoUrls.add(url);
                } else {
                    photoUrls.add(null);
                }
            }
        }

        String message = "load " + photoUrls.size() + " images";

        // The whole aligned list, null entries included, goes to the cache in one call.
        imageCache.load(photoUrls);
    }

    private void initAvatarMap() {
        avatarResByGender = new HashMap<String, Integer>();

        // Only these two codes start in the map; getAvatarRes maps any other non-null code to the
        // current default.
        avatarResByGender.put("m", DrawableIds.avatar_male_thumbnail);
        avatarResByGender.put("f", DrawableIds.avatar_female_thumbnail);
    }

    public List<UserModel> getUsers() {
        return users;
    }

    public void releaseImageCache() {
        if(imageCache!=null){
            imageCache.release();
        }
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return users != null ? users.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        LinearLayout  itemView;
        // Reuses the recycled row when one is given; the layout root is assumed to be a
        // LinearLayout.
        if(view == null){
            LayoutInflater inflater = activity.getLayoutInflater();
            itemView = (LinearLayout) inflater.inflate(LayoutIds.block_row, null);
        }else {
            itemView = (LinearLayout) view;
        }

        LinearLayout stateLayout = (LinearLayout) itemView.findViewById(IdIds.status_layout);

        // Binding is skipped when position is past the end of the list.
        if(users.size()>position) {
            UserModel user = users.get(position);
            ImageView photo = (CachedImageView) itemView.findViewById(IdIds.avatar);

            CachedImageView cachedImageView = (CachedImageView) photo;
            // Every row shares the adapter's single cache, which releaseImageCache frees.
            cachedImageView.setImageCache(imageCache);
            cachedImageView.setRounded(true);

            // photoUrls was built at construction, so its size is checked on its own before
            // indexing.
            if (photoUrls.size() > position) {
                String photoUrl = photoUrls.get(position);
                // A null URL from loadImages leaves the gender placeholder to stand in for the
                // photo.
                cachedImageView.loadImage(photoUrl, getAvatarRes(user.getGender()), activity);
            }
            TextView name = (TextView) itemView.findViewById(IdIds.profile_name);

            name.setText(user.getProfileName());
            AppUtils.applyTypeface(activity, name, Typeface.ITALIC);

            // Both branches set the background and the text colour, so a recycled row never keeps
            // the previous user's look.
            if (user.isOperator()) {
                stateLayout.setBackgroundResource(DrawableIds.status_bar_host);
                name.setTextColor(Color.WHITE);
            } else {
                stateLayout.setBackgroundResource(DrawableIds.status_bar);
                name.setTextColor(Color.BLACK);
            }

            ImageView image = (ImageView) itemView.findViewById(IdIds.online);
            Integer onlineStatus = user.getOnline();
            // A null or zero value shows offline; for example, 1 shows the online icon.
            if (onlineStatus != null && onlineStatus > 0) {
                image.setImageResource(DrawableIds.status_icon_online);
            } else {
                image.setImageResource(DrawableIds.offline_icon);
            }

            // The taking-calls icon is cleared on every bound row.
            image = ((ImageView) itemView.findViewById(IdIds.taking_calls_icon));
            image.setImageBitmap(null);

            image = ((ImageView) itemView.findViewById(IdIds.premium));
            // The badge is cleared for non-premium users so recycled rows do not keep it.
            if (user.isPremium()) {
                image.setImageResource(DrawableIds.status_icon_premium);
            } else {
                image.setImageBitmap(null);
            }
        }

        return itemView;
    }

    /**
     * Example: the first call with "x" stores x→defaultAvatarRes and returns it, and later calls
     * hit the map. A null gender returns the default without touching the map.
     */
    private Integer getAvatarRes(String gender) {
        if (gender != null) {

            Integer resId = avatarResByGender.get(gender);
            if (resId != null) {
                return resId;
            } else {
                avatarResByGender.put(gender, defaultAvatarRes);
            }
        }

        return defaultAvatarRes;
    }

    /**
     * All three cache callbacks are empty, so no cache event refreshes the adapter.
     */
    @Override
    public void onFileCached(String s) {

    }

    @Override
    public void onFileCacheError(String s, Exception e) {

    }

    @Override
    public void onProgress(String s, int i) {

    }
}
