/*
 * Holds a reference id and an ordered list of product groups. Groups are kept in the order they
 * were added, can be reordered by sortProducts, and can have their Google prices filled in by
 * product id.
 */
package com.sellalin.playboytvchat.model;

import com.sellalin.common.dom.DocumentObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MembershipProductsModel extends DocumentObject {
	
	// Constants
	public static final String TAG = "MembershipProductsModel";
	
	// Serialization id
	private static final long serialVersionUID = -1785115794502876743L;
	
	// Properties
	private String mReferenceId = null;
	private List<MembershipProductGroupModel> mProductGroups = new ArrayList<MembershipProductGroupModel>();
	
	
	// Constructors
	public MembershipProductsModel()
	{
		super(TAG);
	}
	
	
	// Getters
	public String getReferenceId()
	{
		return mReferenceId;
	}
	
	public List<MembershipProductGroupModel> getProductGroups()
	{
		return mProductGroups;
	}
	
	public boolean hasProductGroups()
	{
		return ((mProductGroups != null) && (mProductGroups.size() > 0));
	}
	
	
	// Setters
	public void setReferenceId(String referenceId)
	{
		mReferenceId = referenceId;
	}
	
	public void addProductGroup(MembershipProductGroupModel productGroup)
	{
		mProductGroups.add(productGroup);
	}
	
	public void updateIAPProductPrice(String product, String price)
	{
		for(MembershipProductGroupModel productGroup : mProductGroups)
		{
			// Only groups whose Google product is active are touched, and every group with a
			// matching id is updated, not just the first.
			if(productGroup.hasGoogleProduct())
			{
				MembershipGoogleProduct iapProduct = productGroup.getGoogleProduct();
				
				if(iapProduct.getProductId().equals(product))
				{
					iapProduct.setPrice(price);
				}
			}
		}
	}
	
	public void sortProducts()
	{
		// Uses MembershipProductGroupModel.compareTo: groups where both Ampay values are known
		// sort by value, highest first; otherwise groups with an active Google product go first.
		// Collections.sort is stable, so ties keep their insertion order.
		Collections.sort(mProductGroups);
	}
	
	
	// Reset
	@Override
	public void reset()
	{
		mReferenceId = null;
		mProductGroups = new ArrayList<MembershipProductGroupModel>();
	}

}
