/*
 * Shows the logged-in user's telephony account number and PIN on a profile sub-screen. onCreate
 * checks readiness, builds the header and tabs, then calls refreshOnResume to fill the fields.
 * When the user lacks a PIN and number, the same layout shows an error message instead, with the
 * phone graphic and the number panel hidden.
 */
package com.sellalin.playboytvchat.user_managment.profile;

import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellalin.playboytvchat.base.BaseActivity;
import com.sellalin.playboytvchat.login.LoginModel;
import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.playboytvchat.model.UserModel;
import com.sellalin.playboytvchat.utils.AppUtils;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LayoutIds;
import com.sellalin.xpandedlibrary.StringIds;

public class AccountNoView extends BaseActivity
{
	private void refreshOnResume()
	{
		// Nothing is filled when no one is logged in, so the layout keeps its default texts.
		if(BaseActivity.isLoggedIn2())
		{
			UserModel user = ApplicationModel.getInstance().getLoginModel().getUserModel();
			TextView accText = ((TextView)findViewById(IdIds.account_no_text));
			TextView pinText = ((TextView)findViewById(IdIds.pin_text));

			if (user.hasTelephonyAccountPinAndNumber())
			{
				// The label is plain text and only the value is wrapped in <b>, so Html.fromHtml
				// renders the label normally followed by the account id in bold.
				accText.setText(Html.fromHtml(getString(StringIds.account_no) + "<b> " + user.getAccountId() + "</b>"));
				pinText.setText(Html.fromHtml(getString(StringIds.pin) + "<b> " + user.getAccountPin() + "</b>"));
			}
			else
			{
				((TextView)findViewById(IdIds.acc_no_desc_text)).setText(getString(StringIds.account_pin_error_message));
				((ImageView)findViewById(IdIds.phone_graphic)).setVisibility(View.GONE);
				((LinearLayout)findViewById(IdIds.account_no_pin_panel)).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Returns before any layout is set when the app is not ready, leaving the activity to the
		// redirect.
		if (redirectToLauncherIfNotReady()) return;

		requestNoTitleWindow();

		setContentView(LayoutIds.account_no);
		hideViewAnimated(IdIds.header_ic_drawer, false);
		AppUtils.applyTypeface(this,(TextView)findViewById(IdIds.header_title),1);

		setActionButtons(-1,-1,-1);

		//set the title of the header
		LoginModel loginModel = ApplicationModel.getInstance().getLoginModel();
		String title = getString(StringIds.profile);
		// Uses the generic profile title only when no user model is loaded.
		if(loginModel.getUserModel()!=null) title = loginModel.getUserModel().getProfileName();
		setHeaderTitle(title);

		addSubnavTabs(this,accountTabs,3);

		refreshOnResume();

		ScreenTracker.trackScreen("account_no_view");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Returns true without adding any items.
		return true;
	}
}
