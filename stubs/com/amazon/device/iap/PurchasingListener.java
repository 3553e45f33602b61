/*
 * Stand-in for Amazon's in-app purchasing SDK: what the purchasing service answers.
 */
package com.amazon.device.iap;

import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.UserDataResponse;

public interface PurchasingListener {
	void onUserDataResponse(UserDataResponse response);

	void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response);
}
