package com.ralretia.android;

/**
 * Static facade over the one Manager that the game activity installs with init.
 */
public class PermissionManager {
	
	private static Manager s_Manager = null;
	
	public static interface Manager {
	}
	
	/**
	 * A later init replaces the manager, so that a recreated activity installs its own.
	 */
	public static void init(Manager iManager) {
		s_Manager = iManager;
	}
}
