package com.ralretia.dowfoundation;

import android.app.Activity;

/**
 * The Google Play user of the game activity.
 */
public class GooglePlayUser {

    private static GooglePlayUser s_GooglePlayUser = null;

    private final Activity activity;

    private GooglePlayUser(Activity activity) {
        this.activity = activity;
    }

    /**
     * A later call replaces the user, so that a recreated activity gets its own.
     */
    public static GooglePlayUser createGooglePlayUser(Activity activity) {
        s_GooglePlayUser = new GooglePlayUser(activity);
        return s_GooglePlayUser;
    }
}
