/*
 * Lets the user pick exactly one of four gallery filters, preselected from the int extra "DATA"
 * and returned in "DATA" with RESULT_OK when Done is pressed. The four checkboxes act like a radio
 * group: checking any one unchecks the other three. Codes are 1 for has photos, 2 for online, 3
 * for taking calls and 4 for distance, used both when reading the extra and when writing the
 * result. Done with nothing checked shows a toast and shakes the boxes instead of finishing. Back
 * finishes without setting a result.
 */
package com.sellalin.playboytvchat.browse;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.sellalin.playboytvchat.base.BaseActivity;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LayoutIds;
import com.sellalin.xpandedlibrary.StringIds;

public class MaleforceGalleryFilterActivity extends BaseActivity {

    /**
     * One checkbox per filter code; the listeners set in onCreate keep at most one of them
     * checked.
     */
    private CheckBox hasPhotosCheck;
    private CheckBox onlineCheck;
    private CheckBox takingCallsCheck;
    private CheckBox distanceCheck;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (redirectToLauncherIfNotReady()) {
            return;
        }
        requestNoTitleWindow();
        setContentView(LayoutIds.mf_gallery_filter);

        hasPhotosCheck = (CheckBox) findViewById(IdIds.buzz_filter_has_photos);
        onlineCheck = (CheckBox) findViewById(IdIds.buzz_filter_is_online);
        takingCallsCheck = (CheckBox) findViewById(IdIds.buzz_filter_taking_calls);
        distanceCheck = (CheckBox) findViewById(IdIds.buzz_filter_distance);
        // All four start unchecked so that only the box named by the extra ends up checked.
        hasPhotosCheck.setChecked(false);
        onlineCheck.setChecked(false);
        takingCallsCheck.setChecked(false);
        distanceCheck.setChecked(false);

        Intent intent = getIntent();
        // A missing extra gives 0, and like any value outside 1 to 4 it leaves every box clear, so
        // the user must choose before Done succeeds.
        int filterBy = intent.getIntExtra("DATA", 0);
        switch (filterBy) {
            case 1:
                hasPhotosCheck.setChecked(true);
                break;
            case 2:
                onlineCheck.setChecked(true);
                break;
            case 3:
                takingCallsCheck.setChecked(true);
                break;
            case 4:
                distanceCheck.setChecked(true);
                break;
        }

        // Listeners are attached only after the preset, so the setChecked calls above do not
        // trigger the mutual clearing.
        onlineCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String msg = "onCheckedChange " + isChecked;
                // Only a check acts; an uncheck does nothing. This ends the chain, because
                // clearing the other boxes fires their listeners with false, and it also lets the
                // user clear the checked box by hand, leaving none selected.
                if (isChecked) {
                    hasPhotosCheck.setChecked(false);
                    takingCallsCheck.setChecked(false);
                    distanceCheck.setChecked(false);
                }
            }
        });

        hasPhotosCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String msg = "onCheckedChange " + isChecked;
                if (isChecked) {
                    onlineCheck.setChecked(false);
                    takingCallsCheck.setChecked(false);
                    distanceCheck.setChecked(false);
                }
            }
        });

        distanceCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String msg = "onCheckedChange " + isChecked;
                if (isChecked) {
                    hasPhotosCheck.setChecked(false);
                    takingCallsCheck.setChecked(false);
                    onlineCheck.setChecked(false);
                }
            }
        });

        takingCallsCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String msg = "onCheckedChange " + isChecked;
                if (isChecked) {
                    hasPhotosCheck.setChecked(false);
                    onlineCheck.setChecked(false);
                    distanceCheck.setChecked(false);
                }
            }
        });

        Button done = (Button) findViewById(IdIds.btn_done);
        done.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Because of the mutual clearing, at most one of these four flags can be true
                // here.
                boolean online = onlineCheck.isChecked();
                boolean hasPhoto = hasPhotosCheck.isChecked();
                boolean takingCalls = takingCallsCheck.isChecked();
                boolean isDistance = distanceCheck.isChecked();

                // The else-if chain maps the single checked box back to its code. For example,
                // online checked gives DATA 2, the same code that would preselect it on the next
                // launch.
                if (online || hasPhoto || takingCalls || isDistance) {
                    Intent intent = new Intent();
                    Bundle b = new Bundle();
                    if (online) {
                        b.putInt("DATA", 2);
                    } else if (hasPhoto) {
                        b.putInt("DATA", 1);
                    } else if (takingCalls) {
                        b.putInt("DATA", 3);
                    } else if (isDistance) {
                        b.putInt("DATA", 4);
                    }
                    intent.putExtras(b);
                    // The caller receives the choice only through this result intent. The screen
                    // then closes.
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {

                    // No box checked: the screen stays open and shakes every box to point at the
                    // choice still needed.
                    showToast(getString(StringIds.buzz_filter_error), Toast.LENGTH_SHORT);
                    shakeView(hasPhotosCheck);
                    shakeView(onlineCheck);
                    shakeView(takingCallsCheck);
                    shakeView(distanceCheck);
                }

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back closes the screen without calling setResult, so the caller gets the default
            // cancelled result and no "DATA" extra.
            case KeyEvent.KEYCODE_BACK: {
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
