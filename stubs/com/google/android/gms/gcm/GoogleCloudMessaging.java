/*
 * Stand-in for Google Cloud Messaging's registration. No messaging server is reached: the
 * registration id is made from the sender id and an id kept for this install.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
	private final Context mContext;

	private GoogleCloudMessaging(Context context) {
		mContext = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	public String register(String... senderIds) throws IOException {
		SharedPreferences install = mContext.getSharedPreferences("com.google.android.gms.gcm", Context.MODE_PRIVATE);
		String installId = install.getString("install_id", null);
		if (installId == null) {
			installId = UUID.randomUUID().toString();
			install.edit().putString("install_id", installId).commit();
		}
		return String.join(",", senderIds) + ":" + installId;
	}
}
