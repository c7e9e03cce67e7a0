/*
 * The game surface. Its renderer starts the engine on the first surface size, resets it on later
 * sizes and steps it each frame; touches, keys and pause or resume are queued to the GL thread, so
 * every engine call but the exit runs there. mHandler runs on the main thread what MagicXLib posts:
 * 10000 shows the input dialog, 30000 plays URL in the activity's video view and 9000001 ends the
 * engine and the activity. mText, mDialog and mHide are static because MagicXActivity.onCreate
 * sets them before this view exists.
 */
package com.galnovex.MagicX;

import android.app.AlertDialog;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.widget.EditText;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MagicXView extends GLSurfaceView {
	public static EditText      mText;
	public static AlertDialog   mDialog;
	/**
	 * 0 while the input dialog is open, 1 after OK, 2 after cancel or a hidden movie.
	 */
	public static int           mHide;
	public static String        URL;

	public Handler mHandler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			MagicXActivity activity = MagicXLib.mMagicXActivity;
			switch (msg.what)
			{
				case 10000:
					mDialog.show();
					break;
				case 30000:
					activity.videoView.setVideoPath(URL);
					activity.videoView.start();
					// index 1 of the flipper is the video view
					activity.viewFlipper.setDisplayedChild(1);
					break;
				case 9000001:
					MagicXLib.exit();
					activity.exitGame();
					break;
			}
		}
	};

	public MagicXView(final Context context)
	{
		super(context);
		setRenderer(new Renderer()
		{
			private boolean started = false;

			@Override
			public void onSurfaceCreated(GL10 gl, EGLConfig config)
			{
			}

			@Override
			public void onSurfaceChanged(GL10 gl, int w, int h)
			{
				if (started) MagicXLib.reset(w, h);
				else         MagicXLib.init(context.getAssets(), w, h);
				started = true;
			}

			@Override
			public void onDrawFrame(GL10 gl)
			{
				MagicXLib.step();
			}
		});
	}

	/**
	 * Down and up report the pointer that changed; move and cancel report every pointer, and a
	 * cancel ends each of them with touchup.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				queueTouch(MotionEvent.ACTION_DOWN, event, event.getActionIndex());
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				queueTouch(MotionEvent.ACTION_UP, event, event.getActionIndex());
				break;
			case MotionEvent.ACTION_MOVE:
				for (int i = 0; i < event.getPointerCount(); i++) queueTouch(MotionEvent.ACTION_MOVE, event, i);
				break;
			case MotionEvent.ACTION_CANCEL:
				for (int i = 0; i < event.getPointerCount(); i++) queueTouch(MotionEvent.ACTION_UP, event, i);
				break;
		}
		return true;
	}

	private void queueTouch(final int action, MotionEvent event, int index)
	{
		final int id = event.getPointerId(index);
		final int x  = (int)event.getX(index);
		final int y  = (int)event.getY(index);
		queueEvent(new Runnable()
		{
			public void run()
			{
				if (action == MotionEvent.ACTION_DOWN)      MagicXLib.touchdown(id, x, y);
				else if (action == MotionEvent.ACTION_MOVE) MagicXLib.touchmove(id, x, y);
				else                                        MagicXLib.touchup(id, x, y);
			}
		});
	}

	public void onkeydown(final int code)
	{
		queueEvent(new Runnable() { public void run() { MagicXLib.onkeydown(code); } });
	}

	public void onkeyup(final int code)
	{
		queueEvent(new Runnable() { public void run() { MagicXLib.onkeyup(code); } });
	}

	@Override
	public void onPause()
	{
		super.onPause();
		queueEvent(new Runnable() { public void run() { MagicXLib.setactived(0); } });
	}

	@Override
	public void onResume()
	{
		super.onResume();
		queueEvent(new Runnable() { public void run() { MagicXLib.setactived(1); } });
	}
}
