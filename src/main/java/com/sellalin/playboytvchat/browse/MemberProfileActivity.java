/*
 * Builds and drives one member's profile screen. onCreate reads the member from the intent, either
 * as a serialized UserModel or as a bare numeric profile_id, and binds every view through
 * refreshViews. loadUserDetails then fetches fuller details, which onMessage swaps into
 * profileUser before rebinding. Most actions open a dialog whose request code comes back through
 * onPositiveClick or onNegativeClick, so fields such as selectedVoteAmount, currentPhoto and
 * reportedVideo are set before the dialog shows. Voting takes two encrypted requests: castVote
 * asks for a nonce, and submitVote sends the vote once a cnonce is held. Large and small screens
 * use different endpoints and request classes.
 */
package com.sellalin.playboytvchat.browse;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import app.cache.ImageLoadListener;
import app.cache.ImageLoader;
import app.util.AesEncryptor;
import app.util.CountryDetector;
import app.xml.XmlElementHandler;

import com.sellalin.common.dom.DocumentObject;
import com.sellalin.nas.model.NasModel;
import com.sellalin.nas.model.NasNetworkModel;
import com.sellalin.nas.model.NasNumberModel;
import com.sellalin.nas.model.NasSession;
import com.sellalin.nas.model.NasUserModel;
import com.sellalin.nas.model.NasUserProfileModel;
import com.sellalin.nas.ui.BaseCallFlowFullActivity;
import com.sellalin.playboytvchat.base.BaseActivity;
import com.sellalin.playboytvchat.controller.LoginHotlistParser;
import com.sellalin.playboytvchat.controller.ConfigController;
import com.sellalin.playboytvchat.controller.DocumentController;
import com.sellalin.playboytvchat.controller.DocumentListener;
import com.sellalin.playboytvchat.controller.MemberListController;
import com.sellalin.playboytvchat.controller.OpenTokErrorController;
import com.sellalin.playboytvchat.controller.VoipServiceController;
import com.sellalin.playboytvchat.controller.VoteResponseController;
import com.sellalin.playboytvchat.login.LoginActivity;
import com.sellalin.playboytvchat.media_viewer.AudioPlayerActivity;
import com.sellalin.playboytvchat.media_viewer.PhotoBrowsingActivity;
import com.sellalin.playboytvchat.media_viewer.VideoBrowsingActivity;
import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.playboytvchat.model.AudioVideoModel;
import com.sellalin.playboytvchat.model.DataModel;
import com.sellalin.playboytvchat.model.MemberModel;
import com.sellalin.playboytvchat.model.NetworkState;
import com.sellalin.playboytvchat.model.OpenTokModel;
import com.sellalin.playboytvchat.model.PhotosModel;
import com.sellalin.playboytvchat.model.SessionCache;
import com.sellalin.playboytvchat.model.SettingsModel;
import com.sellalin.playboytvchat.model.ThreadModel;
import com.sellalin.playboytvchat.model.UserGalleryModel;
import com.sellalin.playboytvchat.model.UserModel;
import com.sellalin.playboytvchat.model.VoipServiceModel;
import com.sellalin.playboytvchat.model.VotesValueModel;
import com.sellalin.playboytvchat.opentok.OpenTokSessionManager2;
import com.sellalin.playboytvchat.opentok.SessionTimer;
import com.sellalin.playboytvchat.opentok.VideoCallActivity;
import com.sellalin.playboytvchat.permission.LifecycleListener;
import com.sellalin.playboytvchat.permission.PermissionUtil;
import com.sellalin.playboytvchat.points.BuyPointsActivity;
import com.sellalin.playboytvchat.request.ServerRequest;
import com.sellalin.playboytvchat.request.SimpleRequest;
import com.sellalin.playboytvchat.ui.OnPositionActionListener;
import com.sellalin.playboytvchat.ui.PhotoPagerAdapter;
import com.sellalin.playboytvchat.ui.PopupDialog;
import com.sellalin.playboytvchat.ui.widget.ConfirmDialog;
import com.sellalin.playboytvchat.ui.widget.MenuHelper;
import com.sellalin.playboytvchat.user_managment.chat.MessageActivity;
import com.sellalin.playboytvchat.user_managment.chat.MessagesModel;
import com.sellalin.playboytvchat.user_managment.media.camerakit.CameraKitActivity;
import com.sellalin.playboytvchat.user_managment.premium.PremiumUpgradeActivity;
import com.sellalin.playboytvchat.utils.AppPreferences;
import com.sellalin.playboytvchat.utils.AppUtils;
import com.sellalin.playboytvchat.utils.DistanceFormatter;
import com.sellalin.playboytvchat.utils.PermissionRequester;
import com.sellalin.playboytvchat.utils.SdcardImages;
import com.sellalin.playboytvchat.utils.SharedPrefsFlag;
import com.sellalin.playboytvchat.voip.VoipPhoneActivity;
import com.sellalin.xpandedlibrary.ColorResources;
import com.sellalin.xpandedlibrary.DrawableIds;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LayoutIds;
import com.sellalin.xpandedlibrary.MenuIds;
import com.sellalin.xpandedlibrary.StringIds;
import com.sellalin.xpandedlibrary.StyleIds;
import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Shows a member's profile: photos, media, actions, voting and call options.
 */
public class MemberProfileActivity extends BaseActivity  implements ImageLoadListener, DocumentListener {

	/**
	 * Analytics label built in onCreate from a viewer part followed by a target part. For example,
	 * "guy_" plus "to_girl" gives "guy_to_girl" for a male, non-operator viewer on a female
	 * profile. When nobody is logged in the viewer part is missing and the label is just
	 * "to_girl".
	 */
	String analyticsPrefix = "";
	/**
	 * The member being shown. It starts as the intent's serialized user, or as a stub holding only
	 * the parsed id. onMessage replaces it with the fetched model once the ids match, so code that
	 * reads it before the details arrive sees partial data.
	 */
	private UserModel profileUser = null;
	/**
	 * Source of the photos path and VOD stream used to build photo and video URLs. When the intent
	 * gives only a profile id, it is the application-wide DataModel.
	 */
	private DataModel profileData = null;
	/**
	 * Null unless the NAS model reports countries. showCallOptions checks it for null before
	 * looking numbers up in it.
	 */
	private NasNetworkModel nasNetwork = null;
	private SettingsModel settings;
	private OpenTokModel openTokModel;
	private PermissionRequester permissionChecker;
	/**
	 * Set by the phone-permission callbacks in checkCallPermissions. It is true only on the branch
	 * where onStop goes straight to the call flow, and false on the other three.
	 */
	private boolean awaitingCallPermission;

	/**
	 * Filled by MemberListController during loadUserDetails. onMessage reads its first user, and
	 * the video button reads its VOD stream when one is present.
	 */
	private MemberModel memberModel = null;

	/**
	 * Users from the application MemberModel, sorted in place by UserModel's natural order in
	 * onCreate. It is null when there is no member model or the model holds no list.
	 */
	private List<UserModel> users =  null;
	private boolean isOwnProfile = false;

	/**
	 * URL of the member's large photo, built from the photos path, or "" when there is none. It is
	 * also the avatar passed to the VoIP screen and the only URL onFileObjectCached reacts to.
	 */
	private String photoUrl = null;
	/**
	 * Photo to report, picked by reportGalleryPhoto. onPositiveClick for request code 28 checks it
	 * before reportedVideo, and sendReport appends its photo id.
	 */
	private PhotosModel currentPhoto;

	/**
	 * Video to report. It is set only when the reported pager page is the "video" placeholder, and
	 * both it and currentPhoto are cleared at the start of each report.
	 */
	private AudioVideoModel reportedVideo;

	/**
	 * Index of the pager page being shown. It decides which dot is marked selected and is reset to
	 * 0 whenever the photo list is rebuilt.
	 */
	private int currentPhotoIndex = 0;

	/**
	 * Vote amounts for the four vote buttons, read from VotesValueModel slots 0 to 3 in onCreate.
	 * A slot holding zero or less falls back to 1, 5, 10 and 25 respectively.
	 */
	private int voteAmount1;
	private int voteAmount5;
	private int voteAmount10;
	private int voteAmount25;

	private int totalUsers = 0;

	/**
	 * Opening animation for the vote panel, from height 0 to its measured height. Only the
	 * one-shot pre-draw listener in bindActionButtons creates it, so showVotePanel must not run
	 * before the first draw after binding.
	 */
	private ValueAnimator voteAnimator;
	private LinearLayout voteActionsLayout;
	private ViewPager photosPager;
	private PhotoPagerAdapter photoAdapter;
	private ImageView voteHighlightLayout;
	/**
	 * The four vote labels map to view ids as they stand: vote5Text to vote_actions_25, vote50Text
	 * to vote_actions_50 and vote100Text to vote_actions_100. Their texts come from voteAmount5,
	 * voteAmount10 and voteAmount25.
	 */
	private TextView vote1Text;
	private TextView vote5Text;
	private TextView vote50Text;
	private TextView vote100Text;

	private LinearLayout toolbarLayout;
	private RelativeLayout bottomToolbarLayout;

	private LinearLayout memberInfoLayout;

	private LinearLayout takingCallsLayout;
	private LinearLayout videoChatButton;
	
	private LinearLayout mediaLayout;

	private TextView videoChatButtonText;

	private LinearLayout dotsLayout;
	private List<ImageView> dotViews;

	/**
	 * Taken from the BAD_VOD_FEED intent extra. When it is true and the device is connected, the
	 * video button builds its URL from memberModel through chooseMemberVideoUrl instead of from
	 * profileData.
	 */
	private boolean fromBadVodFeed = false;
	/**
	 * Toggle for the vote panel, looked up in bindActionButtons. hideVotePanel and showVotePanel
	 * swap its image, so they need bindActionButtons to have run first.
	 */
	private ImageView voteButton;

	/**
	 * Horizontal progress dialog that downloadVideoAsync shows before the download and dismisses
	 * in its onPostExecute.
	 */
	private ProgressDialog savingProgress;
	
	/**
	 * Read the Bundle parameters into member variables
	 */
	private void loadIntentData() {
		// There are two entry modes. A "profile_id" string builds a stub user around the parsed id
		// and borrows the application DataModel; otherwise the USER and DATA serializables are
		// used as they are. Both paths must leave profileData non-null, because its photos path is
		// read right after.
		Bundle bundle = getIntent().getExtras();
		String profileId = bundle.getString("profile_id");

		if(profileId != null) {
			profileUser = new UserModel();
			profileData = ApplicationModel.getInstance().getDataModel();
			try {
				// A non-numeric id only prints the stack trace. The stub keeps whatever id it was
				// constructed with, and the later details request is made for that id.
				long userId = Long.parseLong(profileId);
				profileUser.setId(userId);
				profileUser.setOperator(1);
				// the name comes with the details that loadUserDetails fetches
				profileUser.setProfileName("");
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
		else {
			profileUser = (UserModel) bundle.getSerializable("USER");
			profileData = (DataModel) bundle.getSerializable("DATA");
			fromBadVodFeed = bundle.getBoolean("BAD_VOD_FEED", false);
		}
		
		// Falls back to the application-wide photos path, so photo URLs built from profileData
		// have a base even when the serialized DataModel lacks one.
		if(profileData.getPhotosPath() == null) {
			profileData.setPhotosPath(ApplicationModel.getInstance().getPhotosPath());
		}
		
		if (users != null
				&& users.size() > 1) {

			// Scan the list for the user profile by id
			for (int i = 0; i < users.size(); i++) {
				if (profileUser.getId() == users.get(i).getId()) {
					String msg = "user found - index: " + i;
					
					break;
				}
			}
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isRedirecting()) {
			return;
		}

		String countryCode = getCountryCode(this);
		countryCode.equals("GB");

		setupWindowAndRedirect();

		setContentView(LayoutIds.member_profile);

		settings = loadSettingsModel(this);
		// Keeps permission-request state in the default shared preferences. On large screens,
		// setupLocationPermission receives this requester at the end of onCreate.
		permissionChecker = new PermissionRequester(new SharedPrefsFlag(PreferenceManager.getDefaultSharedPreferences(this)));

		// Pull the Users list back out to derive the position in the list when a profile has been selected
		MemberModel model = ApplicationModel.getInstance().getMemberModel();
		// The member list is read before loadIntentData so the sorted users and totalUsers are
		// ready when the intent data is processed. loadIntentData in turn must run before any view
		// is bound, because every binding reads profileUser.
		if(model != null) {
			users = model.getUsers();
			if (users != null) {
				Collections.sort(users);
				totalUsers = users.size();
			}

			String msg = "total users " + totalUsers;
		}

		// Load intent data
		loadIntentData();

		voteActionsLayout = (LinearLayout) findViewById(IdIds.vote_actions_layout);
		voteHighlightLayout = (ImageView) findViewById(IdIds.vote_actions_highlight_layout);

		vote1Text = (TextView) findViewById(IdIds.vote_actions_1);
		vote5Text = (TextView) findViewById(IdIds.vote_actions_25);
		vote50Text = (TextView) findViewById(IdIds.vote_actions_50);
		vote100Text = (TextView) findViewById(IdIds.vote_actions_100);

		AppUtils.applyTypeface(this, vote1Text, Typeface.BOLD);
		AppUtils.applyTypeface(this, vote5Text, Typeface.BOLD);
		AppUtils.applyTypeface(this, vote50Text, Typeface.BOLD);
		AppUtils.applyTypeface(this, vote100Text, Typeface.BOLD);

		TextView flashChatText = (TextView) findViewById(IdIds.member_toolbar_txt_flashchat);
		AppUtils.applyTypeface(this, flashChatText, Typeface.BOLD);

		TextView takingCallsToolbarText = (TextView) findViewById(IdIds.member_toolbar_txt_taking_calls);
		AppUtils.applyTypeface(this, takingCallsToolbarText, Typeface.BOLD);

		TextView chatText = (TextView) findViewById(IdIds.member_toolbar_txt_chat);
		AppUtils.applyTypeface(this, chatText, Typeface.BOLD);

		TextView voteText = (TextView) findViewById(IdIds.member_toolbar_txt_vote);
		AppUtils.applyTypeface(this, voteText, Typeface.BOLD);

		TextView giftText = (TextView) findViewById(IdIds.member_toolbar_txt_gift);
		AppUtils.applyTypeface(this, giftText, Typeface.BOLD);

		TextView hotlistText = (TextView) findViewById(IdIds.member_toolbar_txt_hotlist);
		AppUtils.applyTypeface(this, hotlistText, Typeface.BOLD);

		// Setup the vote amount buttons
		final VotesValueModel votesValueModel = ApplicationModel.getInstance().getVotesValueModel();
		// A slot of zero or less falls back to the default. For example, getValue(0) returning 0
		// shows "1" above the upper-cased vote string.
		voteAmount1 = votesValueModel.getValue(0);
		voteAmount1 = voteAmount1 > 0 ? voteAmount1 : 1;
		vote1Text.setText(voteAmount1 + "\n" + getString(StringIds.vote).toUpperCase());
		vote1Text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds the confirmation text by putting the amount into the --votes-- token and,
				// when the amount costs points, appending the cost. With amount 1 costing 10
				// points, the body ends in "? <body2> 10 <points>". selectedVoteAmount is stored
				// before the dialog because request code 23 is handled later in onPositiveClick,
				// which casts that stored amount.
				String confirmVoteMsg = getString(StringIds.vote_confirmation_body);
				if(confirmVoteMsg.contains("--votes--")) {
					confirmVoteMsg = confirmVoteMsg.replace("--votes--", "" + voteAmount1);
				}

				selectedVoteAmount = voteAmount1;
				int cost = votesValueModel.getPointsValue(selectedVoteAmount);
				if(cost > 0) {
					confirmVoteMsg += "? " + getString(StringIds.vote_confirmation_body2) + " " + cost + " " + getString(StringIds.points);
				}

				showTwoButtonDialog(23,
						getString(StringIds.vote_confirmation_title) + " " + profileUser.getProfileName(),
						confirmVoteMsg,
						getString(StringIds.vote),
						getString(StringIds.cancel));

				sessionState.trackEvent("Vote", "select_vote_amount", "" + selectedVoteAmount);
			}
		});

		// Same flow as the first button, using the second slot and defaulting to 5.
		voteAmount5 = votesValueModel.getValue(1);
		voteAmount5 = voteAmount5 > 0 ? voteAmount5 : 5;
		vote5Text.setText(voteAmount5 + "\n" + getString(StringIds.votes).toUpperCase());
		vote5Text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String confirmVoteMsg = getString(StringIds.vote_confirmation_body);
				if(confirmVoteMsg.contains("--votes--")) {
					confirmVoteMsg = confirmVoteMsg.replace("--votes--", "" + voteAmount5);
				}

				selectedVoteAmount = voteAmount5;
				int cost = votesValueModel.getPointsValue(selectedVoteAmount);
				if(cost > 0) {
					confirmVoteMsg += "? " + getString(StringIds.vote_confirmation_body2) + " " + cost + " " + getString(StringIds.points);
				}

				showTwoButtonDialog(23,
						getString(StringIds.vote_confirmation_title) + " " + profileUser.getProfileName(),
						confirmVoteMsg,
						getString(StringIds.vote),
						getString(StringIds.cancel));

