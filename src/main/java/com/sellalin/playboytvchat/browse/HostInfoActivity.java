/*
 * Screen that shows the host information layout in a window without a title bar. If
 * redirectToLauncherIfNotReady returns true, onCreate stops before any layout is set.
 */
package com.sellalin.playboytvchat.browse;

import android.os.Bundle;

import com.sellalin.playboytvchat.base.BaseActivity;
import com.sellalin.xpandedlibrary.LayoutIds;

public class HostInfoActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (redirectToLauncherIfNotReady()) {
			return;
		}
		requestNoTitleWindow();
		setContentView(LayoutIds.host_information);
	}
}
