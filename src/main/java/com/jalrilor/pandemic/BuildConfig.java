package com.jalrilor.pandemic;

/**
 * Build values read by reflection through SystemUtils.getBuildConfigValue.
 */
public final class BuildConfig {
	public static final boolean NBOEnable = true;
	public static final String NBOSubscriberModeName = "com.jalrilor.pandemic.subscriber";
}