				sessionState.trackEvent("Vote", "select_vote_amount", "" + selectedVoteAmount);
			}
		});

		// Third slot, defaulting to 10 and shown on vote50Text.
		voteAmount10 = votesValueModel.getValue(2);
		voteAmount10 = voteAmount10 > 0 ? voteAmount10 : 10;
		vote50Text.setText(voteAmount10 + "\n" + getString(StringIds.votes).toUpperCase());
		vote50Text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String confirmVoteMsg = getString(StringIds.vote_confirmation_body);
				if(confirmVoteMsg.contains("--votes--")) {
					confirmVoteMsg = confirmVoteMsg.replace("--votes--", "" + voteAmount10);
				}

				selectedVoteAmount = voteAmount10;
				int cost = votesValueModel.getPointsValue(selectedVoteAmount);
				if(cost > 0) {
					confirmVoteMsg += "? " + getString(StringIds.vote_confirmation_body2) + " " + cost + " " + getString(StringIds.points);
				}
				showTwoButtonDialog(23,
						getString(StringIds.vote_confirmation_title) + " " + profileUser.getProfileName(),
						confirmVoteMsg,
						getString(StringIds.vote),
						getString(StringIds.cancel));

				sessionState.trackEvent("Vote", "select_vote_amount", "" + selectedVoteAmount);
			}
		});

		// Fourth slot, defaulting to 25 and shown on vote100Text.
		voteAmount25 = votesValueModel.getValue(3);
		voteAmount25 = voteAmount25 > 0 ? voteAmount25 : 25;
		vote100Text.setText(voteAmount25 + "\n" + getString(StringIds.votes).toUpperCase());
		vote100Text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String confirmVoteMsg = getString(StringIds.vote_confirmation_body);
				if(confirmVoteMsg.contains("--votes--")) {
					confirmVoteMsg = confirmVoteMsg.replace("--votes--", "" + voteAmount25);
				}

				selectedVoteAmount = voteAmount25;
				int cost = votesValueModel.getPointsValue(selectedVoteAmount);
				if(cost > 0) {
					confirmVoteMsg += "? " + getString(StringIds.vote_confirmation_body2) + " " + cost + " " + getString(StringIds.points);
				}
				showTwoButtonDialog(23,
						getString(StringIds.vote_confirmation_title) + " " + profileUser.getProfileName(),
						confirmVoteMsg,
						getString(StringIds.vote),
						getString(StringIds.cancel));

				sessionState.trackEvent("Vote", "select_vote_amount", "" + selectedVoteAmount);
			}
		});

		photosPager = (ViewPager) findViewById(IdIds.photos_gallery);

		toolbarLayout = (LinearLayout) findViewById(IdIds.toolbar_layout);
		bottomToolbarLayout = (RelativeLayout) findViewById(IdIds.bottom_toolbar_layout);

		/**
		 * Handles the click events fired from the photo browser.
		 */
		OnPositionActionListener actionListener = new OnPositionActionListener() {
			@Override
			public void onPositionAction(int viewId, int position) {
				String onItemClickedMsg = "onItemClicked: " + position;

				// Tapping the photo toggles the overlay. When memberInfoLayout is GONE the views
				// fade back in through fadeOutAndIn(false); otherwise they fade out. The save and
				// report buttons act on the page position passed in.
				if(viewId ==IdIds.member_photo_item_img) {

					if(memberInfoLayout.getVisibility() == View.GONE) {
						fadeOutAndIn(false);
					}
					else {
						fadeOutAndIn(true);
					}
				}
				else if(viewId ==IdIds.photo_btn_save) {
					savePhotoAtPosition(position);
				}
				else if(viewId ==IdIds.photo_btn_report) {
					reportGalleryPhoto(position);
				}
			}
		};

		// The adapter starts with an empty URL list and this activity's Glide request manager.
		// bindAllViews fills the list and attaches the adapter to the pager.
		photoAdapter = new PhotoPagerAdapter(
				this,
				Glide.with(this),
				new ArrayList<String>(),
				actionListener);

		// Get the network model
		NasModel nasModel = ApplicationModel.getInstance().getNasModel();
		// nasNetwork stays null when the NAS model has no countries. The network code comes from
		// the saved settings.
		if (nasModel.hasNasCountries()) {
			nasNetwork = nasModel.getNasNetworkModel(settings.getNetworkCode());
		}

		TextView takingCallsText = (TextView) findViewById(IdIds.taking_calls_text);
		AppUtils.applyTypeface(this, takingCallsText, Typeface.NORMAL);

		// The first binding uses whatever the intent supplied. It also computes isOwnProfile,
		// which the VoIP check below needs.
		refreshViews(true);

		// Fetch voip service settings if user is a chat host
		if (profileUser.isOperator() && !isOwnProfile && settings.getPreferredVoiceConnection()) {
			fetchVoipService();
		}

		// Starts the details fetch. Its result arrives in onMessage, which rebinds the screen with
		// the fuller model.
		loadUserDetails();


		// Viewer part of the analytics label. The operator, girl or guy branch runs after the
		// premium check, so the final viewer part is one of those three.
		if (ApplicationModel.getInstance().getLoginModel().getUserModel() != null) {
			UserModel loggedInMember = ApplicationModel.getInstance().getLoginModel().getUserModel();

			if (loggedInMember.isPremium()) {
				analyticsPrefix = "vip_";
			}

			if (loggedInMember.isOperator()) {
				analyticsPrefix = "operator_";
			} else if (loggedInMember.isGenderFemale()) {
				analyticsPrefix = "girl_";
			} else {
				analyticsPrefix = "guy_";
			}
		}

		// Target part of the label, for example "to_operator" when the profile belongs to an
		// operator.
		if (profileUser != null) {
			if (profileUser.isOperator()) {
				analyticsPrefix += "to_operator";
			} else if (profileUser.isGenderFemale()) {
				analyticsPrefix += "to_girl";
			} else {
				analyticsPrefix += "to_guy";
			}
		}


		// Show the voting panel when requested
		if (getIntent().getBooleanExtra("BOOLEAN",
				false)) {
			// The BOOLEAN extra opens the vote panel. showVotePanel starts voteAnimator, which
			// exists only once the pre-draw listener set in bindActionButtons has run, so the
			// panel opens after a one-second delay instead of right away.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					showVotePanel();
				}
			}, 1000);

		}

		// Logs a different event name for operator profiles and member profiles.
		sessionState.logEvent(profileUser.isOperator() ? "operator_profile"
				: "member_profile");

		videoChatButtonText = (TextView) findViewById(IdIds.video_chat_btn_text);

		videoChatButton = ((LinearLayout) findViewById(IdIds.video_chat_btn));

		// Video chat exists only on large screens. Elsewhere the button is hidden and no location
		// permission is set up here.
		if (isLargeScreen(this)) {
			videoChatButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Own profile is checked first, then login. A user who is not logged in is
					// sent to login with request code 4, and that result rebinds the action
					// buttons.
					if(isOwnProfile) {
						return;
					}

					boolean isUserLoggedIn = isLoggedIn2();
					if (!isUserLoggedIn) {
						openActivityForResult(LoginActivity.class, 4, null);
						return;
					}

					// Disables the button for two seconds so repeated taps cannot start several
					// invites or calls at once.
					videoChatButton.setEnabled(false);
					videoChatButton.postDelayed(new Runnable() {
						@Override
						public void run() {
							videoChatButton.setEnabled(true);
						}
					}, 2000);



					boolean isPHPOnline = false;
					// The server's online value counts as online only when it is non-null and
					// greater than zero.
					if(profileUser.getOnline() != null) {
						isPHPOnline = profileUser.getOnline() > 0;
					}

					String msg = "isPHPOnline: " + isPHPOnline + " - value: " + profileUser.getOnline();


					// Decision order: a member the session manager reports online gets a direct
					// video call, and a member it knows but who is not online is busy. Otherwise a
					// member the server reports online gets a chat invite, and anyone else is
					// reported as not connected.
					boolean isUserInCall = OpenTokSessionManager2.getInstance().isUserOnline("" + profileUser.getId());
					if (isUserInCall) {
						startVideoCall();
					} else if (OpenTokSessionManager2.getInstance().hasUser("" + profileUser.getId())) {
						showToast("User is busy", 0);
					} else {
						if(isPHPOnline) {
							requestChatInvite();
						}
						else {
							showToast("User not connected", 0);
						}

					}
				}
			});

			// The initial button state uses the same two session-manager queries: hasUser as the
			// invited flag and isUserOnline as the availability flag.
			boolean isUserInCall = OpenTokSessionManager2.getInstance().hasUser("" + profileUser.getId());
			boolean isUserAvailable = OpenTokSessionManager2.getInstance().isUserOnline("" + profileUser.getId());
			updateCallStatus(isUserInCall, isUserAvailable);

			setupLocationPermission(permissionChecker);
		} else {
			videoChatButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Releases the adapter's bitmaps. The null check covers an onCreate that returned early
		// for a redirect before the adapter was made.
		if(photoAdapter != null) {
			photoAdapter.recycleBitmaps();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Calls start here, so the presence session stays up while the profile shows.
		SessionTimer.getInstance().stop();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onBackPressed() {
		// On small screens, Back first closes an open vote panel and finishes the activity only
		// when the panel is already hidden. Larger screens always finish.
		if(isSmallScreen(this)) {
			if(voteActionsLayout.getVisibility() == View.VISIBLE) {
				hideVotePanel();
			}
			else {
				finish();
			}
		}
		else {
			finish();
		}
	}

	/**
	 * On SDK 10 or lower the panel is hidden at once, without ValueAnimator. Otherwise its height
	 * animates from the current height to 0. The view is set GONE and the vote icon restored only
	 * when the animation ends, which leaves the layout height at 0 for the next opening.
	 */
	@SuppressLint("NewApi")
	final void hideVotePanel() {

		if(Build.VERSION.SDK_INT <= 10) {
			voteActionsLayout.setVisibility(View.GONE);
			voteHighlightLayout.setVisibility(View.GONE);
			voteButton.setImageResource(DrawableIds.btn_vote);
			return;
		}

		int finalHeight = 0;
		int initialHeight = voteActionsLayout.getHeight();
		ValueAnimator valueAnimator = createHeightAnimator(initialHeight, finalHeight);
		valueAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				voteActionsLayout.setVisibility(View.GONE);
				voteHighlightLayout.setVisibility(View.GONE);
				voteButton.setImageResource(DrawableIds.btn_vote);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationStart(Animator animation) {
			}
		});
		valueAnimator.start();
	}

	/**
	 * Fetches the customer-to-operator VoIP service settings when logged in, showing a progress
	 * dialog meanwhile. The result comes back through onMessage, which dismisses the progress and,
	 * for a "services/voip" type, stamps VoipServiceModel's last update. A failure comes back
	 * through onFailure, which only dismisses the progress.
	 */
	private void fetchVoipService() {
		if (ApplicationModel.getInstance().getLoginModel().isLoggedIn()) {
			showProgress(getString(StringIds.downloading), false);
			// Large screens go through DocumentController and the others through ConfigController,
			// both with the same path and a VoipServiceController parser.
			if(isLargeScreen(this)) {
				DocumentController.getInstance().fetchDocument(
						this,
						this,
						"services/voip?service_type=cust2op",
						new VoipServiceController());
			}
			else {
				ConfigController.getInstance().requestWithContext(
						(Context) this,
						(DocumentListener) this,
						"services/voip?service_type=cust2op",
						(XmlElementHandler) new VoipServiceController()
				);
			}

		}
	}

	/**
	 * Builds a parser tree for an "errors" element with "field" children, which sendKiss and
	 * submitVote add to their response handlers. Each handler only reads attributes into a local
	 * string or posts an empty task to the UI thread, so parsing errors changes no state here.
	 */
	private XmlElementHandler buildErrorHandler() {
		XmlElementHandler errorsParser = new XmlElementHandler("errors") {
			@Override
			public void onStartElement() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
					}
				});
			}
		};

		XmlElementHandler fieldParser = new XmlElementHandler("field") {
			@Override
			public void onStartElement() {
				String logMsg = "errorsParser: " + getStringAttribute("name") + ": " + getStringAttribute("message");

			}
		};

		errorsParser.addChild(fieldParser);

		return errorsParser;
	}

	/**
	 * Tracks the tap with the analytics prefix, then shows the panel and its highlight. On SDK 10
	 * or lower the panel appears at once; otherwise voteAnimator grows it from 0 to its measured
	 * height.
	 */
	@SuppressLint("NewApi")
	private void showVotePanel() {
		sessionState.trackEvent("Vote", "select_vote", analyticsPrefix);

		if(Build.VERSION.SDK_INT <= 10) {
			voteActionsLayout.setVisibility(View.VISIBLE);
			voteHighlightLayout.setVisibility(View.VISIBLE);
			voteButton.setImageResource(DrawableIds.btn_vote_close);
			return;
		}

		voteActionsLayout.setVisibility(View.VISIBLE);
		voteAnimator.start();
		voteHighlightLayout.setVisibility(View.VISIBLE);
		voteButton.setImageResource(DrawableIds.btn_vote_close);
	}

	/**
	 * Marks the NAS session as updated only when the phone-call permission is not needed, then
	 * opens the call flow with request code 1. The permission callbacks that finish a request come
	 * back here, so the flow starts whether or not the permission was granted.
	 */
	private void startCallFlow() {
		boolean callNeedsPhone = PermissionUtil.INSTANCE.needsCallPhonePermission(this);
		NasSession.getInstance().setNasUpdated(!callNeedsPhone);
		startActivityForResult(new Intent(this, BaseCallFlowFullActivity.class), 1);
	}

	/**
	 * Audio-permission handling for a VoIP call, with one branch per LifecycleListener callback.
	 * onStart shows an explanation dialog with code 41, whose Grant stores the RECORD_AUDIO flag
	 * and requests the permission. onPause requests it directly, and onResume offers the app
	 * settings with code 40. onStop, like Close in either dialog, continues to the call flow
	 * without the permission.
	 */
	private void requestVoipAudioPermission() {
		PermissionUtil.INSTANCE.requestAudioPermission(this, new LifecycleListener() {
			@Override
			public void onStart() {
				ConfirmDialog.DialogBuilder builder = new ConfirmDialog.DialogBuilder(41);
				builder.setTitle(getString(StringIds.voip_call));
				builder.setMessage(getString(StringIds.record_audio_permission_explained_voip));
				builder.setPositiveText(getString(StringIds.grant));
				builder.setNegativeText(getString(StringIds.close));

				ConfirmDialog dialog = new ConfirmDialog(builder,
						new ConfirmDialog.ButtonListener() {
							@Override
							public void onNegativeClick2(int requestCode) {
								startCallFlow();
							}

							@Override
							public void onPositiveClick2(int requestCode) {
								AppPreferences.saveDefaultBoolean(MemberProfileActivity.this,
										Manifest.permission.RECORD_AUDIO,
										true);

								requestAudioPermission();
							}
						});

				dialog.show(MemberProfileActivity.this);
			}

			@Override
			public void onStop() {
				startCallFlow();
			}

			@Override
			public void onPause() {
				requestAudioPermission();
			}

			@Override
			public void onResume() {
				ConfirmDialog.DialogBuilder builder = new ConfirmDialog.DialogBuilder(40);
				builder.setTitle(getString(StringIds.voip_call));
				builder.setMessage(getString(StringIds.record_audio_permission_go_to_settings_voip));
				builder.setPositiveText(getString(StringIds.settings));
				builder.setNegativeText(getString(StringIds.close));

				ConfirmDialog dialog = new ConfirmDialog(builder,
						new ConfirmDialog.ButtonListener() {
							@Override
							public void onNegativeClick2(int requestCode) {
								startCallFlow();
							}

							@Override
							public void onPositiveClick2(int requestCode) {
								openAppSettings(getPackageName());
							}
						});

				dialog.show(MemberProfileActivity.this);
			}
		});
	}

	/**
	 * Returns true when a permission request was started, so showCallOptions stops and the call
	 * flow is launched later from a permission callback. False means neither audio nor phone-call
	 * permission is missing. If both are missing the combined request is used; audio alone uses
	 * the VoIP audio flow, and phone alone uses the listener below.
	 */
	private boolean checkCallPermissions() {
		boolean callNeedsAudio = PermissionUtil.INSTANCE.needsAudioPermission(this);
		boolean callNeedsPhone = PermissionUtil.INSTANCE.needsCallPhonePermission(this);

		if(callNeedsPhone && callNeedsAudio) {
			requestAudioCallPermission();
			return true;
		}

		if(callNeedsAudio) {
			requestVoipAudioPermission();
			return true;
		}

		if(callNeedsPhone) {
			// The phone-permission callbacks record in awaitingCallPermission whether onStop went
			// straight to the call flow. onStart and onPause request the permission, and onResume
			// starts the flow.
			PermissionUtil.INSTANCE.requestCallPhonePermission(this, new LifecycleListener() {
				@Override
				public void onStart() {
					awaitingCallPermission = false;
					requestCallPhonePermission();
				}

				@Override
				public void onStop() {
					awaitingCallPermission = true;
					startCallFlow();
				}

				@Override
				public void onPause() {
					awaitingCallPermission = false;
					requestCallPhonePermission();
				}

				@Override
				public void onResume() {
					awaitingCallPermission = false;
					startCallFlow();
				}
			});

			return true;
		}

		return false;
	}

	/**
	 * Same shape as checkCallPermissions, for a video call: true means a request was started and
	 * startVideoCall returns, false means camera and audio are both granted. If camera and audio
	 * are both missing, the combined request is used. For a single missing permission, the Close
	 * buttons and onStop do nothing, and none of these listeners starts the video call.
	 */
	private boolean requestVideoCallPermissions() {
		boolean needsCamera = PermissionUtil.INSTANCE.needsCameraPermission(this);
		boolean callNeedsAudio = PermissionUtil.INSTANCE.needsAudioPermission(this);

		if(needsCamera && callNeedsAudio) {
			requestCameraAudioPermission();
			return true;
		}

		if(needsCamera) {
			PermissionUtil.INSTANCE.requestCameraPermission(this, new LifecycleListener() {
				@Override
				public void onStart() {
					ConfirmDialog.DialogBuilder builder =
							new ConfirmDialog.DialogBuilder(36);
					builder.setTitle(getString(StringIds.camera));
					builder.setMessage(getString(StringIds.camera_permission_explained));
					builder.setPositiveText(getString(StringIds.grant));
					builder.setNegativeText(getString(StringIds.close));

					ConfirmDialog dialog = new ConfirmDialog(builder,
							new ConfirmDialog.ButtonListener() {
								@Override
								public void onPositiveClick2(int requestCode) {
									AppPreferences.saveDefaultBoolean(MemberProfileActivity.this,
											Manifest.permission.CAMERA,
											true);

									requestCameraPermission();
								}

								@Override
								public void onNegativeClick2(int requestCode) {

								}
							});

					dialog.show(MemberProfileActivity.this);
				}

				@Override
				public void onStop() {
				}

				@Override
				public void onPause() {
					requestCameraPermission();
				}

				@Override
				public void onResume() {
					ConfirmDialog.DialogBuilder builder =
							new ConfirmDialog.DialogBuilder(37);
					builder.setTitle(getString(StringIds.camera));
					builder.setMessage(getString(StringIds.camera_permission_go_to_settings));
					builder.setPositiveText(getString(StringIds.settings));
					builder.setNegativeText(getString(StringIds.close));

					ConfirmDialog dialog = new ConfirmDialog(builder,
							new ConfirmDialog.ButtonListener() {
								@Override
								public void onPositiveClick2(int requestCode) {
									openAppSettings(getPackageName());
								}

								@Override
								public void onNegativeClick2(int requestCode) {

								}
							});

					dialog.show(MemberProfileActivity.this);
				}
			});

			return true;
		}

		if(callNeedsAudio) {
			PermissionUtil.INSTANCE.requestAudioPermission(this, new LifecycleListener() {
				@Override
				public void onStart() {
					ConfirmDialog.DialogBuilder builder =
							new ConfirmDialog.DialogBuilder(41);
					builder.setTitle(getString(StringIds.camera));
					builder.setMessage(getString(StringIds.record_audio_permission_explained));
					builder.setPositiveText(getString(StringIds.grant));
					builder.setNegativeText(getString(StringIds.close));

					ConfirmDialog dialog = new ConfirmDialog(builder,
							new ConfirmDialog.ButtonListener() {
								@Override
								public void onPositiveClick2(int requestCode) {
									AppPreferences.saveDefaultBoolean(MemberProfileActivity.this,
											Manifest.permission.RECORD_AUDIO,
											true);

									requestAudioPermission();
								}

								@Override
								public void onNegativeClick2(int requestCode) {

								}
							});

					dialog.show(MemberProfileActivity.this);


				}

				@Override
				public void onStop() {
				}

				@Override
				public void onPause() {
					requestAudioPermission();
				}

				@Override
				public void onResume() {
					ConfirmDialog.DialogBuilder builder =
							new ConfirmDialog.DialogBuilder(40);
					builder.setTitle(getString(StringIds.camera));
					builder.setMessage(getString(StringIds.record_audio_permission_go_to_settings));
					builder.setPositiveText(getString(StringIds.settings));
					builder.setNegativeText(getString(StringIds.close));

					ConfirmDialog dialog = new ConfirmDialog(builder,
							new ConfirmDialog.ButtonListener() {
								@Override
								public void onPositiveClick2(int requestCode) {
									openAppSettings(getPackageName());
								}

								@Override
								public void onNegativeClick2(int requestCode) {

								}
							});

					dialog.show(MemberProfileActivity.this);
				}
			});

			return true;
		}

		return false;
	}

	/**
	 * Marks whether the viewed profile belongs to the logged in user
	 */
	private void updateOwnProfileFlag() {
		// Own profile means a user is logged in and their id equals the shown id. refreshViews
		// runs this before binding, because the bindings and several click handlers branch on
		// isOwnProfile.
		if(isLoggedIn2()
				&& ApplicationModel.getInstance().getLoginModel().getUserModel().getId() == this.profileUser.getId()) {

			isOwnProfile = true;
		}
		else {
			isOwnProfile = false;
		}
	}

	protected void saveUserData() {
		// Writes the login model to the private "user.dat" file and swallows any failure.
		// fetchConfig calls this after each config response.
		DocumentObject model = ApplicationModel.getInstance().getLoginModel();
		try {
			FileOutputStream fileOutputStream = openFileOutput("user.dat", Context.MODE_PRIVATE);
			model.write(fileOutputStream);
			fileOutputStream.close();
		} catch (Exception e) {
		}
	}

	private boolean startVoipCall() {
		// Builds the VoIP dial number from the network's IAX prefix plus the last four characters
		// of the member's mobile. For example, prefix "900" and mobile "0555011234" give
		// "9001234". With a valid service it launches VoIP and returns true. With an invalid
		// service it starts a refetch and returns false, and a missing prefix also returns false.
		// The mobile must be at least four characters long.
		sessionState.trackEvent("Make_Calls", "dial_voip", "from_operator");
		VoipServiceModel voipModel = VoipServiceModel.getInstance();
		NasNumberModel voipNumber = nasNetwork.getNumberByName("NAS_XXX_IAXVOIP_DIRECT_PREFIX");

		if(voipNumber != null) {
			voipModel.setPhoneNumber(voipNumber.getDial() + profileUser.getMobile().substring(profileUser.getMobile().length() - 4, profileUser.getMobile().length()));

			if(VoipServiceModel.getInstance().isValid()) {
				launchVoip(voipModel.getPhoneNumber());
				return true;
			}

			fetchVoipService();
		}

		return false;
	}

	@Override
	public void onFullPermissionsGranted() {
		startCallFlow();
	}

	@Override
	public void onFullPermissionsDenied() {
		startCallFlow();
	}

	@Override
	public void onAudioGranted() {
		startCallFlow();
	}

	@Override
	public void onAudioDenied() {
		startCallFlow();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// If a login was successful, refresh views
		if (requestCode == 4) {
			if (resultCode == RESULT_OK) {
				// After a successful login the action buttons are rebound, so the login prompts
				// are replaced by the real handlers. VoIP settings are fetched again now that the
				// user is logged in.
				bindActionButtons();

				fetchVoipService();
			}

		} else if (resultCode == RESULT_OK && data != null) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				bundle.getInt("DESIRED_VIEW");
				new Bundle().putBoolean("SUBVIEW", true);
			}
		}
	}

	/**
	 * Fades the profile information views out or in
	 *
	 * @param visible true to hide the views, false to show them
	 */
	private void fadeOutAndIn(boolean visible) {

		// On large screens the adapter's photo actions are shown with the same flag, so they
		// appear while the overlay is hidden.
		if(photoAdapter != null && isLargeScreen(this)) {
			photoAdapter.setShowActions(visible);
		}

		// The taking-calls layout takes part only for a member who takes calls or is on voicemail
		// and has a working live code. The value is computed once and captured by the delayed
		// task.
		final boolean showTakingCalls =
				(profileUser.isTakingCalls() || profileUser.isOnVoicemail())
						&& profileUser.hasWorkingLiveCode();

		if(visible) {
			fadeOutView(memberInfoLayout);
			fadeOutView(mediaLayout);
			fadeOutView(toolbarLayout);
			fadeOutView(bottomToolbarLayout);

			if(showTakingCalls) {
				fadeOutView(takingCallsLayout);
			}

			// Views fade first and are set GONE 500 ms later, after the fade.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					memberInfoLayout.setVisibility(View.GONE);
					mediaLayout.setVisibility(View.GONE);
					toolbarLayout.setVisibility(View.GONE);
					bottomToolbarLayout.setVisibility(View.GONE);

					if(showTakingCalls) {
						takingCallsLayout.setVisibility(View.GONE);
					}
				}
			}, 500);

		}
		else {
			fadeInView(memberInfoLayout);
			fadeInView(mediaLayout);
			fadeInView(toolbarLayout);
			fadeInView(bottomToolbarLayout);

			if(showTakingCalls) {
				fadeInView(takingCallsLayout);
			}

			// On the way back in, the delayed task also hides the taking-calls layout when it does
			// not apply, so it stays hidden for members who do not take calls.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					memberInfoLayout.setVisibility(View.VISIBLE);
					mediaLayout.setVisibility(View.VISIBLE);
					toolbarLayout.setVisibility(View.VISIBLE);
					bottomToolbarLayout.setVisibility(View.VISIBLE);

					if(showTakingCalls) {
						takingCallsLayout.setVisibility(View.VISIBLE);
					}
					else {
						takingCallsLayout.setVisibility(View.GONE);
					}
				}
			}, 500);
		}
	}

	private void hideProgressBar() {
		((ProgressBar) findViewById(IdIds.progress_bar)).setVisibility(View.GONE);
	}

	/**
	 * Binds the name, status icons and info text of the profile header
	 */
	private void bindProfileHeader() {
		// For the name and age, the age field wins, then the years since the birthday, otherwise
		// no age is shown. For example, name "jo" with age 24 shows "JO, 24".
		TextView nameTextView = (TextView) findViewById(IdIds.member_profile_name);
		AppUtils.applyTypeface(this, nameTextView, Typeface.ITALIC);

		String ageText = profileUser.getAge() == null
				? profileUser.getBirthday() == null ? "" : ", " + UserModel.calculateYearsSince(profileUser.getBirthday())
				: ", " + profileUser.getAge().toString();
		nameTextView.setText(profileUser.getProfileName().toUpperCase() + ageText);

		ImageView onlineIcon = (ImageView) findViewById(IdIds.online_icon);
		// The online icon appears only for a non-null online value above zero, the same check the
		// video chat button uses.
		if (profileUser.getOnline() != null && profileUser.getOnline() > 0) {
			onlineIcon.setImageResource(DrawableIds.status_icon_online);
			onlineIcon.setVisibility(View.VISIBLE);
		}
		else {
			onlineIcon.setVisibility(View.GONE);
		}

		ImageView premiumIcon = (ImageView) findViewById(IdIds.premium);
		// Premium takes precedence over operator for the status icon, and only the premium icon
		// opens the premium info popup.
		if (profileUser.isPremium()) {
			premiumIcon.setImageResource(DrawableIds.status_icon_premium);
			premiumIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showPremiumInfo();
				}
			});
		}
		else if (profileUser.isOperator()) {
			premiumIcon.setImageResource(DrawableIds.status_icon_chat_host);
		}
		else {
			premiumIcon.setImageBitmap(null);
			premiumIcon.setClickable(false);
		}

		// This text holds only the host label. loadLocationText rebuilds it with the location once
		// geocoding finishes.
		StringBuilder infoStr = new StringBuilder();
		if (profileUser.isOperator()) {
			infoStr.append(getString(StringIds.playboy_tv_chat_host) + " ");
		}

		TextView infoTextView = (TextView) findViewById(IdIds.member_info_text);
		AppUtils.applyTypeface(this, infoTextView, Typeface.NORMAL);
		infoTextView.setText(infoStr.toString());

		loadLocationText();
	}

	/**
	 * Creates the audio, video and private media buttons
	 */
	private void bindMediaButtons() {
		// The video and audio buttons appear only when the member's media has a non-empty path. On
		// large screens the private photo and video buttons stay hidden until their counts show
		// there is something to open.
		ApplicationModel.getInstance().getLoginModel().isLoggedIn();
		ApplicationModel.getInstance().getLoginModel().getUserModel();

		mediaLayout = (LinearLayout) findViewById(IdIds.media_layout);

		ImageView videoButton = (ImageView) findViewById(IdIds.video_button);
		ImageView audioButton = (ImageView) findViewById(IdIds.audio_button);

		final AudioVideoModel userVideo = profileUser.getVideo();
		if (userVideo != null && userVideo.getPath() != null && userVideo.getPath().length() > 0) {
			videoButton.setVisibility(View.VISIBLE);
			videoButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// When connected and the fetched member has a progressive VOD stream, that
					// stream is copied into profileData so the URL choice below uses it.
					if (NetworkState.Accessor.from(MemberProfileActivity.this).getConnected()
							&& memberModel != null
							&& memberModel.getVodStream() != null
							&& memberModel.getVodStream().hasVideoProgressive()) {

						profileData.setVodStream(memberModel.getVodStream());
					}

					String videoUrl;
					// With a bad VOD feed and a connection, the URL is built from memberModel;
					// otherwise it comes from profileData. The operator flag is passed either way.
					if (fromBadVodFeed &&
							NetworkState.Accessor.from(MemberProfileActivity.this).getConnected()) {
						videoUrl = BaseActivity.chooseMemberVideoUrl(MemberProfileActivity.this,
								memberModel,
								profileUser.isOperator(),
								userVideo.getPath());
					} else {
						videoUrl = BaseActivity.chooseVideoUrl(MemberProfileActivity.this,
								profileData,
								profileUser.isOperator(),
								userVideo.getPath());
					}

					BaseActivity.playVideo(MemberProfileActivity.this, videoUrl, "VIDEO_URL");
					String source = profileUser.isOperator() ? "operator" : "member";
					sessionState.trackEvent("Browse_Profiles", "play_video", source);
				}
			});
		} else {
			videoButton.setVisibility(View.GONE);
		}

		final AudioVideoModel userAudio = profileUser.getAudio();
		if (userAudio != null && userAudio.getPath() != null && userAudio.getPath().length() > 0) {
			audioButton.setVisibility(View.VISIBLE);
			audioButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The audio player gets the user and data models as serializable extras under
					// USER and DATA.
					Bundle intentExtras = new Bundle();
					intentExtras.putSerializable("USER", profileUser);
					intentExtras.putSerializable("DATA", profileData);
					openActivity(AudioPlayerActivity.class, intentExtras);
					String source = profileUser.isOperator() ? "operator" : "member";
					sessionState.trackEvent("Browse_Profiles", "play_audio", source);
				}
			});
		} else {
			audioButton.setVisibility(View.GONE);
		}

		if (isLargeScreen(this)) {
			final RelativeLayout privateVideoButton = (RelativeLayout) findViewById(IdIds.private_video_button);
			final RelativeLayout privatePhotoButton = (RelativeLayout) findViewById(IdIds.private_photo_button);
			privatePhotoButton.setVisibility(View.GONE);
			privateVideoButton.setVisibility(View.GONE);

			// Without granted access, and on someone else's profile, a logged-in user is asked to
			// request access with dialog code 29, which onPositiveClick turns into
			// sendPrivateAlbumRequest. A logged-out user goes to login. Otherwise the browsing
			// screen opens with USER and DATA extras.
			privateVideoButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!profileUser.hasGrantedAccess() && !isOwnProfile) {
						if (isLoggedIn2()) {

							String bodyText = getString(StringIds.private_album_request_body);
							if (bodyText.contains("--username--")) {
								bodyText = bodyText.replace("--username--", profileUser.getProfileName());
							}

							showTwoButtonDialog(29, getString(StringIds.private_album_request_title),
									bodyText,
									getString(StringIds.yes),
									getString(StringIds.no));
						} else {
							openActivityForResult(LoginActivity.class, 4, null);
						}
					}
					else {
						Bundle userData = new Bundle();
						userData.putSerializable("USER", profileUser);
						userData.putSerializable("DATA", profileData);

						openActivity(VideoBrowsingActivity.class, userData);
					}
				}
			});

			// Same rules as the private video button, but it opens the photo browser.
			privatePhotoButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!profileUser.hasGrantedAccess() && !isOwnProfile) {
						if (isLoggedIn2()) {

							String bodyText = getString(StringIds.private_album_request_body);
							if (bodyText.contains("--username--")) {
								bodyText = bodyText.replace("--username--", profileUser.getProfileName());
							}

							showTwoButtonDialog(29, getString(StringIds.private_album_request_title),
									bodyText,
									getString(StringIds.yes),
									getString(StringIds.no));
						} else {
							openActivityForResult(LoginActivity.class, 4, null);
						}
					}
					else {
						Bundle userData = new Bundle();
						userData.putSerializable("USER", profileUser);
						userData.putSerializable("DATA", profileData);
						openActivity(PhotoBrowsingActivity.class, userData);
					}
				}
			});


			TextView privateCounterPhotoTextView = ((TextView) findViewById(IdIds.private_photo_counter));
			TextView privateCounterVideoTextView = ((TextView) findViewById(IdIds.private_video_counter));

			// A null count shows an empty label rather than "null".
			String privatePhotoCount = profileUser.getPrivatePhotosCount() != null ? "" + profileUser.getPrivatePhotosCount() :"";
			String privateVideoCount = profileUser.getPrivateVideosCount() != null ? "" + profileUser.getPrivateVideosCount() :"";

			privateCounterPhotoTextView.setText(privatePhotoCount);
			privateCounterVideoTextView.setText(privateVideoCount);

			// A button becomes visible only for a count above zero, so a null or zero count leaves
			// it hidden.
			if (profileUser.getPrivatePhotosCount() != null && profileUser.getPrivatePhotosCount() > 0) {
				privatePhotoButton.setVisibility(View.VISIBLE);
			}

			if (profileUser.getPrivateVideosCount() != null && profileUser.getPrivateVideosCount() > 0) {
				privateVideoButton.setVisibility(View.VISIBLE);
			}


			String logMsg = "Private photos: " + profileUser.getPrivatePhotosCount()
					+ ", videos: " + profileUser.getPrivateVideosCount();

			ImageView privatePhotoIcon = (ImageView)findViewById(IdIds.private_photo_lock_icon);
			ImageView privateVideoIcon = (ImageView)findViewById(IdIds.private_video_lock_icon);

			// Icon reflecting whether access has been granted to a member's private gallery
			if (profileUser.hasGrantedAccess() || isOwnProfile) {
				privatePhotoIcon.setImageResource(DrawableIds.icon_unlocked);
				privateVideoIcon.setImageResource(DrawableIds.icon_unlocked);
			}
			else {
				privatePhotoIcon.setImageResource(DrawableIds.icon_locked);
				privateVideoIcon.setImageResource(DrawableIds.icon_locked);
			}
		}
	}

	/**
	 * Binds the toolbar: a member info block when the network is connected, the action buttons,
	 * the vote panel and its toggle, and on large screens the taking-calls button. It runs again
	 * after login and after each successful hotlist change, so every handler here is set fresh and
	 * the hotlist state it captures is re-read each time.
	 */
	private void bindActionButtons() {
		final boolean isUserLoggedIn = isLoggedIn2();

		if (NetworkState.Accessor.from(this).getConnected()) {
			LinearLayout linearLayout = (LinearLayout) findViewById(IdIds.member_toolbar_info_layout);
			linearLayout.setVisibility(View.VISIBLE);
			TextView distanceTextView = (TextView) findViewById(IdIds.member_info_distance);
			TextView shoutTextView = (TextView) findViewById(IdIds.member_info_shout);
			TextView infoTextView = (TextView) findViewById(IdIds.member_info_main_info);

			// Set the distance based on the user value
			float distance = DistanceFormatter.instance.distanceFromUser(profileUser);
			distanceTextView.setText(DistanceFormatter.instance.formatDistance(this, distance));

			// The shout is wrapped in quotation marks. An empty or null shout hides the view.
			if(profileUser.getShout().getText() != null && profileUser.getShout().getText().length() > 0) {
				shoutTextView.setText("\"" + profileUser.getShout().getText() + "\"");
				shoutTextView.setVisibility(View.VISIBLE);
			}
			else {
				shoutTextView.setVisibility(View.GONE);
			}

			// Parts are joined with ", " in a fixed order: age, converted height, converted
			// weight, build, ethnic origin, body hair, facial hair. A line break and the "here
			// for" sentence from the member's into value follow. With only age 30, height and
			// facial hair set, it reads "30 years, <height>, <facial hair>\n<here for> <into>".
			StringBuffer ageHeightWeight = new StringBuffer();

			if(profileUser.getAge() == null) {
				if(profileUser.getBirthday() != null) {
					ageHeightWeight.append(Integer.toString(UserModel.calculateYearsSince(profileUser.getBirthday())) + " " + getString(StringIds.years_lc));
					ageHeightWeight.append(", ");
				}
			}
			else {
				ageHeightWeight.append(profileUser.getAge().toString() + " " + getString(StringIds.years_lc));
				ageHeightWeight.append(", ");
			}

			// Settings are reloaded here, shadowing the field, so the unit conversion uses the
			// current saved settings.
			SettingsModel settings = loadSettingsModel(this);

			// Display the converted values for height and weight
			int height = profileUser.getHeight() != null ? profileUser.getHeight() : 0;
			// Zero and null both count as unknown and are skipped.
			if(height != 0) {
				String heightStr = settings.getConvertedHeight(height);
				ageHeightWeight.append(heightStr);
				ageHeightWeight.append(", ");
			}

			int weight = profileUser.getWeight() != null ? profileUser.getWeight() : 0;
			if(weight != 0) {
				String weightStr = settings.getConvertedWeight(weight);
				ageHeightWeight.append(weightStr);
				ageHeightWeight.append(", ");
			}

			if (profileUser.hasBuild()) {
				String str = profileUser.getBuild();
				ageHeightWeight.append(str);
				ageHeightWeight.append(", ");
			}

			if (profileUser.hasEthnic()) {
				String originStr = profileUser.getEthnic();
				ageHeightWeight.append(originStr);
				ageHeightWeight.append(", ");
			}

			if (profileUser.hasBodyHair()) {
				String str = profileUser.getBodyHair();
				ageHeightWeight.append(str);
				ageHeightWeight.append(", ");
			}

			if (profileUser.hasFacialHair()) {
				String str = profileUser.getFacialHair();
				ageHeightWeight.append(str);
			}

			ageHeightWeight.append("\n");

			int intoResId = UserModel.getIntoResource(profileUser.getInto());
			ageHeightWeight.append(getString(StringIds.here_for) + " " + getString(intoResId));

			infoTextView.setText(ageHeightWeight.toString());
		}

		final ImageView actionBackButton = (ImageView) findViewById(IdIds.action_back_btn);
		final ImageView actionHotlistButton = (ImageView) findViewById(IdIds.action_hotlist_btn);
		final ImageView actionMessageButton = (ImageView) findViewById(IdIds.action_message_btn);
		final ImageView actionGiftButton = (ImageView) findViewById(IdIds.action_gift_btn);
		final ImageView actionBlockButton = (ImageView) findViewById(IdIds.action_block_btn);
		voteButton = (ImageView) findViewById(IdIds.toolbar_btn_vote);

		final ImageView actionFlashChatButton = (ImageView) findViewById(IdIds.action_flashchat_btn);

		// Operators get the "on" flash chat icon, although startFlashChat ignores taps on operator
		// profiles.
		if(profileUser.isOperator()) {
			actionFlashChatButton.setImageResource(DrawableIds.icon_flashchat_on);
		}
		else {
			actionFlashChatButton.setImageResource(DrawableIds.icon_flashchat);
		}

		actionBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		actionBlockButton.setBackgroundResource(DrawableIds.action_block_selector);
		actionGiftButton.setImageResource(DrawableIds.icon_gift);

		// On another member's profile, message, gift, hotlist and block check login when tapped.
		// If needed they show dialog code 15, which onPositiveClick turns into the login screen.
		if (!isOwnProfile) {
			actionMessageButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isLoggedIn2()) {
						composeMessage(false);
						sessionState.trackEvent("Send_Messages", "send_message", analyticsPrefix);
					} else {
						showTwoButtonDialog(15,
								getString(StringIds.members_only),
								getString(StringIds.login_prompt_send_message),
								getString(StringIds.login),
								getString(StringIds.close));
					}
				}
			});

			actionFlashChatButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startFlashChat();
				}
			});

			// The hotlisted state is captured when the buttons are bound. After a successful
			// change updateHotlist rebinds the buttons, which re-reads it, so the handler acts on
			// the state shown.
			final boolean hotlisted = ApplicationModel.getInstance().getHotlistModel().isUserHotlisted(profileUser.getId());
			actionHotlistButton.setImageResource(hotlisted ? DrawableIds.icon_unfollow : DrawableIds.icon_follow);

			actionHotlistButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isLoggedIn2()) {
						// The session cache is enabled before the hotlist change.
						SessionCache.getInstance().setEnabled(true);
						String source = profileUser != null && profileUser.isOperator() ? "operator" : "member";

						if (hotlisted) {
							toggleHotlist(false);
							sessionState.trackEvent("Manage_Favourites", "add_favourite", source);
						} else {
							toggleHotlist(true);
							sessionState.trackEvent("Manage_Favourites", "remove_favourite", source);
						}

					} else {
						showTwoButtonDialog(15,
								getString(StringIds.members_only),
								getString(StringIds.login_prompt_hotlist),
								getString(StringIds.login),
								getString(StringIds.close));
					}
				}
			});

			actionGiftButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clears kissSent before a gift compose, so a later cancel of dialog code 13
					// is tracked as a plain cancel.
					kissSent = false;
					if (isLoggedIn2()) {
						composeMessage(true);

						sessionState.trackEvent("Send_Gifts", "send_gift", analyticsPrefix);
					} else {
						showTwoButtonDialog(15,
								getString(StringIds.members_only),
								getString(StringIds.login_prompt_send_gift),
								getString(StringIds.login),
								getString(StringIds.close));
					}
				}
			});

			// Operators cannot be blocked, so the block button is hidden for them. Later in this
			// method it is also made unclickable and blank.
			if(profileUser.isOperator()) {
				actionBlockButton.setVisibility(View.GONE);
			}
			else {
				actionBlockButton.setVisibility(View.VISIBLE);
				actionBlockButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (isLoggedIn2()) {
							showBlockMenu();
						} else {
							showTwoButtonDialog(15,
									getString(StringIds.members_only),
									getString(StringIds.login_prompt_report_block),
									getString(StringIds.login),
									getString(StringIds.close));
						}
					}
				});
			}

		} else {
			// On one's own profile while logged out, each action leads to login with request code
			// 4. While logged in, the icons are shown but made unclickable.
			if (!isUserLoggedIn) {
				actionMessageButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openActivityForResult(LoginActivity.class, 4, null);
					}
				});

				actionHotlistButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openActivityForResult(LoginActivity.class, 4, null);
					}
				});

				actionGiftButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openActivityForResult(LoginActivity.class, 4, null);
					}
				});

				actionBlockButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openActivityForResult(LoginActivity.class, 4, null);
					}
				});

				actionFlashChatButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openActivityForResult(LoginActivity.class, 4, null);
					}
				});
			} else {
				actionMessageButton.setClickable(false);
				actionMessageButton.setImageResource(DrawableIds.icon_chat);

				actionGiftButton.setClickable(false);
				actionGiftButton.setImageResource(DrawableIds.icon_gift);

				actionHotlistButton.setClickable(false);
				actionHotlistButton.setImageResource(DrawableIds.icon_follow);

				actionBlockButton.setClickable(false);
				actionBlockButton.setImageResource(DrawableIds.icon_block);
			}
		}

		// Clears the block button's background for operators, whichever branch ran above.
		if(profileUser != null) {
			if(profileUser.isOperator()) {
				actionBlockButton.setClickable(false);
				actionBlockButton.setBackgroundResource(DrawableIds.empty);
			}
		}

		// Measure the vote panel height once, then build the open animation from it
		voteActionsLayout.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {
						// The listener removes itself on its first call, so it runs once per
						// binding. It hides the panel, measures it with unspecified specs to get
						// its natural height, and builds voteAnimator from 0 to that height.
						// Returning true lets the frame draw.
						voteActionsLayout.getViewTreeObserver().removeOnPreDrawListener(this);
						voteActionsLayout.setVisibility(View.GONE);

						int wSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
						int hSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
						voteActionsLayout.measure(wSpec, hSpec);

						voteAnimator = createHeightAnimator(0, voteActionsLayout.getMeasuredHeight());
						return true;
					}
				});

		// Voting is open only on female profiles; other profiles get a coming-soon toast.
		voteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(profileUser.isGenderFemale()) {
					if(voteActionsLayout.getVisibility() == View.GONE) {
						showVotePanel();
					}
					else {
						hideVotePanel();
					}
				}
				else {
					showToast(getString(StringIds.vote_guys_coming_soon), 0);
				}
			}
		});

		// Tapping the panel itself toggles it the same way.
		voteActionsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(profileUser.isGenderFemale()) {
					if(voteActionsLayout.getVisibility() == View.GONE) {
						showVotePanel();
					}
					else {
						hideVotePanel();
					}
				}
				else {
					showToast(getString(StringIds.vote_guys_coming_soon), 0);
				}
			}
		});

		voteButton.setImageResource(DrawableIds.btn_vote);


		// On large screens the taking-calls button appears and voting is hidden. The call button
		// is active only for another member with a mobile number, and its background follows the
		// DC status: taking calls or voicemail.
		if (isLargeScreen(this)) {
			ImageView actionTakingCallsButton = (ImageView) findViewById(IdIds.action_taking_calls_btn);
			actionTakingCallsButton.setVisibility(View.VISIBLE);
			if (!isOwnProfile && profileUser.hasMobileNumber()) {
				if(profileUser.getDcStatus() != null) {
					if (profileUser.getDcStatus() == UserModel.DC_STATUS_TAKING_CALLS) { // Taking calls
						actionTakingCallsButton.setBackgroundResource(DrawableIds.icon_takingcalls_selector);
					}
					else if (profileUser.getDcStatus() == UserModel.DC_STATUS_VOICEMAIL) { // Voicemail
						actionTakingCallsButton.setBackgroundResource(DrawableIds.icon_voicemail_selector);
					}
				}

				actionTakingCallsButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startPhoneCall(profileUser);
					}
				});
			} else {
				actionTakingCallsButton.setBackgroundResource(DrawableIds.icon_takingcalls_on);
			}

			// Hide the voting items
			setViewVisible(IdIds.action_vote_layout, false);
			setViewVisible(IdIds.member_toolbar_txt_vote, false);
			voteActionsLayout.setVisibility(View.GONE);
			voteButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Main view bindings on the top two containers.<br>
	 * <br>
	 * If the user has not logged in, the member messaging, gift, hotlist and reports will cause them to be redirected to the login screen.
	 */
	private void bindAllViews() {
		// Binding order is media, action buttons and header, then the taking-calls row, shout,
		// photo pager and page dots. mediaLayout, memberInfoLayout and takingCallsLayout are
		// looked up during this pass, and fadeOutAndIn relies on all three.
		bindMediaButtons();
		bindActionButtons();
		bindProfileHeader();

		takingCallsLayout = (LinearLayout) findViewById(IdIds.taking_calls_layout);
		takingCallsLayout.setVisibility(View.GONE);

		memberInfoLayout = ((LinearLayout) findViewById(IdIds.member_info_layout));

		LinearLayout memberShoutsLayout = ((LinearLayout) findViewById(IdIds.member_shouts_layout));

		final TextView shoutTextView = (TextView) findViewById(IdIds.shout_text);
		AppUtils.applyTypeface(this, shoutTextView, Typeface.NORMAL);

		shoutTextView.setText("");
		// A non-empty shout shows its layout over a dark fade background; otherwise the background
		// is cleared.
		if(profileUser.getShout().getText() != null
				&& profileUser.getShout().getText().length() > 0) {

			shoutTextView.setText(profileUser.getShout().getText());

			memberShoutsLayout.setVisibility(View.VISIBLE);

			memberInfoLayout.setBackgroundResource(DrawableIds.bg_fade_dark_small);
		}
		else {
			memberShoutsLayout.setVisibility(View.GONE);
			memberInfoLayout.setBackgroundResource(DrawableIds.empty);
		}

		// When connected, bindActionButtons already shows the shout in the toolbar info block, so
		// this layout is hidden.
		if(NetworkState.Accessor.from(this).getConnected()) {
			memberShoutsLayout.setVisibility(View.GONE);
		}

		ImageView takingCallsIcon = (ImageView)findViewById(IdIds.taking_calls_icon);

		// Row state in priority order: no working live code hides it, taking calls shows the phone
		// icon, and voicemail shows the voicemail icon. Otherwise the row is hidden.
		if(!profileUser.hasWorkingLiveCode()) {
			takingCallsIcon.setImageBitmap(null);
			takingCallsLayout.setVisibility(View.GONE);
		}
		else if(profileUser.isTakingCalls()) {
			takingCallsIcon.setImageResource(DrawableIds.action_phone_profile);
			takingCallsLayout.setVisibility(View.VISIBLE);
		}
		else if(profileUser.isOnVoicemail()) {
			takingCallsIcon.setImageResource(DrawableIds.icon_voicemail_profile);
			takingCallsLayout.setVisibility(View.VISIBLE);
		}
		else {
			takingCallsIcon.setImageBitmap(null);
			takingCallsLayout.setVisibility(View.GONE);
		}

		// Opens the call options and tracks the call with an operator or member event and source.
		takingCallsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Show dial operator popup
				showCallOptions();
				String source = "";
				String callEvent = "";

				if(profileUser != null && profileUser.isOperator()) {
					source = "from_operator_profile";
					callEvent = "call_operator";
				} else {
					callEvent = "call_member";
					source = "from_member_profile";
				}

				sessionState.trackEvent("Make_Calls", callEvent, source);
			}
		});

		// The photo list is the gallery URLs from buildPhotoUrls. On large screens the main large
		// photo goes first and mainPhotos is kept for reporting. A list that is still empty gets
		// the main URL, possibly "", so the pager has one page. For example, three gallery photos
		// plus a large photo on a large screen give four pages and four dots.
		final List<String> photoUrls = buildPhotoUrls(profileUser, profileData, true);

		photoUrl = "";
		final PhotosModel photosModel = profileUser.getPhotos();

		// Build the main photo url
		if(profileUser.getPhotos().hasLargePhoto()) {
			photoUrl = profileData.getPhotosPath() + "/" + photosModel.getLarge();
		}

		/**
		 * Put the main photo into gallery at the top (left) of the list
		 */
		if(BaseActivity.isLargeScreen(this) && photoUrl.length() > 0) {
			photoUrls.add(0, photoUrl);
			mainPhotos = profileUser.getPhotos();
		}
		else if(photoUrls.isEmpty()) {
			photoUrls.add(photoUrl);
		}


		if(photoUrls.size() == 1) {
			photoUrls.get(0).length();
		}


		photoAdapter.setPhotoUrls(photoUrls);

		// Attach to the view pager
		photosPager.setAdapter(photoAdapter);

		// Each page change stores the index, passes it to the adapter as the initial position, and
		// moves the selected dot.
		photosPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i2) {

			}

			@Override
			public void onPageSelected(int i) {
				String photoChangedMsg = "onPageSelected: " + i;
				currentPhotoIndex = i;
				photoAdapter.setInitialPosition(currentPhotoIndex);
				updatePageDots();

				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {

					}
				}, 100);
			}

			@Override
			public void onPageScrollStateChanged(int i) {

			}
		});


		photoAdapter.updateLoadCounter();

		dotsLayout = (LinearLayout) findViewById(IdIds.dots_layout);
		// The dots are rebuilt for the new count, with the first one selected.
		setupPageDots(photoUrls.size());
		currentPhotoIndex = 0;
		updatePageDots();
	}

	/**
	 * Launch the video call
	 */
	private void startVideoCall() {
		// Banned users get an error dialog with no request code. When a camera or audio request is
		// started, the method returns without opening the call. Otherwise VideoCallActivity opens
		// with request code 37 and the BOOLEAN, DATA and USER extras.
		if (isLoggedIn2() && ApplicationModel.getInstance().getLoginModel().getUserModel().isBanned()) {
			showTwoButtonDialog(-1,
					getString(StringIds.error),
					getString(StringIds.calls_error_banned_body),
					getString(StringIds.ok),
					null);
			return;
		}

		boolean permissionRequired = requestVideoCallPermissions();
		if(permissionRequired) {
			return;
		}
		
		Bundle extras = new Bundle();
		extras.putBoolean("BOOLEAN", true);
		extras.putSerializable("DATA", profileData);
		extras.putSerializable("USER", profileUser);
		openActivityForResult(VideoCallActivity.class, 37, extras);
	}

	/**
	 * Sends a private chat invite and starts the video call when it succeeds
	 */
	private void requestChatInvite() {
		// Sends a private chat invite to the member and parses any errors into a fresh
		// OpenTokModel each time. A non-zero status starts the video call unless the parser found
		// errors, in which case their message is shown; a status of 0 does nothing. A request
		// error shows a dialog only when errors were parsed.
		if(profileUser != null) {
			openTokModel = new OpenTokModel();
			try {
				String inviteUrl = "user/chat/private/invite?target_id=" + profileUser.getId();

				SimpleRequest request = new SimpleRequest(this) {
					@Override
					protected void notifyError(Exception e) {
						super.notifyError(e);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if(openTokModel.hasErrors()) {
									String logMsg = "Errors getting the token: " + openTokModel.getErrorModel().getErrorMessage();
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											showTwoButtonDialog(-1, getString(StringIds.error),
													"" + openTokModel.getErrorModel().getErrorMessage(),
													getString(StringIds.close),
													null);
										}
									});
								}
							}
						});
					}

					@Override
					protected void notifyStatus(int status) {
						String logMsg = "handleTransactionCompleted() " + status;
						if(status != 0) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if(openTokModel.hasErrors()) {
										String logMsg = "Errors getting the token: " + openTokModel.getErrorModel().getErrorMessage();
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												showTwoButtonDialog(-1, getString(StringIds.error),
														"" + openTokModel.getErrorModel().getErrorMessage(),
														getString(StringIds.close),
														null);
											}
										});
									}
									else {
										startVideoCall();
									}
								}
							});
						}
					}
				};

				// Shows a please-wait progress while the invite is pending.
				request.setProgressResource(StringIds.please_wait);

				request.setParser(new OpenTokErrorController(new XmlElementHandler(""), openTokModel));
				request.setFullUrl(inviteUrl);
				request.execute();
			}
			catch (Exception e) {
				showErrorDialog(0, null);
			}
		}
		else {
			showErrorDialog(0, null);
		}
	}

	@Override
	protected void onNegativeClick(int requestCode) {
		// Request code 13 is the gift flow, and its tracked label depends on kissSent. Code 7 is a
		// declined block and code 15 a declined login, tracked with an operator or member source.
		if(requestCode == 13) {
			if(kissSent) {
				sessionState.trackEvent("Send_Gifts", "send_kiss", "user_cancelled");
			}
			else {
				sessionState.trackEvent("Send_Gifts", "user_cancelled", analyticsPrefix);
			}
		}
		else {
			String source = "from_member_profile";
			if(requestCode == 7) {
				sessionState.trackEvent("Block_and_Report", "cancel_block_member", "from_member_profile");
			}
			else if (requestCode == 15) {

				source = profileUser.isOperator() ? "from_operator_profile" : source;
				sessionState.trackEvent("Login", "dont_login", source);
			}
		}
	}

	/**
	 * Opens the camera to send a flash chat to the member
	 */
	private void startFlashChat() {
		// Flash chats go only to other members who are not operators. A logged-in user opens the
		// camera screen with the member under the DATA key and FLASHCHAT set; others get login
		// dialog code 15.
		if(isOwnProfile || profileUser.isOperator())  {
			return;
		}

		final boolean isUserLoggedIn = isLoggedIn2();
		if (isUserLoggedIn) {
		    Bundle newBundle = new Bundle();
		    newBundle.putSerializable("DATA", profileUser);
		    newBundle.putBoolean("FLASHCHAT", true);
		    openActivity(CameraKitActivity.class, newBundle);

			sessionState.trackEvent("Send_Messages", "send_flashchat", analyticsPrefix);
		}
		else {
			showTwoButtonDialog(15,
					getString(StringIds.members_only),
					getString(StringIds.login_prompt_send_message),
					getString(StringIds.login),
					getString(StringIds.close));
		}
	}

	private void blockUser() {
		// Nothing happens on one's own profile, for a null member or for an operator. The blocked
		// id is posted, and success sets result code 500 and finishes.
		if(isOwnProfile || profileUser== null || profileUser.isOperator()) {
			return;
		}

		List<String[]> postData = new ArrayList<String[]>();
		postData.add(new String[] { "blocked_user_id", "" + profileUser.getId() });


		// On large screens, status 1 means blocked and any other status shows the blocking error.
		if (isLargeScreen(this)) {
			try {
				SimpleRequest request = new SimpleRequest(this) {
					@Override
					protected void notifyStatus(int status) {
						if (status == 1) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showToast(getString(StringIds.user_blocked), 0);
								}
							});

							setResult(500);

							finish();
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showToast(getString(StringIds.error_blocking), 0);
								}
							});
						}
					}
				};

				request.setFullUrl("edit_profile/blocked_users/block/");
				request.setProgressResource(StringIds.blocking_user);
				request.setErrorResource(StringIds.error_blocking);
				request.setPostData(postData);
				request.setUsePost(true);
				request.execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				ServerRequest request = new ServerRequest(this) {
					@Override
					protected void notifyStatus(int status) {
						// Small screens map the status. 1 means blocked: the block is tracked, the
						// session cache paused, result 500 set and the activity finished. 2 means
						// already blocked. 3 means the block limit was reached, worded for premium
						// or basic users. 4 or any other status shows an error. Only status 3 uses
						// a dialog; the rest use a toast.
						String msgText = "user reporting status " + status;

						boolean result = false;
						boolean showBlockedOnly = false;
						String message = getString(StringIds.error);

						if (status == 1) {
							message = getString(StringIds.user_blocked);
							sessionState.trackEvent("Block_and_Report", "block_member", "successful");
							result = true;
							showBlockedOnly = true;
						}
						else if (status == 2) {
							message = getString(StringIds.user_already_blocked);
							result = false;
							showBlockedOnly = true;
						}
						else if (status == 3) {
							if(isLoggedIn2()
									&& ApplicationModel.getInstance().getLoginModel().getUserModel().isPremium()) {
								message = getString(StringIds.user_block_exceeded_premium);
							}
							else {
								message = getString(StringIds.user_block_exceeded_basic);
							}
							result = false;
						}
						else {
							if (status == 4) {
								message = getString(StringIds.error_blocking);
							}
							result = false;
							showBlockedOnly = true;
						}

						if (showBlockedOnly) {
							showMessage(message);

							if (result) {
								SessionCache.getInstance().setPaused(true);
								setResult(500);
								finish();
							}
						} else {
							showTwoButtonDialog(-1,
									getString(StringIds.app_name),
									message,
									getString(StringIds.ok),
									null);
						}
					}
				};

				request.setFullUrl("mypage/blocked_users/block/");
				request.setProgressResource(StringIds.blocking_user);
				request.setErrorResource(StringIds.error_blocking);
				request.setPostData(postData);
				request.setUsePost(true);
				request.getResponseHandler();
				request.execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Requests the storage permission needed to save media
	 */
	private void requestCameraForPhoto() {

		// Handles the storage permission needed before saving. savePhotoAtPosition returns right
		// after calling this, so the save is not resumed and the user taps save again. onResume
		// offers the app settings with dialog code 39.
		PermissionUtil.INSTANCE.requestStoragePermission(this, new LifecycleListener() {
			@Override
			public void onStart() {
				requestStoragePermission();
			}

			@Override
			public void onStop() {
			}

			@Override
			public void onPause() {
				requestStoragePermission();
			}

			@Override
			public void onResume() {
				ConfirmDialog.DialogBuilder builder =
						new ConfirmDialog.DialogBuilder(39);
				builder.setTitle(getString(StringIds.camera));
				builder.setMessage(getString(StringIds.camera_permission_go_to_settings));
				builder.setPositiveText(getString(StringIds.settings));
				builder.setNegativeText(getString(StringIds.close));

				ConfirmDialog dialog = new ConfirmDialog(builder,
						new ConfirmDialog.ButtonListener() {
							@Override
							public void onPositiveClick2(int requestCode) {
								openAppSettings(getPackageName());
							}

							@Override
							public void onNegativeClick2(int requestCode) {

							}
						});

				dialog.show(MemberProfileActivity.this);

			}
		});
	}

	/**
	 * Reset on each gift tap and read when gift dialog code 13 is cancelled, to choose the tracked
	 * event.
	 */
	private boolean kissSent = false;

	/**
	 * Sends the kiss message
	 */
	private void sendKiss() {
		// Sends a text message to the member with an empty subject and gift parameter 4, through
		// SendMessageHandler with a sending-kiss progress. The errors parser is attached to the
		// response. A failure while building the request shows the request error.
		try {
			StringBuffer buffer = new StringBuffer();
			buffer.append("mypage/messaging/send/");
			buffer.append("text");
			buffer.append("?to_id=").append(profileUser.getId());
			buffer.append("&subject=");
			buffer.append("&gift=").append(4);

			ServerRequest request = new SendMessageHandler(this, this);
			request.setProgressResource(StringIds.sending_kiss);
			request.getResponseHandler().addChild(buildErrorHandler());
			request.setFullUrl(buffer.toString());
			request.execute();
		} catch (Exception e) {
			e.printStackTrace();
			showRequestError(0, null);
		}
	}

	/**
	 * Sends a request for access to the member's private album
	 */
	private void sendPrivateAlbumRequest() {
		if(isLoggedIn2()) {
			UserModel loggedInUser = ApplicationModel.getInstance().getLoginModel().getUserModel();
			loggedInUser.getId();
			loggedInUser.isPremium();
			if (loggedInUser.hasWalletPoints()) {
				loggedInUser.getWalletBalance().intValue();
			}
		}

		// The member is removed from the session cache before the message is sent. The body is
		// URL-encoded as UTF-8 and sent through PointsTransactionHandler.
		SessionCache.getInstance().removeUser(profileUser.getId());

		String body = getString(StringIds.private_album_request_message);
		if (profileUser != null) {
			try {
				StringBuffer buffer = new StringBuffer();
				buffer.append("messaging/send/");
				buffer.append("?to_id=").append(profileUser.getId());
				buffer.append("&body=").append(URLEncoder.encode(body, "UTF-8"));

				SimpleRequest request = new PointsTransactionHandler(this, this);

				request.setProgressResource(StringIds.sending_message);
				request.setFullUrl(buffer.toString());
				request.execute();
			} catch (Exception e) {
				showErrorDialog(0, null);
			}
		} else {
			showErrorDialog(0, null);
		}
	}

	/**
	 * Show the block and report menu
	 */
	private void showBlockMenu() {
		// Menu anchored on the block button. Report opens the report dialog, and Block asks for
		// confirmation with dialog code 7 through refreshOnResume.
		MenuHelper helper = MenuHelper.create(this, (ImageView) findViewById(IdIds.action_block_btn));
		helper.inflate(MenuIds.menu_report);
		helper.setOnMenuItemClickListener(new MenuHelper.MenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				if (item.getItemId() == IdIds.menu_report) {
					reportMember();
					return true;
				}
				if (item.getItemId() == IdIds.menu_block) {
					refreshOnResume();
				}
				return true;
			}
		});

		helper.show();
	}
	/**
	 * Whether the call-now button dials by VoIP. The call toggles or the saved preference set it,
	 * and it is forced false for member calls.
	 */
	private boolean useVoip;

	/**
	 * Starts the operator call flow, or shows the call options popup for members
	 */
	private void showCallOptions() {
		// Operators go through the NAS call flow. The session is loaded with the operator and its
		// photo (large, else medium, else none), the viewer's account details when logged in, and
		// whether the device can place phone calls. Permissions are then checked and the flow
		// starts with request code 1. Members get a popup with the call price, tariff and dial
		// number.
		String costRate = "";

		if(profileUser.isOperator()) {
			String photoUrl = "";

			String avatarBase = ApplicationModel.getInstance().getDataModel().getPhotosPath();
			if(profileUser.getPhotos().hasLargePhoto()) {
				photoUrl = avatarBase + "/" + profileUser.getPhotos().getLarge();
			}
			else if(profileUser.getPhotos().hasMediumPhoto()) {
				photoUrl = avatarBase + "/" + profileUser.getPhotos().getMedium();
			}

			NasUserModel nasUser = new NasUserModel(profileUser.getProfileName(),
					profileUser.getOperatorLiveCode(),
					photoUrl,
					profileUser.isOnAir(),
					true);
			
			UserModel loggedInUser = ApplicationModel.getInstance().getLoginModel().getUserModel();
			NasUserProfileModel nasUserProfile = new NasUserProfileModel();
			if(loggedInUser != null && ApplicationModel.getInstance().getLoginModel().isLoggedIn()) {
				nasUserProfile.setLoggedIn(true);
				// The account id and pin are parsed as numbers, so non-numeric values throw here.
				nasUserProfile.setAccountId(Long.parseLong(loggedInUser.getAccountId()));
				nasUserProfile.setAccountPin(Integer.parseInt(loggedInUser.getAccountPin()));
				nasUserProfile.setHasEnoughPoints(loggedInUser.hasWalletPoints());
			}

			// NAS is treated as loaded only for a phone configuration on a device with telephony.
			boolean hasTelephony = isPhoneConfig(this) && CountryDetector.hasTelephony(this);
			NasSession.getInstance();
			NasSession.resetPermissionRequests();
			NasSession.getInstance().setNasModel(ApplicationModel.getInstance().getNasModel());
			NasSession.getInstance().setNasUser(nasUser);
			NasSession.getInstance().setNasUserProfile(nasUserProfile);
			NasSession.getInstance().setNasLoaded(hasTelephony);
			NasSession.getInstance().setNasHidden(true);
			NasSession.getInstance().setCallFlowListener(this);

			// A pending permission request returns here, and the flow then starts from a
			// permission callback.
			if (checkCallPermissions()) {
				return;
			}

			NasSession.getInstance().setNasUpdated(true);
			Intent intent = new Intent(this, BaseCallFlowFullActivity.class);
			startActivityForResult(intent, 1);
		}
		else {
			final PopupDialog callDialog = new PopupDialog(
					this,
					LayoutIds.popup_call_member_dialog);

			Button callNowButton = (Button) callDialog.findViewById(IdIds.call_now_button);
			TextView callNowTextView = (TextView) callDialog.findViewById(IdIds.call_now_text);
			TextView callNowNumberTextView = (TextView) callDialog.findViewById(IdIds.call_now_number_text);
			TextView callNowFromNumberTextView = (TextView) callDialog.findViewById(IdIds.from_any_no_text);

			LinearLayout callConnectionLayout = (LinearLayout) callDialog.findViewById(IdIds.call_connection);
			if(profileUser.isOperator()) {
				callConnectionLayout.setVisibility(View.VISIBLE);
			}
			else {
				callConnectionLayout.setVisibility(View.GONE);
			}

			LinearLayout voipButton = (LinearLayout) callDialog.findViewById(IdIds.btn_voip_call);
			LinearLayout phoneButton = (LinearLayout) callDialog.findViewById(IdIds.btn_phone_call);
			ImageView imgVoipState = (ImageView) callDialog.findViewById(IdIds.btn_voip_call_state);
			ImageView imgPhoneState = (ImageView) callDialog.findViewById(IdIds.btn_phone_call_state);
			TextView textViewFooter = (TextView) callDialog.findViewById(IdIds.footer);
			Button btnLogin = (Button) callDialog.findViewById(IdIds.btn_login);


			String tariff = "";

			// The price and tariff come from this network's operator or premium-number entry, when
			// one exists. An empty price shows the plain call-now text, and an empty tariff hides
			// its line.
			if(profileUser.isOperator())  {
				if(nasNetwork != null && nasNetwork.getNumberByName("NAS_OP_DIRECT_PREFIX") != null) {
					NasNumberModel number = nasNetwork.getNumberByName("NAS_OP_DIRECT_PREFIX");
					costRate = number.getCostCurrencyRate();
					tariff = number.getTariff();
				}
			}
			else {
				if(nasNetwork != null && nasNetwork.getNumberByName("NAS_PN_PREFIX") != null) {
					NasNumberModel number = nasNetwork.getNumberByName("NAS_PN_PREFIX");
					costRate = number.getCostCurrencyRate();
					tariff = number.getTariff();
				}
			}

			// Set the call now button
			if(costRate.length() > 0) {
				callNowTextView.setText(getString(StringIds.call_now_for) + " " + costRate);
			}
			else {
				callNowTextView.setText(getString(StringIds.call_now));
			}
			if(tariff.length() > 0) {
				callNowFromNumberTextView.setText(tariff);
			}
			else {
				callNowFromNumberTextView.setVisibility(View.GONE);
			}

			// Only operators have the options to pick a toggle
			if(profileUser.isOperator()) {
				// For operators, logged-out users see a login button and users without wallet
				// points see a buy-points button. isBuyPoints, as named, is true for logged-out
				// users and for users with points, and the toggles use it to decide whether the
				// call-now button shows.
				boolean isUserLoggedIn = isLoggedIn2();
				boolean isBuyPoints;
				if (!isUserLoggedIn) {
					callNowButton.setVisibility(View.GONE);
					btnLogin.setVisibility(View.VISIBLE);
					btnLogin.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openActivityForResult(LoginActivity.class, 4, null);
							callDialog.dismiss();
							sessionState.trackEvent("Login", "select_login", "from_operator_call_options");
						}
					});
					isBuyPoints = true;
				} else if (!ApplicationModel.getInstance().getLoginModel().getUserModel().hasWalletPoints()) {
					callNowButton.setVisibility(View.GONE);
					btnLogin.setVisibility(View.VISIBLE);
					btnLogin.setText(getString(StringIds.buy_points));
					btnLogin.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openActivityForResult(BuyPointsActivity.class, 18, null);
							callDialog.dismiss();


							if (useVoip) {
								sessionState.trackEvent("Make_Calls", "topup_from_voip", "from_operator");
							} else {
								sessionState.trackEvent("Buy_Points", "topup_from_premium_rate", "from_operator");
								sessionState.trackEvent("Buy_Points", "topup_from_redemption", "from_operator");
							}
						}
					});

					isBuyPoints = false;
				} else {
					isBuyPoints = true;
				}

				setupCallToggles(isUserLoggedIn, isBuyPoints, voipButton, phoneButton, imgVoipState, imgPhoneState, textViewFooter, callNowTextView, callNowFromNumberTextView, btnLogin, callNowButton, callNowNumberTextView);
			} else {
				// Members have no toggle: the call never uses VoIP and the call-now button shows.
				useVoip = false;
				btnLogin.setVisibility(View.GONE);
				callNowButton.setVisibility(View.VISIBLE);
			}
			
			// Set the dial number
			final String networkCode = settings.getNetworkCode();

			// The operator number is the dial prefix plus the mobile without a leading zero. For
			// example, prefix "900" and mobile "0555" show "900555". Without a prefix, the bare
			// mobile is shown.
			if (profileUser.isOperator()) {
				NasNumberModel opNumber = ApplicationModel.getInstance().getNasModel().getNasNumberModel(
						networkCode,
						"NAS_OP_DIRECT_PREFIX");

				String dialNumber = null;
				if(opNumber != null && opNumber.hasDialNumber()) {
					dialNumber = opNumber.getDial();
				}

				String mobileNumber = profileUser.getMobile();
				if(dialNumber != null && dialNumber.length() > 0) {
					String operatorLine = profileUser.getMobile().startsWith("0") ? profileUser.getMobile().substring(1) : mobileNumber;
					callNowNumberTextView.setText(dialNumber + operatorLine);
				}
				else {
					callNowNumberTextView.setText(mobileNumber);
				}
			}
			else {
				NasNumberModel pnNumber = ApplicationModel.getInstance().getNasModel().getNasNumberModel(
						networkCode,
						"NAS_PN_PREFIX");

				String dialNumber = null;
				if(pnNumber != null && pnNumber.hasDialNumber()) {
					dialNumber = pnNumber.getDial();
				}

				// The member number is the premium prefix plus the mobile with its first character
				// dropped, whatever that character is. It is shown only when a prefix exists, and
				// the mobile must be non-empty.
				String pnNumber2 = profileUser.getMobile().substring(1);

				if(dialNumber != null) {
					callNowNumberTextView.setText(dialNumber + pnNumber2);
				}
			}

			callNowButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With VoIP chosen, the tap goes to startVoipCall. The dialog is dismissed in
					// every case.
					if(useVoip) {
						startVoipCall();
					}
					else {
						NasNumberModel pnNumber = ApplicationModel.getInstance().getNasModel().getNasNumberModel(
								networkCode,
								"NAS_PN_PREFIX");

						String dialNumber = pnNumber != null && pnNumber.hasDialNumber() ? pnNumber.getDial() : null;
						if(dialNumber != null) {
							profileUser.hasMobileNumber();
						}
					}

					callDialog.dismiss();
				}
			});

			callDialog.show();
		}
	}

	/***
	 * Toggles the voip/phone call options.
	 */
	private void setupCallToggles(final boolean isUserLoggedIn, final boolean isBuyPoints,
								  final LinearLayout voipButton, final LinearLayout phoneButton,
								  final ImageView imgVoipState, final ImageView imgPhoneState,
								  final TextView textViewFooter,
								  final TextView callNowTextView,  final TextView callNowTariffTextView,
								  final Button btnLogin, final Button callNowButton, final TextView callNowNumberTextView) {

		// Setup onClick handlers
		voipButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The two buttons act as one switch: tapping either flips both. For example, with
				// VoIP selected, a tap on VoIP selects phone instead. useVoip mirrors the VoIP
				// button after each tap.
				boolean alreadySelected = voipButton.isSelected();
				voipButton.setSelected(!alreadySelected);
				phoneButton.setSelected(alreadySelected);

				// Indicate whether voip should be used
				useVoip = voipButton.isSelected();

				updateCallToggleViews(isUserLoggedIn, isBuyPoints,
						voipButton, phoneButton,
						imgVoipState, imgPhoneState,
						textViewFooter,
						callNowTextView, callNowTariffTextView,
						btnLogin,
						callNowButton,
						callNowNumberTextView);

			}
		});

		phoneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean alreadySelected = phoneButton.isSelected();
				phoneButton.setSelected(!alreadySelected);
				voipButton.setSelected(alreadySelected);

				useVoip = voipButton.isSelected();

				updateCallToggleViews(isUserLoggedIn, isBuyPoints,
						voipButton, phoneButton,
						imgVoipState, imgPhoneState,
						textViewFooter,
						callNowTextView, callNowTariffTextView,
						btnLogin,
						callNowButton,
						callNowNumberTextView);
			}
		});

		// The starting choice comes from the saved preferred voice connection, and the views are
		// set to match before any tap.
		useVoip = settings.getPreferredVoiceConnection();
		voipButton.setSelected(useVoip);
		phoneButton.setSelected(!useVoip);
		
		// Initialize the views for the current toggle state
		updateCallToggleViews(isUserLoggedIn, isBuyPoints,
				voipButton, phoneButton,
				imgVoipState, imgPhoneState,
				textViewFooter,
				callNowTextView, callNowTariffTextView,
				btnLogin,
				callNowButton,
				callNowNumberTextView);
	}

	/**
	 * VoIP mode shows the VoIP footer and tariff and hides the number and call text. It shows
	 * call-now only for a logged-in user with isBuyPoints set, otherwise the login or buy-points
	 * button, and it refetches the VoIP service when it is invalid. Phone mode shows the number,
	 * the operator-prefix tariff and call-now.
	 */
	private void updateCallToggleViews(final boolean isUserLoggedIn, final boolean isBuyPoints,
									   final LinearLayout voipButton, final LinearLayout phoneButton,
									   final ImageView imgVoipState, final ImageView imgPhoneState,
									   final TextView textViewFooter,
									   final TextView callNowTextView,  final TextView callNowTariffTextView,
									   final Button btnLogin, final Button callNowButton, final TextView tvPhoneCallNumber) {

		if(useVoip) {
			imgVoipState.setImageResource(android.R.drawable.presence_online);
			imgPhoneState.setImageResource(android.R.drawable.presence_invisible);

			textViewFooter.setText(getString(StringIds.call_options_voip));

			tvPhoneCallNumber.setVisibility(View.GONE);

			String networkCode = settings.getNetworkCode();
			NasNumberModel voipNumber = ApplicationModel.getInstance().getNasModel().getNasNumberModel(
					networkCode,
					"NAS_XXX_IAXVOIP_DIRECT_PREFIX");

			if(voipNumber != null && voipNumber.getTariff() != null) {
				callNowTariffTextView.setVisibility(View.VISIBLE);
				callNowTariffTextView.setText(voipNumber.getTariff());
			}
			else {
				callNowTariffTextView.setVisibility(View.GONE);
			}

			callNowTextView.setVisibility(View.GONE);
			if(isUserLoggedIn && isBuyPoints) {
				callNowButton.setVisibility(View.VISIBLE);
				btnLogin.setVisibility(View.GONE);
			}
			else {
				callNowButton.setVisibility(View.GONE);
				btnLogin.setVisibility(View.VISIBLE);

			}
			
			if(!VoipServiceModel.getInstance().isValid()) {
				fetchVoipService();
			}
		}
		else {
			imgVoipState.setImageResource(android.R.drawable.presence_invisible);
			imgPhoneState.setImageResource(android.R.drawable.presence_online);

			textViewFooter.setText("");

			tvPhoneCallNumber.setVisibility(View.VISIBLE);
			String networkCode = settings.getNetworkCode();
			NasNumberModel voipNumber = ApplicationModel.getInstance().getNasModel().getNasNumberModel(
					networkCode,
					"NAS_OP_DIRECT_PREFIX");

			if(voipNumber != null && voipNumber.getTariff() != null) {
				callNowTariffTextView.setVisibility(View.VISIBLE);
				callNowTariffTextView.setText(voipNumber.getTariff());
			}
			else {
				callNowTariffTextView.setVisibility(View.GONE);
			}

			callNowTextView.setVisibility(View.VISIBLE);
			callNowButton.setVisibility(View.VISIBLE);
			btnLogin.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the progress dialog while a video is being saved
	 */
	private void showSavingVideoDialog() {
		// Progress runs out of 100, matching the percentage downloadVideo computes.
		savingProgress = new ProgressDialog(MemberProfileActivity.this);
		savingProgress.setMessage(getString(StringIds.saving_video));
		savingProgress.setIndeterminate(false);
		savingProgress.setMax(100);
		savingProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		savingProgress.show();
	}

	/**
	 * Shows the premium membership info popup
	 */
	private void showPremiumInfo() {

		// The About button opens the premium upgrade screen with request code 13 and closes the
		// popup.
		final PopupDialog dialog = PopupDialog.createDialogWithLayout(
				MemberProfileActivity.this,
				LayoutIds.premium_more_info_popup);

		Button aboutButton = (Button) dialog.findViewById(IdIds.premium_about_btn);

		aboutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openActivityForResult(PremiumUpgradeActivity.class, 13, null);
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Obtains the name of the geocoded position of the given coordinates
	 */
	private void loadLocationText() {
		// Geocodes the member's coordinates off the UI thread and rewrites the info text with the
		// place. Unparsable coordinates stay 0, and a latitude or longitude of 0 skips the lookup.
		// A result gives the locality, then the country, for example "Town Country". onPostExecute
		// appends it after the host label with ", " or shows it alone.
		final String latitude = profileUser.getLatitude();
		final String longitude = profileUser.getLongitude();
		if (latitude != null && longitude != null) {
			new AsyncTask<String, String, String>() {
				@Override
				protected String doInBackground(String... params) {
					double lat = 0;
					double lng = 0;

					try {
						lat = Double.parseDouble(latitude);
					} catch (Exception e) {
					}

					try {
						lng = Double.parseDouble(longitude);
					} catch (Exception e) {
					}

					String location = "";

					if (lat != 0 && lng != 0) {
						Geocoder geocoder;
						List<Address> addresses;
						Address address;
						geocoder = new Geocoder(MemberProfileActivity.this, Locale.getDefault());

						try {
							addresses = geocoder.getFromLocation(lat, lng, 1);

							String logMsg = "-->" + addresses;

							if (addresses.size() > 0) {
								address = addresses.get(0);

								if (address != null) {
									if (address.getLocality() != null) {
										location = "" + address.getLocality();
									}
									if (address.getCountryName() != null) {
										location += " " + address.getCountryName();
									}
								}
							}
						} catch (IOException e) {
							// A geocoder I/O failure leaves the location empty, so only the host
							// label is shown.
							e.printStackTrace();
						}
					}

					return location;
				}

				@Override
				protected void onPostExecute(final String location) {

					StringBuilder infoStr = new StringBuilder();
					if (profileUser.isOperator()) {
						String string = getString(StringIds.playboy_tv_chat_host);
						infoStr.append(string + " ");
					}

					if (location != null && location.length() > 0) {
						if (infoStr.length() > 0) {
							infoStr.append(", " + location);
						} else {
							infoStr.append(location);
						}
					}

					TextView locationTextView = (TextView) findViewById(IdIds.member_info_text);
					locationTextView.setText(infoStr.toString());
				}
			}.execute();
		}
	}

	/**
	 * Rebuilds the pager's URLs with the same rules as bindAllViews after fresh details arrive,
	 * without reattaching the adapter, and resets the dots to the first page.
	 */
	private void refreshPhotos() {
		new ArrayList<String>();
		final List<String> photoUrls = buildPhotoUrls(profileUser, profileData, true);

		photoUrl = "";
		final PhotosModel photosModel = profileUser.getPhotos();

		if(profileUser.getPhotos().hasLargePhoto()) {
			photoUrl = profileData.getPhotosPath() + "/" + photosModel.getLarge();
		}

		if(BaseActivity.isLargeScreen(this) && photoUrl.length() > 0) {
			photoUrls.add(0, photoUrl);
			mainPhotos = profileUser.getPhotos();
		}
		else if(photoUrls.isEmpty()) {
			photoUrls.add(photoUrl);
		}

		photoAdapter.setPhotoUrls(photoUrls);

		if(photoUrls.size() == 1) {
			photoUrls.get(0).length();
		}

		photoAdapter.updateLoadCounter();
		setupPageDots(photoUrls.size());
		currentPhotoIndex = 0;
		updatePageDots();
	}

	/**
	 * Reloads the app config and stores the login data afterwards
	 */
	final void fetchConfig() {
		// Reloads "mypage/config" with LoginHotlistParser and saves the login data after any
		// status. handleException returns true for every exception.
		ServerRequest request = new ServerRequest(this) {
			@Override
			protected void notifyStatus(int status) {
				saveUserData();
			}

			@Override
			protected boolean handleException(Exception e) {
				return true;
			}
		};

		request.setParser(new LoginHotlistParser());
		request.setFullUrl("mypage/config");
		request.execute();
	}

	/**
	 * Shows the member's rank as "#n" after the ranked label, or a vote-for-me prompt. The layout
	 * is hidden for non-female profiles, matching where voting is allowed.
	 */
	private void bindVotingRanking() {
		LinearLayout votingLayout = (LinearLayout) findViewById(IdIds.member_ranking_layout);
		votingLayout.setVisibility(View.VISIBLE);

		TextView rankingTextView = (TextView) findViewById(IdIds.member_ranking_text);
		AppUtils.applyTypeface(this, rankingTextView, Typeface.BOLD);

		if (profileUser.hasVotingRanking()) {
			rankingTextView.setText(getString(StringIds.currently_ranked_uc) + " #" + profileUser.getVotingRanking());
		} else {
			rankingTextView.setText(getString(StringIds.vote_for_me));
		}

		if (!profileUser.isGenderFemale()) {
			votingLayout.setVisibility(View.GONE);
		}
	}

	protected void refreshOnResume() {

		// Asks for block confirmation with dialog code 7, which onPositiveClick turns into
		// blockUser.
		showTwoButtonDialog(7, profileUser.getProfileName(),
				getString(StringIds.user_block_confirmation),
				getString(StringIds.yes),
				getString(StringIds.no));

		sessionState.trackEvent("Block_and_Report", "block_member", "from_member_profile");
	}

	/**
	 * Shows the dialog for reporting the member
	 */
	protected void reportMember() {
		showReportDialog(profileUser.getProfileName());

		sessionState.trackEvent("Block_and_Report", "report_member", "from_member_profile");
	}
	
	
	/**
	 * Constructs and executes a server request to
	 * report a member as inappropriate
	 * 
	 * @param comment Comments the user left as to why they are reporting this member
	 */
	private void sendReport(String comment) {
		// Builds the report text. When it holds the --username-- token, the token is replaced by
		// the member's name and the reported photo id, or else the video id, is appended. For
		// example, "Photo of --username--" becomes "Photo of jo 812". The member id is always
		// posted; the message is posted only when non-empty.
		if(profileUser != null) {
			String reportText = comment;

			if(reportText.contains("--username--")) {
				reportText = reportText.replace("--username--", profileUser.getProfileName());

				if(currentPhoto != null) {
					reportText += " " + currentPhoto.getPhotoId();
				}
				else if(reportedVideo != null) {
					reportText += " " + reportedVideo.getId();
				}
			}

			String logMsg = "Report message: " + reportText;

			// Build the post data
			List<String[]> postData = new ArrayList<String[]>();
			postData.add(new String[] { "mem_id", "" + profileUser.getId() });
			if(reportText.length() > 0) {
				postData.add(new String[] { "message", reportText });
			}


			// Large screens post to one endpoint and toast only on status 1. Small screens post to
			// another and toast on any non-zero status.
			if(isLargeScreen(this)) {
				try {
					SimpleRequest request = new SimpleRequest(this) {
						@Override
						protected void notifyStatus(int status) {
							if(status == 1) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										showToast(getString(StringIds.user_reported), 0);
									}
								});
							}
						}
					};

					request.setFullUrl("utilities/report/user");
					request.setProgressResource(StringIds.reporting_user);
					request.setErrorResource(StringIds.error_reporting);
					request.setPostData(postData);
					request.setUsePost(true);
					request.execute();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else {
				try {
					ServerRequest reportRequest = new ServerRequest(this) {
						@Override
						protected void notifyStatus(int status) {
							String msgText = "user reporting status " + status;
							if(status != 0) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										showToast(getString(StringIds.user_reported), 0);

										sessionState.trackEvent("Block_and_Report", "report_member", "successful");
									}
								});
							}
						}
					};

					reportRequest.setFullUrl("user/report");
					reportRequest.setProgressResource(StringIds.reporting_user);
					reportRequest.setErrorResource(StringIds.error_reporting);
					reportRequest.setPostData(postData);
					reportRequest.setUsePost(true);
					reportRequest.execute();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		else {
			// A null member only gets the reporting error, which is also tracked as a failure.
			showToast(getString(StringIds.error_reporting), 0);

			sessionState.trackEvent("Block_and_Report", "report_member", "failed");
		}
	}
	
	private void savePhoto(String photoUrl) {
		// Saves straight away when the bitmap is cached; otherwise it loads the image and saves
		// once the loader reports it cached. The file name is the member's name with path
		// separators replaced, then "_photo_" and the uptime in milliseconds, for example
		// "jo_photo_123456.jpg". The file goes in the archive/photos folder under the app's
		// directory.
		if(ImageLoader.getInstance().isCached(photoUrl)) {
			Bitmap bitmap = ImageLoader.getInstance().getBitmap(photoUrl);
			
			if(bitmap != null) {
				String photoName = toFileNamePart(profileUser.getProfileName()) + "_photo_" + SystemClock.uptimeMillis() + ".jpg";
				String subDir = getString(StringIds.sdcard_directory_path) + "/archive/photos";

				// Save bitmap to file
				String logMsg = "Dir: " + subDir;
				boolean success = SdcardImages.saveBitmap(this, bitmap, subDir, photoName);
				if(success) {
					showToast(getString(StringIds.saved_to) + " " + subDir, Toast.LENGTH_LONG);
				}
				else {
					showToast(getString(StringIds.sd_card_error), Toast.LENGTH_LONG);
				}
			}
		}
		else {
			ImageLoadListener loadListener = new ImageLoadListener() {
				@Override
				public void onFileObjectCached(final String loadedUrl) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(ImageLoader.getInstance().isCached(loadedUrl)) {
								Bitmap bitmap = ImageLoader.getInstance().getBitmap(loadedUrl);

								String photoName = toFileNamePart(profileUser.getProfileName()) + "_photo_" + SystemClock.uptimeMillis() + ".jpg";
								String subDir = getString(StringIds.sdcard_directory_path) + "/archive/photos";
								boolean success = SdcardImages.saveBitmap(MemberProfileActivity.this, bitmap, subDir, photoName);
								if(success) {
									showToast(getString(StringIds.saved_to) + " " + subDir, Toast.LENGTH_LONG);
								}
								else {
									showToast(getString(StringIds.sd_card_error), Toast.LENGTH_LONG);
								}
							}
						}
					});

				}

				@Override
				public void onFileLoadProgress(String url, int loadedBytes) {

				}

				@Override
				public void onFileLoadError(String url, Exception e) {

				}
			};

			ImageLoader.getInstance().load(photoUrl, loadListener, true);
		}


	}

	private void cachePhoto(String photoUrl) {
		// Asks the loader for the field photoUrl when the given URL has no bitmap. Its only caller
		// passes the field itself.
		if(ImageLoader.getInstance().getBitmap(photoUrl) == null) {
			ImageLoader.getInstance().requestImage(this.photoUrl);
		}

	}

	private void showReportDialog(String userName) {
		final Dialog dialog = new Dialog(this, StyleIds.Theme_CustomDialogTheme);
		dialog.setContentView(LayoutIds.report_user_dialog);

		TextView title = (TextView) dialog.findViewById(IdIds.title);
		final EditText input = (EditText)dialog.findViewById(IdIds.edit_txt);
		Button ok = (Button)dialog.findViewById(IdIds.btn_ok);
		Button cancel = (Button)dialog.findViewById(IdIds.btn_cancel);

		title.setText(userName);

		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The trimmed text, possibly empty, goes to sendReport.
				String report = input.getText().toString().trim();
				sendReport(report);
				dialog.dismiss();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

				sessionState.trackEvent("Block_and_Report", "cancel_report_member", "from_member_profile");
			}
		});

		dialog.show();
	}

	private void showMessage(final String pMessage) {
		// Posts the toast to the UI thread, so callers on any thread can use it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showToast(pMessage, Toast.LENGTH_SHORT);
			}
		});
	}

	private void setupPageDots(int count) {
		// Builds one 10 dp dot per page with a 2 dp top margin and selects the current one. With
		// one page or none, the row goes invisible and the list stays empty, which leaves
		// updatePageDots nothing to do.
		dotViews = new ArrayList<>();
		dotsLayout.removeAllViews();

		if(count > 1) {
			dotsLayout.setVisibility(View.VISIBLE);

			float density = BaseActivity.getScreenDensity(this);

			LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(
					AppUtils.scaleToPixels(density, 10),
					AppUtils.scaleToPixels(density, 10));
			dotParams.gravity = Gravity.CENTER_VERTICAL;
			dotParams.topMargin = AppUtils.scaleToPixels(density, 2);

			for (int i = 0; i < count; i++) {
				ImageView dot = new ImageView(this);
				dot.setImageResource(DrawableIds.dot_unselected);
				dot.setLayoutParams(dotParams);
				dotsLayout.addView(dot);
				dotViews.add(dot);
			}

			if(currentPhotoIndex < dotViews.size()) {
				dotViews.get(currentPhotoIndex).setImageResource(DrawableIds.dot_selected);
			}
		}
		else {
			dotsLayout.setVisibility(View.INVISIBLE);
		}
	}

	private void updatePageDots() {
		// Clears every dot, then selects the current index when it is in range.
		int size = dotViews.size();
		for (int i = 0; i < size; i++) {
			dotViews.get(i).setImageResource(DrawableIds.dot_unselected);
		}

		if (size > currentPhotoIndex) {
			dotViews.get(currentPhotoIndex).setImageResource(DrawableIds.dot_selected);
		}
	}

	/**
	 * Amount chosen on a vote button. It is stored before the confirmation dialog and read by
	 * castVote and by onPositiveClick for code 23; zero means no amount was chosen.
	 */
	int selectedVoteAmount = 0;

	/**
	 * Submits an encrypted vote request with the selected amount
	 *
	 * @param amount
	 */
	void submitVote(int amount) {
		// Second step of voting, which needs a cnonce; castVote clears it before asking for a new
		// one. The recipient, amount and cnonce go into a JSON object, which is encrypted with the
		// key and IV from string resources and posted as parameter "e". An encryption failure
		// posts an empty "e". Without a cnonce, it shows an error and dismisses the progress.
		if (ApplicationModel.getInstance().hasCnonce()) {
			JsonObject jsonObject = new JsonObject();
			jsonObject.addProperty("to_id", profileUser.getId());
			jsonObject.addProperty("vote_amount", amount);
			jsonObject.addProperty("cnonce", ApplicationModel.getInstance().getCnonce());

			String jsonData = "Json: " + jsonObject.toString();

			String encryptedJson;
			try {
				encryptedJson = AesEncryptor.encrypt(jsonObject.toString(), true, getString(StringIds.aes_key), getString(StringIds.aes_init_vector));
			} catch (Exception e) {
				e.printStackTrace();
				encryptedJson = "";
			}

			List<String[]> parameters = new ArrayList<>();
			parameters.add(new String[]{"e", encryptedJson});

			VoteTransactionHandler serverRequest = new VoteTransactionHandler(this, this);
			serverRequest.setFullUrl("user/vote");
			serverRequest.getResponseHandler().addChild(buildErrorHandler());
			serverRequest.setPostData(parameters);
			serverRequest.setUsePost(true);
			serverRequest.execute();
		} else {
			showToast(getString(StringIds.error), 0);
			dismissProgress();
		}
	}

	/**
	 * Main photo, set when a large-screen list puts it first. reportGalleryPhoto reports it in
	 * place of a gallery photo.
	 */
	private PhotosModel mainPhotos;

	private void reportGalleryPhoto(int position) {
		// Chooses what to report: on large screens the main photo, otherwise the gallery photo at
		// this position in sorted order, or the main photo when there is no gallery. A "video"
		// placeholder at the position sets reportedVideo. Either way dialog code 28 confirms, and
		// onPositiveClick sends the photo body when a photo was picked. Logged-out users go to
		// login.
		if(isLoggedIn2()) {
			currentPhoto = null;
			reportedVideo = null;

			String photoReportMsg = "Gallery position: " + position;

			UserGalleryModel profileGallery = profileUser.getUserGalleryModel();

			if(profileGallery != null
					&& profileGallery.hasPhotos()) {

				profileGallery.sortGalleryPhotos();
				List<PhotosModel> photos = profileGallery.getPhotos();

				if(BaseActivity.isLargeScreen(this)
						&& mainPhotos != null) {
					currentPhoto = mainPhotos;
				}
				// Get the report photo from gallery
				else if (photos.size() > position) {
					currentPhoto = photos.get(position);
				}
			}
			else {
				if(mainPhotos != null) {
					currentPhoto = mainPhotos;
				}
			}

			if(photoAdapter.getPhotoUrls().size() > position) {
				if(photoAdapter.getPhotoUrls().get(position).equals("video")) {
					reportedVideo = profileUser.getVideo();
					showTwoButtonDialog(28,
							getString(StringIds.report),
							getString(StringIds.report_video_title),
							getString(StringIds.report),
							getString(StringIds.cancel));
				}
				else {
					showTwoButtonDialog(28,
							getString(StringIds.report),
							getString(StringIds.report_photo_title),
							getString(StringIds.report),
							getString(StringIds.cancel));
				}
			}
		}
		else {
			openActivityForResult(LoginActivity.class, 4, null);
		}
	}

	private void savePhotoAtPosition(int position) {

		// Saving is for premium users; others get dialog code 27, which leads to the upgrade
		// screen. A missing storage permission starts the request and stops here.
		if(BaseActivity.isPremiumUser()) {

			// Get the photo from gallery
			if (photoAdapter.getPhotoUrls().size() > position) {
				String photoUrl = photoAdapter.getPhotoUrls().get(position);

				if(PermissionUtil.INSTANCE.needsStoragePermission(this)) {
					requestCameraForPhoto();
					return;
				}

				// The "video" placeholder downloads the member's video. Its URL is the app's VOD
				// progressive base plus the video path, passed through chooseVideoUrl.
				if(photoUrl.equals("video")) {
					String videoUrl = ApplicationModel.getInstance().getDataModel().getVodStream().getVideoProgressive() + "/" + profileUser.getVideo().getPath();
					String localVideoUrl = BaseActivity.chooseVideoUrl(this, profileData, false, videoUrl);

					downloadVideoAsync(profileUser.getProfileName(), localVideoUrl, profileUser.getVideo().getId());

				}
				else {
					savePhoto(photoUrl);
				}
			}
		}
		else {
			showTwoButtonDialog(27,
					getString(StringIds.vip_members_only),
					getString(StringIds.save_upgrade_photos),
					getString(StringIds.upgrade),
					getString(StringIds.no_thanks));
		}
	}

	private void castVote(int amount) {
		// First step of voting. The cost uses selectedVoteAmount, which equals amount when called
		// from onPositiveClick. With fewer points than the cost, for example a balance of 40
		// against a cost of 50, it shows dialog code 22, which leads to buy points, and stops.
		// Otherwise it clears the cnonce, shows progress, and posts an encrypted {"get_nonce":1}
		// as "e" to the vote endpoint through VotePointsHandler, which is given the amount.
		int balance = getWalletBalance2();
		int cost = ApplicationModel.getInstance().getVotesValueModel().getPointsValue(selectedVoteAmount);
		String logMsg = "Cost: " + cost;
		String encryptedJson = "";
		
		if(balance < cost) {
			String msg = getString(StringIds.vote_not_enough_points_body);

			// Insert the vote amount in the correct location
			if(msg.contains("--votes--")) {
				msg = msg.replace("--votes--", "" + amount);
			}

			showTwoButtonDialog(22,
					getString(StringIds.vote_not_enough_points_title),
					msg,
					getString(StringIds.topup_now),
					getString(StringIds.do_it_later));
			sessionState.trackEvent("Vote", "vote_attempt_low_points", "" + selectedVoteAmount);
			return;
		}

		sessionState.trackEvent("Vote", "vote_attempt", "" + selectedVoteAmount);
		ApplicationModel.getInstance().setCnonce(null);

		showProgress(getString(StringIds.please_wait), true);
		
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("get_nonce", 1);
		String jsonData = "JSON: " + jsonObject.toString();
		try {
			// An encryption failure leaves "e" empty, and the request is still sent.
			encryptedJson = AesEncryptor.encrypt(jsonObject.toString(), true, getString(StringIds.aes_key), getString(StringIds.aes_init_vector));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		List<String[]> postData = new ArrayList<String[]>();
		postData.add(new String[] { "e", encryptedJson });

		VotePointsHandler serverRequest = new VotePointsHandler(this, this, amount);
		serverRequest.setFullUrl("user/vote");
		serverRequest.setPostData(postData);
		serverRequest.setUsePost(true);
		serverRequest.setParser(new VoteResponseController());
		serverRequest.execute();
	}
	
	/**
	 * Opens the VoIP screen with request code 24 and the main photo as avatar when the service is
	 * valid; otherwise it shows an error toast.
	 */
	private void launchVoip(String phoneNumber) {
		String logMsg = "launchVoIP() " + phoneNumber;
		VoipServiceModel voipModel = VoipServiceModel.getInstance();
		voipModel.setPhoneNumber(phoneNumber);
		
		if(voipModel.isValid()) {
			Intent intent = new Intent(this, VoipPhoneActivity.class);
			intent.putExtra("AVATAR_URL", photoUrl);
			startActivityForResult(intent, 24);
		}
		else {
			Toast.makeText(this, getString(StringIds.error), Toast.LENGTH_SHORT).show();

		}
	}

	/**
	 * Handles parsed documents, dismissing the progress first. A "users/details" type, or on large
	 * screens any type containing "user", replaces profileUser with the first fetched user when
	 * the ids match. It then caches that user and rebinds photos, views and ranking on the UI
	 * thread. A "services/voip" type stamps the VoIP model's last update.
	 */
	@Override
	public void onMessage(String type) {
		String msg = "handleDocumentParsed() " + type;
		dismissProgress();

		boolean showVoipResult = false;
		// Check that we have obtained a profile model result, then show it
		if (isLargeScreen(this) && type.contains("user")) {
			showVoipResult = true;
		}

		if (type.contains("users/details") || showVoipResult) {
			String breakMsg = "break passed " + memberModel;
			if (memberModel != null) {
				final List<UserModel> users = memberModel.getUsers();
				if (users.size() > 0) {
					UserModel newModel = users.get(0);
					if (newModel.getId() == profileUser.getId()) {
						profileUser = newModel;
						SessionCache.getInstance().putUser(newModel.getId(), newModel);

						// Falls back to the application DataModel when profileData is null.
						if (profileData == null) {
							profileData = ApplicationModel.getInstance().getDataModel();
						}

						if (profileData == null) {
							profileData = ApplicationModel.getInstance().getDataModel();
							return;
						}

						runOnUiThread(new Runnable() {
							@Override
							public void run() {

								refreshPhotos();
								refreshViews(true);
								bindVotingRanking();
								hideProgressBar();
							}
						});
					}
				}
			}
		}
		// Check that we have obtained a Voip service model, and store the state
		else if (type.contains("services/voip")) {
			VoipServiceModel.getInstance().setLastUpdate(System.currentTimeMillis());
		}
	}

	/**
	 * Opens the message composer with request code 12. A thread with this member as target and a
	 * messages model holding profileData are each serialized into byte-array extras. A failed
	 * write returns silently without opening anything.
	 */
	private void composeMessage(boolean isGift) {
		Bundle extras = new Bundle();
		extras.putBoolean("COMPOSE", true);
		extras.putBoolean("GIFT", isGift);

		// Create the thread model with the target user
		ThreadModel messageThread = new ThreadModel();
		messageThread.setTarget(profileUser);

		ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
		try {
			messageThread.write(byteOutputStream);
		} catch (Exception e) {
			return;
		}

		extras.putByteArray("MESSAGETHREAD", byteOutputStream.toByteArray());

		// Setup the messages
		MessagesModel messages = new MessagesModel();
		messages.setData(profileData);
		byteOutputStream = new ByteArrayOutputStream();
		try {
			messages.write(byteOutputStream);
		} catch (Exception e) {
			return;
		}

		extras.putByteArray("DATA", byteOutputStream.toByteArray());

		// Open the compose pane
		openActivityForResult(MessageActivity.class,
				12,
				extras);
	}

	/**
	 * Adds or removes the member on the server, using different URL styles for large and small
	 * screens. Only status 1 updates the local hotlist model, marks it dirty, rebinds the action
	 * buttons on the UI thread and logs the event. The progress, success and error strings depend
	 * on the operation.
	 */
	private void updateHotlist(final boolean isAddOperation) {
		if(isLargeScreen(this)) {
			String fullUrl = isAddOperation ? "hotlist/add/" : "hotlist/remove/";

			fullUrl += profileUser.getId();

			SimpleRequest handler = new SimpleRequest(this) {
				@Override
				protected void notifyStatus(int status) {

					if (status == 1) {

						if(isAddOperation) {
							ApplicationModel.getInstance().getHotlistModel().addHotlistedUserById(profileUser.getId());
						}
						else {
							ApplicationModel.getInstance().getHotlistModel().removeHotlistedUserById(profileUser.getId());
						}

						ApplicationModel.getInstance().getHotlistModel().setDirty(true);

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								bindActionButtons();
							}
						});

						sessionState.logEvent(isAddOperation ? "add_hotlist" : "remove_hotlist");
					}
				}
			};

			handler.setProgressResource(isAddOperation ? StringIds.adding_to_hotlist : StringIds.removing_from_hotlist);
			handler.setSuccessResource(isAddOperation ? StringIds.added_to_hotlist : StringIds.removed_from_hotlist);
			handler.setErrorResource(isAddOperation ? StringIds.error_adding_to_hotlist : StringIds.error_removing_from_hotlist);
			handler.setFullUrl(fullUrl);
			handler.execute();
		}
		else {
			String fullUrl = isAddOperation ? "mypage/hotlist?add=" : "mypage/hotlist?remove=";

			fullUrl += profileUser.getId();

			ServerRequest handler = new ServerRequest(this) {
				@Override
				protected void notifyStatus(int status) {

					if (status == 1) {

						if(isAddOperation) {
							ApplicationModel.getInstance().getHotlistModel().addHotlistedUserById(profileUser.getId());
						}
						else {
							ApplicationModel.getInstance().getHotlistModel().removeHotlistedUserById(profileUser.getId());
						}

						ApplicationModel.getInstance().getHotlistModel().setDirty(true);

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								bindActionButtons();
							}
						});

						sessionState.logEvent(isAddOperation ? "add_hotlist" : "remove_hotlist");
					}
				}
			};

			handler.getResponseHandler();
			handler.setProgressResource(isAddOperation ? StringIds.adding_to_hotlist : StringIds.removing_from_hotlist);
			handler.setSuccessResource(isAddOperation ? StringIds.added_to_hotlist : StringIds.removed_from_hotlist);
			handler.setErrorResource(isAddOperation ? StringIds.error_adding_to_hotlist : StringIds.error_removing_from_hotlist);
			handler.setFullUrl(fullUrl);
			handler.execute();
		}
	}

	/**
	 * Loads the member details, from the cache when available
	 */
	private void loadUserDetails() {
		// Creates a new MemberModel on each call. A user found in the session cache under key -1
		// is added and handled at once as a "users/details" message. Otherwise the details are
		// fetched for the member's id, and MemberListController fills memberModel before onMessage
		// runs.
		memberModel = new MemberModel();
		UserModel cachedUser = SessionCache.getInstance().getUser(-1L);
		if(cachedUser != null) {
			memberModel.addUser(cachedUser);

			onMessage("users/details");
		}
		else {
			if(isLargeScreen(this)) {
				DocumentController.newInstance().fetchDocument(
						this,
						this,
						"user/" + profileUser.getId(),
						new MemberListController(memberModel, profileUser, true));
			}
			else {
				ConfigController.createInstance().requestWithContext(
						(Context) this,
						(DocumentListener) this,
						"users/details?User=" + profileUser.getId(),
						(XmlElementHandler) new MemberListController(memberModel, true)
				);
			}
		}
	}

	@Override
	protected void onPositiveClick(int requestCode) {
		// Routes confirmed dialogs by request code: 7 blocks, 13 sends a kiss, 14 and 22 open buy
		// points with BOOLEAN set, and 15 opens login. 16 does nothing, 23 votes with the stored
		// amount, 29 requests the private album, 28 sends a report and 27 opens the upgrade.
		if(requestCode == 7) {
			blockUser();
			sessionState.trackEvent("Block_and_Report", "block_member", "from_member_profile");
		}
		else if(requestCode == 13) {
			sendKiss();
		}
		else if(requestCode == 14) {
			Bundle extras = new Bundle();
			extras.putBoolean("BOOLEAN", true);
			openActivityForResult(BuyPointsActivity.class, 18, extras);
		}
		else if(requestCode == 15) {
			openActivityForResult(LoginActivity.class, 4, null);
			sessionState.trackEvent("Login", "select_login", "from_member_profile");
		}
		else if(requestCode != 16) {
			if(requestCode == 22) {
				Bundle extras = new Bundle();
				extras.putBoolean("BOOLEAN", true);
				openActivityForResult(BuyPointsActivity.class, 18, extras);
			}
			else if(requestCode == 23) {
				if(selectedVoteAmount > 0) {
					castVote(selectedVoteAmount);
				}
			}
			else if(requestCode == 29) {
				sendPrivateAlbumRequest();
			}
			else if(requestCode == 28) {
				if(currentPhoto != null) {
					sendReport(getString(StringIds.report_photo_body));
				}
				else if(reportedVideo != null) {
					sendReport(getString(StringIds.report_video_body));
				}
			}
			else if(requestCode == 27) {
				openActivityForResult(PremiumUpgradeActivity.class, 13, null);
			}
		}
	}

	/**
	 * Initiates an action to add, or remove the current user to favourites.
	 * If the user selects to remove the favourite, a prompt is shown.
	 * 
	 * @param addOperation if the user selected ADD TO HOTLIST or REMOVE HOTLIST
	 */
	public void toggleHotlist(boolean addOperation) {
		// Adding happens at once. Removal asks first, with the member's name in the message, and
		// dismissing the dialog leaves the hotlist unchanged.
		if (addOperation) {
			updateHotlist(true);
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String removeFromHotlist =
					String.format(getResources().getString(StringIds.remove_from_hotlist), profileUser.getProfileName());
			builder.setMessage(removeFromHotlist);


			builder.setPositiveButton(getResources().getText(StringIds.ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							updateHotlist(false);
						}
					});

			builder.show();
		}
	}

	/**
	 * Updates the video chat button from the OpenTok and server online states
	 */
	private void updateCallStatus(boolean isInvited, boolean isOpenTokOnline) {
		// isInvited comes from the session manager knowing the user, and isOpenTokOnline from its
		// online check. A known user shows the button as available or busy. An unknown user shows
		// it as available when the server's online value is above zero, and hides it otherwise.
		boolean isPHPOnline1 = false;
		if(profileUser.getOnline() != null) {
			isPHPOnline1 = profileUser.getOnline() > 0;
		}

		
		String logMsg = "isOpentokOnline: " + isInvited + " ,isPhpOnline: " + isPHPOnline1 + " ,value: " + profileUser.getOnline();

		if (isInvited) {
			videoChatButton.setVisibility(View.VISIBLE);
			if(isOpenTokOnline) {
				videoChatButton.setBackgroundColor(getResources().getColor(ColorResources.status_call_available));
				videoChatButtonText.setText(getString(StringIds.status_video_chat_available));
			}
			else {
				videoChatButton.setBackgroundColor(getResources().getColor(ColorResources.status_call_busy));
				videoChatButtonText.setText(getString(StringIds.status_video_chat_busy));
			}
		}
		else {
			if(isPHPOnline1) {
				videoChatButton.setVisibility(View.VISIBLE);
				videoChatButton.setBackgroundColor(getResources().getColor(ColorResources.status_call_available));
				videoChatButtonText.setText(getString(StringIds.status_video_chat_available));
			}
			else {
				videoChatButton.setVisibility(View.GONE);
			}
		}
	}

	/*
	 * Animates the height of the vote panel between the given values
	 **/
	@SuppressLint("NewApi")
	private ValueAnimator createHeightAnimator(final int initialHeight, final int finalHeight) {
		// Each animation frame writes the current value as the panel's layout height. For example,
		// animating from 0 to 180 px grows the panel from nothing to 180 px.
		ValueAnimator valueAnimator = ValueAnimator.ofInt(initialHeight, finalHeight);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				int value = (Integer) valueAnimator.getAnimatedValue();
				ViewGroup.LayoutParams layoutParams = voteActionsLayout.getLayoutParams();
				layoutParams.height = value;
				voteActionsLayout.setLayoutParams(layoutParams);
			}
		});

		return valueAnimator;
	}

	void showErrorDialog(int errorCode, String message) {
		// A message containing "0 point" is treated as too few points and shows a three-button
		// dialog with code 14, which leads to buy points. Its upgrade button appears only for
		// non-premium users. Other messages use a plain alert, with the send-error text when the
		// message is null or empty.
		if (message != null && message.contains("0 point")) {
			String secondButton = !isPremiumUser() ? getString(StringIds.upgrade) : null;
			showThreeButtonDialog(14,
					getString(StringIds.vote_not_enough_points_title),
					message,
					getString(StringIds.topup_now),
					secondButton,
					getString(StringIds.close));
			sessionState.trackEvent("Send_Messages", "topup_from_low_points_prompt", "from_message_thread");
			return;
		}

		AlertDialog dlg = new AlertDialog.Builder(this).create();
		if (message != null && message.length() != 0) {
			dlg.setMessage(message);
		} else {
			dlg.setMessage(getResources().getString(StringIds.error_sending_message));
		}

		dlg.setButton(getResources().getText(StringIds.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {

			}
		});

		dlg.show();
	}

	/**
	 * The full refresh sets the own-profile flag first, then runs all bindings, because the
	 * bindings branch on it.
	 */
	private void refreshViews(boolean animated) {
		String str = "updateAnimatedView " + animated;

		// The consume call runs only for non-operator profiles.
		if(!profileUser.isOperator() && !AppPreferences.consumeWelcomeProfileShown(this)) {
			ensureLocationPermission(false);
		}

		updateOwnProfileFlag();
		bindAllViews();

		if (users != null) {
			users.size();
		}
	}

	@Override
	public void onFailure(String reason, Exception e) {
		String onFailureMsg = "handleDocumentParseError() " + reason;
		dismissProgress();
	}

	public void setupLocationPermission(PermissionRequester requester) {
		// Only the onPause callback acts, by requesting the location permission; the other
		// callbacks do nothing.
		requester.checkLocationPermission(this, new LifecycleListener() {
			@Override
			public void onPause() {
				requestLocationPermission();
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onStop() {
			}

			@Override
			public void onResume() {
			}
		});
	}
	
	/**
	 * Downloads a video to the archive directory on the sd card
	 */
	private boolean downloadVideo(String savePrefix, String videoUrl, long videoId) {
		// Runs on the background thread from downloadVideoAsync. It downloads the URL with a 15 s
		// connect timeout into the archive/videos folder, naming the file from the prefix, video
		// id and uptime. When content-length is known, it passes a progress percentage to
		// onFileLoadProgress only when the value changes. An I/O error closes the streams, deletes
		// the partial file and returns false.
		HttpURLConnection connection = null;
		FileOutputStream fileOutput = null;
		InputStream inputStream = null;
		File file = null;
		try {
			URL url = new URL(videoUrl);
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(15000);
			connection.setDoInput(true);
			connection.connect();
			
			String videoName = toFileNamePart(savePrefix) + "_video_" + videoId + "_" + SystemClock.uptimeMillis() + ".mp4";

			file = new File(SdcardImages.getImagesDir(this,
					getString(StringIds.sdcard_directory_path) + "/archive/videos"),
					videoName);
			fileOutput = new FileOutputStream(file);
			inputStream = connection.getInputStream();
			String headerField = connection.getHeaderField("content-length");
			int totalSize = -1;
			if (headerField != null) {
				totalSize = Integer.parseInt(headerField);
			}

			byte[] buffer = new byte[1024];
			int bufferLength = 0;
			int totalDownloaded = 0;
			
			int lastPercentage = 0;
			while ((bufferLength = inputStream.read(buffer)) != -1) { 
				fileOutput.write(buffer, 0, bufferLength);
				totalDownloaded += bufferLength;
				// Report the progress when the total size is known
				if (totalSize != -1) {
					// The product is computed as a long so large files do not overflow: 30,000,000
					// bytes times 100 exceeds the int range. For example, 5,000,000 of 20,000,000
					// bytes gives 25.
					int percentage = (int) ((totalDownloaded * 100L) / totalSize);
					if(percentage != lastPercentage) {
						onFileLoadProgress(videoUrl, percentage);
						lastPercentage = percentage;
					}
				}
			}
			
			// Close all connections
			fileOutput.close();
			inputStream.close();
			connection.disconnect();
			return true;

		} catch (IOException e) {
			e.printStackTrace();
			try { if (fileOutput != null) fileOutput.close(); } catch (IOException ignored) { }
			try { if (inputStream != null) inputStream.close(); } catch (IOException ignored) { }
			if (connection != null) {
				connection.disconnect();
			}
			if (file != null) {
				file.delete();
			}
			return false;
		}
	} 
	
	/**
	 * Replaces path separators so the value can be used as part of a single file name
	 */
	private static String toFileNamePart(String name) {
		// Null gives "". Slashes and backslashes become underscores, so "a/b\c" gives "a_b_c".
		if (name == null) {
			return "";
		}
		return name.replace('/', '_').replace('\\', '_');
	}

	/**
	 * Shows the saving dialog, downloads in the background, then dismisses the dialog. It reports
	 * the archive folder or the storage error, depending on whether a result came back.
	 */
	private void downloadVideoAsync(final String savePrefix, final String videoUrl, final long videoId) {
		new AsyncTask<String, Integer, String>() {
		    @Override
		    protected String doInBackground(String... aurl) {
		    	return downloadVideo(savePrefix, videoUrl, videoId) ? "saved" : null;
		    }

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showSavingVideoDialog();
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if(savingProgress != null) {
					savingProgress.dismiss();
				}
				if (result == null) {
					showToast(getString(StringIds.sd_card_error), Toast.LENGTH_LONG);
				} else {
					showToast(getString(StringIds.saved_to) + " " + getString(StringIds.sdcard_directory_path) + "/archive/videos", Toast.LENGTH_LONG);
				}
			}			
		}.execute();
	}
	
	private void ensureLocationPermission(boolean force) {
	}

	@Override
	public void onFileObjectCached(final String url) {
		String logMsg = "handleFileObjectCached() " + url;

		if(url.equals(photoUrl)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					cachePhoto(photoUrl);
				}
			});
		}
	}

	@Override
	public void onFileLoadProgress(String url, int progress) {
	}

	@Override
	public void onFileLoadError(String url, Exception e) {
	}
}
