/*
 * Static helpers with no shared state: reading the numeric app id, choosing and applying bundled
 * fonts, building Twitter and Facebook share intents that fall back to a web URL when the app is
 * missing, checking Wi-Fi speed, linking a phrase in a TextView, and converting units. Every
 * applyTypeface overload goes through getTypefaceForStyle, and both share builders go through
 * isPackageInstalled.
 */
package com.sellalin.playboytvchat.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.util.Linkify;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import app.ui.font.TypefaceCache;

import com.sellalin.xpandedlibrary.StringIds;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtils {

	/**
	 * A resource that isn't a valid integer is logged and yields 0, which callers can't tell apart
	 * from a real id of 0.
	 */
	public static int getAppId(Context context) {
		String appIdString = context.getString(StringIds.app_id);
		int appId = 0;
		try {
			appId = Integer.parseInt(appIdString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return appId;
	}
	
	/**
	 * Each overload does nothing when the face wasn't loaded or the widget is null.
	 */
	public static void applyTypeface(Context context, TextView textView, int style){
		Typeface tf = getTypefaceForStyle(context, style);
		
		//--- TypefaceCache.getTypeface won't throw, so we don't need the try
		if(tf != null && textView != null){
			textView.setTypeface(tf);
		}
	}
	
	public static void applyTypeface(Context context, Button button, int style){
		Typeface tf = getTypefaceForStyle(context, style);
		
		//--- TypefaceCache.getTypeface won't throw, so we don't need the try
		if(tf != null && button != null){
			button.setTypeface(tf);
		}
	}
		
	public static void applyTypeface(Context context, EditText editText, int style){
		Typeface tf = getTypefaceForStyle(context, style);
		
		//--- TypefaceCache.getTypeface won't throw, so we don't need the try
		if(tf != null && editText != null){
			editText.setTypeface(tf);
		}
	}
	
	public static void applyTypeface(Context context, CheckBox checkbox, int style){
		Typeface tf = getTypefaceForStyle(context, style);
		
		//--- TypefaceCache.getTypeface won't throw, so we don't need the try
		if(tf != null && checkbox != null){
			checkbox.setTypeface(tf);
		}
	}
	
	/**
	 * Styles 1 and 2 load the same file; any other value, including 0 or a negative, picks the
	 * regular Montserrat file.
	 */
	public static Typeface getTypefaceForStyle(Context context, int style){
		String tf;
		if(style==1){
			tf = "tt0202m_0.TTF";
		}else if (style==2){
			tf  = "tt0202m_0.TTF";
		}else{
			tf = "montserrat_regular.ttf";
		}
		
		//--- TypefaceCache.getTypeface won't throw
		Typeface typeface = TypefaceCache.getTypeface(context, tf);
		
		return typeface;
	}
	
	/**
	 * Only NameNotFoundException means the package is absent; any other exception from
	 * PackageManager reaches the caller.
	 */
	private static boolean isPackageInstalled(Context context, String packagename) {
	    PackageManager pm = context.getPackageManager();
	    try {
	        pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
	        return true;
	    } catch (PackageManager.NameNotFoundException e) {
	        return false;
	    }
	}
	
	public static Intent createTwitterShareIntent(Context context, String shareText){
		if (isPackageInstalled(context, "com.twitter.android")) {
			Intent share = new Intent(android.content.Intent.ACTION_SEND);
			share.setPackage("com.twitter.android");
			share.setType("text/*");
			share.putExtra(Intent.EXTRA_TEXT, shareText);
			return share;
		} else {
			// Uri.encode percent-encodes the text so spaces and ampersands survive in the web
			// composer's query string.
			Uri uri = Uri.parse("https://twitter.com/intent/tweet?text=" + Uri.encode(shareText));
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			return intent;
		}
	}
	
	public static Intent createFacebookShareIntent(Context context, String title) {
		String link = context.getString(StringIds.website_share_url);
		Intent feedback = new Intent(android.content.Intent.ACTION_SEND);
		feedback.setType("text/plain");
		feedback.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
		// The link is the shared text, and the title is only the subject.
		feedback.putExtra(android.content.Intent.EXTRA_TEXT, link);
		
		if (!isPackageInstalled(context, "com.facebook.katana")) {
			String shareUrl = "https://www.facebook.com/sharer/sharer.php?u=" + link;
			// This replaces the whole intent, so the subject is dropped and only the link reaches
			// the web sharer.
			feedback = new Intent(Intent.ACTION_VIEW, Uri.parse(shareUrl));
		} else {
			feedback.setPackage("com.facebook.katana");
		}

		return feedback;
	}
	
	public static boolean isFastWifi(Context context) {
		// getLinkSpeed is in Mbps and the test is strict, so a speed of 2 gives false and 54 gives
		// true; Wi-Fi turned off or missing connection info also gives false.
		final int MIN_SPEED = 2;
		boolean isFast  =false;
		WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);	
		if(wifiManager.isWifiEnabled()) {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if(wifiInfo != null){
				if(wifiInfo.getLinkSpeed() > MIN_SPEED) {
					isFast = true;
				}
			}
		}
		
		return isFast;
	}
	
	public static void linkifyWithUrl(TextView text, String phase, final String link) {
        Linkify.TransformFilter filter = new Linkify.TransformFilter() {
            @Override
            public String transformUrl(Matcher match, String url) {
                // Because the matched text is ignored, every hit links to the same fixed URL.
                return link;
            }
        };

        // The phrase is compiled as a regex, so dots or brackets in it act as syntax, not literal
        // text.
        Linkify.addLinks(text, Pattern.compile(phase), null, null, filter);
	}
	
	public static int metersToFeet(int meters) {
		double result = (double)meters * 3.28;
		// Adding 0.5 before the truncating cast rounds non-negative values: 10 m gives 32.8, then
		// 33.3, so 33.
		return (int)(result + 0.5);
	}
	
	public static int scaleToPixels(float inchSize, int density){
		double result = density * inchSize;
		// Rounded the same way: 0.33 inch at 160 dpi gives 52.8, then 53.3, so 53.
		return (int)(result + 0.5);
	}
	
	public static int dpToPx(Context context, int dp) {
	    double density = context.getResources().getDisplayMetrics().density;
	    // The cast truncates without rounding: 7 dp at density 1.5 gives 10.5, returned as 10.
	    return (int) (dp * density);
	}
	
}
