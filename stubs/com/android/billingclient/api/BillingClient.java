/*
 * Stand-in for the Play Billing library's client. No store is reached: it answers unpaid. Its
 * catalogue of product details and the purchases it holds stay empty unless a test's own call
 * fills them (addSkuDetails, addPurchase), and a purchase flow ends cancelled unless a test's own
 * call set the purchase that the next flow delivers (setNextPurchase).
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BillingClient {

	public static class BillingResponseCode {
		public static final int SERVICE_DISCONNECTED = -1;
		public static final int OK = 0;
		public static final int USER_CANCELED = 1;
		public static final int DEVELOPER_ERROR = 5;
	}

	public static class FeatureType {
		public static final String SUBSCRIPTIONS = "subscriptions";
	}

	public static class SkuType {
		public static final String INAPP = "inapp";
		public static final String SUBS = "subs";
	}

	private static final List<SkuDetails> sCatalogue = new ArrayList<>();
	private static final Map<String, List<Purchase>> sPurchasesByType = new HashMap<>();
	private static final Set<String> sAcknowledgedTokens = new HashSet<>();
	private static Purchase sNextPurchase;

	public static void addSkuDetails(SkuDetails skuDetails) {
		sCatalogue.add(skuDetails);
	}

	public static void addPurchase(String skuType, Purchase purchase) {
		sPurchasesByType.computeIfAbsent(skuType, type -> new ArrayList<>()).add(purchase);
	}

	public static void setNextPurchase(Purchase purchase) {
		sNextPurchase = purchase;
	}

	public static boolean isAcknowledged(String purchaseToken) {
		return sAcknowledgedTokens.contains(purchaseToken);
	}

	public static void resetStore() {
		sCatalogue.clear();
		sPurchasesByType.clear();
		sAcknowledgedTokens.clear();
		sNextPurchase = null;
	}

	private final PurchasesUpdatedListener mListener;
	private boolean mReady;

	private BillingClient(PurchasesUpdatedListener listener) {
		mListener = listener;
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	private static BillingResult result(int responseCode) {
		return new BillingResult(responseCode, "");
	}

	/**
	 * Connects at once and calls the listener before returning; the Play Billing library sets up
	 * asynchronously and reports later.
	 */
	public void startConnection(BillingClientStateListener listener) {
		mReady = true;
		listener.onBillingSetupFinished(result(BillingResponseCode.OK));
	}

	public boolean isReady() {
		return mReady;
	}

	/**
	 * The feature argument is ignored: any feature counts as supported once connected.
	 */
	public BillingResult isFeatureSupported(String feature) {
		return result(mReady ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
	}

	public Purchase.PurchasesResult queryPurchases(String skuType) {
		if (!mReady) {
			return new Purchase.PurchasesResult(result(BillingResponseCode.SERVICE_DISCONNECTED), null);
		}
		List<Purchase> purchases = sPurchasesByType.getOrDefault(skuType, Collections.emptyList());
		return new Purchase.PurchasesResult(result(BillingResponseCode.OK), new ArrayList<>(purchases));
	}

	/**
	 * Answers inline even when not connected, unlike the Play Billing library, which then reports
	 * a disconnected service.
	 */
	public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
		List<SkuDetails> details = new ArrayList<>();
		for (SkuDetails skuDetails : sCatalogue) {
			if (skuDetails.getType().equals(params.getSkuType()) && params.getSkusList().contains(skuDetails.getSku())) {
				details.add(skuDetails);
			}
		}
		listener.onSkuDetailsResponse(result(BillingResponseCode.OK), details);
	}

	/**
	 * Like querySkuDetailsAsync, this ignores whether the client is connected.
	 */
	public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
		sAcknowledgedTokens.add(params.getPurchaseToken());
		listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK));
	}

	/**
	 * The flow's end goes to the listener: cancelled unless a purchase was set for it, which is
	 * then held like any other.
	 */
	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		SkuDetails skuDetails = params.getSkuDetails();
		if (skuDetails == null) {
			BillingResult error = new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "SKU details are required");
			mListener.onPurchasesUpdated(error, null);
			return error;
		}
		Purchase purchase = sNextPurchase;
		sNextPurchase = null;
		if (purchase == null) {
			mListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
		} else {
			addPurchase(skuDetails.getType(), purchase);
			mListener.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(purchase));
		}
		return result(BillingResponseCode.OK);
	}

	public static class Builder {
		private PurchasesUpdatedListener mListener;

		public Builder setListener(PurchasesUpdatedListener listener) {
			mListener = listener;
			return this;
		}

		public Builder enablePendingPurchases() {
			return this;
		}

		public BillingClient build() {
			return new BillingClient(mListener);
		}
	}
}
