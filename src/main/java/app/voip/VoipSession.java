/*
 * Declares a call session: configure credentials and number, then dial, send DTMF, hang up, pause
 * or stop.
 */
package app.voip;

public interface VoipSession
{
	void configure(String domain, String username, String password, String phoneNumber);

	boolean isConnected();

	void hangup();

	void sendDtmf(String s);

	void dial(String mobileNumber);

	void pause();

	void stop();
}
