/*
 * Builds one ProductGroupModel per "product_group" element and passes it to a listener when the
 * element ends. A group may hold a "product_iap" child and a "product_wallet" child. Each child's
 * start creates its product model from the attributes, nested text elements fill further fields,
 * and the child's end attaches the product to the current group. The product and group models sit
 * in fields shared by all the nested handlers, so they rely on each product's start, text and end
 * arriving in that order inside a single group.
 */
package com.sellalin.playboytvchat.controller;

import app.xml.XmlElementHandler;
import com.sellalin.playboytvchat.model.ProductGroupModel;
import com.sellalin.playboytvchat.model.ProductIAPModel;
import com.sellalin.playboytvchat.model.ProductWalletModel;

public class ProductGroupParser extends XmlElementHandler 
{
	/**
	 * Receives each completed group; ProductGroupsParser implements it to collect the groups.
	 */
	public interface ProductGroupListener
	{
		void onProductGroup(ProductGroupModel productWalletModel);
	}
	
	// fields
	private ProductGroupModel productGroupModel = null;
	/**
	 * IAP product being built; set at product_iap start and set back to null at its end.
	 */
	private ProductIAPModel productIapModel = null;
	/**
	 * Wallet product being built; set at product_wallet start and set back to null at its end.
	 */
	private ProductWalletModel productWalletModel = null;
	private ProductGroupListener listener = null;
	
	// methods
	private XmlElementHandler createProductIapHandler()
	{			
		XmlElementHandler productGroupHandler = new XmlElementHandler("product_iap") 
		{
			@Override
			public void onStartElement() 
			{
				// The IAP product id is kept as a string, while the wallet product id is read as a
				// long.
				productIapModel = new ProductIAPModel();
				productIapModel.setProductID(getStringAttribute("id"));
				productIapModel.setActive(getIntAttribute("active"));
				productIapModel.setQuantity(getIntAttribute("quantity"));
				productIapModel.setHasContributor(getIntAttribute("has_contributor"));
				productIapModel.setContributorID(getIntAttribute("contributor_id"));
				productIapModel.setContributorStatus(getIntAttribute("contributor_status"));
			}
			
			@Override
			public void onEndElement() 
			{
				// The product is attached only at the end, after its title, discount and
				// description text have been read. Nulling it afterwards makes the next
				// product_iap start from a new model.
				if(productIapModel!=null)
					productGroupModel.setProductIAPModel(productIapModel);
				
				productIapModel = null;
			}
		};
		
		XmlElementHandler title = new XmlElementHandler("title")
		{
			
			@Override
			public void onText(String s) 
			{
				if(s!=null && s.trim().length() > 0)
				{
					// Whitespace-only text is ignored, and non-blank text is stored untrimmed.
					productIapModel.setTitle(s);
				}
				
			}
		};
		
		XmlElementHandler discount = new XmlElementHandler("discount")
		{
			
			@Override
			public void onText(String s) 
			{
				if(s!=null && s.trim().length() > 0)
				{
					// Integer.valueOf parses the text as a decimal number, so "15" is stored as
					// 15.
					productIapModel.setDiscount( Integer.valueOf(s) );
				}
				
			}
		};
		
		XmlElementHandler description = new XmlElementHandler("description")
		{
			
			@Override
			public void onText(String s) 
			{
				if(s!=null && s.trim().length() > 0)
				{
					productIapModel.setDescription( s );
				}
				
			}
		};
		
		productGroupHandler.addChild(title);
		productGroupHandler.addChild(discount);
		productGroupHandler.addChild(description);
		
		return productGroupHandler;
	}
	
	private XmlElementHandler createProductWalletHandler()
	{			
		XmlElementHandler productWalletHandler = new XmlElementHandler("product_wallet") 
		{
			@Override
			public void onStartElement() 
			{
				productWalletModel = new ProductWalletModel();
				productWalletModel.setProductId(getLongAttribute("id"));
				productWalletModel.setActive(getIntAttribute("active"));
				productWalletModel.setQuantity(getIntAttribute("quantity"));
				productWalletModel.setValue(getStringAttribute("value"));
				productWalletModel.setCurrencyCode(getStringAttribute("currency_code"));
			}

			@Override
			public void onEndElement() 
			{
				// As with the IAP product, the wallet product joins the group only once its nested
				// text elements are done.
				if(productWalletModel!=null)
					productGroupModel.setProductWalletModel(productWalletModel);
				
				productWalletModel = null;
			}
		};
		
		XmlElementHandler discountDescription = new XmlElementHandler("discount_description")
		{
			
			@Override
			public void onText(String s) 
			{
				// Unlike the IAP texts, this text is stored with no null or blank check.
				productWalletModel.setDescription(s);
			}
		};
		
		XmlElementHandler discount = new XmlElementHandler("discount")
		{
			
			@Override
			public void onText(String s) 
			{
				// The wallet discount is kept as a string, while the IAP discount is parsed to an
				// integer.
				productWalletModel.setDiscount(s);
			}
		};
		
		productWalletHandler.addChild(discountDescription);
		productWalletHandler.addChild(discount);
		
		return productWalletHandler;
	}
	

	public ProductGroupParser(ProductGroupListener listener) 
	{
		super("product_group");
		this.listener = listener;		
		
		addChild( createProductIapHandler() );
		addChild( createProductWalletHandler() );
		
	}

	@Override
	public void onStartElement() 
	{
		// Each group element gets a new model, and its quantity attribute becomes the group's
		// quantity bracket.
		productGroupModel = new ProductGroupModel();
		productGroupModel.setQuantityBracket( getIntAttribute("quantity") );		
	}

	@Override
	public void onEndElement() 
	{
		// Called at each group end with the group just built, which includes whichever product
		// children appeared inside it.
		listener.onProductGroup(productGroupModel);
	}
}
