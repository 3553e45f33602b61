/*
 * Stand-in for the Google Play licensing library's obfuscator: it keeps what it is given; nothing
 * is stored by the stand-in licence check, so nothing is obfuscated.
 */
package com.google.android.vending.licensing;

public class AESObfuscator {
	private final byte[] mSalt;
	private final String mApplicationId;
	private final String mDeviceId;

	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
		mSalt = salt;
		mApplicationId = applicationId;
		mDeviceId = deviceId;
	}
}
