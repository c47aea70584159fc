package com.sellalin.playboytvchat.model;

import com.sellalin.common.dom.DocumentCollection;

import java.util.HashSet;
import java.util.Set;

/**
 * Recent call history, kept as two collections named "calls_to" and "calls_from".
 */
public class CallsModel extends DataModel {
	/** Serial Version ID */
	private static final long serialVersionUID = 2421738754223250597L;
		
	/** Log tag */
	public static final String TAG = "CallsModel";	

	/** Call history for call_to and call_from */
	private DocumentCollection<CallModel> mCallsTo = null;
	private DocumentCollection<CallModel> mCallsFrom = null;

	/** Constructor. */
	public CallsModel() {
		super(TAG);
		this.mCallsTo = new DocumentCollection<CallModel>("calls_to");
		this.mCallsFrom = new DocumentCollection<CallModel>("calls_from");
	}

	/** Gets list of calls from the given user*/
	public DocumentCollection<CallModel> getCallsFrom() { return mCallsFrom; }

	/** Gets list of calls to the given user*/
	public DocumentCollection<CallModel> getCallsTo() { return mCallsTo; }
	
	/** Gets all the URLs of small photos of recent calls to and from */
	public Set<String> getSmallPhotoUrls() {
		UserModel user = null;
		HashSet<String> urls = new HashSet<String>(); 
		// Both directions feed one HashSet, so a photo seen in several calls yields a single URL
		// and the order is unspecified. Calls without a user or without a small photo name are
		// skipped.
		for (CallModel call : mCallsTo.getList()) {
			user = call.getUser();
			if (user != null) {
				String url = user.getPhotos().getSmall();
				if ((url != null) && (url.length() > 0)) {
					if (user.isOperator()) {
						url = getPhotosPathOperators() + "/" + url;
					} else {
						url = getPhotosPath() + "/" + url;
					}
					urls.add(url);
				}	
			}	
		}
		for (CallModel call : mCallsFrom.getList()) {
			user = call.getUser();
			if (user != null) {
				String url = user.getPhotos().getSmall();
				if ((url != null) && (url.length() > 0)) {
					if (user.isOperator()) {
						url = getPhotosPathOperators() + "/" + url;
					} else {
						url = getPhotosPath() + "/" + url;
					}
					urls.add(url);
				}	
			}	
		}
		return urls;
	}
	
	/** Resets data model */
	public void reset() {
		// Clears the two call collections through their own reset.
		mCallsTo.reset();
		mCallsFrom.reset();
	}
}
