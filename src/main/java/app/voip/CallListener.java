/*
 * Receives call progress events, which VoipPresenter fires from its dial thread, its status
 * callbacks and hangup().
 */
package app.voip;

public interface CallListener
{
	void onDialed();

	void onRinging();

	void onAnswered();

	void onHungUp();

	void onDisconnected();
}
