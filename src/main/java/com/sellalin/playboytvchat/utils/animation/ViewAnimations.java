/*
 * Static helpers that show, hide and rotate views through each view's property animator. A fade-in
 * starts a view one own-height below its place at zero alpha and glides it up while it turns
 * opaque. A slide-out runs the reverse and sets the view to GONE when it ends. An instant hide
 * jumps to that same hidden pose, so a later fade-in starts from where it expects. Each animated
 * helper runs for 250 ms.
 */
package com.sellalin.playboytvchat.utils.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class ViewAnimations {

    /**
     * 250ms alpha from 0 to 1
     */
    public static void fadeInViews(final View... views) {
        for (final View view : views) {
            view.setVisibility(View.VISIBLE);
            view.setAlpha(0f);
            // Before layout getHeight() returns 0, so a view that has not been measured yet only
            // fades in and does not slide.
            view.setTranslationY(view.getHeight());
            view.animate()
                    .setDuration(250)
                    .translationY(0)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                        }
                    })
                    .alpha(1f)
                    .start();
        }
    }

    /**
     * 250ms alpha from 1 to 0
     */
    public static void slideOutAndHide(final View... views) {
        for (final View view : views) {
            // Resetting visibility, alpha and translation first makes the slide start from the
            // fully shown pose even if the view was hidden.
            view.setVisibility(View.VISIBLE);
            view.setAlpha(1f);
            view.setTranslationY(0);
            view.animate()
                    .setDuration(250)
                    .translationY(view.getHeight())
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // GONE only after the motion ends, so the view stays drawn while it
                            // slides and then gives up its layout space.
                            view.setVisibility(View.GONE);
                            super.onAnimationEnd(animation);
                        }
                    })
                    .alpha(0f)
                    .start();
        }
    }

    /**
     * Instantly hides
     */
    public static void hideInstantly(final View... views) {
        for (final View view : views) {
            view.setVisibility(View.GONE);
            // Leaves the view at the same offset and alpha that fadeInViews sets at its start.
            view.setTranslationY(view.getHeight());
            view.setAlpha(0f);
        }
    }

    /**
     * Rotates to 135 degrees when show is true and back to 0 otherwise, returning show so the
     * caller can keep it as the new toggle state; a property animator starts on its own without
     * start().
     */
    public static boolean rotateIndicator(final View view, final boolean show) {
        view.animate().setDuration(250)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }
                })
                .rotation((show) ? 135f : 0f);

        return show;
    }
}
