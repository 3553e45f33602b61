package com.ralretia.dowfoundation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;

/**
 * Play Games sign-in. When no player is signed in, create starts the sign-in screen; its result
 * comes back through handleActivityResult.
 */
public class GooglePlayGames {

    private static final int RC_SIGN_IN = 9001;

    private static GooglePlayGames s_GooglePlayGames = null;

    private GoogleSignInAccount mSignedInAccount;

    private GooglePlayGames(Activity activity, Context context) {
        mSignedInAccount = GoogleSignIn.getLastSignedInAccount(context);
        if (mSignedInAccount == null) {
            Intent signInIntent = GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).getSignInIntent();
            activity.startActivityForResult(signInIntent, RC_SIGN_IN);
        }
    }

    /**
     * A later call replaces the instance, so that a recreated activity gets its own.
     */
    public static GooglePlayGames create(Activity activity, Context context) {
        s_GooglePlayGames = new GooglePlayGames(activity, context);
        return s_GooglePlayGames;
    }

    public static GooglePlayGames instance() {
        return s_GooglePlayGames;
    }

    /**
     * Returns true for the sign-in request code, whatever its outcome, and false for any other.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_SIGN_IN) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            if (task.isSuccessful()) {
                mSignedInAccount = task.getResult();
                Log.i("GooglePlayGames", "Signed in " + mSignedInAccount.getId());
            } else {
                Log.e("GooglePlayGames", "Sign-in result without an account");
            }
        } else {
            Log.i("GooglePlayGames", "Sign-in ended with result " + resultCode);
        }
        return true;
    }
}
