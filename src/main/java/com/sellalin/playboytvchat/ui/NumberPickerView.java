package com.sellalin.playboytvchat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.sellalin.playboytvchat.base.BaseActivity;
import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.playboytvchat.model.SettingsModel;
import com.sellalin.playboytvchat.model.UserModel;
import com.sellalin.playboytvchat.utils.NumberPicker;
import com.sellalin.xpandedlibrary.R;

/**
 * Picks the user's height (PICKER_EXTRA 10, in centimetres, also shown in feet and inches for
 * imperial settings) or weight (20, in the settings' unit) and returns it as RESULT_EXTRA.
 */
public class NumberPickerView extends BaseActivity
{
	private NumberPicker picker;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (redirectToLauncherIfNotReady()) {
			return;
		}
		requestNoTitleWindow();
		setContentView(R.layout.number_picker_view);

		int pickerType = getIntent().getIntExtra("PICKER_EXTRA", 10);
		SettingsModel settingsModel = loadSettingsModel(this);
		UserModel userModel = ApplicationModel.getInstance().getLoginModel().getUserModel();

		picker = (NumberPicker) findViewById(R.id.number_picker_view_picker);

		Integer value;
		if (pickerType == 10) {
			if (settingsModel.getHeightUnit().equalsIgnoreCase(SettingsModel.INCH_SYMBOL)) {
				picker.setConvertCmToInches(true);
			}
			value = userModel.getHeight();
		} else {
			value = userModel.getWeight();
			// weight is kept in pounds and picked in the settings' unit
			if (value != null) {
				value = settingsModel.convertFromPounds(value);
			}
		}

		// Without a stored value the picker starts at the bottom of its default range.
		if (value != null && value > 0) {
			picker.setCurrent(value);
		} else {
			picker.setRange(40, 213);
		}

		Button doneButton = (Button) findViewById(R.id.number_picker_view_done);
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// losing focus commits a typed value
				picker.clearFocus();
				Intent data = new Intent();
				data.putExtra("RESULT_EXTRA", picker.getCurrent());
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
