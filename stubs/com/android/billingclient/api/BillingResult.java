/*
 * Stand-in for the Play Billing library (com.android.billingclient.api): the result of a call.
 */
package com.android.billingclient.api;

public class BillingResult {
	private final int mResponseCode;
	private final String mDebugMessage;

	public BillingResult(int responseCode, String debugMessage) {
		mResponseCode = responseCode;
		mDebugMessage = debugMessage;
	}

	public int getResponseCode() {
		return mResponseCode;
	}

	@Override
	public String toString() {
		return "Response Code: " + mResponseCode + ", Debug Message: " + mDebugMessage;
	}
}
