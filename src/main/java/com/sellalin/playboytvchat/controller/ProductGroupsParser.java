/*
 * Collects product groups from a "products" element into a ProductGroupsModel. The element's
 * attributes give the current balance and a reference id. Each group built by the nested
 * ProductGroupParser comes back through the listener callback and is added to the model.
 */
package com.sellalin.playboytvchat.controller;

import app.xml.XmlElementHandler;
import com.sellalin.playboytvchat.model.ProductGroupModel;
import com.sellalin.playboytvchat.model.ProductGroupsModel;

public class ProductGroupsParser extends XmlElementHandler implements ProductGroupParser.ProductGroupListener
{
	// fields
	private ProductGroupsModel productGroupsModel = null;
	
	public ProductGroupsParser(ProductGroupsModel productGroupsModel) 
	{
		super("products");
		this.productGroupsModel = productGroupsModel;
		
		addChild(new ProductGroupParser(this));
	}

	@Override
	public void onStartElement() 
	{
		productGroupsModel.setBalance( getIntAttribute("current_balance") );
		
		int referenceID = getIntAttribute("reference_id");
		productGroupsModel.setReferenceID(referenceID);
	}

	@Override
	public void onProductGroup(ProductGroupModel productWalletModel) 
	{
		// Null groups are skipped, so only built groups are added, in the order their elements
		// end.
		if(productWalletModel != null)
		{
			productGroupsModel.addDocument(productWalletModel);
		}
	}
	
}
