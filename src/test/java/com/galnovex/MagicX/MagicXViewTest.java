/*
 * Tests MagicXView and the MagicXLib calls that reach its main-thread handler: renderer order,
 * per-pointer touch calls, the input dialog, video playback and exit. The renderer is fetched by
 * reflection and called on the test thread, so its calls log at once. Touches are queued to the GL
 * thread and read with awaitEngine. Handler messages run only when the main looper is idled.
 */
package com.galnovex.MagicX;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.View;

import java.security.Permission;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MagicXViewTest extends MagicXTestSupport {
	@Test
	public void rendererInitsOnFirstSizeResetsOnLaterSizesAndStepsEachFrame()
	{
		MagicXActivity activity = launch();
		GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(activity.mView, "mRenderer");
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 800, 480);
		renderer.onDrawFrame(null);
		renderer.onSurfaceChanged(null, 480, 800);
		renderer.onDrawFrame(null);
		// The second size, now portrait, resets rather than inits again, and each frame steps
		// once.
		assertEquals(Arrays.asList("init(assets, 800, 480)", "step()", "reset(480, 800)", "step()"),
				engine("init", "reset", "step"));
	}

	/** Each pointer as {id, x, y}; the pointers' order is their index in the event. */
	private static void touch(View view, int action, int[]... pointers)
	{
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers.length];
		for (int i = 0; i < pointers.length; i++)
		{
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = pointers[i][0];
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = pointers[i][1];
			coords[i].y = pointers[i][2];
		}
		// Times, meta and button state, device, edge flags, source and flags are 0 and both
		// precisions 1; only the action and pointers matter here.
		MotionEvent event = MotionEvent.obtain(0, 0, action, pointers.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		assertTrue(view.dispatchTouchEvent(event));
		event.recycle();
	}

	@Test
	public void twoFingerTouchesReachEngineWithPointerIdsAndPositions() throws Exception
	{
		View view = launch().mView;
		// Puts pointer index 1 into the action's index bits, so getActionIndex names the second
		// pointer.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		touch(view, MotionEvent.ACTION_DOWN, new int[] {3, 10, 20});
		touch(view, MotionEvent.ACTION_POINTER_DOWN | second, new int[] {3, 10, 20}, new int[] {7, 30, 40});
		touch(view, MotionEvent.ACTION_MOVE, new int[] {3, 11, 21}, new int[] {7, 31, 41});
		touch(view, MotionEvent.ACTION_POINTER_UP | second, new int[] {3, 11, 21}, new int[] {7, 31, 41});
		touch(view, MotionEvent.ACTION_UP, new int[] {3, 11, 21});
		// Pointer-down and pointer-up report only pointer 7, the one at index 1, while the move
		// reports both.
		assertEquals(Arrays.asList("touchdown(3, 10, 20)", "touchdown(7, 30, 40)", "touchmove(3, 11, 21)",
				"touchmove(7, 31, 41)", "touchup(7, 31, 41)", "touchup(3, 11, 21)"), awaitEngine(6, "touch"));
	}

	@Test
	public void cancelEndsEveryPointer() throws Exception
	{
		View view = launch().mView;
		// A cancel lifts each pointer where it was, even with no down before it.
		touch(view, MotionEvent.ACTION_CANCEL, new int[] {0, 5, 6}, new int[] {1, 7, 8});
		assertEquals(Arrays.asList("touchup(0, 5, 6)", "touchup(1, 7, 8)"), awaitEngine(2, "touch"));
	}

	@Test
	public void inputDialogShowsTextAndReportsHowItClosed()
	{
		launch();
		MagicXLib.ShowInputDialog("hello");
		// The dialog shows only once the posted message is handled on the main looper.
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = MagicXView.mDialog;
		assertTrue(dialog.isShowing());
		assertEquals("hello", MagicXLib.GetInputDialogText());
		assertEquals(5, MagicXView.mText.getSelectionStart());
		assertEquals(0, MagicXLib.GetInputDialogHide());

		MagicXView.mText.append(" world");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// OK reports 1 and the text as edited, including the appended part.
		assertEquals(1, MagicXLib.GetInputDialogHide());
		assertEquals("hello world", MagicXLib.GetInputDialogText());

		MagicXLib.ShowInputDialog("");
		ShadowLooper.idleMainLooper();
		// Showing again sets the state back to 0 before cancel reports 2.
		assertEquals(0, MagicXLib.GetInputDialogHide());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(2, MagicXLib.GetInputDialogHide());
	}

	@Test
	public void playVideoShowsVideoViewUntilCompletion()
	{
		MagicXActivity activity = launch();
		MagicXLib.PlayVideo("file:///sdcard/intro.mp4");
		ShadowLooper.idleMainLooper();
		ShadowVideoView video = shadowOf(activity.videoView);
		// The video view at flipper index 1 now shows, with the path set and playback started.
		assertSame(activity.videoView, activity.viewFlipper.getCurrentView());
		assertEquals("file:///sdcard/intro.mp4", video.getVideoPath());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

		video.setDuration(5000);
		activity.videoView.seekTo(1200);
		assertEquals(1200, MagicXLib.getCurrentPosition());
		assertEquals(5000, MagicXLib.getTotalPosition());

		video.getOnCompletionListener().onCompletion(null);
		// Completion alone returns the flipper to index 0 and marks the movie hidden.
		assertSame(activity.mView, activity.viewFlipper.getCurrentView());
		assertEquals(0, MagicXLib.movievisible);
	}

	@Test
	public void exitGameEndsEngineThenActivity()
	{
		MagicXActivity activity = launch();
		SecurityManager previous = System.getSecurityManager();
		// Lets every permission through but turns System.exit into a SecurityException, so the
		// exit reached from the handler is caught here instead of ending the test run.
		System.setSecurityManager(new SecurityManager()
		{
			@Override
			public void checkPermission(Permission permission)
			{
			}

			@Override
			public void checkExit(int status)
			{
				throw new SecurityException("System.exit(" + status + ")");
			}
		});
		try
		{
			MagicXLib.exitGame();
			ShadowLooper.idleMainLooper();
			// Reached only if idling the looper never got to System.exit.
			fail("System.exit was not reached");
		}
		catch (SecurityException expected)
		{
			assertEquals("System.exit(0)", expected.getMessage());
		}
		finally
		{
			System.setSecurityManager(previous);
		}
		// The engine's exit was logged, the broadcast went out and the activity is finishing, all
		// before System.exit was stopped.
		assertTrue(engine().contains("exit()"));
		assertEquals("退出程序", shadowOf(activity).getBroadcastIntents().get(0).getAction());
		assertTrue(activity.isFinishing());
	}
}
