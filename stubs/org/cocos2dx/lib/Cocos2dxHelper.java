/*
 * Stand-in for the cocos2d-x engine's Java helper. The engine's native library is not rebuilt
 * here, so the OBB path it is told is only kept.
 */
package org.cocos2dx.lib;

public class Cocos2dxHelper {
	private static String sObbPath;

	public static void nativeSetObbPath(String path) {
		sObbPath = path;
	}
}
