/*
 * Lets the user enter a handle and share an invitation. When the header action button is tapped,
 * the text is trimmed and logged, and a tweet-intent URL is built. Its text is the stock body,
 * then " @handle" when a handle was given, then " RT", and its url parameter is the invite link,
 * with both parts URL-encoded. The intent is pointed at an installed app whose package starts with
 * "com.twitter" when one resolves it, and otherwise left for the system to resolve.
 */
package com.sellalin.playboytvchat.top_rated;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sellalin.playboytvchat.base.BaseActivity;
import com.sellalin.playboytvchat.utils.AppUtils;
import com.sellalin.xpandedlibrary.ColorResources;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LayoutIds;
import com.sellalin.xpandedlibrary.StringIds;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class TwitterHandleActivity extends BaseActivity {


    private EditText handleEditText;

    private void refreshOnResume() {
        String twitterHandle = handleEditText.getText().toString().trim();
        String atPrefix;
        // Only a non-empty handle adds the at-sign. For example, "alice" gives the body followed
        // by " @alice RT", and an empty field gives the body followed by " RT".
        if (twitterHandle.length() > 0) {
            atPrefix = " @";
        } else {
            atPrefix = "";
        }
        tracker.trackEvent("Vote","enter_twitter_handle",handleEditText.getText().toString().trim());
        // URLEncoder turns spaces into '+' and '/' into "%2F", so the invite parameter is sent as
        // "chatapp.example%2Finvite".
        String url = String.format("https://twitter.com/intent/tweet?text=%s&url=%s", encode(getString(StringIds.twitter_handle_body) + atPrefix + twitterHandle + " RT"), encode("chatapp.example/invite"));

        Intent twitterIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        // Prefer the Twitter app when one is installed.
        PackageManager pm = getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities(twitterIntent, 0);
        // Each matching package overwrites the previous choice, so when several match, the last
        // one in the resolver's list wins. setPackage then restricts the intent to that app.
        for (ResolveInfo ri : activities) {
            if (ri.activityInfo.packageName.toLowerCase().startsWith("com.twitter")) {
                twitterIntent.setPackage(ri.activityInfo.packageName);
            }
        }
        startActivity(twitterIntent);
    }

    /**
     * UTF-8 is a charset every Java platform must support. The catch branch therefore only logs
     * and returns the text unencoded.
     */
    public static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.wtf("TwitterHandleActivity", "UTF-8 should always be supported", e);
            return s;
        }

    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Returns before any view lookup when the app is not ready.
        if (redirectToLauncherIfNotReady()) {
            return;
        }
        requestNoTitleWindow();
        setContentView(LayoutIds.twitter_handle);
        // Keeps the soft keyboard open so the handle field can be typed into straight away.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        AppUtils.applyTypeface(this, (TextView) findViewById(IdIds.header_title), 1);
        setHeaderTitle(getString(StringIds.invite_your_friend_uc));
        hideViewAnimated(IdIds.header_ic_drawer, false);
        TextView atTextView = (TextView) findViewById(IdIds.twitter_handle_at);
        AppUtils.applyTypeface(this, atTextView, 0);
        atTextView.setText("@");
        handleEditText = (EditText) findViewById(IdIds.twitter_handle_edittext);
        AppUtils.applyTypeface(this, handleEditText, 0);
        handleEditText.setHintTextColor(getResources().getColor(ColorResources.light_grey));
        AppUtils.applyTypeface(this, (TextView) findViewById(IdIds.twitter_handle_body), 0);
        Button actionBtn = (Button) findViewById(IdIds.action_header_btn);
        actionBtn.setVisibility(View.VISIBLE);
        actionBtn.setText(getString(StringIds.next).toUpperCase());
        AppUtils.applyTypeface(this, actionBtn, 1);
        actionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share intent is built only on this tap.
                refreshOnResume();
            }
        });


        tracker.logEvent("nominate");
    }


}
