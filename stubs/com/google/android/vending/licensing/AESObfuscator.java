/*
 * Stand-in for the Google Play licensing library's obfuscator: nothing is stored by the stand-in
 * licence check, so nothing is obfuscated.
 */
package com.google.android.vending.licensing;

public class AESObfuscator {
	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
	}
}
