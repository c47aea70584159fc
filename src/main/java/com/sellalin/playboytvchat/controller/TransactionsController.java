/*
 * Parses a "transactions" response and adds verified purchases to the shared IAPTransactionsModel.
 * Each "transaction" element may hold an "order" child. The order handler builds a PurchaseInfo2
 * in the pendingPurchase field, and the transaction's end tag moves it into the model and clears
 * the field.
 */
package com.sellalin.playboytvchat.controller;

import com.sellalin.playboytvchat.iap.AFLIAPConsts;
import com.sellalin.playboytvchat.iap.PurchaseInfo2;
import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.playboytvchat.model.IAPTransactionsModel;

import app.xml.XmlElementHandler;

public class TransactionsController extends XmlElementHandler
{
	private IAPTransactionsModel transactionsModel = null;
	/**
	 * Set by an order start tag and cleared at each transaction end tag. So a transaction with no
	 * order adds nothing, and when a transaction has several orders only the last one is added.
	 */
	private PurchaseInfo2 pendingPurchase = null;
	
	public TransactionsController()
	{
		super("transactions");

		transactionsModel = ApplicationModel.getInstance().getIAPTransactionsModel();

		addChild(createTransactionsHandler());
	}
	
	public XmlElementHandler createTransactionsHandler()
	{
		XmlElementHandler transactionHandler = new XmlElementHandler("transaction")
		{
			@Override
			public void onEndElement()
			{
				if(pendingPurchase != null)
				{
					transactionsModel.addVerifiedPurchase(pendingPurchase);
				}
				
				pendingPurchase = null;
			}
			
			@Override
			public void onStartElement()
			{
				String orderID = getStringAttribute("id");
		        Integer status = getIntAttribute("status");
		        String message = getStringAttribute("message");
		        String infoMessage = "orderID: " + orderID + ", Status: " + status + ", Message: " + message;
			}
		};
		
		XmlElementHandler orderHandler = new XmlElementHandler("order")
		{
			@Override
			public void onStartElement()
			{
				// The integer purchaseState attribute is mapped through PurchaseState.valueOf. The
				// PurchaseInfo2 takes notificationId, productId, orderId and purchaseTime, with
				// null as its last argument.
				AFLIAPConsts.PurchaseState purchaseState = AFLIAPConsts.PurchaseState.valueOf(getIntAttribute("purchaseState"));
		        String productId = getStringAttribute("productId");
		        Long purchaseTime = getLongAttribute("purchaseTime");
		        String orderId = getStringAttribute("orderId");
		        String notificationId = getStringAttribute("notificationId");
		        String infoMessage = "purchaseState: " + purchaseState + ", productId: " + productId + ", purchaseTime: " + purchaseTime
		        		+ ", orderId: " + orderId + ", notificationId: " + notificationId;
		        pendingPurchase = new PurchaseInfo2(purchaseState, notificationId, productId, orderId, purchaseTime, null);
			}
		};
		
		/*
		 * <transaction id status message><order purchaseState productId purchaseTime orderId notificationId /></transaction>
		 */
		transactionHandler.addChild(orderHandler);
		return transactionHandler;
	}
}
