/*
 * Parses a "products" element into the shared membership products model. Each product_group start
 * opens a new group with its quantity, the nested "product" and "product_iap" elements fill its
 * two product slots, and the group's end adds it to the model. The open group is held in a field
 * between these callbacks, so product elements must sit inside a product_group.
 */
package com.sellalin.playboytvchat.controller;

import app.xml.XmlElementHandler;

import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.playboytvchat.model.MembershipAmpayProduct;
import com.sellalin.playboytvchat.model.MembershipGoogleProduct;
import com.sellalin.playboytvchat.model.MembershipProductGroupModel;
import com.sellalin.playboytvchat.model.MembershipProductsModel;

public class ProductsController extends XmlElementHandler {
	private MembershipProductsModel productsModel = null;
	private MembershipProductGroupModel productGroup;

	public ProductsController() {
		super("products");
		// The reset happens at construction, before any parse, so building the controller clears
		// earlier products even if the parse later fails.
		ApplicationModel.getInstance().getMembershipProductsModel().reset();
		productsModel = ApplicationModel.getInstance().getMembershipProductsModel();
		addChild(buildProductsTask());
	}

	@Override
	public void onStartElement() {
		productsModel.setReferenceId(getStringAttribute("reference_id"));
	}

	private XmlElementHandler buildProductsTask() {
		XmlElementHandler pgtask = new XmlElementHandler("product_group") {
			@Override
			public void onEndElement() {
				// Runs after the group's product children, so the group is added complete.
				productsModel.addProductGroup(productGroup);
			}

			@Override
			public void onStartElement() {
				productGroup = new MembershipProductGroupModel();
				productGroup.setQuantity( getIntAttribute("quantity"));
			}
		};
		XmlElementHandler iapTask = new XmlElementHandler("product_iap") {
			@Override
			public void onStartElement() {
				MembershipGoogleProduct iapProduct = new MembershipGoogleProduct();
				iapProduct.setProductId(getStringAttribute("id"));
				iapProduct.setActive(getIntAttribute("active"));
				iapProduct.setQuantity(getIntAttribute("quantity"));
				iapProduct.setTitle(getStringAttribute("title"));
				iapProduct.setDiscount(getStringAttribute("discount"));
				iapProduct.setDescription(getStringAttribute("description"));
				productGroup.setGoogleProduct(iapProduct);
			}
		};
		XmlElementHandler ampayTask = new XmlElementHandler("product") {
			@Override
			public void onStartElement() {
				MembershipAmpayProduct ampayProduct = new MembershipAmpayProduct();
				ampayProduct.setProductId(getStringAttribute("id"));
				ampayProduct.setActive(getIntAttribute("active"));
				ampayProduct.setQuantity(getIntAttribute("quantity"));
				ampayProduct.setValue(getDoubleAttribute("value"));
				ampayProduct.setCurrencyCode(getStringAttribute("currency_code"));
				// Title and description come from the description and description2 attributes,
				// unlike the iap product, which reads title and description.
				ampayProduct.setTitle(getStringAttribute("description"));
				ampayProduct.setDescription(getStringAttribute("description2"));
				ampayProduct.setDiscount(getStringAttribute("discount"));
				productGroup.setAmpayProduct(ampayProduct);
			}
		};
		pgtask.addChild(ampayTask);
		pgtask.addChild(iapTask);
		return pgtask;
	}

}
