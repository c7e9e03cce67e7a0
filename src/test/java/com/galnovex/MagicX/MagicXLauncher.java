/*
 * The start: does Android's part and no more. Robolectric launches MagicXActivity through create,
 * start, resume and visible, a few frames are driven as the GL thread would drive the game view's
 * renderer, and what the screen holds is printed. Logs stream to standard output.
 * Run with: mvn -q test -Dtest=MagicXLauncher
 */
package com.galnovex.MagicX;

import android.opengl.GLSurfaceView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MagicXLauncher {
	@Test
	public void start() throws Exception
	{
		ShadowLog.stream = System.out;
		MagicXActivity activity = Robolectric.buildActivity(MagicXActivity.class).create().start().resume().visible().get();

		GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(activity.mView, "mRenderer");
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 1280, 720);
		for (int frame = 0; frame < 3; frame++) renderer.onDrawFrame(null);
		ShadowLooper.idleMainLooper();

		ViewFlipper flipper = activity.viewFlipper;
		System.out.println("Screen: " + activity.getWindow().getDecorView().getWidth() + "x" + activity.getWindow().getDecorView().getHeight());
		for (int i = 0; i < flipper.getChildCount(); i++)
		{
			System.out.println("  flipper child " + i + ": " + flipper.getChildAt(i).getClass().getSimpleName()
					+ (flipper.getDisplayedChild() == i ? " (showing)" : ""));
		}
	}
}
