/*
 * Stand-in for Amazon's in-app purchasing SDK: the current user's data.
 */
package com.amazon.device.iap.model;

public class UserData {
	private final String mUserId;
	private final String mMarketplace;

	public UserData(String userId, String marketplace) {
		mUserId = userId;
		mMarketplace = marketplace;
	}

	public String getUserId() {
		return mUserId;
	}

	public String getMarketplace() {
		return mMarketplace;
	}
}
