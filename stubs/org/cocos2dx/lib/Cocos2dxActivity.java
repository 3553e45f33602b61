/*
 * Stand-in for the cocos2d-x engine's Java side: the Activity that hosts the engine. The engine
 * itself (its GL view and native library) is not rebuilt here; this is a plain Activity.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
}
