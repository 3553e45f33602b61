/*
 * Stand-in for Google sign-in (plain). On a new device no account is signed in; the sign-in
 * screen's result carries the account id in its data (EXTRA_ACCOUNT_ID), and reading it signs that
 * account in.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
	public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
	public static final String EXTRA_ACCOUNT_ID = "googleSignInAccountId";

	static GoogleSignInAccount sSignedInAccount;

	public static GoogleSignInAccount getLastSignedInAccount(Context context) {
		return sSignedInAccount;
	}

	public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
		return new GoogleSignInClient();
	}

	public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
		String id = (data != null) ? data.getStringExtra(EXTRA_ACCOUNT_ID) : null;
		if (id == null) {
			return new Task<>(null);
		}
		sSignedInAccount = new GoogleSignInAccount(id);
		return new Task<>(sSignedInAccount);
	}
}
