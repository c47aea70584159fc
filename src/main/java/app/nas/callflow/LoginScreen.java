/*
 * Hooks a login view offers its flow: progress, messages, a dialog, refreshing, its host Activity,
 * and showing one number with its carrier details.
 */
package app.nas.callflow;

import android.app.Activity;

import com.sellalin.nas.model.NasNumberModel;

public interface LoginScreen {

	void showProgress();

	void hideProgress();

	void showError();

	void showInfo();

	void showNextStep();

	void openDialog();

	void updateUi();

    void refresh();

    Activity getActivity();

    void showNumber(NasNumberModel model, String country, String operator, String title, boolean hasMultipleNetworks,
                    boolean isDefaultOperator);

}
