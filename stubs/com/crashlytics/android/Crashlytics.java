/*
 * Stand-in for the Crashlytics kit: it keeps its core and reports nothing.
 */
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

public class Crashlytics {
	private final CrashlyticsCore mCore;

	private Crashlytics(CrashlyticsCore core) {
		mCore = core;
	}

	public static class Builder {
		private CrashlyticsCore mCore;

		public Builder core(CrashlyticsCore core) {
			mCore = core;
			return this;
		}

		public Crashlytics build() {
			return new Crashlytics(mCore);
		}
	}
}
