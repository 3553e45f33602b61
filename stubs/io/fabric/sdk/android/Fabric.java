/*
 * Stand-in for Fabric, the crash reporting host: it keeps the kits it is given and reports
 * nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
	private static Fabric sSingleton;

	private final Context mContext;
	private final Object[] mKits;
	private final boolean mDebuggable;

	private Fabric(Builder builder) {
		mContext = builder.mContext;
		mKits = builder.mKits;
		mDebuggable = builder.mDebuggable;
	}

	public static Fabric with(Fabric fabric) {
		sSingleton = fabric;
		return fabric;
	}

	public static class Builder {
		private final Context mContext;
		private Object[] mKits = new Object[0];
		private boolean mDebuggable;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder kits(Object... kits) {
			mKits = kits;
			return this;
		}

		public Builder debuggable(boolean debuggable) {
			mDebuggable = debuggable;
			return this;
		}

		public Fabric build() {
			return new Fabric(this);
		}
	}
}
