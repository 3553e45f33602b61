/*
 * Stand-in for the Google Play licensing library's server managed policy: the stand-in licence
 * server never allows, so there is no response to keep.
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {
	public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
	}
}
