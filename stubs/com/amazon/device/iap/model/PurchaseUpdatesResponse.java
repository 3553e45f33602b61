/*
 * Stand-in for Amazon's in-app purchasing SDK: the answer to a purchase updates request.
 */
package com.amazon.device.iap.model;

import java.util.List;

public class PurchaseUpdatesResponse {
	private final List<Receipt> mReceipts;

	public PurchaseUpdatesResponse(List<Receipt> receipts) {
		mReceipts = receipts;
	}

	public List<Receipt> getReceipts() {
		return mReceipts;
	}
}
