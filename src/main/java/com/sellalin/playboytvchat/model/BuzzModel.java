package com.sellalin.playboytvchat.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Buzz Data Model.
 * This class is used save all the 'Buzz' information.
 */
public class BuzzModel extends DataModel {
	/** Serial Version ID */
	private static final long serialVersionUID = -1635297191841103508L;
			
	/** Log tag */
	public static final String TAG = "BuzzModel";
	
	/** Buzz Constants */
	public static final int FILTER_ALL    = 0;
	/**
	 * The FILTER_ values are what setFilterMode stores. The filter mode is kept apart from the
	 * four boolean filters, and nothing here keeps the two in step.
	 */
	public static final int FILTER_SHOUTS = 1;
	public static final int FILTER_VIDEOS = 2;
	public static final int FILTER_AUDIO  = 3;
	public static final int FILTER_PHOTOS = 4;
	/**
	 * The BUZZ_ numbering differs from FILTER_: audio is 1 here but FILTER_AUDIO is 3, so the two
	 * sets cannot be used in place of each other.
	 */
	public static final int BUZZ_AUDIOS = 1;
	public static final int BUZZ_VIDEOS = 2;
	public static final int BUZZ_SHOUTS = 3;
	public static final int BUZZ_PHOTOS = 4;
			
	/** Filter attributes */
	private int filterMode = FILTER_ALL;
	/**
	 * All four filters start on, so a fresh model reports isFilterAll() true and isFilterNon()
	 * false.
	 */
	private boolean isFilterVideos = true;
	private boolean isFilterAudio  = true;
	private boolean isFilterShouts = true;
	private boolean isFilterPhotos = true;
	
	/** Lists of Buzz Users and Operators */
	private List<UserModel> users = new ArrayList<UserModel>();
	/**
	 * getUsers and getOperators hand out these live lists, so changes made by callers alter this
	 * model.
	 */
	private List<UserModel> operators = new ArrayList<UserModel>();
	
	/** Constructor. */
	public BuzzModel() { super(TAG); }

	/** Adds an Buzz Operator to list of Operators */
	public void addOperator(UserModel operator) { operators.add(operator); }
	
	/** Adds an Buzz User to list of Users */
	public void addUser(UserModel user) { users.add(user); }
	
	/** Gets the Filter Mode */
	public int getFilterMode() { return filterMode; }

	/** Gets the URL of Large Photo of Buzz User */
	public String getLargePhotoUrl(UserModel user) {
		// Returns null when the user has no large photo name. Otherwise the photos path and the
		// name are joined with one slash, e.g. "p" and "a.jpg" give "p/a.jpg".
		if ((user.getPhotos().getLarge() != null) &&
		(user.getPhotos().getLarge().length() > 0)) {
			return (getPhotosPath() + "/" + user.getPhotos().getLarge());
		} else {
			return null;
		}	
	}
	
	/** Gets the URL of Medium Photo of Buzz User */
	public String getMediumPhotoUrl(UserModel user) {
		if ((user.getPhotos().getMedium() != null) &&
		(user.getPhotos().getMedium().length() > 0)) {
			return (getPhotosPath() + "/" + user.getPhotos().getMedium());
		} else {
			return null;
		}	
	}
	
	/** Gets the URL of Medium Photos of List of Buzz Users */
	public List<String> getMediumPhotoUrls() {
		// One entry per user in list order, with null where a user lacks a medium photo, so index
		// i matches getUsers().get(i).
		ArrayList<String> mediumPhotos = new ArrayList<String>(users.size());
		for (UserModel user : users) {
			if ((user.getPhotos().getMedium() != null) &&
			(user.getPhotos().getMedium().length() > 0)) {
				mediumPhotos.add(getPhotosPath() + "/" + user.getPhotos().getMedium());
			} else {
				mediumPhotos.add(null);
			}	
		}
		return mediumPhotos;
	}
	
	/** Gets List of Operators */
	public List<UserModel> getOperators() { return operators; }
	
