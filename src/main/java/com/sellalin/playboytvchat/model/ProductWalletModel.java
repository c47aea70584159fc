/*
 * Holds one wallet product entry as nullable fields and orders entries by numeric value. The
 * product id is stored in the inherited document id. compareTo parses the string value of both
 * entries as doubles, so sorting a list of entries puts the lowest value first.
 */
package com.sellalin.playboytvchat.model;

import com.sellalin.common.dom.DocumentObject;

public class ProductWalletModel extends DocumentObject implements Comparable<ProductWalletModel> {
	public static final String TAG = "ProductWalletModel";
	
	private static final long serialVersionUID = -1013618387868606744L;
	
	
	private Integer mRate = null;
	private Integer mActive = null;
	private String mDescription = null;
	private String mValue = null;
	private String mDiscount = null;
	private Integer mQuantity = null;
	private String  mCurrencyCode = null;	
	
	public ProductWalletModel() {
		super(TAG);
	}

	public Integer getActive() {
		return mActive;
	}

	public String getCurrencyCode() {
		return mCurrencyCode;
	}
	
	public String getDescription() {
		return mDescription;
	}
	
	public String getDiscount() {
		// Never returns null: an unset discount comes back as an empty string.
		return (mDiscount == null) ? "" : mDiscount;
	}
	
	/**
	 * Reuses the inherited id, so setProductId and setId write the same value.
	 */
	public Long getProductId() {
		return getId();
	}
	
	public Integer getQuantity() {
		return mQuantity;
	}
	
	
	public Integer getRate() {
		return mRate;
	}
	
	public String getValue() {
		return mValue;
	}

	/**
	 * A null, zero or negative value counts as inactive; for example 1 gives true and 0 gives
	 * false.
	 */
	public boolean isActive() {
		if (mActive != null && mActive > 0) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public void setActive(Integer active) {
		mActive = active;
	}
	
	public void setCurrencyCode(String currencyCode) {
		mCurrencyCode = currencyCode;
	}
	
	public void setDescription(String description) {
		mDescription = description;
	}
	
	public void setDiscount(String discount) {
		mDiscount = discount;
	}
	
	public void setProductId(Long id) {
		setId(id);
	}
	
	public void setQuantity(Integer quantity) {
		mQuantity = quantity;
	}
	
	public void setRate(Integer rate) {
		mRate = rate;
	}

	public void setValue(String value) {
		mValue = value;
	}

	@Override
	public int compareTo(ProductWalletModel o) {
		// The values are parsed on every call. A null value makes parsing throw
		// NullPointerException, and a non-numeric value makes it throw NumberFormatException. For
		// example, "10" against "9.99" returns 1.
		if(Double.parseDouble(mValue) == Double.parseDouble(o.mValue) ) return 0;
		else if(Double.valueOf(mValue) > Double.valueOf(o.mValue) ) return 1;
		else return -1;
	}
}
