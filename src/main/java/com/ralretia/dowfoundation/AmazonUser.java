/*
 * Keeps the last AmazonUser created in a static field. Each createAmazonUser call replaces it and
 * returns the new one.
 */
package com.ralretia.dowfoundation;

import android.content.Context;

/**
 * The Amazon user of the application.
 */
public class AmazonUser {

    private static AmazonUser s_AmazonUser = null;

    private final Context context;

    private AmazonUser(Context context) {
        this.context = context;
    }

    public static AmazonUser createAmazonUser(Context context) {
        s_AmazonUser = new AmazonUser(context);
        return s_AmazonUser;
    }
}
