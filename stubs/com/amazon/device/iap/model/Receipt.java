/*
 * Stand-in for Amazon's in-app purchasing SDK: one receipt, of a SKU, cancelled or not.
 */
package com.amazon.device.iap.model;

public class Receipt {
	private final String mSku;
	private final boolean mCanceled;

	public Receipt(String sku, boolean canceled) {
		mSku = sku;
		mCanceled = canceled;
	}

	public String getSku() {
		return mSku;
	}

	public boolean isCanceled() {
		return mCanceled;
	}
}
