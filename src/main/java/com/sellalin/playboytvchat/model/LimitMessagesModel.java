package com.sellalin.playboytvchat.model;

import com.sellalin.common.dom.DocumentObject;

import java.util.ArrayList;
import java.util.List;

public class LimitMessagesModel extends DocumentObject {
	/** Serial Version ID */
	private static final long serialVersionUID = -5159428562308947343L;
	
	/** List of Limits */
	private List<LimitModel> mLimits = new ArrayList<LimitModel>();

	/** Constructor. */
	public LimitMessagesModel() {
		super("LimitMessagesModel");
	}

	/** Adds a limit to list of limits*/
	public void addLimit(LimitModel data) { mLimits.add(data); }
	
	/** Gets LimitModel of a given type*/
	public LimitModel getLimitModel(String type) { 
		for (LimitModel limit : mLimits) {
			// The type match ignores case. Limits with a null type are skipped, and a null
			// argument never matches. Returns the first match or null.
			if ((limit.getType() != null) && (limit.getType().equalsIgnoreCase(type))) {
				return limit;
			}	
		}
		return null;	
	}
	/** Gets List of Limits */
	public List<LimitModel> getLimits() { return mLimits; }
	
	/** Checks if this limits messages model has limits */
	public boolean hasLimits() { return (mLimits != null) && (mLimits.size() > 0);	}	
}
