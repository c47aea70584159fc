/*
 * Builds a scrolling two-column feed of member cards and lets the viewer play their audio, video
 * and photo items or post their own. loadBuzzPage picks a fetch path by network state and hands
 * the shared BuzzModel to a parser together with this fragment as the callback. onMessage then
 * runs populateUsers on the UI thread, which takes only the users added since the last render,
 * sorts them and passes them to addUserCards to filter, inflate and place. Scrolling to the exact
 * bottom calls loadNextPageIfNeeded for the next page. One MediaPlayer serves all audio cards:
 * playAudio asks ImageLoader to download a clip, onDownloadComplete prepares it, and onPrepared
 * starts it only while isAudioPlaying is still set. Request codes passed to startActivityForResult
 * and showAlert are matched in onActivityResult and in onPositiveAction or onNegativeAction.
 */
package com.sellalin.playboytvchat.buzz;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sellalin.playboytvchat.base.BaseActivity;
import com.sellalin.playboytvchat.base.BaseFragment;
import com.sellalin.playboytvchat.controller.BuzzController;
import com.sellalin.playboytvchat.controller.BuzzParser;
import com.sellalin.playboytvchat.controller.ConfigController;
import com.sellalin.playboytvchat.controller.DocumentController;
import com.sellalin.playboytvchat.error.ConnectionErrorView;
import com.sellalin.playboytvchat.login.LoginActivity;
import com.sellalin.playboytvchat.media_viewer.SinglePhotoScreenActivity;
import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.playboytvchat.model.AudioVideoModel;
import com.sellalin.playboytvchat.model.BuzzModel;
import com.sellalin.playboytvchat.model.ImageViewHolder;
import com.sellalin.playboytvchat.model.NetworkState;
import com.sellalin.playboytvchat.model.SessionCache;
import com.sellalin.playboytvchat.model.SettingsModel;
import com.sellalin.playboytvchat.model.UserModel;
import com.sellalin.playboytvchat.request.ServerRequest;
import com.sellalin.playboytvchat.request.SimpleRequest;
import com.sellalin.playboytvchat.ui.ObservableScrollView;
import com.sellalin.playboytvchat.ui.ScrollListener;
import com.sellalin.playboytvchat.user_managment.media.upload.CameraPhotoUpload;
import com.sellalin.playboytvchat.user_managment.media.upload.UploadAudioView;
import com.sellalin.playboytvchat.user_managment.media.upload.UploadVideoView;
import com.sellalin.playboytvchat.utils.AppPreferences;
import com.sellalin.playboytvchat.utils.AppUtils;
import com.sellalin.playboytvchat.utils.animation.ViewAnimations;
import com.sellalin.xpandedlibrary.ColorResources;
import com.sellalin.xpandedlibrary.DrawableIds;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LayoutIds;
import com.sellalin.xpandedlibrary.StringIds;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.cache.ImageLoadListener;
import app.cache.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The MediaPlayerControl methods all delegate to the current mediaPlayer, and the
 * ImageLoadListener callbacks receive both thumbnail and audio-clip downloads.
 */
public class BuzzFragment extends BaseFragment implements ScrollListener, MediaController.MediaPlayerControl, ImageLoadListener, SwipeRefreshLayout.OnRefreshListener {
	
