package com.sellalin.playboytvchat.model;

import com.sellalin.common.dom.DocumentObject;
import com.sellalin.playboytvchat.iap.PurchaseInfo2;

import java.util.ArrayList;

/**
 * Keeps transactions read from a response apart from purchases already verified, each list in
 * insertion order.
 */
public class IAPTransactionsModel extends DocumentObject {
	/** Serial Version ID */
	private static final long serialVersionUID = -5872522368951947519L;
	
	/** Log tag */
	public static final String TAG = "IAPTransactionsModel";

	/** Transaction details from response */
	private ArrayList<IAPTransactionModel> mTransactions = null;

	/** Holds all purchases that have been verified */
	private ArrayList<PurchaseInfo2> mVerifiedPurchases = null;

	/** Constructor. */
	public IAPTransactionsModel() {
		super(TAG);
		// Both lists are created here so adds never meet null. The getters return these live
		// lists.
		mTransactions = new ArrayList<IAPTransactionModel>();
		mVerifiedPurchases = new ArrayList<PurchaseInfo2>();
	}

	/** Adds one Transaction */
	public void addTransaction(IAPTransactionModel transaction) {
		mTransactions.add(transaction);
	}

	/** Adds one verified purchase*/
	public void addVerifiedPurchase(PurchaseInfo2 purchase) {
		// There is no duplicate check, so adding the same purchase twice keeps two entries.
		mVerifiedPurchases.add(purchase);
	}

	/** Gets the list of transactions */
	public ArrayList<IAPTransactionModel> getTransactions() { return mTransactions; }

	/** Gets the list of verified purchases */
	public ArrayList<PurchaseInfo2> getVerifiedPurchases() { return mVerifiedPurchases; }
}
