/*
 * Forwards analytics calls to the shared Amplitude client. mClient is null before init and after
 * shutdown, so every method that uses it needs init first, and setIdentifiers is the one that
 * initializes the client. Event properties pile up in one JSON object that sendEvent hands to
 * logEvent and then replaces. User properties skip that object and go straight out through
 * identify.
 */
package com.ralretia.android;

import android.app.Activity;
import android.util.Log;

import com.amplitude.api.Amplitude;
import com.amplitude.api.AmplitudeClient;
import com.amplitude.api.Identify;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tracker that sends to Amplitude. Properties added for the next event go with the next sendEvent
 * only.
 */
public class AndroidStatsTracker implements StatsTracker.Tracker {
	
	private final Activity mActivity;
	private AmplitudeClient mClient = null;
	/**
	 * Pending properties for the next sendEvent only. Adding a name twice keeps the last value,
	 * since JSONObject.put replaces it.
	 */
	private JSONObject mPropertiesForNextEvent = new JSONObject();
	
	public AndroidStatsTracker(Activity activity) {
		mActivity = activity;
	}
	
	@Override
	public void init() {
		mClient = Amplitude.getInstance();
	}
	
	@Override
	public void shutdown() {
		mClient = null;
	}
	
	@Override
	public void setIdentifiers(String inAmplitudeStatsTrackerId) {
		// The application context is passed because it outlives the activity this tracker holds.
		mClient.initialize(mActivity.getApplicationContext(), inAmplitudeStatsTrackerId);
	}
	
	/**
	 * A JSONException only logs, and the property is dropped. JSONObject.put throws it for a null
	 * name or a non-finite number, for example a NaN float.
	 */
	private void putPropertyForNextEvent(String inPropertyName, Object inPropertyValue) {
		try {
			mPropertiesForNextEvent.put(inPropertyName, inPropertyValue);
		} catch (JSONException e) {
			Log.e("AndroidStatsTracker", "addPropertyForNextEvent " + inPropertyName + " : " + e);
		}
	}
	
	@Override
	public void addPropertyForNextEvent(String inPropertyName, boolean inPropertyValue) {
		putPropertyForNextEvent(inPropertyName, inPropertyValue);
	}
	
	@Override
	public void addPropertyForNextEvent(String inPropertyName, long inPropertyValue) {
		putPropertyForNextEvent(inPropertyName, inPropertyValue);
	}
	
	@Override
	public void addPropertyForNextEvent(String inPropertyName, float inPropertyValue) {
		// The float is widened to double before it is stored, so 0.1f is sent as
		// 0.10000000149011612.
		putPropertyForNextEvent(inPropertyName, (double) inPropertyValue);
	}
	
	@Override
	public void addPropertyForNextEvent(String inPropertyName, String inPropertyValue) {
		putPropertyForNextEvent(inPropertyName, inPropertyValue);
	}
	
	@Override
	public void sendEvent(String inEventName) {
		mClient.logEvent(inEventName, mPropertiesForNextEvent);
		// A fresh object replaces the old one rather than clearing it, so the object just given to
		// logEvent keeps its contents and no property carries over to the next event.
		mPropertiesForNextEvent = new JSONObject();
	}
	
	@Override
	public void setUserProperty(String inPropertyName, boolean inPropertyValue) {
		// Unlike event properties, each user property is sent at once in its own Identify.
		mClient.identify(new Identify().set(inPropertyName, inPropertyValue));
	}
	
	@Override
	public void setUserProperty(String inPropertyName, long inPropertyValue) {
		mClient.identify(new Identify().set(inPropertyName, inPropertyValue));
	}
	
	@Override
	public void setUserProperty(String inPropertyName, float inPropertyValue) {
		mClient.identify(new Identify().set(inPropertyName, inPropertyValue));
	}
	
	@Override
	public void setUserProperty(String inPropertyName, String inPropertyValue) {
		mClient.identify(new Identify().set(inPropertyName, inPropertyValue));
	}
	
	@Override
	public void setUserId(String inUserID) {
		mClient.setUserId(inUserID);
	}
	
	@Override
	public void clearUserProperties() {
		mClient.clearUserProperties();
	}
}
