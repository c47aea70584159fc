/*
 * Lets the user pick which buzz content types are filtered, using four checkboxes seeded from the
 * shared BuzzModel that ApplicationModel returns. The Done button compares the boxes with the
 * model. If nothing changed, it finishes with RESULT_CANCELED. Otherwise it writes all four
 * values, and if isFilterNon then returns true it restores them, shows an error toast and shakes
 * the boxes; if not, it logs an event and finishes with RESULT_OK. Video, audio and shout toggles
 * each log an analytics event the moment they happen.
 */
package com.sellalin.playboytvchat.buzz;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.sellalin.playboytvchat.base.BaseActivity;
import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.playboytvchat.model.BuzzModel;
import com.sellalin.playboytvchat.utils.AppUtils;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LayoutIds;
import com.sellalin.xpandedlibrary.StringIds;

public class BuzzFilterActivity extends BaseActivity {
	private BuzzModel buzzModel;
	private CheckBox videoCheck;
	private CheckBox audioCheck;
	private CheckBox shoutCheck;
    private CheckBox photosCheck;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When this returns true the method ends before setContentView, so every view field and
		// buzzModel stay null.
		if(redirectToLauncherIfNotReady()) return;
		requestNoTitleWindow();
		setContentView(LayoutIds.buzz_filter);

		// This is the shared model instance, so the setters in the Done handler change the filter
		// state that other code reading ApplicationModel sees.
		buzzModel = ApplicationModel.getInstance().getBuzzModel();

		videoCheck = (CheckBox) findViewById(IdIds.buzz_filter_check_video);
		audioCheck = (CheckBox) findViewById(IdIds.buzz_filter_check_audio);
		shoutCheck = (CheckBox) findViewById(IdIds.buzz_filter_check_shout);
        photosCheck = (CheckBox) findViewById(IdIds.buzz_filter_check_photos);

		// The checked states are set before the listeners below are attached, so this seeding logs
		// no toggle events.
		videoCheck.setChecked(buzzModel.isFilterVideos());
		audioCheck.setChecked(buzzModel.isFilterAudio());
		shoutCheck.setChecked(buzzModel.isFilterShouts());
        photosCheck.setChecked(buzzModel.isFilterPhotos());

		AppUtils.applyTypeface(this, videoCheck, Typeface.NORMAL);
		AppUtils.applyTypeface(this, audioCheck, Typeface.NORMAL);
		AppUtils.applyTypeface(this, shoutCheck, Typeface.NORMAL);
        AppUtils.applyTypeface(this, photosCheck, Typeface.NORMAL);
		AppUtils.applyTypeface(this, (TextView) findViewById(IdIds.buzz_filter_check_shout_txt), Typeface.NORMAL);
		AppUtils.applyTypeface(this, (TextView) findViewById(IdIds.buzz_filter_check_audio_txt), Typeface.NORMAL);
		AppUtils.applyTypeface(this, (TextView) findViewById(IdIds.buzz_filter_check_video_txt), Typeface.NORMAL);
        AppUtils.applyTypeface(this, (TextView) findViewById(IdIds.buzz_filter_check_photos_txt), Typeface.NORMAL);

		TextView tvFiltersBuzz = (TextView) findViewById(IdIds.buzz_filter_title);
		tvFiltersBuzz.setText(tvFiltersBuzz.getText().toString().toUpperCase());
		AppUtils.applyTypeface(this, tvFiltersBuzz, Typeface.BOLD);


		Button btnDone = (Button) findViewById(IdIds.btn_done);
		btnDone.setText(getString(StringIds.done).toUpperCase());
		AppUtils.applyTypeface(this, btnDone, Typeface.BOLD);

		btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This branch needs all four boxes to equal the model; for example, ticking and
				// then unticking video brings it back to the model value, which counts as no
				// change and returns RESULT_CANCELED.
				if(buzzModel.isFilterAudio() == audioCheck.isChecked() && buzzModel.isFilterShouts() == shoutCheck.isChecked()
						&& buzzModel.isFilterVideos() == videoCheck.isChecked() && buzzModel.isFilterPhotos() == photosCheck.isChecked()) {
					setResult(RESULT_CANCELED);
					finish();
					return;
				}
				// All four are written before the check because isFilterNon reads the model; if
				// the check fails, the previous values are put back and the screen stays open.
				final boolean oldVideos = buzzModel.isFilterVideos();
				final boolean oldAudio = buzzModel.isFilterAudio();
				final boolean oldShouts = buzzModel.isFilterShouts();
				final boolean oldPhotos = buzzModel.isFilterPhotos();
				buzzModel.setFilterVideos(videoCheck.isChecked());
				buzzModel.setFilterAudio(audioCheck.isChecked());
				buzzModel.setFilterShouts(shoutCheck.isChecked());
                buzzModel.setFilterPhotos(photosCheck.isChecked());
				if(buzzModel.isFilterNon()) {
					buzzModel.setFilterVideos(oldVideos);
					buzzModel.setFilterAudio(oldAudio);
					buzzModel.setFilterShouts(oldShouts);
					buzzModel.setFilterPhotos(oldPhotos);
					// Only the model is reverted; the checkboxes keep the user's rejected choices
					// so they can be corrected before pressing Done again.
					showToast(getString(StringIds.buzz_filter_error), Toast.LENGTH_SHORT);
					shakeView(videoCheck);
					shakeView(audioCheck);
					shakeView(shoutCheck);
                    shakeView(photosCheck);
				} else {
                    // This event is logged only after the new selection has passed the isFilterNon
                    // check and stayed in the model.
                    sessionState.logEvent("Browse_Profiles", "filter_content", "filter_attempt");
                    setResult(RESULT_OK);
					finish();
				}
			}
		});
		// Each toggle logs at once, before Done is pressed, so events are sent even when the
		// change is later dropped by an unchanged Done or rolled back by a failed check.
		videoCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				String message = "onCheckedChanged:videos " + isChecked;
                if (isChecked) {
                    sessionState.logEvent("Browse_Profiles", "filter_content", "video");
                } else {
                    sessionState.logEvent("Browse_Profiles", "filter_content", "hide_video");;
                }
			}
		});
		audioCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				String message = "onCheckedChanged:audio " + isChecked;
                if (isChecked) {
                    sessionState.logEvent("Browse_Profiles", "filter_content", "audio");
                } else {
                    sessionState.logEvent("Browse_Profiles", "filter_content", "hide_audio");;
                }
			}
		});
		// No listener is set on photosCheck, so photo toggles send no per-toggle event.
		shoutCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				String message = "onCheckedChanged:shout " + isChecked;
                if (isChecked) {
                    sessionState.logEvent("Browse_Profiles", "filter_content", "shouts");
                } else {
                    sessionState.logEvent("Browse_Profiles", "filter_content", "hide_shouts");;
                }
			}
		});

	}
}
