package com.sellalin.playboytvchat.model;

import android.graphics.Bitmap;

import com.sellalin.playboytvchat.q.CompletionListener;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Holds cached users and bitmaps together with shared settings
 */
public class SessionCache {
    private HashMap<Long, UserModel> userCache = null;
    /**
     * Package-visible shared instance; getInstance creates it on first call and it lives for the
     * rest of the process.
     */
    static SessionCache instance = null;
    /**
     * Defaults: 3 retries and 4 threads; retryLimit has no setter, so it stays at 3.
     */
    private int retryLimit = 3;
    private int threadCount = 4;
    private HashMap<String, Bitmap> bitmapCache = null;
    /**
     * Ids of the member profiles opened in this session.
     */
    private HashSet<Long> viewedProfiles = new HashSet<Long>();
    private CompletionListener dataSource = null;
    private boolean paused = false;
    /**
     * False until setEnabled is called.
     */
    private boolean enabled;
    private boolean debugMode = false;
    /**
     * View mode of detail view
     */
    private int viewMode = 1;

    public static SessionCache getInstance() {
        if (instance == null) {
            instance = new SessionCache();
        }

        return instance;
    }

    private SessionCache() {
        userCache = new HashMap<Long, UserModel>();
        bitmapCache = new HashMap<String, Bitmap>();
    }

    /**
     * Clears the cache
     */
    public void clearBitmapCache() {
        // empty the bitmap cache
        if (bitmapCache != null && bitmapCache.size() > 0) {
            // Recycles each bitmap before the map is emptied, so any bitmap obtained earlier from
            // this cache must not be drawn afterwards; Android throws when drawing a recycled
            // bitmap.
            for (String key : bitmapCache.keySet()) {
                Bitmap bitmap = bitmapCache.get(key);
                // Skips bitmaps already recycled so recycle is not called on them twice.
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }

            bitmapCache.clear();
        }
    }

    /**
     * @return the bitmapCache
     */
    public HashMap<String, Bitmap> getBitmapCache() {
        // Returns the live map; entries put here are recycled by clearBitmapCache.
        return bitmapCache;
    }

    /**
     * @return the dataSource
     */
    public CompletionListener getDataSource() {
        return dataSource;
    }

    /**
     * @return the retryLimit
     */
    public int getRetryLimit() {
        return retryLimit;
    }

    /**
     * @return the threadCount
     */
    public int getThreadCount() {
        return threadCount;
    }

    public int getViewMode() {
        return viewMode;
    }

    /**
     * Returns null for an id that was never put or was removed.
     */
    public UserModel getUser(Long userId) {
        return userCache.get(userId);
    }

    /**
     * @return the debugMode
     */
    public boolean isDebugMode() {
        return debugMode;
    }

    /**
     * @return the enabled
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * @return the paused
     */
    public boolean isPaused() {
        return paused;
    }

    public void addViewedProfile(Long userId) {
        viewedProfiles.add(userId);
    }

    public void putUser(Long userId, UserModel model) {
        // A second put for the same id replaces the earlier model.
        userCache.put(userId, model);
    }

    public void removeUser(Long userId) {
        // find the model
        if (userCache.containsKey(userId)) {
            userCache.remove(userId);
        }
    }

    /**
     * Enabled/Disable debug mode
     * 
     * @param debugMode
     *        the debugMode to set
     */
    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    /**
     * @param enabled
     *        the enabled to set
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * @param paused
     *        the paused to set
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * @param threadCount
     *        the threadCount to set
     */
    public void setThreadCount(int threadCount) {
        this.threadCount = threadCount;
    }

    /**
     * define the view mode
     * 
     * @param viewMode
     *        to set
     */
    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
    }

}
