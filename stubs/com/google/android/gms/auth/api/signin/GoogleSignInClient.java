/*
 * Stand-in for Google sign-in's client (plain): the sign-in screen is an Intent.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
	public Intent getSignInIntent() {
		return new Intent(GoogleSignIn.ACTION_SIGN_IN);
	}

	public void signOut() {
		GoogleSignIn.sSignedInAccount = null;
	}
}
