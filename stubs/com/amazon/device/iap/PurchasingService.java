/*
 * Stand-in for Amazon's in-app purchasing service (the SDK served does not load on this JVM). It
 * answers unpaid, through the registered listener: the user's data from this device (its Android
 * id, the locale's country as the marketplace), and no receipts unless a test's own call adds one
 * (addReceipt).
 */
package com.amazon.device.iap;

import android.content.Context;
import android.provider.Settings;

import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class PurchasingService {
	private static final List<Receipt> sReceipts = new ArrayList<>();
	private static Context sContext;
	private static PurchasingListener sListener;

	public static void addReceipt(Receipt receipt) {
		sReceipts.add(receipt);
	}

	public static void registerListener(Context context, PurchasingListener listener) {
		sContext = context;
		sListener = listener;
	}

	public static void getUserData() {
		String userId = Settings.Secure.getString(sContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		sListener.onUserDataResponse(new UserDataResponse(new UserData(userId, Locale.getDefault().getCountry())));
	}

	public static void getPurchaseUpdates(boolean reset) {
		sListener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(new ArrayList<>(sReceipts)));
	}
}
