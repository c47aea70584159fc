/*
 * Contract a settings screen implements: set a status code, supply the display name, show a titled
 * one-button dialog, and toggle the map location, email, SMS and push switches.
 */
package com.sellalin.playboytvchat.user_managment.profile;

public interface ProfileSettingsView
{
	public abstract void setStatus(int i);

	public abstract String getDisplayName();

	public abstract void showDialog(String title_str, String message, String btn_txt);

	public abstract void setShareLocationOnMap(boolean enabled);
	public abstract void setEmailEnabled(boolean enabled);
	public abstract void setSmsEnabled(boolean enabled);
	public abstract void setPushEnabled(boolean enabled);
}
