/*
 * Stand-in for the Google Play licensing library's checker. The licence server is not here: this
 * one always refuses. When the app does not ask for the CHECK_LICENSE permission it answers an
 * application error, with no active network it answers RETRY, else NOT_LICENSED; it never allows.
 */
package com.google.android.vending.licensing;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.util.Arrays;

public class LicenseChecker {
	private final Context mContext;
	private boolean mDestroyed;

	public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
		mContext = context;
	}

	public synchronized void checkAccess(LicenseCheckerCallback callback) {
		if (mDestroyed) {
			return;
		}
		if (!requestsLicensePermission()) {
			callback.applicationError(LicenseCheckerCallback.ERROR_MISSING_PERMISSION);
			return;
		}
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		callback.dontAllow(info != null && info.isConnected() ? Policy.NOT_LICENSED : Policy.RETRY);
	}

	private boolean requestsLicensePermission() {
		try {
			String[] requested = mContext.getPackageManager()
					.getPackageInfo(mContext.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
			return requested != null && Arrays.asList(requested).contains("com.android.vending.CHECK_LICENSE");
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Opens the app's page in the store, where a licence is bought. */
	public void followLastLicensingUrl(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public synchronized void onDestroy() {
		mDestroyed = true;
	}
}
