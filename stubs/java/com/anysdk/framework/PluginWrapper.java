/*
 * Stand-in for the plug-in SDK's PluginWrapper (login, payment and ad plug-ins), which no registry
 * serves. It loads no plug-in: each member that MagicXActivity calls logs its call under the tag
 * "PluginWrapper", so a run shows what reached the plug-ins.
 */
package com.anysdk.framework;

import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.util.Log;

public class PluginWrapper {
	private static final String TAG = "PluginWrapper";

	public static void init(Context context)                   { Log.d(TAG, "init"); }
	public static void setGLSurfaceView(GLSurfaceView view)    { Log.d(TAG, "setGLSurfaceView"); }
	public static void onPause()                               { Log.d(TAG, "onPause"); }
	public static void onResume()                              { Log.d(TAG, "onResume"); }
	public static void onStop()                                { Log.d(TAG, "onStop"); }
	public static void onRestart()                             { Log.d(TAG, "onRestart"); }
	public static void onDestroy()                             { Log.d(TAG, "onDestroy"); }
	public static void onNewIntent(Intent intent)              { Log.d(TAG, "onNewIntent " + intent.getAction()); }

	public static void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
	}
}
