package com.sellalin.playboytvchat.user_managment.calls;

import android.os.Bundle;
import android.widget.TextView;

import com.sellalin.playboytvchat.base.BaseActivity;
import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.playboytvchat.model.UserModel;
import com.sellalin.xpandedlibrary.R;

/**
 * Getting a personal (direct connect) number: the number comes with a verified mobile, so this
 * shows the server's mobile verification message for the logged-in user.
 */
public class DirectConnectActivity extends BaseActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (redirectToLauncherIfNotReady()) {
			return;
		}
		requestNoTitleWindow();
		setContentView(R.layout.direct_connect_view);

		TextView messageText = (TextView) findViewById(R.id.direct_connect_text);
		UserModel user = ApplicationModel.getInstance().getLoginModel().getUserModel();
		if (user != null && user.getMobileVerificationMessage() != null) {
			messageText.setText(user.getMobileVerificationMessage());
		} else {
			messageText.setText(R.string.service_not_available);
		}
	}
}
