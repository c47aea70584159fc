/*
 * Holds one product priced through Ampay: id, discount, title, description, value, currency code,
 * quantity and an active flag. The value is stored as given and scaled only when read, and
 * isActive turns the integer flag into a boolean. MembershipProductGroupModel uses both to decide
 * whether a group has an Ampay product and how groups sort.
 */
package com.sellalin.playboytvchat.model;

import com.sellalin.common.dom.DocumentObject;

public class MembershipAmpayProduct extends DocumentObject {
	
	// Constants
	public static final String TAG = "MembershipAmpayProduct";

	
	// Serialization id
	private static final long serialVersionUID = -4072993512969070168L;
	
	// Properties
	private String mProductId = null;
	private String mDiscount = null;
	private String mTitle = null;
	private String mDescription = null;
	/**
	 * Raw value as set; only getValue applies the scaling. For example, setValue(4999.0) stores
	 * 4999.0 here while getValue returns 49.99.
	 */
	private Double mValue = null;
	private String mCurrencyCode = null;
	private Integer mQuantity = null;
	private Integer mActive = null;
	
	
	// Constructors
	public MembershipAmpayProduct()
	{
		super(TAG);
	}
	
	
	// Getters
	public String getProductId()
	{
		return mProductId;
	}
	
	public String getDiscount()
	{
		return mDiscount;
	}
	
	public String getTitle()
	{
		return mTitle;
	}
	
	public String getDescription()
	{
		return mDescription;
	}
	
	/**
	 * Values above 100 are returned divided by 100, e.g. 4999 becomes 49.99. Values up to
	 * 100 are returned as held.
	 */
	public Double getValue()
	{
		if((mValue != null) && (mValue > 100.0))
		{
			return mValue / 100.0;
		}
		
		return mValue;
	}
	
	public String getCurrencyCode()
	{
		return mCurrencyCode;
	}
	
	public Integer getQuantity()
	{
		return mQuantity;
	}
	
	public boolean isActive()
	{
		// Only exactly 1 is active; null, 0 or any other number is inactive, and the null check
		// keeps null from being unboxed.
		return ((mActive != null) && (mActive == 1));
	}
	
	
	// Setters
	public void setProductId(String productId)
	{
		mProductId = productId;
	}
	
	public void setDiscount(String discount)
	{
		mDiscount = discount;
	}
	
	public void setTitle(String title)
	{
		mTitle = title;
	}
	
	public void setDescription(String description)
	{
		mDescription = description;
	}
	
	public void setValue(Double value)
	{
		mValue = value;
	}
	
	public void setCurrencyCode(String currencyCode)
	{
		mCurrencyCode = currencyCode;
	}
	
	public void setQuantity(Integer quantity)
	{
		mQuantity = quantity;
	}
	
	public void setActive(Integer active)
	{
		mActive = active;
	}

}
