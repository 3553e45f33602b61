/*
 * Static facade that forwards analytics calls to a single Tracker implementation held in a static
 * field. Once init installs a tracker, every other method passes its arguments straight through.
 * Before init, after shutdown, or on devices below API 21, the field stays null and every call is
 * silently dropped. The facade keeps no event state of its own, so how properties added for the
 * next event relate to sendEvent is up to the Tracker.
 */
package com.ralretia.android;

import android.os.Build;

public class StatsTracker {
	
	/**
	 * Null means no tracking; each forwarding method checks it first, so callers never need their
	 * own guard.
	 */
	private static Tracker s_Tracker = null; 
	
	/**
	 * The facade calls init once when a tracker is installed and shutdown once when it is removed;
	 * every other method is a direct pass-through.
	 */
	public static interface Tracker {
		void init();
		void shutdown();
		void setIdentifiers(String inAmplitudeStatsTrackerId);
		void addPropertyForNextEvent(String inPropertyName, boolean inPropertyValue);
		void addPropertyForNextEvent(String inPropertyName, long inPropertyValue);	
		void addPropertyForNextEvent(String inPropertyName, float inPropertyValue);	
		void addPropertyForNextEvent(String inPropertyName, String inPropertyValue);	
		void sendEvent(String inEventName);
		void setUserProperty(String inPropertyName, boolean inPropertyValue);
		void setUserProperty(String inPropertyName, long inPropertyValue);	
		void setUserProperty(String inPropertyName, float inPropertyValue);	
		void setUserProperty(String inPropertyName, String inPropertyValue);	
		void setUserId(String inUserID);
		void clearUserProperties();
	}
	
	/**
	 * Only the first tracker is kept: a second init while one is installed is ignored, including
	 * its init call, until shutdown clears the field. Below API 21 nothing is installed at all.
	 */
	public static void init(Tracker iTracker) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (s_Tracker == null) {
				s_Tracker = iTracker;
				s_Tracker.init();			
			}
		}
	}
	
	/**
	 * Clearing the field after shutdown lets a later init install a new tracker.
	 */
	public static void shutdown() {
		if (s_Tracker != null) {
			s_Tracker.shutdown();
			s_Tracker = null;
		}
	}	

	public static void setIdentifiers(String inAmplitudeStatsTrackerId) {
		if (s_Tracker != null) {
			s_Tracker.setIdentifiers(inAmplitudeStatsTrackerId);
		}
	}

	public static void addPropertyForNextEvent(String propertyName, boolean propertyValue) {
		if (s_Tracker != null) {
			s_Tracker.addPropertyForNextEvent(propertyName, propertyValue);
		}
	}			
	
	public static void addPropertyForNextEvent(String propertyName, long propertyValue) {
		if (s_Tracker != null) {
			s_Tracker.addPropertyForNextEvent(propertyName, propertyValue);
		}
	}

	public static void addPropertyForNextEvent(String propertyName, float propertyValue) {
		if (s_Tracker != null) {
			s_Tracker.addPropertyForNextEvent(propertyName, propertyValue);
		}
	}

	public static void addPropertyForNextEvent(String propertyName, String propertyValue) {
		if (s_Tracker != null) {
			s_Tracker.addPropertyForNextEvent(propertyName, propertyValue);
		}
	}

	public static void sendEvent(String eventName) {
		if (s_Tracker != null) {
			s_Tracker.sendEvent(eventName);
		}
	}

	public static void setUserProperty(String propertyName, boolean propertyValue) {
		if (s_Tracker != null) {
			s_Tracker.setUserProperty(propertyName, propertyValue);
		}
	}			
	
	public static void setUserProperty(String propertyName, long propertyValue) {
		if (s_Tracker != null) {
			s_Tracker.setUserProperty(propertyName, propertyValue);
		}
	}

	public static void setUserProperty(String propertyName, float propertyValue) {
		if (s_Tracker != null) {
			s_Tracker.setUserProperty(propertyName, propertyValue);
		}
	}

	public static void setUserProperty(String propertyName, String propertyValue) {
		if (s_Tracker != null) {
			s_Tracker.setUserProperty(propertyName, propertyValue);
		}
	}	
	
	public static void setUserId(String userID) {
		if (s_Tracker != null) {
			s_Tracker.setUserId(userID);
		}
	}	
	
	public static void clearUserProperties() {
		if (s_Tracker != null) {
			s_Tracker.clearUserProperties();
		}
	}
				
}
