/*
 * Holds one Google Play product: id, discount, title, description, a numeric value, a display
 * price string, quantity and an active flag. The price string can be filled in by
 * MembershipProductsModel.updateIAPProductPrice, separately from the numeric value. Unlike the
 * Ampay product's value, this value is returned unscaled.
 */
package com.sellalin.playboytvchat.model;

import com.sellalin.common.dom.DocumentObject;

public class MembershipGoogleProduct extends DocumentObject {
	
	// Constants
	public static final String TAG = "MembershipGoogleProduct";
	
	// Serialization id
	private static final long serialVersionUID = 3956899911164656940L;
	
	// Properties
	private String mProductId = null;
	private String mDiscount = null;
	private String mTitle = null;
	private String mDescription = null;
	/**
	 * Display price text, independent of mValue; nothing here keeps the two in step.
	 */
	private String price = null;
	private Double mValue = null;
	private Integer mQuantity = null;
	private Integer mActive = null;
	
	
	// Constructors
	public MembershipGoogleProduct()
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
	
	public String getPrice()
	{
		return price;
	}
	
	public boolean hasPrice()
	{
		// Null and empty both mean no price has been set yet.
		return ((price != null) && (price.length() > 0));
	}
	
	public String getDescription()
	{
		return mDescription;
	}
	
	public Double getValue()
	{
		return mValue;
	}
	
	public Integer getQuantity()
	{
		return mQuantity;
	}
	
	public boolean isActive()
	{
		// Active only when the flag is exactly 1, as in the Ampay product.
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
	
	public void setPrice(String price)
	{
		this.price = price;
	}
	
	public void setValue(Double value)
	{
		mValue = value;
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
