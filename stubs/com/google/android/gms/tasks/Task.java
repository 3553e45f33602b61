/*
 * Stand-in for Google Play services' task: here always complete, with a result or without one.
 */
package com.google.android.gms.tasks;

public class Task<TResult> {
	private final TResult mResult;

	public Task(TResult result) {
		mResult = result;
	}

	public boolean isSuccessful() {
		return mResult != null;
	}

	public TResult getResult() {
		return mResult;
	}
}
