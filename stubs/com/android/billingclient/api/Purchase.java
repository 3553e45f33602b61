/*
 * Stand-in for the Play Billing library: a purchase, read from its original JSON, with the
 * signature that the store gave it.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Purchase {
	private final String mOriginalJson;
	private final String mSignature;
	private final JSONObject mParsedJson;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		mParsedJson = new JSONObject(jsonPurchaseInfo);
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}

	public String getSku() {
		return mParsedJson.optString("productId");
	}

	public String getPurchaseToken() {
		return mParsedJson.optString("purchaseToken");
	}

	/**
	 * Returns the JSON field as it stands, or UNSPECIFIED_STATE when absent; the Play Billing
	 * library instead maps its raw field to PENDING or PURCHASED.
	 */
	public int getPurchaseState() {
		return mParsedJson.optInt("purchaseState", PurchaseState.UNSPECIFIED_STATE);
	}

	public boolean isAcknowledged() {
		return mParsedJson.optBoolean("acknowledged");
	}

	public static class PurchaseState {
		public static final int UNSPECIFIED_STATE = 0;
		public static final int PURCHASED = 1;
		public static final int PENDING = 2;
	}

	public static class PurchasesResult {
		private final BillingResult mBillingResult;
		private final List<Purchase> mPurchaseList;

		public PurchasesResult(BillingResult billingResult, List<Purchase> purchaseList) {
			mBillingResult = billingResult;
			mPurchaseList = purchaseList;
		}

		public BillingResult getBillingResult() {
			return mBillingResult;
		}

		public List<Purchase> getPurchasesList() {
			return mPurchaseList;
		}
	}
}
