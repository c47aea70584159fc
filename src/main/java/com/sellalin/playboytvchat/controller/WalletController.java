/*
 * Parses a wallet response into the given WalletModel, which has "products" and "contributors"
 * lists. Both lists use WalletProductHandler, which builds a WalletProductModel from each
 * element's content_id, product_id and rate attributes and its text. The anonymous subclass for
 * each list decides whether the finished item becomes a product or a contributor.
 */
package com.sellalin.playboytvchat.controller;

import com.sellalin.playboytvchat.model.WalletModel;
import com.sellalin.playboytvchat.model.WalletProductModel;

import app.xml.XmlElementHandler;

public class WalletController extends DataParser
{
	private WalletModel walletModel = null;

	public WalletController(WalletModel model)
	{
		super(model);

		walletModel = model;

		XmlElementHandler productsHandler = new XmlElementHandler("products");
		addChild(productsHandler);

		productsHandler.addChild(new WalletProductHandler("product")
		{
			@Override
			public void onProductParsed(WalletProductModel productModel)
			{
				walletModel.addProduct(productModel);
			}
		});

		XmlElementHandler contributorsHandler = new XmlElementHandler("contributors");
		addChild(contributorsHandler);
		contributorsHandler.addChild(new WalletProductHandler("contributor")
		{
			@Override
			public void onProductParsed(WalletProductModel productModel)
			{
				walletModel.addContributor(productModel);
			}
		});
	}

	abstract class WalletProductHandler extends XmlElementHandler
	{
		/**
		 * Lives from an element's start tag to its end tag; the end tag hands it to
		 * onProductParsed and then clears it.
		 */
		private WalletProductModel currentProduct = null;

		public WalletProductHandler(String name)
		{
			super(name);
		}

		@Override
		public void onEndElement()
		{
			onProductParsed(currentProduct);
			currentProduct = null;
		}

		@Override
		public void onStartElement()
		{
			currentProduct = new WalletProductModel();
			currentProduct.setContentId(getIntAttribute("content_id"));
			currentProduct.setProductId(getIntAttribute("product_id"));
			// The rate attribute is stored as the product's points.
			currentProduct.setPoints(getIntAttribute("rate"));
		}

		@Override
		public void onText(String text)
		{
			currentProduct.setDescription(text);
		}

		public abstract void onProductParsed(WalletProductModel productModel);
	}
}
