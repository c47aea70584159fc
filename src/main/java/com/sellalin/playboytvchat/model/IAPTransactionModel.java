package com.sellalin.playboytvchat.model;

import com.sellalin.common.dom.DocumentObject;

/**
 * One purchase transaction from a server response: transaction id, status code, product id and
 * message, each null until set.
 */
public class IAPTransactionModel extends DocumentObject {
	/** Serial Version ID */
	private static final long serialVersionUID = -4442040346565410267L;
	
	/** Log tag */
	public static final String TAG = "IAPTransactionModel";

	/** Purchase Message */
	private String mTransactionID = null;
	/**
	 * The status is an Integer and may be null, so callers that unbox it must check it first.
	 */
	private Integer mStatus = null;
	private String mProductID = null;
	private String mMessage = null;

	/** Constructor. */
	public IAPTransactionModel() {
		super(TAG);
	}

	/** Gets the purchase message */
	public String getMessage() { return mMessage; }	
	
	/** Gets the Product ID */
	public String getProductID() { return mProductID; }	
	
	/** Gets the purchase status code */
	public Integer getStatus() { return mStatus; }	
		
	/** Gets the Transaction ID */
	public String getTransactionID() { return mTransactionID; }	
	
	/** Sets the purchase message */
	public void setMessage(String message) { mMessage = message; }	
	
	/** Sets the product id */
	public void setProductID(String productID) { mProductID = productID; }	
	
	/** Sets the Status code */
	public void setStatus(Integer status) { mStatus = status; }	
	
	/** Sets the Transaction ID */
	public void setTransactionID(String productID) { mTransactionID = productID; }
}
