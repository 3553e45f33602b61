package com.ralretia.android.googleplay;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Registers the device for push notifications once per app version, and keeps the registration id
 * in the preferences it is given.
 */
public class GooglePlayNotificationsManager {
	
	private static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	
	private static GooglePlayNotificationsManager s_Instance = null;
	
	private final Context mContext;
	private final Activity mActivity;
	private final SharedPreferences mPreferences;
	private String mSenderID;
	
	private GooglePlayNotificationsManager(Context context, Activity activity, SharedPreferences preferences) {
		mContext = context;
		mActivity = activity;
		mPreferences = preferences;
	}
	
	/**
	 * A later call replaces the manager, so that a recreated activity gets its own.
	 */
	public static GooglePlayNotificationsManager createInstance(Context context, Activity activity, SharedPreferences preferences) {
		s_Instance = new GooglePlayNotificationsManager(context, activity, preferences);
		return s_Instance;
	}
	
	public void setSenderID(String senderID) {
		mSenderID = senderID;
	}
	
	/**
	 * When Play services are missing, the dialog that resolves it is shown where that can be done.
	 */
	public boolean checkPlayServices() {
		GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
		int resultCode = availability.isGooglePlayServicesAvailable(mContext);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (availability.isUserResolvableError(resultCode)) {
				availability.getErrorDialog(mActivity, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Log.i("GooglePlayNotificationsManager", "This device is not supported.");
			}
			return false;
		}
		return true;
	}
	
	public void checkPlayServicesAndRegister() {
		if (checkPlayServices() && getRegistrationId().isEmpty()) {
			registerInBackground();
		}
	}
	
	/**
	 * Empty when no id is stored, or when it was stored by another app version.
	 */
	private String getRegistrationId() {
		String registrationId = mPreferences.getString(PROPERTY_REG_ID, "");
		if (mPreferences.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE) != getAppVersion()) {
			return "";
		}
		return registrationId;
	}
	
	private int getAppVersion() {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}
	
	private void registerInBackground() {
		final String senderID = mSenderID;
		new Thread(new Runnable() {
			public void run() {
				try {
					String registrationId = GoogleCloudMessaging.getInstance(mContext).register(senderID);
					mPreferences.edit()
						.putString(PROPERTY_REG_ID, registrationId)
						.putInt(PROPERTY_APP_VERSION, getAppVersion())
						.commit();
				} catch (IOException e) {
					Log.e("GooglePlayNotificationsManager", "register failed: " + e);
				}
			}
		}).start();
	}
}
