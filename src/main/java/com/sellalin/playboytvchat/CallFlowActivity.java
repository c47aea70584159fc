/*
 * Shows the ways of calling one operator, who is passed in as a serialized user under the "USER"
 * extra, and it offers two alternative layouts picked by whether the logged-in account has wallet
 * points. Phone buttons are built from number entries looked up by network code and entry name.
 * The VoIP button first asks the server for VoIP service data and launches VoipPhoneActivity once
 * that service model reports valid. onCreate must fill user, settings and nasNetwork before
 * onResume, which rebuilds the options on every resume. The image loader reports back through
 * onImageLoaded, which sets the operator picture and the avatar URL handed to the VoIP screen.
 */
package com.sellalin.playboytvchat;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.cache.ImageLoadListener;
import app.cache.ImageLoader;

import com.sellalin.nas.model.NasModel;
import com.sellalin.nas.model.NasNetworkModel;
import com.sellalin.nas.model.NasNumberModel;
import com.sellalin.playboytvchat.base.BaseActivity;
import com.sellalin.playboytvchat.controller.ConfigController;
import com.sellalin.playboytvchat.controller.VoipServiceController;
import com.sellalin.playboytvchat.login.LoginActivity;
import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.playboytvchat.model.SettingsModel;
import com.sellalin.playboytvchat.model.UserModel;
import com.sellalin.playboytvchat.model.VoipServiceModel;
import com.sellalin.playboytvchat.points.BuyPointsActivity;
import com.sellalin.playboytvchat.voip.VoipPhoneActivity;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LayoutIds;
import com.sellalin.xpandedlibrary.StringIds;
import com.sellalin.xpandedlibrary.XpandedAnimResources;

public class CallFlowActivity  extends BaseActivity implements ImageLoadListener
{
	/**
	 * The operator being called; it stays null when the extra is missing, and onResume then skips
	 * all setup.
	 */
	private UserModel user = null;
	/**
	 * Filled only when the NAS model has countries; while null, the VoIP tap finds no number and
	 * does nothing after tracking.
	 */
	private NasNetworkModel nasNetwork  =  null;
	private SettingsModel settings = null;
	/**
	 * Set when the operator image arrives and passed to the VoIP screen as "AVATAR_URL"; it is
	 * still null if the call starts before the image loads.
	 */
	private String avatarUrl;

	// Show the loaded operator image in both layouts.
	private void updateOperatorImage(String urlPath)
	{
		// The URL is stored even when the bitmap is not cached, so the VoIP screen still gets it.
		this.avatarUrl = urlPath;
		
		LinearLayout withPointsLayout = (LinearLayout) findViewById(IdIds.call_flow_activity_with_points);
		LinearLayout noPointsLayout = (LinearLayout) findViewById(IdIds.call_flow_activity_no_points);
		ImageView withPointsImageView = (ImageView) withPointsLayout.findViewById(IdIds.call_flow_activity_operator_image);
		ImageView noPointsImageView = (ImageView) noPointsLayout.findViewById(IdIds.call_flow_activity_operator_image);
		
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Both image views keep their current picture unless the loader already holds this bitmap.
		if(imageLoader.hasImage(urlPath))
		{
			withPointsImageView.setImageBitmap(imageLoader.getBitmap(urlPath));
			noPointsImageView.setImageBitmap(imageLoader.getBitmap(urlPath));
		}
	}
	