	/** Gets the URL of Small Photo of Buzz User */
	public String getSmallPhotoUrl(UserModel user) {
		if ((user.getPhotos().getSmall() != null) &&
		(user.getPhotos().getSmall().length() > 0)) {
			return (getPhotosPath() + "/" + user.getPhotos().getSmall());
		} else {
			return null;
		}	
	}
	
	/** Gets the URL of Small Photos of List of Buzz Users */
	public List<String> getSmallPhotoUrls() {
		// One entry per user in list order, with null where a user lacks a small photo, so
		// positions line up with getUsers().
		ArrayList<String> smallPhotos = new ArrayList<String>(users.size());
		for (UserModel user : users) {
			if ((user.getPhotos().getSmall() != null) &&
			(user.getPhotos().getSmall().length() > 0)) {
				smallPhotos.add(getPhotosPath() + "/" + user.getPhotos().getSmall());
			} else {
				smallPhotos.add(null);
			}	
		}
		return smallPhotos;
	}
	
	/** Gets List of Users */
	public List<UserModel> getUsers() { return users; }

	/** Checks if the list has users */
	public boolean hasUsers() { return (users != null) && (users.size() > 0); }
	
	/** Checks if all Buzz Filters are set (All filters are used) */
	public boolean isFilterAll() {
		// isFilterAll and isFilterNon are not opposites: with some filters on and others off, both
		// return false.
		return isFilterVideos && isFilterAudio && isFilterShouts && isFilterPhotos;
	}
	
	/** Checks if the Audio Messages Filter is set */
	public boolean isFilterAudio() { return isFilterAudio; }
	
	/** Checks if the Audio Messages Filter is the only one set */
	public boolean isFilterAudioOnly() {
		// Each Only check is true just when exactly that one filter is on and the other three are
		// off.
		return isFilterAudio && !isFilterShouts && !isFilterVideos && !isFilterPhotos;
	}
	
	/** Checks if all Buzz Filters are NOT set (no filters are used) */
	public boolean isFilterNon() {
		return !isFilterVideos && !isFilterAudio && !isFilterShouts && !isFilterPhotos;
	}
		
	/** Checks if the Photos Filter is set */
	public boolean isFilterPhotos() { return isFilterPhotos; }
	
	/** Checks if the Photos Filter is the only one set */
	public boolean isFilterPhotosOnly() {
		return isFilterPhotos && !isFilterAudio && !isFilterVideos && !isFilterShouts;
	}
	
	/** Checks if the Shouts Filter is set */
	public boolean isFilterShouts() { return isFilterShouts; }

	/** Checks if the Shouts Filter is the only one set */
	public boolean isFilterShoutsOnly() {
		return isFilterShouts && !isFilterAudio && !isFilterVideos && !isFilterPhotos;
	}
	
	/** Checks if the Videos Filter is set */
	public boolean isFilterVideos() { return isFilterVideos; }
	
	/** Checks if the Videos Filter is the only one set */
	public boolean isFilterVideosOnly() {
		return isFilterVideos && !isFilterShouts && !isFilterAudio && !isFilterPhotos;
	}
	
	/** Resets data model */
	public void reset() {
		// Lists are replaced, not cleared, so lists handed out earlier keep their old contents.
		// Filters and the filter mode are left as they are.
		users = new ArrayList<UserModel>();
		operators = new ArrayList<UserModel>();
	}

	/** Sets Audio Messages Filter */
	public void setFilterAudio(boolean isFilterAudio) { this.isFilterAudio = isFilterAudio; }
	
	/** Sets the Filter Mode */
	public void setFilterMode(int mode) { filterMode = mode; }
	
	/** Sets the Photos Filter */
	public void setFilterPhotos(boolean isFilterPhotos) { this.isFilterPhotos = isFilterPhotos; }
	
	/** Sets the Shouts Filter */
	public void setFilterShouts(boolean isFilterShouts) { this.isFilterShouts = isFilterShouts; }
	
	/** Sets Videos Filter */
	public void setFilterVideos(boolean isFilterVideos) { this.isFilterVideos = isFilterVideos; }
	
	/** Sort Users by date */
	public void sortUsersByDate() {
		// Sorts in place using UserModel's own compareTo ordering.
		Collections.sort(users);
	}
}
