/*
 * Holds a message allowance (total, used count, expiry date and a type string) and answers whether
 * a message is free or must be paid. Every check needs the total, used count and expiry to be set
 * and the expiry to be strictly after now; the type is never consulted. isLastMessageFree is the
 * only check that changes state, so the answers of the other checks depend on whether it ran
 * first.
 */
package com.sellalin.playboytvchat.model;

import com.sellalin.common.dom.DocumentObject;

import java.util.Date;

public class LimitModel extends DocumentObject {
	
	// Constants
	public static final String TAG = "LimitModel";
	
	// Serialization id
	private static final long serialVersionUID = -8867340041003650861L;
	
	// Properties
	private Integer mAll = null;
	private String mType = null;
	private Integer mUsed = null;
	private Date mValidTo = null;
	
	
	// Constructors
	public LimitModel()
	{
		super(TAG);
	}
	
	
	// Getters
	public Integer getAll()
	{
		return mAll;
	}
	
	public String getType()
	{
		return mType;
	}
	
	public Integer getUsed()
	{
		return mUsed;
	}
	
	public Date getValidTo()
	{
		return mValidTo;
	}
	
	public boolean isModelValid()
	{
		boolean result = false;
		
		if ((mValidTo == null) || (mUsed == null) || (mAll == null))
		{
			result = false;
		}
		else
		{
			Date currentDate = new Date();
			
			if (mValidTo.after(currentDate))
			{
				result = true;
			}
		}
		
		return result;
	}
	
	public boolean isLastMessageFree()
	{
		boolean result = false;
		
		if ((mValidTo != null) && (mUsed != null) && (mAll != null))
		{
			Date currentDate = new Date();
			
			if (mValidTo.after(currentDate))
			{
				// Exactly one remaining counts as the last free message: total 3 and used 2 give
				// true, and the increment below leaves used at 3.
				if ((mAll - mUsed) == 1)
				{
					result = true;
				}
			}
			
			// The increment runs whenever all three fields are set, even when the allowance has
			// expired or this was not the last free message.
			mUsed = mUsed + 1; //set the new number of messages used so next time isCurrentMessageFree() is called it will return correctly
		}
		
		return result;
	}
	
	public boolean isCurrentMessageFree()
	{
		// isModelValid is evaluated first, so the subtraction never unboxes a null; total 5 and
		// used 4 leave 1, which is free.
		return (isModelValid() && ((mAll - mUsed) > 0));
	}
	
	public boolean isNextMessagePaid()
	{
		boolean result = false;
		
		if ((mValidTo != null) && (mUsed != null) && (mAll != null))
		{
			Date currentDate = new Date();
			
			if (mValidTo.after(currentDate))
			{
				// Zero or fewer remaining means paid, but an expired or unset allowance returns
				// false here rather than paid.
				if ((mAll - mUsed) <= 0)
				{
					result = true;
				}
			}
		}
		
		return result;
	}
	
	
	// Setters
	public void setAll(Integer all)
	{
		mAll = all;
	}
	
	public void setType(String type)
	{
		mType = type;
	}
	
	public void setUsed(Integer used)
	{
		mUsed = used;
	}
	
	public void setValidTo(Date validTo)
	{
		mValidTo = validTo;
	}

}