	/**
	 * Serves as the VoIP button handler: the event is tracked even on Google TV, which then gets
	 * false. Elsewhere it builds the target as the VoIP prefix plus the operator mobile's last
	 * four digits, e.g. prefix "55" and mobile "0712345678" give "555678". It needs a non-null
	 * mobile of at least four characters; the caller ignores the returned value.
	 */
	private boolean refreshOnResume()
	{
		sessionState.trackEvent("Make_Calls", "dial_voip", "from_operator");
		if(isGoogleTv(this) == true)
		{
			return false;
		}
		VoipServiceModel voipModel = VoipServiceModel.getInstance();
		NasNumberModel numberModel = nasNetwork != null ? nasNetwork.getNumberByName("NAS_XXX_IAXVOIP_DIRECT_PREFIX") : null;
		if(numberModel != null)
		{
			String dial = numberModel.getDial();
			String last4  =  user.getMobile().substring(user.getMobile().length() - 4, user.getMobile().length());
			String destination = dial + last4;
			
			voipModel.setPhoneNumber(destination);
			// When valid, the call starts at once; otherwise a service request is sent, and its
			// reply in onMessage does not start the call, so a later tap is needed.
			boolean isValid = VoipServiceModel.getInstance().isValid();
			if(isValid == true)
			{
				launchVoipActivity(voipModel.getPhoneNumber());
				return true;
			}
			requestVoipService();
		}
		return false;
	}
		
	
	
	/**
	 * Does nothing, and shows no progress, when nobody is logged in. This activity is both context
	 * and listener, so the reply lands in onMessage or onFailure, which both dismiss the progress.
	 */
	private void requestVoipService()
	{
		ApplicationModel application = ApplicationModel.getInstance();
		if(application.getLoginModel().isLoggedIn())
		{
			showProgress(getString(StringIds.downloading), true);
			ConfigController controller = ConfigController.getInstance();
			controller.requestWithContext(this, this, "services/voip?service_type=cust2op", new VoipServiceController());
		}
	}
	
