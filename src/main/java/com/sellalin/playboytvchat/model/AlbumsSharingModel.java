package com.sellalin.playboytvchat.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds three user lists: albums shared by this user, albums granted to this user, and pending
 * requests.
 */
public class AlbumsSharingModel extends DataModel {
	
	private static final long serialVersionUID = -6297173205248064423L;
	public static final String TAG = "AlbumsSharingModel";

	private boolean hasBeenDownloaded = false;  // true if hasBeenDownloaded, false otherwise
	private List<UserModel> albumShared = new ArrayList<UserModel>(); // albums this user shared with others
	private List<UserModel> albumGranted = new ArrayList<UserModel>(); // albums shared with this user by other members
	private List<UserModel> albumSharePending = new ArrayList<UserModel>(); // pending requests

	public AlbumsSharingModel() {
		super(TAG);
		hasBeenDownloaded = false;
	}

	public void addAlbumGranted(final UserModel userModel) {
		albumGranted.add(userModel);
	}

	/**
	 * Pending and shared users are also registered in the member model, while granted users are
	 * not.
	 */
	public void addAlbumSharePending(final UserModel userModel) {
		albumSharePending.add(userModel);
		ApplicationModel.getInstance().getMemberModel().addUser(userModel);
	}

	public void addAlbumShared(final UserModel userModel) {
		albumShared.add(userModel);
		ApplicationModel.getInstance().getMemberModel().addUser(userModel);
	}

	/**
	 * The getters return the live lists, so changes made by callers alter this model.
	 */
	public List<UserModel> getAlbumGranted() {
		return albumGranted;
	}

	public List<UserModel> getAlbumSharePending() {
		return albumSharePending;
	}

	public List<UserModel> getAlbumShared() {
		return albumShared;
	}

	// Here we get the Large url for the specific user requested
	public String getLargePhotoUrl(final UserModel userModel) {
		// Returns null when the user has no large photo name. Otherwise the photos path and the
		// name are joined with "/", so "p" and "a.jpg" give "p/a.jpg".
		return (userModel.getPhotos().getLarge() != null && userModel.getPhotos().getLarge().length() > 0) ? 
				getPhotosPath() + "/" + userModel.getPhotos().getLarge() : null;
	}

	// Here we get the Medium url for the specific user requested
	public String getMediumPhotoUrl(final UserModel userModel) {
		return (userModel.getPhotos().getMedium() != null && userModel.getPhotos().getMedium().length() > 0) ? 
				getPhotosPath() + "/" + userModel.getPhotos().getMedium() : null;
	}

	// Here we get the Medium urls for a list of users, based on the Shared/Granted list wanted.
	public List<String> getMediumPhotoUrls(final boolean shared) {
		// Gives one entry per user, with null where there is no medium photo, so indexes line up
		// with the chosen list. true selects the shared list and false the granted list; pending
		// users are never included.
		List<String> mediumUrls = new ArrayList<String>();
		List<UserModel> users = new ArrayList<UserModel>();
		users = (shared) ? albumShared : albumGranted;
		for (UserModel u : users) {
			if (u.getPhotos().getMedium() != null && u.getPhotos().getMedium().length() > 0) {
				mediumUrls.add(getPhotosPath() + "/" + u.getPhotos().getMedium());
			} else {
				mediumUrls.add(null);
			}
		}
		return mediumUrls;
	}

	// Here we get the Small url for the specific user requested
	public String getSmallPhotoUrl(final UserModel userModel) {
		return (userModel.getPhotos().getSmall() != null && userModel.getPhotos().getSmall().length() > 0) ? 
				getPhotosPath() + "/" + userModel.getPhotos().getSmall() : null;
	}

	// Here we get the Small urls for a list of users, based on the Shared/Granted list wanted.
	public List<String> getSmallPhotoUrls(final boolean shared) {
		List<String> smallUrls = new ArrayList<String>();
		List<UserModel> users = new ArrayList<UserModel>();
		users = (shared) ? albumShared : albumGranted;
		for (UserModel u : users) {
			if (u.getPhotos().getSmall() != null && u.getPhotos().getSmall().length() > 0) {
				smallUrls.add(getPhotosPath() + "/" + u.getPhotos().getSmall());
			} else {
				smallUrls.add(null);
			}
		}
		return smallUrls;
	}

	public boolean hasAlbumSharePending() {
		return albumSharePending != null && albumSharePending.size() > 0;
	}

	public boolean hasAlbumShared() {
		return albumShared != null && albumShared.size() > 0;
	}

	public boolean hasBeenDownloaded() {
		return hasBeenDownloaded;
	}

	/**
	 * Looks at the shared and pending lists only; the granted list does not count.
	 */
	public boolean isUserGrantedAccess(final long user2Id) {
		if (hasAlbumShared()) {
			for (UserModel u : albumShared) {
				if (u.getId() == user2Id) {
					return true;
				}
			}
		}
		if (hasAlbumSharePending()) {
			for (UserModel u : albumSharePending) {
				if (u.getId() == user2Id) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Removes only the first match, searching the shared list first. If the id is found there, a
	 * pending entry for the same id stays.
	 */
	public void removeAlbumAccess(final long user2Id) {
		if (hasAlbumShared()) {
			for (int i = 0; i < albumShared.size(); i++) {
				if (albumShared.get(i).getId() == user2Id) {
					albumShared.remove(i);
					return;
				}
			}
		}
		if (hasAlbumSharePending()) {
			for (int i = 0; i < albumSharePending.size(); i++) {
				if (albumSharePending.get(i).getId() == user2Id) {
					albumSharePending.remove(i);
					return;
				}
			}
		}
	}

	// clearing the Lists
	@Override
	public void reset() {
		// New lists are created, so lists handed out earlier by the getters keep their old
		// contents. The whole member model is reset as well, not only the users added here.
		albumShared = new ArrayList<UserModel>();
		albumGranted = new ArrayList<UserModel>();
		albumSharePending = new ArrayList<UserModel>();
		hasBeenDownloaded = false;
		ApplicationModel.getInstance().getMemberModel().reset();
	}

	public void setHasBeenDownloaded(final boolean hasBeenDownloaded) {
		this.hasBeenDownloaded = hasBeenDownloaded;
	}
}
