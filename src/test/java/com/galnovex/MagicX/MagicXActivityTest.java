/*
 * Drives MagicXActivity under Robolectric and checks what it hands on: plug-in calls over the
 * lifecycle, keys, back presses, and sensor readings turned into getSensor values. Plug-in calls
 * and sensor values are checked at once. Keys and activity-state calls reach the engine through
 * the game view's GL thread, so they are read with awaitEngine. launchWithSensors keeps the
 * controller and sensor manager for later steps of the same test.
 */
package com.galnovex.MagicX;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class MagicXActivityTest extends MagicXTestSupport {
	/**
	 * One shadow sensor of each type is added before launch, and the launch test expects the
	 * activity's listener on each.
	 */
	private static final int[] SENSORS = {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_GRAVITY,
			Sensor.TYPE_GYROSCOPE};

	private SensorManager sensorManager;
	private ActivityController<MagicXActivity> controller;

	/** Launches the activity on a device that has the sensors it asks for. */
	private MagicXActivity launchWithSensors()
	{
		controller = Robolectric.buildActivity(MagicXActivity.class);
		// The sensors go in after build but before setup, because setup runs create, start and
		// resume, and getDefaultSensor finds only sensors already added.
		sensorManager = (SensorManager)controller.get().getSystemService(Context.SENSOR_SERVICE);
		for (int type : SENSORS) shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(type));
		return controller.setup().get();
	}

	@Test
	public void launchInitialisesPluginsAndHoldsGameThenVideoView()
	{
		MagicXActivity activity = launchWithSensors();
		assertEquals(Arrays.asList("init", "setGLSurfaceView", "onResume"), log("PluginWrapper"));
		assertTrue(engine().contains("nativeInitPlugins(MagicX)"));
		assertSame(activity, MagicXView.mText.getContext());
		assertFalse(MagicXView.mDialog.isShowing());
		// Index 0 of the flipper holds the game view and index 1 the video view, which the view's
		// handler relies on when it shows a video.
		assertSame(activity.viewFlipper, ((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0));
		assertSame(activity.mView, activity.viewFlipper.getChildAt(0));
		assertSame(activity.videoView, activity.viewFlipper.getChildAt(1));
		assertSame(activity.mView, activity.viewFlipper.getCurrentView());
		ShadowSensorManager sensors = shadowOf(sensorManager);
		for (int type : SENSORS) assertTrue(sensors.hasListener(activity.myListener, sensorManager.getDefaultSensor(type)));
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
	}

	private static boolean key(MagicXActivity activity, int code)
	{
		// Returns whether the activity consumed the press; down and up must agree.
		boolean down = activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		boolean up   = activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		assertEquals(down, up);
		return down;
	}

	@Test
	public void keysReachEngineByTheActivityRules() throws Exception
	{
		MagicXActivity activity = launch();
		assertFalse(key(activity, KeyEvent.KEYCODE_A));
		assertTrue(key(activity, KeyEvent.KEYCODE_HOME));
		assertTrue(key(activity, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.onKeyDownDealwith(KeyEvent.KEYCODE_HOME));
		assertTrue(activity.onKeyDownDealwith(KeyEvent.KEYCODE_A));
		assertTrue(activity.onKeyUpDealwith(KeyEvent.KEYCODE_A));
		// Keycode 29 is A and 4 is BACK. HOME appears nowhere, so it is consumed without reaching
		// the engine, by dispatch and by onKeyDownDealwith alike. A reaches the engine even though
		// the system gets it too.
		assertEquals(Arrays.asList("onkeydown(29)", "onkeyup(29)", "onkeydown(4)", "onkeyup(4)", "onkeydown(29)",
				"onkeyup(29)"), awaitEngine(6, "onkey"));
	}

	@Test
	public void volumeKeysReachSystemOnlyWhileSystemVolumeIsEnabled() throws Exception
	{
		MagicXActivity activity = launch();
		// With system volume off the press is consumed, and with it on it goes to the system;
		// either way the engine gets keycodes 24 and 25.
		MagicXLib.enableSystemVolume(0);
		assertTrue(key(activity, KeyEvent.KEYCODE_VOLUME_UP));
		MagicXLib.enableSystemVolume(1);
		assertFalse(key(activity, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(Arrays.asList("onkeydown(24)", "onkeyup(24)", "onkeydown(25)", "onkeyup(25)"),
				awaitEngine(4, "onkey"));
	}

	@Test
	public void backLeavesPlayingVideoElseSendsCameraKey() throws Exception
	{
		MagicXActivity activity = launch();
		MagicXLib.PlayVideo("file:///sdcard/intro.mp4");
		ShadowLooper.idleMainLooper();
		activity.onBackPressed();
		assertSame(activity.mView, activity.viewFlipper.getCurrentView());
		assertEquals(0, MagicXLib.movievisible);
		// mHide 0 stands for an open input dialog. The first back, with the video showing, sent
		// the engine nothing. This second back reports the dialog cancelled and sends keycode 27,
		// the camera key, as a single down.
		MagicXView.mHide = 0;
		activity.onBackPressed();
		assertSame(activity.mView, activity.viewFlipper.getCurrentView());
		assertEquals(2, MagicXLib.GetInputDialogHide());
		assertEquals(Arrays.asList("onkeydown(27)"), awaitEngine(1, "onkey"));
	}

	@Test
	public void lifecycleReachesGameViewAndPlugins() throws Exception
	{
		MagicXActivity activity = launchWithSensors();
		controller.pause();
		// setactived(1) comes from the launch's resume and setactived(0) from this pause, both
		// queued to the GL thread.
		assertEquals(Arrays.asList("setactived(1)", "setactived(0)"), awaitEngine(2, "setactived"));
		controller.stop().restart().start().resume();
		assertEquals(Arrays.asList("setactived(1)", "setactived(0)", "setactived(1)"), awaitEngine(3, "setactived"));
		controller.newIntent(new Intent("com.galnovex.MagicX.AGAIN"));

		Intent request = new Intent("com.galnovex.MagicX.PAY");
		activity.startActivityForResult(request, 5);
		// Both flags are set before the result arrives, so the asserts below show that this result
		// cleared the video flag and marked the dialog cancelled.
		MagicXLib.movievisible = 1;
		MagicXView.mHide = 0;
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent());
		assertEquals(0, MagicXLib.movievisible);
		assertEquals(2, MagicXLib.GetInputDialogHide());

		controller.pause().stop().destroy();
		// The result reaches the plug-ins as request 5 and RESULT_OK, whose value is -1, after the
		// stop, restart and new intent in step order.
		assertEquals(Arrays.asList("init", "setGLSurfaceView", "onResume", "onPause", "onStop", "onRestart", "onResume",
				"onNewIntent com.galnovex.MagicX.AGAIN", "onActivityResult 5 -1", "onPause", "onStop", "onDestroy"),
				log("PluginWrapper"));
		assertFalse(shadowOf(sensorManager).hasListener(activity.myListener));
	}

	private void sense(int type, long timestamp, float... values)
	{
		Sensor sensor = sensorManager.getDefaultSensor(type);
		shadowOf(sensorManager).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(sensor).setTimestamp(timestamp).setValues(values).build(), sensor);
	}

	@Test
	public void sensorReadingsBecomeGetSensorValues()
	{
		launchWithSensors();
		sense(Sensor.TYPE_ACCELEROMETER, 1, 0.1f, 0.2f, 9.8f);
		sense(Sensor.TYPE_GRAVITY, 2, 0.5f, 9.7f, 1.2f);
		// Row 0 holds the accelerometer and row 1 gravity, axis by axis; row 5 has had no reading
		// and stays 0.
		assertEquals(9.8f, MagicXLib.getSensor(0, 2), 0);
		assertEquals(9.7f, MagicXLib.getSensor(1, 1), 0);
		assertEquals(0, MagicXLib.getSensor(5, 0), 0);
	}

	@Test
	public void accelerometerAndMagneticReadingsGiveOrientationAgainstFirstReading()
	{
		MagicXActivity activity = launchWithSensors();
		// lying flat with magnetic north 45 degrees clockwise of the top edge: azimuth -PI/4, negated here
		sense(Sensor.TYPE_ACCELEROMETER, 1, 0, 0, 9.81f);
		sense(Sensor.TYPE_MAGNETIC_FIELD, 2, 20, 20, -40);
		assertEquals(Math.PI / 4, MagicXLib.getSensor(3, 0), 1e-4);
		assertEquals(0, MagicXLib.getSensor(3, 1), 1e-4);
		assertEquals(0, MagicXLib.getSensor(3, 2), 1e-4);
		// The first orientation is the reference, so the relative orientation starts at zero.
		assertArrayEquals(new float[3], activity.RELATE_ORIENTATION, 1e-6f);
		// top edge turned to face north
		sense(Sensor.TYPE_MAGNETIC_FIELD, 3, 0, 28, -40);
		assertEquals(0, MagicXLib.getSensor(3, 0), 1e-4);
		// The relative value is the negated azimuth now minus the first one: 0 - PI/4 = -PI/4.
		assertEquals(-Math.PI / 4, activity.RELATE_ORIENTATION[0], 1e-4);
	}

	@Test
	public void gyroscopeIntegratesRateOverRealTimestampsIntoPosition()
	{
		launchWithSensors();
		// Near 1e14 ns a float's spacing is about 8 ms, too coarse for 20 ms steps. So these
		// values hold only if the interval is taken before any narrowing to float.
		long bootNanos = 100_000_000_000_000L;
		sense(Sensor.TYPE_GYROSCOPE, bootNanos, 1.5f, 0, -0.5f);
		// The first reading only sets the start time, so nothing is integrated yet.
		assertEquals(0, MagicXLib.getSensor(4, 0), 0);
		sense(Sensor.TYPE_GYROSCOPE, bootNanos + 20_000_000, 1.5f, 0, -0.5f);
		// 1.5 rad/s over 0.020 s gives 0.03.
		assertEquals(0.03f, MagicXLib.getSensor(2, 0), 1e-6);
		sense(Sensor.TYPE_GYROSCOPE, bootNanos + 40_000_000, 1.5f, 0, -0.5f);
		// Over 0.040 s in all, x gives 1.5 * 0.040 = 0.06 and z gives -0.5 * 0.040 = -0.02.
		assertEquals(0.06f, MagicXLib.getSensor(4, 0), 1e-6);
		assertEquals(-0.02f, MagicXLib.getSensor(4, 2), 1e-6);
	}
}