	/**
	 * Cards are split between these two columns; column1Count and column2Count keep their weighted
	 * sizes so each new card goes to the shorter one.
	 */
	private LinearLayout column1, column2;
	private ObservableScrollView scrollView;
	/**
	 * Shared model from ApplicationModel; the parsers append users to it, and it is reset in
	 * setupViews and refreshFeed before page 1 is fetched.
	 */
	private BuzzModel bd;
	private List<String> loadedUrls;
	/**
	 * Set to true as soon as a clip is requested, before its download finishes; onPrepared starts
	 * playback only if it is still true, so a stop in between keeps the clip silent.
	 */
	private boolean isAudioPlaying = false;
	private MediaPlayer mediaPlayer = null;
	/**
	 * The icon and play layout of the card whose clip is current, restored to their idle look on
	 * completion, error, stop or pause.
	 */
	private ImageView currentIconView;
	private RelativeLayout currentPlayLayout;
	/**
	 * URL of the clip most recently passed to playAudio; onDownloadComplete compares against it to
	 * tell audio from thumbnail downloads.
	 */
	private String currentAudioUrl;
	/**
	 * Keyed by photo URL, or by that URL plus "1", "2" or "3" when an audio, video or shout card
	 * repeats a URL already in the map.
	 */
	private HashMap<String, ImageViewHolder> thumbnailHolders;
	/**
	 * Decoded from the female or male avatar resource according to lookingFor and recycled in
	 * onDestroy.
	 */
	private Bitmap placeholderBitmap = null;
	private LinearLayout actionsLayout;
	private FloatingActionButton  addActionButton, videoActionButton, audioActionButton, 
		photoActionButton, shoutActionButton;
	private ImageView actionsHighlight;
	private boolean actionsVisible = false;
	/**
	 * Built once in the pre-draw listener, running from 0 to the action layout's measured height.
	 */
	private ValueAnimator heightAnimator;
	private LinearLayout loadMoreLayout;
	private ProgressBar loadingProgress;
	private TextView loadingText;
	private Button retryButton;
	/**
	 * Recomputed by every populateUsers call; false stops scroll-triggered paging and hides the
	 * loading row.
	 */
	private boolean hasMorePages = true;
	/**
	 * pageNumber starts at 1 and goes into the request URL; loadedUserCount is how many of bd's
	 * users have already been rendered.
	 */
	private int pageNumber = 1, loadedUserCount = 0, column1Count, column2Count;
	/**
	 * Once 500 users have been rendered before a page arrives, populateUsers marks the feed as
	 * having no more pages.
	 */
	private static int MAX_LOADED_USERS = 500;
	/**
	 * Gender preference for the feed; "female" is the fallback, and loadBuzzPage sends gender=m
	 * only when it equals "male" ignoring case.
	 */
	private String lookingFor;
	/**
	 * Blocks overlapping fetches in loadBuzzPage; cleared in onMessage and onFailure.
	 */
	private boolean isLoading = false;
	/**
	 * Set only when a page after the first fails; it turns the loading row into a retry row and
	 * blocks further scroll paging.
	 */
	private boolean hasLoadError = false;
	/**
	 * Stays false until the first populateUsers call, so scroll events before any content arrives
	 * never start paging.
	 */
	private boolean isInitialised = false;
	@Override
	public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
		if (y > 0) {
			View view = this.scrollView.getChildAt(this.scrollView.getChildCount() - 1);
			// Example: content bottom 3000, viewport height 1000, scrollY 2000 gives diff 0 and
			// triggers the next page; any other scrollY leaves it non-zero.
			int diff = (view.getBottom() - (this.scrollView.getHeight() + this.scrollView.getScrollY()));
			if (diff == 0) {
				loadNextPageIfNeeded(y);
			}
		}
		// Runs on every scroll change, including those above the bottom.
		maybeRunGc(y);
	}
	
	/**
	 * Counts consecutive idle scroll states (state 0) and wraps back to 0 after 15; any other
	 * state resets it.
	 */
	private int scrollTicks = 0;
	@Override
	public void onScrollStateChanged2(int instance, int newState, boolean b, boolean userActivated) {
		if (newState == 0) {
			scrollTicks++;
			if (scrollTicks >= 15) {
				scrollTicks = 0;
			}
		} else {
			scrollTicks = 0;
		}
	}

	/**
	 * Set when a video card is tapped and cleared again in onResume.
	 */
	private boolean isVideoPlaying = false;
	/**
	 * Maps a scroll offset to half the page number, recorded on even pages only.
	 */
	private HashMap<Integer, Integer> scrollPageMap;
	/**
	 * Both maps are keyed by the card position computed in addUserCards and cleared in
	 * refreshFeed.
	 */
	private HashMap<Integer, ImageView> audioIconViews;
	private HashMap<Integer, RelativeLayout> audioPlayLayouts;
	private ProgressBar buzzProgress;
	private SwipeRefreshLayout swipeRefresh;
	
	/**
	 * The chosen item index decides whether UploadAudioView opens its recorder; request code 16
	 * brings a moderation notice back in onActivityResult when the upload returns RESULT_OK.
	 */
	private void showAudioUploadDialog() {
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int whichButton) {
		    	Bundle bundle = new Bundle();
		    	// whichButton is the picked list index: 0 is the record item, 1 the gallery item,
		    	// following the array order given to buildChoiceDialog.
		    	bundle.putBoolean("LAUNCHRECORDER", whichButton == 0);
		    	bundle.putString("EXTRA_ANALYTICS_ACTION", "upload_audio");
		    	bundle.putString("EXTRA_ANALYTICS_LABEL", "from_buzz");
		    	startActivityForResult(UploadAudioView.class, 16, bundle);
            }
        };
        
        Dialog dialog = buildChoiceDialog(StringIds.record_audio, new
        		int[] {StringIds.record_your_audio_greeting, StringIds.select_from_gallery}, onClickListener);
        dialog.show();
	}
	
	/**
	 * Same pattern as the audio dialog, but opens UploadVideoView under request code 15, whose
	 * RESULT_OK shows the video moderation notice.
	 */
	private void showVideoUploadDialog() {
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int whichButton) {
		    	Bundle bundle = new Bundle();
		    	bundle.putBoolean("LAUNCHCAMERA", whichButton == 0);
		    	bundle.putString("EXTRA_ANALYTICS_ACTION", "upload_video");
		    	bundle.putString("EXTRA_ANALYTICS_LABEL", "from_buzz");
		    	startActivityForResult(UploadVideoView.class, 15, bundle);
            }
        };
        
        Dialog dialog = buildChoiceDialog(StringIds.add_a_video, new
        		int[] {StringIds.record_a_video_clip, StringIds.select_from_gallery}, onClickListener);
        dialog.show();
		
	}
	
	/**
	 * Recycles every held bitmap that is not already recycled, then empties the map; called by
	 * refreshFeed, the filter result and onDestroy.
	 */
	private void releaseThumbnails() {
		if (thumbnailHolders != null) {
			for (String i : thumbnailHolders.keySet()) {
				ImageViewHolder holder = thumbnailHolders.get(i);
				if (holder != null && holder.getBitmap() != null) {
					if (!holder.getBitmap().isRecycled()) {
						holder.getBitmap().recycle();
					}
				}
			}
			thumbnailHolders.clear();
		}
	}

	/**
	 * Slides the four secondary buttons out and hides the highlight overlay; every action button
	 * calls this after handling its tap.
	 */
	private void hideActionButtons() {
		ViewAnimations.slideOutAndHide(this.shoutActionButton, this.photoActionButton, this.audioActionButton, this.videoActionButton);
		this.actionsHighlight.setVisibility(View.GONE);
		analytics.trackEvent("Update_Profile", "hide_update_profile_options", "from_buzz");
	}
	
	/**
	 * The dialog is passed to submitShout, which dismisses it once the server reports a status.
	 */
	private void showShoutDialog() {
		analytics.trackView("write_shout");
		
		final Dialog dialog = new Dialog(getBaseActivity());
		dialog.setContentView(LayoutIds.add_shout_dialog);
		dialog.setTitle(StringIds.add_a_shout);
		
		final TextView preferredIndicatorValue = (TextView) dialog.findViewById(IdIds.characters_left_text);
		
		final EditText editor = (EditText) dialog.findViewById(IdIds.add_shout_editor);
		editor.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
				;
			}
			@Override
			public void beforeTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
				;
			}
			@Override
			public void afterTextChanged(Editable arg0) {
				// The counter only reports the remaining count; for example 20 typed characters
				// show "106 characters left", and input past 126 shows a negative number.
				int max = 126;
				int charsLeft = max - editor.getText().length();
				String charLimitString = charsLeft + " characters left";
				preferredIndicatorValue.setText(charLimitString);
			}
	    });
		
		// Display the keyboard when the editor gains focus
		editor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Forces the soft keyboard open while the editor has focus inside the dialog
					// window.
					dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
				
			}
		});
		
		Button okButton = (Button) dialog.findViewById(IdIds.ok_button);
		
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				analytics.trackEvent("Update_Profile", "write_shout", "saved");
				submitShout(editor.getText().toString(), dialog);
			}
		});
		
		dialog.show();
	}
	
	/**
	 * Counterpart of hideActionButtons, fading the four buttons in and showing the highlight
	 * behind them.
	 */
	private void showActionButtons() {
		ViewAnimations.fadeInViews(this.shoutActionButton, this.photoActionButton, this.audioActionButton, this.videoActionButton);
		this.actionsHighlight.setVisibility(View.VISIBLE);
		analytics.trackEvent("Update_Profile", "show_update_profile_options", "from_buzz");
	}
	
	@Override
	public void onRefresh() {
		// The swipe gesture reloads from page 1.
		refreshFeed();
	}
	
	@Override
	public void onFilterAction() {
		// Request code 27 is handled in onActivityResult, which rebuilds the columns under the new
		// filter.
		startActivityForResult(BuzzFilterActivity.class, 27, null);
		analytics.trackEvent("Browse_Profiles", "filter_content", "buzz");
	}
	
	/**
	 * Step order matters: fillActionsLayout must find the buttons before setActionListeners
	 * attaches to them, and loadLookingFor must set lookingFor before loadBuzzPage reads it.
	 */
	private void setupViews(final View view_) {
		this.audioIconViews = new HashMap<Integer, ImageView>();
		this.audioPlayLayouts = new HashMap<Integer, RelativeLayout>();

		this.swipeRefresh = (SwipeRefreshLayout) view_.findViewById(IdIds.swipe_refresh_layout);
		this.swipeRefresh.setOnRefreshListener(this);
		this.swipeRefresh.setColorSchemeColors(getResources().getColor(ColorResources.app_theme));
		// The spinner shows before the first fetch starts and is cleared in onMessage or
		// onFailure.
		this.swipeRefresh.setRefreshing(true);
		
		fillActionsLayout(view_);
		
		loadMoreLayout = (LinearLayout) view_.findViewById(IdIds.loading_more_layout);
		retryButton = (Button) view_.findViewById(IdIds.btn_retry);
		loadingProgress = (ProgressBar) view_.findViewById(IdIds.progress_bar);
		loadingText = (TextView) view_.findViewById(IdIds.loading_text);
		buzzProgress = (ProgressBar) view_.findViewById(IdIds.buzz_progress_bar);
		setActionListeners();
		initMediaPlayer();
		
		scrollView = (ObservableScrollView) view_.findViewById(IdIds.scrollview);
		scrollView.setScrollViewListener(this);
		column1 = (LinearLayout) view_.findViewById(IdIds.buzz_column1);
		column2 = (LinearLayout) view_.findViewById(IdIds.buzz_column2);
		
		column1.removeAllViews();
		column2.removeAllViews();
		
		// Resetting the shared model drops users left over from an earlier instance, so the first
		// populateUsers starts from an empty list.
		bd = ApplicationModel.getInstance().getBuzzModel();
		bd.reset();
		thumbnailHolders = new HashMap<String, ImageViewHolder>();
		loadedUrls = new ArrayList<String>();
		scrollPageMap = new HashMap<Integer, Integer>();
		
		loadLookingFor();
		loadBuzzPage();
		
		setupShareViews(view_);
		
		// Request code 9 ties this prompt to onPositiveAction and onNegativeAction.
		if (BaseActivity.shouldShowRatingPrompt(getBaseActivity())) {
			showAlert(9,
			getString(StringIds.rate_flx),
			getString(StringIds.rate_flx_message),
			getString(StringIds.rate_app),
			getString(StringIds.close));
			analytics.trackView("rate_the_app");
		}
		
		// The pre-draw listener removes itself first, so the measurement and animator creation
		// happen only once.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			ViewTreeObserver vto = actionsLayout.getViewTreeObserver();
			vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

				@Override
				public boolean onPreDraw() {
					BuzzFragment.this.actionsLayout.getViewTreeObserver().removeOnPreDrawListener(this);

					// Unspecified specs measure the layout at its natural full height. That height
					// becomes the animator's target.
					final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
					final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
					BuzzFragment.this.actionsLayout.measure(widthSpec, heightSpec);

					heightAnimator = createHeightAnimator(0, BuzzFragment.this.actionsLayout.getMeasuredHeight());

					return true;
				}
			});
		}

		// Toggles by the layout's current visibility rather than by actionsVisible.
		actionsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (BuzzFragment.this.actionsLayout.getVisibility() == View.GONE) {
					showActionButtons();
				} else {
					hideActionButtons();
				}
			}
		});

		analytics.trackView("buzz");
	}
	
	/**
	 * Completion, error and pause all reset the player to idle and restore the current card's
	 * icon, so the next setDataSource in onDownloadComplete starts from a clean state.
	 */
	private void initMediaPlayer() {
		this.mediaPlayer = new MediaPlayer();
		this.mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				;
			}
		});
		
		this.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				BuzzFragment.this.isAudioPlaying = false;
				// reset returns the player to idle, which setDataSource requires before the next
				// clip.
				mp.reset();
				
				if (BuzzFragment.this.currentIconView != null) {
					BuzzFragment.this.currentIconView.setVisibility(View.VISIBLE);
				}
				
				if (BuzzFragment.this.currentPlayLayout != null) {
					BuzzFragment.this.currentPlayLayout.setVisibility(View.GONE);
				}
			}
		});
		
		this.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// A clip stopped while still downloading or preparing leaves isAudioPlaying false,
				// so the prepared clip is not started.
				if (BuzzFragment.this.isAudioPlaying) {
					mp.setLooping(false);
					mp.start();
				}
			}
		});
		
		this.mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				BuzzFragment.this.isAudioPlaying = false;
				mp.reset();
				
				// The duration argument 1 is Toast.LENGTH_LONG.
				Toast.makeText(BuzzFragment.this.getBaseActivity(), "Failed to play", 1).show();
				
				if (BuzzFragment.this.currentIconView != null) {
					BuzzFragment.this.currentIconView.setVisibility(View.VISIBLE);
				}
				
				if (BuzzFragment.this.currentPlayLayout != null) {
					BuzzFragment.this.currentPlayLayout.setVisibility(View.GONE);
				}
				// Returning true marks the error handled, so MediaPlayer does not also call the
				// completion listener.
				return true;
			}
		});
		
		this.mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mediaPlayer, int i, int j) {
				return false;
			}
		});
	}
	
	@SuppressLint("NewApi")
	private ValueAnimator createHeightAnimator(int start, int end) {
		ValueAnimator animator = ValueAnimator.ofInt(start, end);
		
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				int value = (Integer) valueAnimator.getAnimatedValue();
				
				ViewGroup.LayoutParams layoutParams = BuzzFragment.this.actionsLayout.getLayoutParams();
				layoutParams.height = value;
				BuzzFragment.this.actionsLayout.setLayoutParams(layoutParams);
			}

		});
		
		return animator;
	}
	
	private void fillActionsLayout(final View view) {
		this.actionsLayout = (LinearLayout) view.findViewById(IdIds.buzz_actions_layout);
		this.addActionButton = (FloatingActionButton) view.findViewById(IdIds.buzz_actions_icon_add);
		this.shoutActionButton = (FloatingActionButton) view.findViewById(IdIds.buzz_actions_icon_shout);
		this.videoActionButton = (FloatingActionButton) view.findViewById(IdIds.buzz_actions_icon_video);
		this.audioActionButton = (FloatingActionButton) view.findViewById(IdIds.buzz_actions_icon_audio);
		this.photoActionButton = (FloatingActionButton) view.findViewById(IdIds.buzz_actions_icon_photo);
		this.actionsHighlight = (ImageView) view.findViewById(IdIds.buzz_actions_highlight_layout);
		// Only the add button is visible at first; the other four appear through
		// showActionButtons.
		ViewAnimations.hideInstantly(this.shoutActionButton, this.audioActionButton, this.photoActionButton, this.videoActionButton);
	}
	
	/**
	 * Every secondary button checks login first; logged-out taps show alert 15, whose buttons lead
	 * to LoginActivity through onPositiveAction or onNegativeAction.
	 */
	private void setActionListeners() {
		this.addActionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// actionsVisible flips on each tap and drives both the indicator rotation and the
				// show or hide call.
				BuzzFragment.this.actionsVisible = !BuzzFragment.this.actionsVisible;
				ViewAnimations.rotateIndicator(BuzzFragment.this.addActionButton, BuzzFragment.this.actionsVisible);

				if (BuzzFragment.this.actionsVisible) {
					showActionButtons();
				} else {
					hideActionButtons();
				}
			}
		});
		
		this.shoutActionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (BaseActivity.isLoggedIn()) {
					showShoutDialog();
				} else {
					showAlert(15, getString(StringIds.members_only), getString(StringIds.login_prompt_add_shout), getString(StringIds.login), getString(StringIds.close));
				}

				analytics.trackEvent("Update_Profile", "write_shout", "from_buzz");
				hideActionButtons();
			}
		});

		this.videoActionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (BaseActivity.isLoggedIn()) {
					showVideoUploadDialog();
				} else {
					showAlert(15, getString(StringIds.members_only), getString(StringIds.login_prompt_share_media), getString(StringIds.login), getString(StringIds.close));
				}

				analytics.trackEvent("Update_Profile", "upload_video", "from_buzz");
				hideActionButtons();
			}
		});

		this.audioActionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (BaseActivity.isLoggedIn()) {
					showAudioUploadDialog();
				} else {
					showAlert(15, getString(StringIds.members_only), getString(StringIds.login_prompt_share_media), getString(StringIds.login), getString(StringIds.close));
				}

				analytics.trackEvent("Update_Profile", "upload_audio", "from_buzz");
				hideActionButtons();
			}
		});

		this.photoActionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (BaseActivity.isLoggedIn()) {
                    Bundle bundle = new Bundle();
                    // Request code 14 opens the camera photo upload with an empty bundle.
                    startActivityForResult(CameraPhotoUpload.class, 14, bundle);
                } else {
					showAlert(15, getString(StringIds.members_only), getString(StringIds.login_prompt_add_shout), getString(StringIds.login), getString(StringIds.close));
				}

				analytics.trackEvent("Update_Profile", "add_photo", "from_buzz");
				hideActionButtons();
			}
		});

		// An empty listener still makes the overlay clickable, so taps on it are consumed instead
		// of reaching the cards underneath.
		this.actionsHighlight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
	}

	/**
	 * Wires the share button to the media-type dialog for logged-in users and to alert 15
	 * otherwise.
	 */
	private void setupShareViews(View view) {
		ImageView shareButton = (ImageView) view.findViewById(IdIds.buzz_share_btn);
		TextView shareText = (TextView) view.findViewById(IdIds.buzz_share_edittext);
		
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (BaseActivity.isLoggedIn()) {
					showShareDialog();
				} else {
					showAlert(15, getString(StringIds.members_only), getString(StringIds.login_prompt_share_media), getString(StringIds.login), getString(StringIds.close));
				}
			}
		});
		
		shareText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (BaseActivity.isLoggedIn()) {
					new Bundle();
				} else {
					showAlert(15, getString(StringIds.members_only), getString(StringIds.login_prompt_add_shout), getString(StringIds.login), getString(StringIds.close));
				}
			}
		});
	}
	
	/**
	 * Resolution order: saved settings, then the logged-in user's gender preference (which is
	 * written back to settings), then "female".
	 */
	private void loadLookingFor() {
		SettingsModel sm = BaseActivity.getSettings(getBaseActivity());
		lookingFor = sm.getLookingFor();
		if (lookingFor == null) {
			if (BaseActivity.isLoggedIn()) {
				lookingFor = ApplicationModel.getInstance().getLoginModel().getUserModel().getGenderPreference();
				sm.setLookingFor(lookingFor);
				BaseActivity.saveSettings(getBaseActivity(), sm);
			}
			
			if (lookingFor == null) {
				lookingFor = "female";
			}
		}
		
		// Only the first letter is tested, so "female" picks the female avatar and "male" or
		// anything else picks the male one.
		if (lookingFor.startsWith("f")) {
			placeholderBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.avatar_female_thumbnail);
		} else {
			placeholderBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.avatar_male_thumbnail);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater layoutInflation, ViewGroup viewGroup, Bundle savedInstanceState) {
		// The SessionCache debug flag serves as a pending reload request; it is cleared here and
		// checked again in onResume.
		SessionCache.getInstance().setDebugMode(false);
		
		int layoutType = LayoutIds.buzz;
		
		View view = layoutInflation.inflate(layoutType, viewGroup, false);
		((LinearLayout) view.findViewById(IdIds.header)).setVisibility(View.GONE);
		
		setupViews(view);
		
		return view;
	}

	/**
	 * Clears counters, the shared model, both columns, thumbnails and audio keys before fetching
	 * page 1; if a fetch is already running, loadBuzzPage returns without starting another.
	 */
	protected void refreshFeed() {
		pageNumber = 1;
		loadedUserCount = 0;
		column1Count = 0;
		column2Count = 0;
		
		bd = ApplicationModel.getInstance().getBuzzModel();
		bd.reset();
		
		column1.removeAllViews();
		column2.removeAllViews();
		
		releaseThumbnails();
		
		audioIconViews.clear();
		audioPlayLayouts.clear();
		if (getView() != null) showView(getView(), IdIds.progress_bar, false);
		loadBuzzPage();
		
		analytics.trackEvent("Browse_Profiles", "refresh", "buzz");
	}
	
	/**
	 * Titles are resolved in array order, so the index passed to onClickListener matches the
	 * position in resources.
	 */
	private Dialog buildChoiceDialog(int titleResource, int[] resources, DialogInterface.OnClickListener onClickListener) {
		final List<CharSequence> items = new ArrayList<CharSequence>();
		for (int stringId : resources) {
			items.add(getText(stringId));
		}
		
		final CharSequence[] sequences = items.toArray(new CharSequence[items.size()]);
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(getBaseActivity());
		builder.setTitle(titleResource);
		builder.setItems(sequences, onClickListener);
		
		return builder.create();
	}
	
	/**
	 * usesProfileApi picks between two endpoints; both encode the shout as a query parameter and
	 * handle a status of 1 the same way.
	 */
	private void submitShout(final String shout, final Dialog dialog) {
		if (BaseActivity.usesProfileApi(getBaseActivity())) {
			try {
				String logMessage = "editShout: " + shout;
				// URLEncoder uses form encoding, so "hi there" becomes "hi+there".
				String path = "edit_profile/shout?shout=" + URLEncoder.encode(shout, "UTF-8");
				ServerRequest request = new ServerRequest(getBaseActivity()) {
					@Override
					protected void failRequest(Exception e) {
						super.failRequest(e);
						if (!BuzzFragment.this.isReady()) {
							return;
						}
						BuzzFragment.this.getBaseActivity().runOnUiThread(new Runnable() {
							public void run() {
								BuzzFragment.this.analytics.trackEvent("Update_Profile", "write_shout", "failed");
							}
						});
					}
					
					@Override
					protected void notifyStatus(int status) {
						if (!BuzzFragment.this.isReady()) {
							return;
						}
						// Status 1 means success: the shout key is saved, the in-memory shout text
						// is cleared and a moderation notice is shown.
						if (status == 1) {
							BuzzFragment.this.getBaseActivity().runOnUiThread(new Runnable() {
								public void run() {
									AppPreferences.saveShoutKey(BuzzFragment.this.getBaseActivity(), shout);
									ApplicationModel.getInstance().getLoginModel().getUserModel().getShout().setText(null);
									BuzzFragment.this.showModerationDialog(BuzzFragment.this.getString(StringIds.shout_content));
									BuzzFragment.this.analytics.trackEvent("Update_Profile", "write_shout", "successful");
								}
							});
						}
						// The dialog closes for any status once the fragment is ready, so a failed
						// submit closes it too.
						dialog.dismiss();
					}
				};
				request.setPath(path);
				request.setProgressMessage(StringIds.adding_shout);
				request.setErrorMessage(StringIds.error_adding_shout);
				request.setSuccessMessage(StringIds.shout_added);
				request.execute();
			} catch (Exception e) {
				getBaseActivity().runOnUiThread(new Runnable() {
					public void run() {
						analytics.trackEvent("Update_Profile", "write_shout", "failed");
					}
				});
			}
		} else {
			try {
				String logMessage = "editShout: " + shout;
				String path = "mypage/edit/shout?shout=" + URLEncoder.encode(shout, "UTF-8");
				SimpleRequest request = new SimpleRequest(getBaseActivity()) {
					@Override
					protected void notifyStatus(int status) {
						if (!BuzzFragment.this.isReady()) {
							return;
						}
						if (status == 1) {
							BuzzFragment.this.getBaseActivity().runOnUiThread(new Runnable() {
								public void run() {
									AppPreferences.saveShoutKey(BuzzFragment.this.getBaseActivity(), shout);
									ApplicationModel.getInstance().getLoginModel().getUserModel().getShout().setText(null);
									BuzzFragment.this.showModerationDialog(BuzzFragment.this.getString(StringIds.shout_content));
									BuzzFragment.this.analytics.trackEvent("Update_Profile", "write_shout", "successful");
								}
							});
						}
						dialog.dismiss();
					}
				};
				// The simple request is prepared before its path and messages are set.
				request.prepare();
				request.setPath(path);
				request.setProgressMessage(StringIds.adding_shout);
				request.setErrorMessage(StringIds.error_adding_shout);
				request.execute();
			} catch (UnsupportedEncodingException e) {
				if (!isReady()) {
					return;
				}
				getBaseActivity().runOnUiThread(new Runnable() {
					public void run() {
						analytics.trackEvent("Update_Profile", "write_shout", "failed");
					}
				});
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == 7) {
			if (resultCode == Activity.RESULT_CANCELED) {
				
				SettingsModel sm = BaseActivity.getSettings(getBaseActivity());
				// An unchanged preference, compared ignoring case, returns without reloading.
				if (lookingFor.equalsIgnoreCase(sm.getLookingFor())) {
					return;
				} else {
					lookingFor = sm.getLookingFor();
				}
				
				refreshFeed();
			}
		} else if (requestCode == 27) {
			// Request 27 comes from onFilterAction. Counters are zeroed but bd and pageNumber are
			// kept, so the onMessage call below rebuilds cards for every user already in bd under
			// the new filter, without a fetch of its own.
			if (resultCode == Activity.RESULT_OK) {
				loadedUserCount = 0;
				column1Count = 0;
				column2Count = 0;
				
				column1.removeAllViews();
				column2.removeAllViews();
				
				swipeRefresh.setRefreshing(true);
				
				if (getView() != null) showView(getView(), IdIds.progress_bar, false);
				
				// Posted so the jump to the top happens after the cleared columns have been laid
				// out.
				scrollView.post(new Runnable() {
					@Override
					public void run() {
						scrollView.fullScroll(View.FOCUS_UP);
					}
				});
				
				releaseThumbnails();
				
				// After 1.5 seconds onMessage runs as if a fetch had finished; its URL argument
				// only feeds a log string.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						onMessage("utilities/landing?");
					}
				}, 1500L);
				
				analytics.trackEvent("Browse_Profiles", "filter_content", "successful");
			}
		} else if (requestCode == 11) {
			if (resultCode == 500) {
				refreshFeed();
			}
		} else if (requestCode == 15) {
			if (resultCode == Activity.RESULT_OK) {
				showModerationDialog(getString(StringIds.video_content));
			}
		} else if (requestCode == 16) {
			if (resultCode == Activity.RESULT_OK) {
				showModerationDialog(getString(StringIds.audio_content));
			}
		}
	}
	
	private void showShareDialog() {
		// Offers video and audio as the media types to share.
		final CharSequence[] items = { getResources().getString(StringIds.video), getResources().getString(StringIds.audio) };

    	AlertDialog.Builder builder = new AlertDialog.Builder(getBaseActivity());
		builder.setTitle(getResources().getString(StringIds.share_media_confirmation)); 
		builder.setItems(items, new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int item) {
		    }
		});
		builder.show();
	}
	
	@Override
	public void pause() {
		this.mediaPlayer.pause();
	}
	
	@Override
	public int getBufferPercentage() {
		// Buffering and audio session are reported as 0, and pausing and seeking both ways as
		// always possible.
		return 0;
	}
	
	@Override
	public int getCurrentPosition() {
		return this.mediaPlayer.getCurrentPosition();
	}
	
	@Override
	public int getDuration() {
		return this.mediaPlayer.getDuration();
	}
	
	@Override
	public boolean isPlaying() {
		return this.mediaPlayer.isPlaying();
	}
	
	@Override
	public void seekTo(int pos) {
		this.mediaPlayer.seekTo(pos);
	}
	
	@Override
	public void start() {
		this.mediaPlayer.start();
	}
	
	@Override
	public boolean canPause() {
		return true;
	}
	
	@Override
	public boolean canSeekBackward() {
		return true;
	}
	
	@Override
	public boolean canSeekForward() {
		return true;
	}
	
	@Override
	public int getAudioSessionId() {
		return 0;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// onPause leaves the field null after releasing the player. Otherwise the player from
		// setupViews is still the current one.
		if (mediaPlayer == null) { 
			initMediaPlayer();
		}
		
		// Clears the flag set when a video card opened the player.
		if (isVideoPlaying) {
			isVideoPlaying = false;
		}
		
		// A set debug flag makes resume reload the preference and then the whole feed.
		boolean refresh = SessionCache.getInstance().isDebugMode();
		
		if (refresh) {
			SessionCache.getInstance().setDebugMode(false);
			loadLookingFor();
			refreshFeed();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		try {
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					pause();
					mediaPlayer.reset();
				}
				
				if (currentIconView != null) {
					currentIconView.setVisibility(View.VISIBLE);
				}
				
				if (currentPlayLayout != null) {
					currentPlayLayout.setVisibility(View.GONE);
				}
				
				mediaPlayer.release();
				mediaPlayer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		if (placeholderBitmap != null)
			placeholderBitmap.recycle();

		releaseThumbnails();
	}
	
	@Override
	protected void onNegativeAction(int requestCode) {
		if (requestCode == 15) {
			startActivityForResult(LoginActivity.class, 4, null);
			analytics.trackEvent("Login", "dont_login", "from_buzz");
		} else if (requestCode == 9) {
			analytics.trackEvent("Sharing", "rate_app", "user_cancelled");
		}
	}
	
	@Override
	protected void onPositiveAction(int requestCode) {
		if (requestCode == 9) {
			openStoreListing();
			analytics.trackEvent("Sharing", "rate_app", "rate");
		} else if (requestCode == 15) {
			startActivityForResult(LoginActivity.class, 4, null);
			analytics.trackEvent("Login", "select_login", "from_buzz");
		}
	}
	
	@Override
	public void onMessage(String urlString) {
		String logMessage = "handleDocumentParsed " + urlString;
		
		if (!isReady()) {
			return;
		}
		logMessage = "Users: " + bd.getUsers().size();
		
		getBaseActivity().runOnUiThread(new Runnable() {
			public void run() {
				hasLoadError = false;
				swipeRefresh.setRefreshing(false);
				buzzProgress.setVisibility(View.GONE);
				// isLoading is cleared before populateUsers, so a filtered first page can call
				// loadNextPage without being blocked by the guard in loadBuzzPage.
				isLoading = false;
				if (getView() != null) hideView(getView(), IdIds.progress_bar, false);
				// Loading state is reset even when the fragment is no longer attached; only
				// rendering is skipped.
				if (!isAdded()) return;
				populateUsers();
				updateLoadingState();
			}
		});
	}
	
	@Override
	public void onFailure(String error, Exception exception) {
		String logMessage = "handleParseError " + error;
		
		if (!isReady()) {
			return;
		}
		exception.printStackTrace();
		getBaseActivity().runOnUiThread(new Runnable() {
			public void run() {
				swipeRefresh.setRefreshing(false);
				isLoading = false;
				if (pageNumber == 1) {
					startActivity(ConnectionErrorView.class, null);
				} else {
					hasLoadError = true;
					isLoading = false;
					updateLoadingState();
				}
			}
		});
	}
	
	/**
	 * Connected: "utilities/landing?&page=3" for page 3 through DocumentController and
	 * BuzzController. Otherwise: "users/buzz?&gender=m&page=3" through ConfigController and
	 * BuzzParser. Both fill bd and report back through this fragment.
	 */
	private void loadBuzzPage() {
		if (isLoading) return;
		
		swipeRefresh.setRefreshing(true);
		isLoading = true;
		
		boolean male = lookingFor.equalsIgnoreCase("male");
		
		StringBuffer url = new StringBuffer();
		
		NetworkState network = NetworkState.factory.getInstance(getBaseActivity());
		if (network.getConnected()) {
			url.append("utilities/landing?");
			url.append("&page=").append(pageNumber);
			
			DocumentController parser = DocumentController.getInstance();
			parser.fetchDocument(getBaseActivity(), this, url.toString(), new BuzzController(bd));
		} else {
		
			url.append("users/buzz?");
			url.append((male ? "&gender=m" : "&gender=f"));
			url.append("&page=");
			url.append(pageNumber);
			
			String logMessage = "Buzz Url: " + url.toString();
			ConfigController parser = ConfigController.getInstance();
			parser.requestWithContext(this.getBaseActivity(), this, url.toString(), new BuzzParser(bd));
		}
	}
	
	/**
	 * pageNumber advances before the fetch; updateLoadingState runs afterwards so the loading row
	 * appears while isLoading is true.
	 */
	private void loadNextPage() {
		pageNumber++;
		loadBuzzPage();
		updateLoadingState();
		
		analytics.trackEvent("Browse_Profiles", "load_more", "buzz");
	}
	
	/**
	 * The row is visible while a further page loads or after a failure; any other state hides it.
	 */
	private void updateLoadingState() {
		if ((hasMorePages && isLoading) || hasLoadError) {
			loadMoreLayout.setVisibility(View.VISIBLE);
			
			if (hasLoadError) {
				loadingProgress.setVisibility(View.GONE);
				loadingText.setText(getString(StringIds.unable_to_connect));
				retryButton.setVisibility(View.VISIBLE);
				// Retry fetches the same pageNumber again, since only loadNextPage increments it.
				retryButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						hasLoadError = false;
						loadBuzzPage();
						updateLoadingState();
					}
				});
			} else {
				loadingText.setText(getString(StringIds.loading));
				retryButton.setVisibility(View.GONE);
				loadingProgress.setVisibility(View.VISIBLE);
			}
		} else {
			loadMoreLayout.setVisibility(View.GONE);
		}
	}
	
	private static final int MAX_PAGES_LOADING_RUN_GC = 500;
	/**
	 * Collects whenever the scroll offset is an exact multiple of 500; for example, 1000 runs it
	 * and 1001 does not.
	 */
	private void maybeRunGc(int pos) {
		if (pos % MAX_PAGES_LOADING_RUN_GC == 0) {
			System.gc();
		}
	}
	
	/**
	 * Paging needs no fetch in progress, a populated feed, more pages and no pending error.
	 */
	private void loadNextPageIfNeeded(final int pos) {
		if (!isLoading && isInitialised) {
			if (hasMorePages) {
				if (!hasLoadError) {
					if (!hasLoadError) {
						loadNextPage();
					}
					// Posted so the scroll to the bottom happens after the loading row becomes
					// visible.
					scrollView.post(new Runnable() {
						@Override
						public void run() {
							scrollView.fullScroll(View.FOCUS_DOWN);
						}
					});
					// pageNumber has already been incremented by loadNextPage; for example, page 4
					// records this offset as 2.
					if (pageNumber % 2 == 0) {
						Integer page = pageNumber / 2;
						scrollPageMap.put(pos, page);
					}
				}
			}
		}
	}
	
	@Override
	public void onDownloadComplete(final String url) {
		if (!isReady()) {
			return;
		}
		
		// A finished download of the selected audio clip starts playback
		if (currentAudioUrl != null && url.equalsIgnoreCase(currentAudioUrl)) {
			try {
				// The clip's cache path from ImageLoader is resolved under the app's files
				// directory.
				String absolutePath = new File(getBaseActivity().getFilesDir(),
						ImageLoader.getInstance().getCachePath(url).toString()).getAbsolutePath();
				mediaPlayer.reset();
				mediaPlayer.setDataSource(absolutePath);
				mediaPlayer.setLooping(false);
				// prepareAsync returns at once; onPrepared starts playback later if isAudioPlaying
				// is still true.
				mediaPlayer.prepareAsync();
			} catch (IOException e) {
				getBaseActivity().runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getBaseActivity(), getResources().getString(StringIds.error_playing_audio), 0).show();
					}
				});
			}
			// Returning here keeps audio URLs away from the thumbnail holders.
			return;
		}
		
		// Holders update views, so the bitmaps are applied on the UI thread.
		getBaseActivity().runOnUiThread(new Runnable() {
			public void run() {
				ImageViewHolder holder = thumbnailHolders.get(url);
				if (holder != null) {
					holder.setBitmap(ImageLoader.getInstance().getBitmap(url));
				}
				
				if (thumbnailHolders.containsKey(url + "3")) {
					ImageViewHolder shoutHolder = thumbnailHolders.get(url + "3");
					if (shoutHolder != null) {
						shoutHolder.setBitmap(ImageLoader.getInstance().getBitmap(url));
					}
				}
				
				if (thumbnailHolders.containsKey(url + "2")) {
					ImageViewHolder videoHolder = thumbnailHolders.get(url + "2");
					if (videoHolder != null) {
						// Video and audio duplicates get getScaledBitmap with 1; base and shout
						// keys get the plain bitmap.
						videoHolder.setBitmap(ImageLoader.getInstance().getScaledBitmap(url, 1));
					}
				}
				
				if (thumbnailHolders.containsKey(url + "1")) {
					ImageViewHolder audioHolder = thumbnailHolders.get(url + "1");
					if (audioHolder != null) {
						audioHolder.setBitmap(ImageLoader.getInstance().getScaledBitmap(url, 1));
					}
				}
			}
		});
	}
	
	@Override
	public void onDownloadProgress(final String url, final int progressPercent) {
	}
	
	@Override
	public void onDownloadError(final String url, final Exception e) {
	}
	
	/**
	 * Renders only bd's users past loadedUserCount. Example: 20 already shown and 35 in bd gives
	 * 15 new cards and a new count of 35.
	 */
	private void populateUsers() {
		
		int previousTotal = loadedUserCount;
		
		String logMessage = "InitialiseView: [Previous Total] " + previousTotal;
		
		isInitialised = true;
		
		List<UserModel> users = bd.getUsers();
		List<UserModel> currentPageUsers = new ArrayList<UserModel>();
		
		hasMorePages = true;
		// No new users, or 500 or more already rendered, ends paging. With 480 shown and 520
		// arriving, paging stays on; the next pass, starting from 520, turns it off.
		if (previousTotal == users.size() || previousTotal >= MAX_LOADED_USERS) {
			hasMorePages = false;
		}
		
		
		for (int i = previousTotal; i < users.size(); i++) {
			currentPageUsers.add(users.get(i));
		}
		loadedUserCount = users.size();
		
		LayoutInflater mInflater = (LayoutInflater) getBaseActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		
		// Sorting uses UserModel's natural order and applies only within the new batch, never
		// across earlier cards.
		Collections.sort(currentPageUsers);
		
		addUserCards(mInflater, currentPageUsers);
		// On page 1 with a videos, audio or shouts only filter, the next page is fetched at once.
		if (pageNumber == 1) {
			if (bd.isFilterVideosOnly() || bd.isFilterAudioOnly() || bd.isFilterShoutsOnly()) {
				loadNextPage();
			}
		}
	}
	
	/**
	 * If a clip is playing it is stopped first; the same URL then acts as a toggle and returns,
	 * while a new URL goes on to download.
	 */
	private void playAudio(String url) {
		if (this.isAudioPlaying) {
			try {
				this.mediaPlayer.stop();
				this.mediaPlayer.reset();
			} catch (Exception e) {
				e.printStackTrace();
				this.isAudioPlaying = false;
				
				if (this.currentIconView != null) {
					this.currentIconView.setVisibility(View.VISIBLE);
				}
				
				if (this.currentPlayLayout != null) {
					this.currentPlayLayout.setVisibility(View.GONE);
				}
			}

			this.isAudioPlaying = false;
			
			if (this.currentAudioUrl != null && this.currentAudioUrl.equals(url)) {
				if (this.currentIconView != null) {
					this.currentIconView.setVisibility(View.VISIBLE);
				}
				
				if (this.currentPlayLayout != null) {
					this.currentPlayLayout.setVisibility(View.GONE);
				}
				return;
			}
		}
		
		currentAudioUrl = url;
		// ImageLoader reports to onDownloadComplete, which sees currentAudioUrl and prepares the
		// player.
		ImageLoader.getInstance().load(url, this, true);
		this.isAudioPlaying = true;
		
		analytics.trackEvent("Browse_Profiles", "play_audio", "from_buzz");
	}
	
	/**
	 * Each user becomes a shout card or a media card; users whose media type is switched off in
	 * bd's filter are skipped.
	 */
	private void addUserCards(LayoutInflater mInflater, List<UserModel> users) {
		final float RESOURCES_FLOAT = getResources().getDisplayMetrics().density;
		// A 3-unit margin scaled by screen density surrounds each card.
		final int PHOTO_SPACER_BORDER_PIXELS = AppUtils.scaleToPixels(RESOURCES_FLOAT, 3);
		
		LinearLayout userCard;
		int max = users.size();
		for (int i = 0; i < max; i++) {
			
			final UserModel user = users.get(i);
			
			String logMessage;
			// A user is skipped whenever the matching filter flag is off, so four separate checks
			// each skip one type.
			if (!bd.isFilterShouts() && user.isBuzzShouts()) {
				logMessage = "User SHOUT skipped @ " + i;
				continue;
			}
			
			if (!bd.isFilterAudio() && user.isBuzzAudio()) {
				logMessage = "User AUDIO skipped @ " + i;
				continue;
			}
			
			if (!bd.isFilterVideos() && user.isBuzzVideos()) {
				logMessage = "User VIDEOS skipped @ " + i;
				continue;
			}
			
			if (!bd.isFilterPhotos() && user.isBuzzPhotos()) {
				logMessage = "User PHOTOS skipped @ " + i;
				continue;
			}
			
			String largePhotoUrl = null;
			// Shout cards use bd's small photo URL and media cards its large one, and both go into
			// the same thumbnail logic below.
			if (user.isBuzzShouts()) {
				userCard = (LinearLayout) mInflater.inflate(LayoutIds.buzz_grid_shouts, null);
				
				TextView shoutText = (TextView) userCard.findViewById(IdIds.buzz_grid_shout);
				AppUtils.applyTypeface(getBaseActivity(), shoutText, 0);
				
				if (user.getShout().hasShout()) {
					shoutText.setText("\"" + user.getShout().getText() + "\"");
				} else {
					shoutText.setText("");
				}
				
				largePhotoUrl = bd.getSmallPhotoUrl(user);
				logMessage = "Small Photo: " + largePhotoUrl;
			} else {
				userCard = (LinearLayout) mInflater.inflate(LayoutIds.buzz_grid_media, null);
				largePhotoUrl = bd.getLargePhotoUrl(user);
			}
			
			// Card Overlay
			final LinearLayout onlineHostPremiumLayout = (LinearLayout) userCard.findViewById(IdIds.buzz_grid_bottom_layout);
			TextView profileNameText = (TextView) userCard.findViewById(IdIds.buzz_grid_profilename);
			profileNameText.setText(user.getProfileName().toUpperCase());
			AppUtils.applyTypeface(getBaseActivity(), profileNameText, 2);
			
			TextView ageText = (TextView) userCard.findViewById(IdIds.buzz_grid_age);
			AppUtils.applyTypeface(getBaseActivity(), ageText, 0);
			// With no stored age, the age is computed from the birthday, or left blank when
			// neither is set.
			if (user.getAge() == null) {
				ageText.setText(user.getBirthday() == null ? "" : "" + UserModel.calculateYearsSince(user.getBirthday()));
			} else {
				ageText.setText(user.getAge().toString());
			}
			
			ImageView onlineImage = (ImageView) userCard.findViewById(IdIds.buzz_grid_online);
			if (user.isOnline()) {
				onlineImage.setVisibility(View.VISIBLE);
			} else {
				onlineImage.setVisibility(View.GONE);
			}
			
			ImageView hostImage = (ImageView) userCard.findViewById(IdIds.buzz_grid_host_icon);
			if (user.isOperator()) {
				hostImage.setVisibility(View.VISIBLE);
			} else {
				hostImage.setVisibility(View.GONE);
			}
			
			ImageView premiumImage = (ImageView) userCard.findViewById(IdIds.buzz_grid_premium_icon);
			if (user.isPremium()) {
				premiumImage.setVisibility(View.VISIBLE);
			} else {
				premiumImage.setVisibility(View.GONE);
			}
			
			String photoUrl3;
			ImageView photoIconImageView = (ImageView) userCard.findViewById(IdIds.buzz_grid_image);
			// A gender avatar shows until Glide replaces it.
			if (user.isGenderFemale()) {
				photoIconImageView.setImageResource(DrawableIds.avatar_female_thumbnail);
			} else {
				photoIconImageView.setImageResource(DrawableIds.avatar_male_thumbnail);
			}

			// Shout cards open the profile from anywhere on the card; media cards use only the
			// bottom overlay, leaving the image for playback.
			if (user.isBuzzShouts()) {
				userCard.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						openMemberProfile(user, bd);
						analytics.trackEvent("Browse_Profiles", "view_profile", "from_buzz");
					}
				});
			} else {
				onlineHostPremiumLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						openMemberProfile(user, bd);
						analytics.trackEvent("Browse_Profiles", "view_profile", "from_buzz");
					}
				});
				
				ImageView mediaIconView = (ImageView) userCard.findViewById(IdIds.buzz_grid_media_icon);
				final RelativeLayout audioPlayLayout = (RelativeLayout) userCard.findViewById(IdIds.buzz_grid_media_audio_play_layout);
				if (user.isBuzzAudio()) {
					mediaIconView.setVisibility(View.VISIBLE);
					mediaIconView.setImageResource(DrawableIds.icon_audio);
					// The user's index within bd's list is the key under which the click handler
					// reads back the icon and play layout.
					final int position = loadedUserCount - users.size() + i;
					// Example: loadedUserCount 35, a batch of 15 and i 4 give position 24.
					audioIconViews.put(position, mediaIconView);
					audioPlayLayouts.put(position, audioPlayLayout);
					photoIconImageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(final View view) {
							AudioVideoModel audio = user.getAudio();
							if (audio != null && audio.getPath() != null && audio.getPath().length() > 0) {
								// Operators and other users stream from different bases; the clip
								// path is appended to the chosen one.
								String path = user.isOperator() ? bd.getAudioStreamOperators() : bd.getAudioStream(); 
								path += audio.getPath();
								
								// A second tap on the clip that is playing stops it
								if (isPlaying() && path.equalsIgnoreCase(currentAudioUrl)) {
									if (currentIconView != null) {
										currentIconView.setVisibility(View.VISIBLE);
									}
									
									if (currentPlayLayout != null) {
										currentPlayLayout.setVisibility(View.GONE);
									}
									
									try {
										mediaPlayer.stop();
										mediaPlayer.reset();
										isAudioPlaying = false;
									} catch (Exception e) {
										e.printStackTrace();
									}
									return;
								}
								
								playAudio(path);
							}

							// Reached after playAudio, and also when the clip path is empty: the
							// previous card returns to idle and this card shows its play layout.
							if (currentIconView != null) {
								currentIconView.setVisibility(View.VISIBLE);
							}

							if (currentPlayLayout != null) {
								currentPlayLayout.setVisibility(View.GONE);
							}

							ImageView iconView = audioIconViews.get(position);
							if (iconView != null) {
								iconView.setVisibility(View.GONE);
							}

							RelativeLayout playLayout = audioPlayLayouts.get(position);
							if (playLayout != null) {
								playLayout.setVisibility(View.VISIBLE);
							}

							// Recorded so completion, error and pause can restore this card later.
							currentIconView = iconView;
							currentPlayLayout = playLayout;
						}
					});
				} else if (user.isBuzzVideos()) {
					mediaIconView.setVisibility(View.VISIBLE);
					mediaIconView.setImageResource(DrawableIds.icon_video);
					photoIconImageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// BaseActivity picks the video URL from bd and the operator flag
							// before playback opens.
							String videoPath = BaseActivity.chooseVideoUrl(getBaseActivity(), bd, 
									user.isOperator(), user.getVideo().getPath());

							String logMessage = "Playing video: " + videoPath;
							
							isVideoPlaying = true;
							BaseActivity.playVideo(getBaseActivity(), videoPath, "VIDEO_URL");
							
							analytics.trackEvent("Browse_Profiles", "play_video", "from_buzz");
						}
					});
				} else if (user.isBuzzPhotos()) {
					mediaIconView.setVisibility(View.VISIBLE);
					mediaIconView.setImageResource(DrawableIds.icon_photo);
					photoIconImageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// The photo viewer receives bd's photo base path joined by "/" to the
							// user's extra-large photo name.
							String url = bd.getPhotosPath() + "/" + user.getPhotos().getXLarge();
							Bundle bundle = new Bundle();
							bundle.putString("DATA", url);
				        	startActivity(SinglePhotoScreenActivity.class, bundle);
				        	
				        	analytics.trackEvent("Browse_Profiles", "view_photo", "from_buzz");
						}
					});
				}
			}
			
			// Repeated photo URLs get a key suffix per card type so each view keeps its own holder
			if (this.thumbnailHolders.containsKey(largePhotoUrl)) {
				if (user.isBuzzShouts()) {
					photoUrl3 = largePhotoUrl + "3";
				} else if (user.isBuzzVideos()) {
					photoUrl3 = largePhotoUrl + "2";
				} else if (user.isBuzzAudio()) {
					photoUrl3 = largePhotoUrl + "1";
				} else {
					photoUrl3 = largePhotoUrl;
				}
				this.thumbnailHolders.put(photoUrl3, new ImageViewHolder(i, null, photoIconImageView));
			} else {
				this.thumbnailHolders.put(largePhotoUrl, new ImageViewHolder(i, null, photoIconImageView));
			}
			
			this.loadedUrls.add(largePhotoUrl);
			// Glide.with(this) ties the request to the fragment's lifecycle, and the photo
			// placeholder shows until the image loads.
			RequestBuilder<Drawable> builder = Glide.with(this)
					.load(largePhotoUrl);
			RequestOptions options = new RequestOptions().placeholder(DrawableIds.photo_placeholder);
			builder.apply(options);
			builder.into(photoIconImageView);
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(PHOTO_SPACER_BORDER_PIXELS, PHOTO_SPACER_BORDER_PIXELS, 
					PHOTO_SPACER_BORDER_PIXELS, PHOTO_SPACER_BORDER_PIXELS);
			// Shout cards count as one unit and media cards as two; the shorter column gets the next card
			try {
				// Example: counts 0 and 0 send a media card to column1 (2); a shout then goes to
				// column2 (1); the next card also goes to column2 since 2 > 1; then column1 again.
				if (column1Count <= column2Count) {
					column1.addView(userCard, params);
					column1Count += !user.isBuzzShouts() ? 2 : 1;
					
					int[] location = new int[2];
					column1.getChildAt(column1.getChildCount() - 1).getLocationOnScreen(location);
				} else {
					column2.addView(userCard, params);
					column2Count += !user.isBuzzShouts() ? 2 : 1;
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}
	
}
