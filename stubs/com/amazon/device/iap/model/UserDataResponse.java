/*
 * Stand-in for Amazon's in-app purchasing SDK: the answer to a user data request.
 */
package com.amazon.device.iap.model;

public class UserDataResponse {
	private final UserData mUserData;

	public UserDataResponse(UserData userData) {
		mUserData = userData;
	}

	public UserData getUserData() {
		return mUserData;
	}
}