	/**
	 * Rebuilds every call option on each resume and registers fresh listeners, or sends the user
	 * to login with request code 4. loggedInUser supplies account id, pin and wallet points; user,
	 * the operator, supplies name, live code, mobile and on-air state.
	 */
	private void refreshCallOptions()
	{
		if(isLoggedIn2())
		{
			ApplicationModel application = ApplicationModel.getInstance();
			UserModel loggedInUser = application.getLoginModel().getUserModel();


			LinearLayout withPointsLayout = (LinearLayout) findViewById(IdIds.call_flow_activity_with_points);
			LinearLayout noPointsLayout = (LinearLayout) findViewById(IdIds.call_flow_activity_no_points);
			LinearLayout accountInfoLayout = (LinearLayout) withPointsLayout.findViewById(IdIds.call_flow_activity_account_layout);
			accountInfoLayout.setVisibility(View.VISIBLE);

			ImageView accountNoInfoButton = (ImageView) withPointsLayout.findViewById(IdIds.call_flow_activity_account_info);
			ImageView accountNoInfoButtonNoPointsLayout = (ImageView) noPointsLayout.findViewById(IdIds.call_flow_activity_account_info);

			ImageView operatorInfoButton = (ImageView) withPointsLayout.findViewById(IdIds.call_flow_activity_operator_info);
			ImageView operatorInfoButtonNoPointsLayout = (ImageView) noPointsLayout.findViewById(IdIds.call_flow_activity_operator_info);

			final TextView pinTextInfo = (TextView) withPointsLayout.findViewById(IdIds.call_flow_pin_text_info);
			final TextView pinTextInfoNoPointsLayout = (TextView) noPointsLayout.findViewById(IdIds.call_flow_pin_text_info);

			final TextView extensionNoTextInfo = (TextView) withPointsLayout.findViewById(IdIds.call_flow_extension_no_text_info);
			final TextView extensionNoTextInfoNoPointsLayout = (TextView) noPointsLayout.findViewById(IdIds.call_flow_extension_no_text_info);

			accountNoInfoButton.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {toggleInfoView(pinTextInfo); }
			});
			accountNoInfoButtonNoPointsLayout.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {toggleInfoView(pinTextInfoNoPointsLayout); }
			});
			operatorInfoButton.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {toggleInfoView(extensionNoTextInfo); }
			});
			operatorInfoButtonNoPointsLayout.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {toggleInfoView(extensionNoTextInfoNoPointsLayout); }
			});

			TextView operatorNameNoPointsLayout = (TextView) noPointsLayout.findViewById(IdIds.call_flow_activity_operator_name_text);
			TextView operatorNameWithPointsLayout  =  (TextView) withPointsLayout.findViewById(IdIds.call_flow_activity_operator_name_text);

			String template = getString(StringIds.call_flow_operator_text1);
			// If the template lacks the "--operator--" placeholder, it is shown unchanged.
			if(template.contains("--operator--"))
			{
				template = template.replace("--operator--", user.getProfileName());
			}

			// Set operator name.
			operatorNameWithPointsLayout.setText(template);
			operatorNameNoPointsLayout.setText(template);

			// Exactly one of the two layouts is left visible.
			boolean hasPoints = loggedInUser.hasWalletPoints();
			if(hasPoints)
			{
				hideViewAnimated(IdIds.call_flow_activity_no_points, false);
				showViewAnimated(IdIds.call_flow_activity_with_points, false);
			}
			else
			{
				hideViewAnimated(IdIds.call_flow_activity_with_points, false);
				showViewAnimated(IdIds.call_flow_activity_no_points, false);
			}

			TextView daypassTxt = (TextView) withPointsLayout.findViewById(IdIds.call_flow_activity_account_no_value);
			TextView createdAtTxt = (TextView) withPointsLayout.findViewById(IdIds.call_flow_activity_pin_no_value);
			TextView expiresAtTxt = (TextView) withPointsLayout.findViewById(IdIds.call_flow_activity_personal_no_value);
			TextView expiresAtTxtNoPoints = (TextView) noPointsLayout.findViewById(IdIds.call_flow_activity_personal_no_value);
			// These three views receive the account id, the account pin and the operator's live
			// code, whatever their variable names suggest.
			daypassTxt.setText(loggedInUser.getAccountId());
			createdAtTxt.setText(loggedInUser.getAccountPin());
			expiresAtTxt.setText(user.getOperatorLiveCode());
			expiresAtTxtNoPoints.setText(user.getOperatorLiveCode());


			String networkCode = settings.getNetworkCode();

			// An on-air operator is reached through the redemption entry, otherwise through the
			// direct prefix; both are looked up by the settings network code.
			String numberName = user.isOnAir() ?  "NAS_LTV_REDEEM" : "NAS_OP_DIRECT_PREFIX";
			NasNumberModel nasNumber = application.getNasModel().getNasNumberModel(networkCode, numberName);

			Button callPhoneButton = (Button) findViewById(IdIds.call_flow_activity_btn_call_phone);
			TextView callPhoneTariff = (TextView) findViewById(IdIds.call_flow_activity_tariff_call_phone);
			// The pay-by-phone area is shown first and hidden again below when no entry matches.
			showViewAnimated(IdIds.call_flow_activity_no_points_pay_by_phone_layout, false);
			if(nasNumber != null)
			{
				if(nasNumber.getTariff()  !=  null)
				{
					callPhoneTariff.setText(nasNumber.getTariff());
				}

				String dial = null;
				if(nasNumber.hasDialNumber() == true)
				{
					dial = nasNumber.getDial();
				}

				// With a non-empty dial prefix, one leading "0" of the mobile is dropped and the
				// prefix is prepended, e.g. "55" and "0712" give "55712"; without a prefix, the
				// full mobile is shown and dialled.
				String last4  =  user.getMobile();
				if(dial != null && dial.length() > 0)
				{
					if(user.getMobile().startsWith("0"))
					{
						last4  =  user.getMobile().substring(1);
					}
					last4 =  dial  + last4;
				}
				callPhoneButton.setText(getString(StringIds.call) + " " + last4);

				final String mobileForDial = last4;
				final NasNumberModel nasPhone = nasNumber;
				callPhoneButton.setOnClickListener(new View.OnClickListener()
				{
					@SuppressLint("MissingPermission")
					@Override
					public void onClick(View arg0)
					{
						// Devices that can place calls dial and log two events; others get the
						// unavailable notice with the same number.
						if(isPhoneConfig(CallFlowActivity.this) == true)
						{
							placeCall(mobileForDial, nasPhone);
							sessionState.trackEvent("Make_Calls", "dial_premium_rate", "from_operator");
							sessionState.trackEvent("Make_Calls", "dial_redemption", "from_operator");
						}
						else
						{
							showTelephonyUnavailable(mobileForDial, nasPhone);
						}
					}
				});
			}
			else
			{
				hideViewAnimated(IdIds.call_flow_activity_no_points_pay_by_phone_layout, false);
			}

			LinearLayout callPhoneVoip =  (LinearLayout) findViewById(IdIds.call_flow_activity_with_points_connect_voip_btn);
			callPhoneVoip.setOnClickListener(new View.OnClickListener()  {
				@Override public void onClick(View arg0) {refreshOnResume();}
			});
			

			
			// VoIP tariff
			numberName = "NAS_XXX_IAXVOIP_DIRECT_PREFIX";
			nasNumber = application.getNasModel().getNasNumberModel(networkCode, numberName);
			TextView callVoipTariff = (TextView) findViewById(IdIds.call_flow_activity_tariff_voip);
			// The VoIP tariff text is left as it is when the entry or its tariff is missing.
			if(nasNumber != null && nasNumber.getTariff() != null)
			{
				callVoipTariff.setText(nasNumber.getTariff());
			}
			
			// Only accounts with points fetch VoIP service data, and they do so again on every
			// resume.
			if(hasPoints)
			{
				requestVoipService();
			}
			
			
			numberName = "NAS_FLX_IPHONE_MAIN_REDEEM_ACCPIN";
			nasNumber = application.getNasModel().getNasNumberModel(networkCode, numberName);
			
			
			// Without this entry, the redemption button keeps its layout text and gets no
			// listener.
			if(nasNumber != null)
			{
				final NasNumberModel nasRedemption = nasNumber;
				Button callRedemptionButton = (Button) findViewById(IdIds.call_flow_activity_btn_call_redemption);
				TextView callRedemptionTariff = (TextView) findViewById(IdIds.call_flow_activity_tariff_call_redemption);
				
				if(nasNumber.hasDialNumber() == true)
				{
					callRedemptionButton.setText(getString(StringIds.call) + " " + nasNumber.getDial());
				}
				callRedemptionButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						if(isPhoneConfig(CallFlowActivity.this) == true)
						{
							// Without a dial number, a capable device only logs the event.
							if(nasRedemption.hasDialNumber() == true)
							{
								placeCall(nasRedemption.getDial(), nasRedemption);
							}
							sessionState.trackEvent("Make_Calls", "dial_redemption", "from_operator");
						}
						else
						{
							showTelephonyUnavailable(nasRedemption.getDial(), nasRedemption);
						}
					}
				});

				if(nasNumber.getTariff()  !=  null)
				{
					callRedemptionTariff.setText(nasNumber.getTariff());
				}
			}
			
		}
		else
		{
			openActivityForResult(LoginActivity.class, 4, null);
		}
	}
	/**
	 * Sets the number on the shared service model again before checking it, so the check always
	 * covers this number. A valid model opens the VoIP screen with request code 24; otherwise an
	 * error toast is shown.
	 */
	private void launchVoipActivity(String phoneNumber)
	{
		String tag = "launchVoIP() " + phoneNumber;
		
		VoipServiceModel voipModel = VoipServiceModel.getInstance();
		voipModel.setPhoneNumber(phoneNumber);
		boolean isValid = voipModel.isValid();
		if(isValid == true)
		{
			Intent intent = new Intent(this, VoipPhoneActivity.class);
			intent.putExtra("AVATAR_URL", avatarUrl);
			startActivityForResult(intent, 24);
		}
		else
		{
			String msg = getString(StringIds.error);
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Runs the update through runOnUiThread because views may only be changed on the UI thread; if
	 * already on that thread, it runs at once.
	 */
	@Override
	public void onImageLoaded(final String urlPath)
	{
		this.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				updateOperatorImage(urlPath);
			}
		});
	}
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestNoTitleWindow();
		
		// Stops here when redirected to the launcher, before any layout is set.
		boolean isLauncher = redirectToLauncherIfNotReady();
		if(isLauncher == true)
		{
			return;
		}
		
		setContentView(LayoutIds.call_flow_activity);

		Intent intent = getIntent();
		user = (UserModel) intent.getSerializableExtra("USER");
		// The layout is already set, so a missing user leaves an inert screen with only a toast.
		if(user  ==  null)
		{
			showToast(getString(StringIds.error), Toast.LENGTH_SHORT);
			return;
		}
		
		settings = BaseActivity.loadSettingsModel(this);
		ApplicationModel application = ApplicationModel.getInstance();
		NasModel nas = application.getNasModel();
		if(nas.hasNasCountries())
		{
			nasNetwork = nas.getNasNetworkModel(settings.getNetworkCode());
		}

		TextView titleTextView  =  (TextView) findViewById(IdIds.call_flow_header_title);
		titleTextView.setText(getString(StringIds.call)  + " " + user.getProfileName());

		String path = ApplicationModel.getInstance().getDataModel().getPhotosPath();
		// The image path is the photos path, a slash, and the large photo name; this activity
		// receives the load result.
		path += "/" + user.getPhotos().getLarge();
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.load(path, this, true);

		ImageView callFlowHeaderButton  =  (ImageView) findViewById(IdIds.call_flow_header_back);
		callFlowHeaderButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				finish();
			}
		});

		LinearLayout buyPointsBtnLayout  =  (LinearLayout) findViewById(IdIds.call_flow_activity_no_points_buy_points_btn);
		buyPointsBtnLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Bundle bundle = new Bundle();
				bundle.putBoolean("BOOLEAN", true);
				openActivity(BuyPointsActivity.class, bundle);
			}
		});
	}
	@Override
	public void onResume()
	{
		// Rebuilding on resume refreshes the screen after returning from login or points purchase.
		super.onResume();
		if(user == null)
		{
			return;
		}
		refreshCallOptions();
	}


	@Override
	public void onFileProgress(String path, int percent) {}

	@Override
	public void onMessage(String path)
	{
		String tag = "handleDocumentParsed() " + path;

		dismissProgress();
		if(path.contains("services/voip"))
		{
			VoipServiceModel voipModel = VoipServiceModel.getInstance();
			voipModel.setLastUpdate(System.currentTimeMillis());
		}
	}

	@Override
	public void onFailure(String path, Exception e)
	{
		dismissProgress();
		showToast(getString(StringIds.error), Toast.LENGTH_SHORT);
	}

	// Slide the info text in or out and change its visibility once the animation is done.
	final private void toggleInfoView(final TextView infoView)
	{
		// The target is kept as the decimal text of the View constant and parsed back later, e.g.
		// View.GONE 8 becomes "8" and then 8.
		final String visibility;
		Animation operatorNameAnimation;
		if(infoView.getVisibility() == View.VISIBLE)
		{
			visibility = View.GONE + "";
			operatorNameAnimation = AnimationUtils.loadAnimation(CallFlowActivity.this, XpandedAnimResources.push_out_from_top);
		}
		else
		{
			visibility = View.VISIBLE + "";
			operatorNameAnimation =  AnimationUtils.loadAnimation(CallFlowActivity.this, XpandedAnimResources.push_in_from_top);
		}
		infoView.startAnimation(operatorNameAnimation);
		// The visibility change waits 400 ms for the animation; a second tap within that window
		// still sees the old visibility and plays the same animation again.
		Handler handler = new Handler();
		int delayMillis = 400;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				infoView.setVisibility(Integer.parseInt(visibility));
			}
		}, delayMillis);
	}
}
