package com.ralretia.android;

import android.view.ViewGroup;

/**
 * Keeps the application's content view, the one that native code adds its views to.
 */
public class NativeViewController {
	
	private static ViewGroup s_ContentView = null;
	
	public static void setApplicationContentView(ViewGroup iContentView) {
		s_ContentView = iContentView;
	}
}
