package com.ralretia.android;

/**
 * Tells native code which platform the build is for (R.string.platform).
 */
public class PlatformUtils {
	
	public static native void setAndroidPlatformNative(String iPlatform);
}
