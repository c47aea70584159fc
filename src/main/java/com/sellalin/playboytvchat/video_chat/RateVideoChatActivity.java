/*
 * Post-chat rating prompt. It records when it was shown as soon as it opens, then offers Twitter
 * or Facebook sharing, a feedback email, skip, or close. Sharing or sending feedback marks the
 * stored model as rated, saves it and finishes. Skip swaps the share panel for the feedback panel
 * with fades and slides. Close finishes without marking the model as rated.
 */
package com.sellalin.playboytvchat.video_chat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.sellalin.playboytvchat.model.RateVideoChatModel;
import com.sellalin.playboytvchat.utils.AppUtils;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LayoutIds;
import com.sellalin.xpandedlibrary.StringIds;

public class RateVideoChatActivity extends BaseVideoCall {

    /**
     * Loaded in onCreate and saved again after each change, so the stored copy tracks every
     * update.
     */
    private RateVideoChatModel rateModel;
    /**
     * Used only for the alpha fades; the slide animations use their own 500 ms.
     */
    private int animationDuration = 600;

    private LinearLayout twitterButton;
    private LinearLayout facebookButton;
    private LinearLayout skipButton;
    private LinearLayout sendFeedbackButton;
    private LinearLayout closeButton;

    private LinearLayout shareLayout;
    private LinearLayout feedbackLayout;

    /**
     * Called only from the skip button: the feedback panel fades in from 0 while the share panel
     * fades out and becomes GONE. At the same time the share panel slides out to the left and the
     * feedback panel slides in from the right.
     */
    @SuppressLint("NewApi")
    private void refreshOnResume() {
        feedbackLayout.setAlpha(0f);
        feedbackLayout.setVisibility(View.VISIBLE);
        // A null listener removes any listener left on this animator from an earlier run.
        feedbackLayout.animate().alpha(1f).setDuration(animationDuration).setListener(null);

        shareLayout.animate().alpha(0f).setDuration(animationDuration).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                shareLayout.setVisibility(View.GONE);
            }
        });

        // TranslateAnimation moves only where the views are drawn, so it runs on top of the alpha
        // fades without changing layout.
        shareLayout.startAnimation(createSlideOutToLeft());
        feedbackLayout.startAnimation(createSlideInFromRight());
    }

    /**
     * The X offset runs from 1.0 parent widths to 0, so the view enters from fully off the right
     * edge; the accelerate interpolator starts slowly and ends fast.
     */
    private Animation createSlideInFromRight() {
        Animation slide = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        slide.setDuration(500);
        slide.setInterpolator(new AccelerateInterpolator());

        return slide;
    }

    private void shareOnFacebook() {
        Intent facebookShare = AppUtils.createFacebookShareIntent(this, "");
        startActivity(facebookShare);
        // If no app handles the share intent, startActivity throws ActivityNotFoundException
        // before the model is marked as rated.
        rateModel.setHasRated(true);
        saveRateVideoChatModel(this, rateModel);
        finish();
    }

    private void shareOnTwitter() {
        Intent twitterShare = AppUtils.createTwitterShareIntent(this, getString(StringIds.website_share_url));
        startActivity(twitterShare);
        rateModel.setHasRated(true);
        saveRateVideoChatModel(this, rateModel);
        finish();
    }

    /**
     * The X offset runs from 0 to -1.0 parent widths, moving the view fully off the left edge over
     * 500 ms.
     */
    private Animation createSlideOutToLeft() {
        Animation slide = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        slide.setDuration(500);
        slide.setInterpolator(new AccelerateInterpolator());

        return slide;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestNoTitleWindow();

        setContentView(LayoutIds.rate_video_chat);

        rateModel = loadRateVideoChatModel(this);
        // The shown time is saved immediately, so even a close without rating counts as a showing.
        rateModel.setLastShown(System.currentTimeMillis());

        saveRateVideoChatModel(this, rateModel);

        // Each cast needs the layout to use a LinearLayout for that id, or a ClassCastException is
        // thrown.
        twitterButton = (LinearLayout) findViewById(IdIds.rate_video_btn_twitter);
        facebookButton = (LinearLayout) findViewById(IdIds.rate_video_btn_facebook);
        skipButton = (LinearLayout) findViewById(IdIds.rate_video_btn_skip);
        sendFeedbackButton = (LinearLayout) findViewById(IdIds.rate_video_btn_send_feedback);
        closeButton = (LinearLayout) findViewById(IdIds.rate_video_btn_close);
        shareLayout = (LinearLayout) findViewById(IdIds.rate_video_share_layout);
        feedbackLayout = (LinearLayout) findViewById(IdIds.rate_video_feedback_layout);

        twitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareOnTwitter();
            }
        });

        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareOnFacebook();
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshOnResume();
            }
        });

        sendFeedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With text null the intent keeps type plain/text and the send_mail chooser title,
                // and the subject gets the version string appended.
                sendFeedbackEmail(getResources().getString(StringIds.feedback_email_address),
                        getString(StringIds.feedback_email_title), null);
                rateModel.setHasRated(true);
                saveRateVideoChatModel(RateVideoChatActivity.this, rateModel);
                finish();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing leaves hasRated unchanged, so only the shown time from onCreate is
                // stored.
                finish();
            }
        });
    }

    /**
     * Builds an ACTION_SEND intent: an address sets type plain/text and the send_mail title, a
     * subject gets the version appended, and non-null text switches the type to text/plain and the
     * title to share_by.
     */
    private void sendFeedbackEmail(String emailID, String subject, String text) {
        Intent i = new Intent(Intent.ACTION_SEND);
        String title = "";
        if (emailID != null) {
            i.setType("plain/text");
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{emailID});
            title = getResources().getString(StringIds.send_mail);
        }

        if (subject != null) {
            i.putExtra(Intent.EXTRA_SUBJECT,
                    subject + " " + getResources().getString(StringIds.version));
        }

        if (text != null) {
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_TEXT, text);
            title = getResources().getString(StringIds.share_by);
        }
        try {
            startActivity(Intent.createChooser(i, title));
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }
}
