/*
 * Stand-in for the Crashlytics core kit: it keeps whether it is disabled and reports nothing.
 */
package com.crashlytics.android.core;

public class CrashlyticsCore {
	private final boolean mDisabled;

	private CrashlyticsCore(boolean disabled) {
		mDisabled = disabled;
	}

	public static class Builder {
		private boolean mDisabled;

		public Builder disabled(boolean disabled) {
			mDisabled = disabled;
			return this;
		}

		public CrashlyticsCore build() {
			return new CrashlyticsCore(mDisabled);
		}
	}
}
