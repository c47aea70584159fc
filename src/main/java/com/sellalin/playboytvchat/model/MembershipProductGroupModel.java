package com.sellalin.playboytvchat.model;

import com.sellalin.common.dom.DocumentObject;

public class MembershipProductGroupModel extends DocumentObject implements
		Comparable<MembershipProductGroupModel> {

	// Constants
	public static final String TAG = "MembershipProductGroupModel";
	
	// Serialization id
	private static final long serialVersionUID = -5003820867573190914L;
	
	// Properties
	private Integer mQuantity = null;
	private MembershipAmpayProduct mAmpayProduct = null;
	private MembershipGoogleProduct mGoogleProduct = null;
	
	
	// Constructors
	public MembershipProductGroupModel()
	{
		super(TAG);
	}
	
	
	// Getters
	public Integer getQuantity()
	{
		return mQuantity;
	}
	
	/**
	 * Reports an active Ampay product, not merely a set one; an inactive product is still returned
	 * by getAmpayProduct.
	 */
	public boolean hasAmpayProduct()
	{
		if(mAmpayProduct != null)
		{
			return mAmpayProduct.isActive();
		}
		else
		{
			return false;
		}
	}
	
	public MembershipAmpayProduct getAmpayProduct()
	{
		return mAmpayProduct;
	}
	
	public boolean hasGoogleProduct()
	{
		if(mGoogleProduct != null)
		{
			return mGoogleProduct.isActive();
		}
		else
		{
			return false;
		}
	}
	
	public MembershipGoogleProduct getGoogleProduct()
	{
		return mGoogleProduct;
	}
	
	
	// Setters
	public void setQuantity(Integer quantity)
	{
		mQuantity = quantity;
	}
	
	public void setAmpayProduct(MembershipAmpayProduct ampayProduct)
	{
		mAmpayProduct = ampayProduct;
	}
	
	public void setGoogleProduct(MembershipGoogleProduct googleProduct)
	{
		mGoogleProduct = googleProduct;
	}


	/**
	 * When both groups have an active Ampay product with a value, the higher value sorts first,
	 * e.g. 49.99 before 9.99. Otherwise a group with an active Google product sorts before one
	 * without, and groups alike in that respect sort equal.
	 */
	@Override
	public int compareTo(MembershipProductGroupModel other) 
	{
		int result = 0;
		
		if(	(hasAmpayProduct()) && (mAmpayProduct.getValue() != null) &&
			(other.hasAmpayProduct()) && (other.mAmpayProduct.getValue() != null) )
		{
			result = other.mAmpayProduct.getValue().compareTo(getAmpayProduct().getValue());
		}
		else
		{
			if(hasGoogleProduct() == other.hasGoogleProduct())
			{
				result = 0;
			}
			else if(hasGoogleProduct())
			{
				result = -1;
			}
			else
			{
				result = 1;
			}
		}
		
		return result;
	}

}
