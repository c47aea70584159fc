/*
 * Reads and writes small app settings through Android SharedPreferences. Most keys live in the
 * default preferences file, while the per-key flags of isFlirtFlagSet/markFlirtFlag and the float
 * latitude/longitude each use their own named private file. Each getter supplies its own default
 * when a key is absent. The consume methods read a flag and then set it, so the first call and
 * later calls return different values. Location is kept both as a JSON string and as two separate
 * floats, written by different methods; nothing here keeps them in step.
 */
package com.sellalin.playboytvchat.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sellalin.xpandedlibrary.StringIds;

import org.json.JSONObject;

public class AppPreferences {

    /**
     * Defaults to true when the key has never been written, so a flag that was never saved reads
     * as on.
     */
    public static boolean getDefaultFlag(Context context, String key) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(key, true);
    }

    /**
     * Uses apply, which writes to disk in the background, while the other setters here use commit,
     * which blocks until the write finishes.
     */
    public static void saveDefaultBoolean(Context context, String key, boolean flat) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        editor.putBoolean(key, flat);
        editor.apply();
    }

    public static boolean isAutoLogin(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("AUTO_LOGIN", false);
    }

    public static void saveAutoLogin(Context context, boolean autologin) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("AUTO_LOGIN", autologin);
        edit.commit();
    }

    public static int getAppLaunches(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt("APP_LAUNCHES", 0);
    }

    public static void saveAppLaunches(Context context, int number) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("APP_LAUNCHES", number);
        edit.commit();
    }

    public static void saveShoutKey(Context context, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("SHOUT_KEY", key);
        edit.commit();
    }

    /**
     * Returns null both when nothing is stored and when the stored string is not valid JSON, so
     * callers cannot tell those two cases apart.
     */
    public static JSONObject getCoordinates(Context context) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String coord = prefs.getString("COORDINATES", null);

        JSONObject json;
        if (coord != null) {
            try {
                json = new JSONObject(coord);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
        return json;
    }


    /**
     * Stores the string exactly as given, without parsing it; a malformed value only shows up
     * later, when getCoordinates returns null for it.
     */
    public static void saveCoordinates(Context context, String coord) {
        String log = "saveCoordinates: " + coord;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("COORDINATES", coord);
        edit.commit();

    }


    /**
     * Returns three columns when the key has not been saved.
     */
    public static int getGalleryColumns(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt("GALLERY_COLUMNS", 3);
    }


    /**
     * The key is the text of a string resource, so each distinct text has its own flag. The first
     * call for it returns true and stores false, and every later call returns false until that
     * text changes.
     */
    public static boolean consumeFirstLaunchFlag(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isFirstLaunch = prefs.getBoolean(context.getString(StringIds.version), true);
        if (isFirstLaunch) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(context.getString(StringIds.version), false);
            editor.commit();
        }
        return isFirstLaunch;
    }


    /**
     * This has the opposite polarity to consumeFirstLaunchFlag. The very first call returns false
     * and stores true, and every call after that returns true, so a caller should act only on
     * false.
     */
    public static boolean consumeWelcomeProfileShown(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean welcomeSeen = prefs.getBoolean("WELCOME_PROFILE_SHOWN", false);
        if (!welcomeSeen) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean("WELCOME_PROFILE_SHOWN", true);
            edit.commit();
        }
        return welcomeSeen;
    }


    /**
     * Same pattern as above: false the first time, true from then on.
     */
    public static boolean consumeRateAppShown(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean rateAppShown = prefs.getBoolean("RATE_APP_SHOWN", false);
        if (!rateAppShown) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean("RATE_APP_SHOWN", true);
            edit.commit();
        }
        return rateAppShown;
    }

    public static void saveKissPrice(Context context, int price) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("KISS_PRICE", price);
        edit.commit();
    }

    /**
     * These flags default to false, and markFlirtFlag only ever writes true, so once a key is
     * marked it stays set.
     */
    public static boolean isFlirtFlagSet(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences("FLIRTXCHANGE_PREF",
                Context.MODE_PRIVATE);
        return prefs.getBoolean(key, false);
    }

    public static void markFlirtFlag(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences("FLIRTXCHANGE_PREF",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(key, true);
        edit.commit();
    }


    /**
     * Mode 0 is MODE_PRIVATE. The default of 0 is also a valid coordinate, so a missing value
     * cannot be told apart from a stored 0.
     */
    public static float getCoordsLat(Context con) {
        SharedPreferences prefs = con.getSharedPreferences("MALEFORCE_PREF", 0);
        return prefs.getFloat("COORDS_LAT", 0);
    }

    /**
     * Narrowing to float loses digits beyond about the seventh significant one.
     */
    public static void saveCoordsLat(Context con, double latitude) {
        SharedPreferences prefs = con.getSharedPreferences("MALEFORCE_PREF", 0);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putFloat("COORDS_LAT", (float) latitude);
        edit.commit();

        String log = "Latitude saved: " + latitude;
    }

    public static float getCoordsLon(Context con) {
        SharedPreferences prefs = con.getSharedPreferences("MALEFORCE_PREF", 0);
        return prefs.getFloat("COORDS_LON", 0);
    }

    public static void saveCoordsLon(Context con, double longitude) {
        SharedPreferences prefs = con.getSharedPreferences("MALEFORCE_PREF", 0);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putFloat("COORDS_LON", (float) longitude);
        edit.commit();

        String log = "Longitude saved: " + longitude;
    }
}
