/*
 * Stand-in for the Crashlytics core kit: it takes whether it is disabled and reports nothing.
 */
package com.crashlytics.android.core;

public class CrashlyticsCore {
	public static class Builder {
		public Builder disabled(boolean disabled) {
			return this;
		}

		public CrashlyticsCore build() {
			return new CrashlyticsCore();
		}
	}
}
