/*
 * Loads one user's details and reports the outcome through a DownloadCallback. download chooses
 * the request by connectivity and passes itself as the listener. The request's later onMessage or
 * onFailure maps to onUserLoaded or onLoadFailed.
 */
package com.sellalin.playboytvchat.user_managment.profile;

import android.content.Context;

import com.sellalin.playboytvchat.controller.CallbackListener;
import com.sellalin.playboytvchat.controller.ConfigController;
import com.sellalin.playboytvchat.controller.DocumentController;
import com.sellalin.playboytvchat.controller.MemberListController;
import com.sellalin.playboytvchat.model.MemberModel;
import com.sellalin.playboytvchat.model.NetworkState;
import com.sellalin.playboytvchat.model.UserModel;

public class UserDownloader implements CallbackListener
{
	private UserModel user;
	private DownloadCallback callback;
	
	public UserDownloader(UserModel user, DownloadCallback callback)
	{
		this.user = user;
		this.callback = callback;
	}
	
	public void download(Context context)
	{
		String message = "downloadUser: " + user.getProfileName();

		boolean connected = NetworkState.Accessor.getInstance(context).getConnected();
		// When connected, the document path is user/<id>, e.g. user/42. Otherwise the config
		// request uses users/details?User=42. Only the connected path passes the user to the
		// MemberListController.
		if(connected)
		{
			DocumentController controller = DocumentController.newInstance();
			controller.fetchDocument(context, this, "user/" + user.getId(), new MemberListController(new MemberModel(), user, true));
		}
		else
		{
			ConfigController configController = ConfigController.createInstance();
			configController.requestWithContext(context,this,"users/details?User="+user.getId(), new MemberListController(new MemberModel(), true));
		}

	}

	@Override
	public void onMessage(String message)
	{
		// Reports the same UserModel given to the constructor and ignores the message text; with a
		// null callback the result is dropped.
		if (callback != null) callback.onUserLoaded(user);
	}
	
	@Override
	public void onFailure(String message, Exception exception)
	{
		if (callback != null) callback.onLoadFailed(exception);
	}
	
	public interface DownloadCallback
	{
		public void onUserLoaded(UserModel user);
		public void onLoadFailed(Exception exception);
	}
}
