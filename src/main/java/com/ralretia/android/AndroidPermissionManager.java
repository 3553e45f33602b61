package com.ralretia.android;

import android.app.Activity;

/**
 * The permission manager of the activity that asks for permissions.
 */
public class AndroidPermissionManager implements PermissionManager.Manager {
	
	private final Activity mActivity;
	
	public AndroidPermissionManager(Activity activity) {
		mActivity = activity;
	}
}
