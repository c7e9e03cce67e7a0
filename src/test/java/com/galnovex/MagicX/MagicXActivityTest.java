package com.galnovex.MagicX;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class MagicXActivityTest extends MagicXTestSupport {
	private static final int[] SENSORS = {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GRAVITY, Sensor.TYPE_GYROSCOPE};

	private SensorManager sensorManager;

	/** Launches the activity on a device that has the sensors it asks for. */
	private MagicXActivity launchWithSensors()
	{
		ActivityController<MagicXActivity> controller = Robolectric.buildActivity(MagicXActivity.class);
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
		assertSame(activity.viewFlipper, ((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0));
		assertSame(activity.mView, activity.viewFlipper.getChildAt(0));
		assertSame(activity.videoView, activity.viewFlipper.getChildAt(1));
		assertSame(activity.mView, activity.viewFlipper.getCurrentView());
		ShadowSensorManager sensors = shadowOf(sensorManager);
		for (int type : SENSORS) assertTrue(sensors.hasListener(activity.myListener, sensorManager.getDefaultSensor(type)));
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
	}
}
