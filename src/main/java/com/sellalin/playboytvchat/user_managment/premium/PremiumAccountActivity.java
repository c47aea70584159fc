/*
 * Shows when the logged-in user's premium membership expires. onCreate sets up the window, the
 * layout, the header and the typefaces. It takes the user model from the application model only
 * when isLoggedIn() is true. With a user, refreshOnResume fills in the expiry line; without one,
 * control goes to openLauncher. The user model is the only state the two methods share, so
 * refreshOnResume must run after onCreate has set it.
 */
package com.sellalin.playboytvchat.user_managment.premium;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sellalin.playboytvchat.base.BaseActivity;
import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.playboytvchat.model.UserModel;
import com.sellalin.playboytvchat.utils.DateTimeFormatter;
import com.sellalin.playboytvchat.utils.AppUtils;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LayoutIds;
import com.sellalin.xpandedlibrary.StringIds;

import java.util.Date;

public class PremiumAccountActivity extends BaseActivity {

	/**
	 * Stays null until onCreate finds a logged-in session, and refreshOnResume reads it without a
	 * null check, so that method is called only once this field is set.
	 */
	private UserModel userModel;


	private void refreshOnResume() {

		TextView packageTitle = (TextView) findViewById(IdIds.premium_account_package_name);

		TextView packageDate = (TextView) findViewById(IdIds.premium_account_package_expiry_date);
		TextView packagePrice = (TextView) findViewById(IdIds.premium_account_package_cost);

		Date expires = userModel.getAccountExpireDate();

		// The label is the localized "expires" text, a space, and then the expiry date as
		// formatted by the shared DateTimeFormatter instance.
		packageDate.setText(getString(StringIds.expires) + " " + DateTimeFormatter.instance.formatDate(this, expires, 3));

		// Only the expiry date stays visible; the package name and the cost views are hidden.
		packageTitle.setVisibility(View.GONE);
		packagePrice.setVisibility(View.GONE);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);


		requestNoTitleWindow();


		setContentView(LayoutIds.premium_account_layout);

		hideViewAnimated(IdIds.header_ic_drawer, false);

		AppUtils.applyTypeface(this, (TextView) findViewById(IdIds.header_title), 1);

		AppUtils.applyTypeface(this, (TextView) findViewById(IdIds.premium_title), 0);
		AppUtils.applyTypeface(this, (TextView) findViewById(IdIds.premium_account_info_text), 0);
		AppUtils.applyTypeface(this, (TextView) findViewById(IdIds.premium_account_package_name), 0);
		AppUtils.applyTypeface(this, (TextView) findViewById(IdIds.premium_account_package_cost), 0);
		AppUtils.applyTypeface(this, (TextView) findViewById(IdIds.premium_account_package_expiry_date), 0);
		AppUtils.applyTypeface(this, (TextView) findViewById(IdIds.premium_subtitle), 0);

		if(isLoggedIn()) {

			userModel = ApplicationModel.getInstance().getLoginModel().getUserModel();
		}

		setActionButtons(-1, -1, -1);
		setHeaderTitle(getString(StringIds.vip_membership).toUpperCase());

		// With no user there is nothing to show, so the activity sends the user to the launcher
		// instead.
		if(userModel != null )
			refreshOnResume();
		else
			openLauncher();
	}


}
