/*
 * Stand-in for the Crashlytics NDK kit: it reports nothing.
 */
package com.crashlytics.android.ndk;

public class CrashlyticsNdk {
}
