/*
 * Full-screen activity shown when the network is unavailable: it sets up the no-connection layout
 * with an upper-cased title. Its try-again button restarts the flow by opening the launcher and
 * finishing this screen. The back press, the try-again tap and the screen view are each reported
 * through sessionState.
 */
package com.sellalin.playboytvchat.error;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sellalin.playboytvchat.base.BaseActivity;
import com.sellalin.playboytvchat.utils.AppUtils;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LayoutIds;
import com.sellalin.xpandedlibrary.StringIds;

public class ConnectionErrorView  extends BaseActivity {
    @Override
    public void onBackPressed(){
        super.onBackPressed();

        // Tracked after the super call, so the event is sent even though the activity is already
        // closing.
        sessionState.trackEvent("Navigation", "close_alert", "network_error_alert");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When this redirects, all the view setup and the screen tracking below are skipped.
        if(redirectToLauncherIfNotReady())return;

        requestNoTitleWindow();

        setContentView(LayoutIds.connection_error);

        TextView body = (TextView)findViewById(IdIds.connection_error_body);
        AppUtils.applyTypeface(this, body, 0);

        TextView title = (TextView)findViewById(IdIds.connection_error_title);
        title.setText(getString(StringIds.error_no_connection).toUpperCase());
        AppUtils.applyTypeface(this, title, 1);

        Button tryAgain = (Button)findViewById(IdIds.btn_try_again);
        AppUtils.applyTypeface(this, tryAgain, 0);
        tryAgain.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                sessionState.trackEvent("Navigation", "select_try_again", "network_error_alert");

                openLauncher();
                // Finishing after opening the launcher removes this error screen from the back
                // stack.
                finish();
            }
        });

        sessionState.trackScreen("network_error");
    }
}
