/*
 * Shows the call charges for the user's network as text, or a not-available message. The network
 * is looked up by the code in the saved settings, and its numbers' tariff texts are joined in list
 * order, with a blank line between them and duplicates left out.
 */
package com.sellalin.playboytvchat.user_managment.calls;

import android.os.Bundle;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import com.sellalin.nas.model.NasModel;
import com.sellalin.nas.model.NasNetworkModel;
import com.sellalin.nas.model.NasNumberModel;
import com.sellalin.playboytvchat.base.BaseActivity;
import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.xpandedlibrary.R;

/**
 * Call charges of the phone chat: each tariff that the NAS plan lists for the numbers of the
 * user's network, once.
 */
public class CallChargesView extends BaseActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Stops before any layout is set when the launcher redirect happens.
		if (redirectToLauncherIfNotReady()) {
			return;
		}
		requestNoTitleWindow();
		setContentView(R.layout.call_charges_view);

		TextView chargesText = (TextView) findViewById(R.id.call_charges_text);

		NasModel nasModel = ApplicationModel.getInstance().getNasModel();
		NasNetworkModel networkModel = null;
		if (nasModel.hasNasCountries()) {
			networkModel = nasModel.getNasNetworkModel(loadSettingsModel(this).getNetworkCode());
		}
		// Null when the plan has no countries or no network matches the saved code.
		if (networkModel == null) {
			chargesText.setText(R.string.service_not_available);
			return;
		}

		StringBuilder charges = new StringBuilder();
		// add returns false for a tariff already seen, so each text appears once.
		Set<String> seenTariffs = new HashSet<String>();
		for (NasNumberModel number : networkModel.getNasNumbers()) {
			String tariff = number.getTariff();
			// Null and empty tariffs are skipped; for tariffs "A", "", "A", "B" the text becomes
			// "A", a blank line, then "B".
			if (tariff != null && tariff.length() > 0 && seenTariffs.add(tariff)) {
				if (charges.length() > 0) {
					charges.append("\n\n");
				}
				charges.append(tariff);
			}
		}
		// With no usable tariff this sets an empty text, not the not-available message.
		chargesText.setText(charges.toString());
	}
}
