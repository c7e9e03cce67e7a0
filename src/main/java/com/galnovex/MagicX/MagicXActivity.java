/*
 * Runs the game screen. It builds a ViewFlipper that holds the MagicXView game surface and a video
 * view, passes lifecycle and activity-result callbacks on to PluginWrapper, and routes hardware
 * keys into the view's onkeydown and onkeyup. An inner sensor listener copies readings into public
 * float arrays. Each accelerometer or magnetic update recomputes the absolute orientation and the
 * orientation relative to a first-reading baseline, and each gyroscope update integrates angular
 * rate into POSITION. MagicXLib.movievisible and mView.mHide are shared flags, written by the back
 * key, the video completion listener, activity results and the input dialog buttons.
 */
package com.galnovex.MagicX;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;
import android.widget.ViewFlipper;

import com.anysdk.framework.PluginWrapper;

/**
 * The sensor arrays are public and are allocated only in onCreate, so they stay null until
 * onCreate has run.
 */
public class MagicXActivity extends Activity {
	/**
	 * Converts sensor event timestamps, which are in nanoseconds, to seconds.
	 */
	private static final float  NS2S            = (1.0f / 1000000000.0f);
	private static float        EPSILON         = 1.1920929e-07F;
	public static float         PI              = 3.1415926f;
	/**
	 * Quarter turn, about 1.5708, used as the fold limit for every angle below; adding or
	 * subtracting PI once keeps a value near the range -HarlfPI to HarlfPI.
	 */
	public static float         HarlfPI         = PI / 2.0f;
	public MagicXView           mView;
	public float[]              GRAVITY;
	public float[]              GYROSCOPE;
	public float[]              POSITION;		
	public float[]              ACCELEROMETER;
	public float[]              MAGNETIC_FIELD;
	public float[]              MAGNETIC_FIELD_BACKUP;
	public float[]              ORIENTATION;
	/**
	 * Baseline orientation, captured from the first computed reading while its azimuth slot still
	 * holds 0.
	 */
	public float[]              BACKUP_ORIENTATION;
	/**
	 * Current orientation minus the baseline, folded into the same half-turn range.
	 */
	public float[]              RELATE_ORIENTATION;	
	/**
	 * 3x3 rotation matrix, in row-major order, filled by getRotationMatrix.
	 */
	public float[]	            MATRIX_ORIENTATION;	
	public ViewFlipper          viewFlipper;
	public VideoView            videoView;
	/**
	 * 1 lets volume keys reach the system after the game sees them; any other value makes the game
	 * consume them. onCreate sets it to 1.
	 */
	public int                  EnableSystemVolume;
	public SensorManager        sm;
	public SensorEventListener  myListener;
	/**
	 * Time of the last gyroscope event in nanoseconds; 0 means no gyroscope event has arrived yet.
	 */
	private long                timestamp       = 0;

	/**
	 * Recomputes orientation from the latest accelerometer and magnetic vectors. It does nothing
	 * when getRotationMatrix returns false, so old values stay in place.
	 */
	private void calculateOrientation() 
	{
		if (SensorManager.getRotationMatrix(MATRIX_ORIENTATION, null, ACCELEROMETER, MAGNETIC_FIELD)) 
		{
			// getOrientation writes azimuth, pitch and roll in radians into ORIENTATION.
			SensorManager.getOrientation(MATRIX_ORIENTATION, ORIENTATION);

			ORIENTATION[0] = (float)Math.toDegrees(ORIENTATION[0]);
			ORIENTATION[1] = (float)Math.toDegrees(ORIENTATION[1]);
			ORIENTATION[2] = (float)Math.toDegrees(ORIENTATION[2]);

			// Converting to degrees and then multiplying by -2π/360 undoes the degree step with a
			// sign flip, so each value ends as the negated radian angle. For example, 0.5 rad
			// becomes 28.65°, which becomes -0.5.
			ORIENTATION[0] = ORIENTATION[0] * ( PI * -2.0f / 360.0f );
			ORIENTATION[1] = ORIENTATION[1] * ( PI * -2.0f / 360.0f );
			ORIENTATION[2] = ORIENTATION[2] * ( PI * -2.0f / 360.0f );
			
			// Folds by a half turn instead of a full turn. For example, -2.0 becomes 1.1416, and
			// 1.8 becomes -1.3416.
			if( ORIENTATION[0] < -HarlfPI )  ORIENTATION[0] += PI;
			if( ORIENTATION[0] > HarlfPI  )  ORIENTATION[0] -= PI;
			
			if( ORIENTATION[1] < -HarlfPI )  ORIENTATION[1] += PI;
			if( ORIENTATION[1] > HarlfPI  )  ORIENTATION[1] -= PI;
			
			if( ORIENTATION[2] < -HarlfPI )  ORIENTATION[2] += PI;
			if( ORIENTATION[2] > HarlfPI  )  ORIENTATION[2] -= PI;
				
			// The baseline is taken only when its azimuth is exactly 0. If the first azimuth is
			// itself 0, the baseline is captured again on the next call.
			if( BACKUP_ORIENTATION[0] == 0.0f )
			{
				BACKUP_ORIENTATION[0] = ORIENTATION[0];
		        BACKUP_ORIENTATION[1] = ORIENTATION[1];
		        BACKUP_ORIENTATION[2] = ORIENTATION[2];
			}
						
			RELATE_ORIENTATION[0] = ORIENTATION[0] - BACKUP_ORIENTATION[0];
			RELATE_ORIENTATION[1] = ORIENTATION[1] - BACKUP_ORIENTATION[1];	
			RELATE_ORIENTATION[2] = ORIENTATION[2] - BACKUP_ORIENTATION[2];			
			
			// The difference of two folded angles can reach about ±PI, so it is folded again. For
			// example, 1.2 - (-1.0) = 2.2 becomes -0.9416.
			if( RELATE_ORIENTATION[0] < -HarlfPI )  RELATE_ORIENTATION[0] += PI;
			if( RELATE_ORIENTATION[0] > HarlfPI  )  RELATE_ORIENTATION[0] -= PI;
			
			if( RELATE_ORIENTATION[1] < -HarlfPI )  RELATE_ORIENTATION[1] += PI;
			if( RELATE_ORIENTATION[1] > HarlfPI  )  RELATE_ORIENTATION[1] -= PI;
			
			if( RELATE_ORIENTATION[2] < -HarlfPI )  RELATE_ORIENTATION[2] += PI;
			if( RELATE_ORIENTATION[2] > HarlfPI  )  RELATE_ORIENTATION[2] -= PI;
		}
	}
	
	/**
	 * Relies on the decor view's first child being a FrameLayout. The cast fails if the window
	 * layout differs.
	 */
	private View getContentView() 
	{
        ViewGroup        mViewGroup    = (ViewGroup)getWindow().getDecorView();
        FrameLayout      mContentView  = (FrameLayout)mViewGroup.getChildAt(0);
        return            mContentView.getChildAt(0);
	}
	
	/**
	 * Returns 0 when there is no connection, no ConnectivityManager, or a connected type other
	 * than Wi-Fi or mobile. It returns 1 for Wi-Fi. For mobile it returns 2, 3 or 4, depending on
	 * the subtype group.
	 */
	public int GetNetworkType()
	{
		int networkType = 0;
		
        ConnectivityManager connMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		
		if( connMgr == null ) { networkType = 0; }
		else
		{
	        NetworkInfo activeNetworkInfo = connMgr.getActiveNetworkInfo();
	        if (activeNetworkInfo != null && activeNetworkInfo.isConnected())
	        {
	        	if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI)   { networkType = 1; }
	        	else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
                {
	        		String subTypeName = activeNetworkInfo.getSubtypeName();
					Log.d("MagicX", "Network getSubtypeName : " + subTypeName);

	        		// Default for mobile before the subtype switch refines it.
	        		networkType = 2;
                    int networkTypeCode = activeNetworkInfo.getSubtype();
                    switch (networkTypeCode) 
                    {
                    	case TelephonyManager.NETWORK_TYPE_CDMA:
                    	case TelephonyManager.NETWORK_TYPE_GPRS:
                    	case TelephonyManager.NETWORK_TYPE_EDGE:
                    	case TelephonyManager.NETWORK_TYPE_1xRTT:
                    	case TelephonyManager.NETWORK_TYPE_IDEN:
                    		{ networkType = 2;      break; }
                    	case TelephonyManager.NETWORK_TYPE_UMTS:
                    	case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    	case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    	case TelephonyManager.NETWORK_TYPE_HSDPA:
                    	case TelephonyManager.NETWORK_TYPE_HSUPA:
                    	case TelephonyManager.NETWORK_TYPE_HSPA:
                    	case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    	case TelephonyManager.NETWORK_TYPE_EHRPD:
                    	case TelephonyManager.NETWORK_TYPE_HSPAP:
                    		{ networkType = 3;       break; }
                    	case TelephonyManager.NETWORK_TYPE_LTE:
                    		{ networkType = 4;       break; }
                    	// Subtypes not listed above fall back to the subtype name. For example, a
                    	// name of "WCDMA" in any letter case gives 3, and any other name gives 2.
                    	default:
                    		{
                                if( subTypeName.equalsIgnoreCase("TD-SCDMA")   ||
                                    subTypeName.equalsIgnoreCase("WCDMA")      ||
                                    subTypeName.equalsIgnoreCase("CDMA2000") ) { networkType = 3; }
                                else networkType = 2;
                                
                    			break;
                    		}
                     }
                    Log.d("MagicX", "Network getSubtype : " + networkTypeCode);
                }
	        }	     
	        Log.d("MagicX", "Network Type : " + networkType);			
		}
		
		return networkType;
    }
	
    /**
     * Sends a broadcast with a fixed action string, finishes the activity, then ends the process.
     * No code after System.exit(0) runs once it returns.
     */
    public void exitGame()
    {
   	 Intent i = new Intent();
   	 i.setAction("退出程序");
   	 sendBroadcast(i);   	
   	 super.finish();   	 
   	 System.exit(0);
   	 super.finish();
    }
    
    /**
     * Reads a manifest meta-data entry for this package and returns it as text, so a numeric value
     * comes back as its decimal string. A missing key, missing meta-data or package lookup failure
     * gives an empty string.
     */
    public String getMetaDataInfo(String name) 
    {
        String resultData = "";
        try 
        {
            ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo != null) 
            {
                if (applicationInfo.metaData != null) 
                {
                	Object tempObj = applicationInfo.metaData.get(name);
                	if(tempObj!=null) { resultData = tempObj.toString(); }
                }
            }
        } 
        catch (PackageManager.NameNotFoundException e) {e.printStackTrace();}
        return resultData;
    }
    
    /**
     * After any result, PluginWrapper receives it first. Then the movie is marked hidden and mHide
     * is set to 2, the same value the dialog's cancel button sets.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	PluginWrapper.onActivityResult(requestCode, resultCode, data);
    	//Video Hide
    	MagicXLib.movievisible = 0;
    	mView.mHide = 2;
    }
    
    @Override
    public void onBackPressed() 
    {
        // When the movie is showing, showNext flips the two-child ViewFlipper from the video back
        // to the game view. Otherwise the game receives a KEYCODE_CAMERA key-down, not a back key.
        if( MagicXLib.movievisible == 1 ) viewFlipper.showNext(); 
        else  mView.onkeydown(KeyEvent.KEYCODE_CAMERA);
        //Video Hide
        MagicXLib.movievisible = 0;
        mView.mHide = 2;
    }
    
	/**
	 * The first part sets up the text-input dialog before super.onCreate. The rest builds the
	 * views, plugins and sensors.
	 */
	@SuppressWarnings("deprecation")
	@Override
    protected void onCreate( Bundle savedInstanceState ) 
	{
		// Publishes this instance before anything else, so code reached through MagicXLib during
		// setup can find the activity.
		MagicXLib.mMagicXActivity = this;
		Log.d("MagicX", "MagicXActivity::OnCreate");
		
		MagicXView.mText = new EditText(this);
		MagicXView.mText.setSingleLine(true);
		MagicXView.mText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);	
		
		// The confirm button sets mHide to 1 and the cancel button sets it to 2. These values let
		// the game tell how the dialog was closed.
		DialogInterface.OnClickListener button_ok = new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{	
				mView.mHide = 1;
			}
		};
		
		DialogInterface.OnClickListener button_cancel = new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				mView.mHide = 2;
			}
		};
		
		MagicXView.mDialog = 
				new AlertDialog.Builder(this)
		.setTitle("请输入").setIcon(android.R.drawable.ic_dialog_info)
		.setView(MagicXView.mText).setCancelable(false)
		.setPositiveButton("确定", button_ok).setNegativeButton("取消", button_cancel)
		.create();

		// With setCancelable(false) and no dismissal on outside touches, the dialog closes only
		// through one of its two buttons.
		MagicXView.mDialog.setCanceledOnTouchOutside(false);
		// Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard appear for the dialog's EditText.
		MagicXView.mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		
		super.onCreate(savedInstanceState);

		EnableSystemVolume = 1;

		// PluginWrapper must be initialised before the native side sets up plugins, which receive
		// the manifest's GameName meta-data.
		PluginWrapper.init(this);
		MagicXLib.nativeInitPlugins(getMetaDataInfo("GameName"));
		
		// The game view must exist before setGLSurfaceView and before it is added to the flipper.
		mView                   = new MagicXView(getApplication());
        PluginWrapper.setGLSurfaceView(mView);
		videoView				= new MagicXVideoView(this);
		videoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		MediaController mediaco = new MediaController(this);
		// The controller is attached but invisible, so videos play without on-screen playback
		// controls.
		mediaco.setVisibility(View.INVISIBLE);
		
		videoView.setMediaController(mediaco);
		videoView.requestFocus();		
		viewFlipper				= new ViewFlipper(this);
		// Child order matters: index 0 is the game and index 1 is the video. With two children,
		// showNext toggles between them.
		viewFlipper.addView(mView);
		viewFlipper.addView(videoView);
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
		{
			@Override
			public void onCompletion(MediaPlayer arg0) 
			{
				// Flips back to the game only if the movie was marked visible, then always clears
				// the flag.
				if( MagicXLib.movievisible == 1 )
				{
					viewFlipper.showNext();	
				}
				MagicXLib.movievisible = 0;
			}
		});
		setContentView(viewFlipper);
		
		// The arrays must be allocated before the listener is registered, because sensor callbacks
		// write into them.
		GRAVITY                 = new float[3];
		GYROSCOPE               = new float[3];
		POSITION                = new float[3];
		ACCELEROMETER           = new float[3];
		MAGNETIC_FIELD          = new float[3];
		MAGNETIC_FIELD_BACKUP   = new float[3];
		ORIENTATION             = new float[3];
		BACKUP_ORIENTATION      = new float[3];
		RELATE_ORIENTATION      = new float[3];
		MATRIX_ORIENTATION      = new float[9];
        sm 							= (SensorManager) getSystemService(SENSOR_SERVICE);
        myListener 					= new MySensorEventListener();
			
		// The accelerometer, magnetic field, gravity and gyroscope sensors are registered here.
		// SENSOR_DELAY_GAME sets the delivery rate.
		Sensor accelerometerSensor 	= sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sm.registerListener(myListener, accelerometerSensor ,SensorManager.SENSOR_DELAY_GAME);
		
		Sensor magneticSensor 		= sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		sm.registerListener(myListener, magneticSensor ,SensorManager.SENSOR_DELAY_GAME);
		
		Sensor gravitySensor 		= sm.getDefaultSensor(Sensor.TYPE_GRAVITY);
		sm.registerListener(myListener, gravitySensor ,SensorManager.SENSOR_DELAY_GAME);

		Sensor gyroscopeSensor 		= sm.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
		sm.registerListener(myListener, gyroscopeSensor ,SensorManager.SENSOR_DELAY_GAME);
		
		// Keeps the screen on while this window is visible.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		Log.d("MagicX", "MagicXActivity::OnCreate End");
	}
	
	@Override
    protected void onDestroy() 
    {
        super.onDestroy();
        sm.unregisterListener(myListener);
        PluginWrapper.onDestroy();
    }
	
	/**
	 * Every key is forwarded to the game first. Back, menu and headset hook are then consumed, and
	 * home is consumed without being forwarded. Volume keys also reach the system when
	 * EnableSystemVolume is 1. Any other key goes to the default handling as well.
	 */
	@Override
    public boolean onKeyDown( int keyCode, KeyEvent event ) 
	{
		switch (keyCode) 
		{
			case KeyEvent.KEYCODE_BACK:
			{
				mView.onkeydown(keyCode);  
				break;
			}
			case KeyEvent.KEYCODE_MENU: 
			{
				mView.onkeydown(keyCode);  
				break;
			}
			case KeyEvent.KEYCODE_HOME: 
			{
				// consumed without forwarding to the view
				break;
			}
			case KeyEvent.KEYCODE_HEADSETHOOK: 
			{
				Log.d("TAG", "KEYCODE_HEADSETHOOK");
				mView.onkeydown(keyCode); 				
				break;
			}
			case KeyEvent.KEYCODE_VOLUME_UP:
			{
				Log.d("TAG", "KeyEvent.KEYCODE_VOLUME_UP");					
				mView.onkeydown(keyCode);					
				// Returning super's result lets the system change the volume. Falling through to
				// return true blocks that change.
				if( EnableSystemVolume == 1 ) { Log.d("TAG", "KEYDOWN:KeyEvent.KEYCODE_VOLUME_UP System Open"); return super.onKeyDown(keyCode, event); }
				else                          Log.d("TAG", "KEYDOWN:KeyEvent.KEYCODE_VOLUME_UP System Close");					
				break;
			}
			case KeyEvent.KEYCODE_VOLUME_DOWN: 
			{
				Log.d("TAG", "KeyEvent.KEYCODE_VOLUME_DOWN");					
				mView.onkeydown(keyCode);					
				if( EnableSystemVolume == 1 ) { Log.d("TAG", "KEYDOWN:KeyEvent.KEYCODE_VOLUME_DOWN System Open"); return super.onKeyDown(keyCode, event); }
				else                          Log.d( "TAG", "KEYDOWN:KeyEvent.KEYCODE_VOLUME_DOWN System Close");					
				break;
			}
			default: 
			{
				mView.onkeydown( keyCode );
				return super.onKeyDown(keyCode, event);
			}
		}
		return true;
	}  
	
	/**
	 * Routes a bare key code the same way as onKeyDown, but never calls the default handling and
	 * always returns true. EnableSystemVolume only changes which message is logged.
	 */
	public boolean onKeyDownDealwith(int keyCode) 
	{
		switch (keyCode) 
		{
		case KeyEvent.KEYCODE_BACK:
			mView.onkeydown(keyCode);  
			break;
		case KeyEvent.KEYCODE_MENU: 
			mView.onkeydown(keyCode);  
			break;
		case KeyEvent.KEYCODE_HOME: 
			break;
		case KeyEvent.KEYCODE_HEADSETHOOK: 
			mView.onkeydown(keyCode);     				
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			mView.onkeydown(keyCode);					
			if( EnableSystemVolume == 1 ) Log.d("TAG", "KEYDOWN:KeyEvent.KEYCODE_VOLUME_UP System Open");
			else                          Log.d("TAG", "KEYDOWN:KeyEvent.KEYCODE_VOLUME_UP System Close");					
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN: 
			mView.onkeydown(keyCode);					
			if( EnableSystemVolume == 1 ) Log.d("TAG", "KEYDOWN:KeyEvent.KEYCODE_VOLUME_DOWN System Open");
			else                          Log.d("TAG", "KEYDOWN:KeyEvent.KEYCODE_VOLUME_DOWN System Close");					
			break;	
		default: 
			mView.onkeydown( keyCode );
			break;
		}
		
		return true;
	}
	
	
	/**
	 * Mirrors onKeyDown for key release. It calls onkeyup, and the volume keys reach the system
	 * only when EnableSystemVolume is 1.
	 */
	@Override
    public boolean onKeyUp( int keyCode, KeyEvent event ) 
	{
		switch (keyCode) 
		{
			case KeyEvent.KEYCODE_BACK:
			{
				mView.onkeyup(keyCode);  
				break;
			}
			case KeyEvent.KEYCODE_MENU: 
			{
				mView.onkeyup(keyCode);  
				break;
			}
			case KeyEvent.KEYCODE_HOME: 
			{
				// consumed without forwarding to the view
				break;
			}
			case KeyEvent.KEYCODE_HEADSETHOOK: 
			{
				Log.d("TAG", "KEYCODE_HEADSETHOOK");
				mView.onkeyup(keyCode);     				
				break;
			}
			case KeyEvent.KEYCODE_VOLUME_UP:
			{
				Log.d("TAG", "KeyEvent.KEYCODE_VOLUME_UP");					
				mView.onkeyup(keyCode);					
				if( EnableSystemVolume == 1 ) { Log.d("TAG", "KEYUP:KeyEvent.KEYCODE_VOLUME_UP System Open"); return super.onKeyUp( keyCode, event ); }
				else                          Log.d("TAG", "KEYUP:KeyEvent.KEYCODE_VOLUME_UP System Close");					
				break;
			}				
			case KeyEvent.KEYCODE_VOLUME_DOWN: 
			{
				mView.onkeyup(keyCode);					
				if( EnableSystemVolume == 1 ) { Log.d("TAG", "KEYUP:KeyEvent.KEYCODE_VOLUME_DOWN System Open"); return super.onKeyUp( keyCode, event ); }
				else                          Log.d("TAG", "KEYUP:KeyEvent.KEYCODE_VOLUME_DOWN System Close");					
				break;
			}
			default: 
			{
				mView.onkeyup( keyCode );
				return super.onKeyUp( keyCode, event );
			}
		}
		return true;
	}  
		
	/**
	 * Release counterpart of onKeyDownDealwith. It forwards to onkeyup and always returns true
	 * without calling the default handling.
	 */
	public boolean onKeyUpDealwith(int keyCode) 
	{
		switch (keyCode) 
		{
			case KeyEvent.KEYCODE_BACK:
				mView.onkeyup(keyCode);  
				break;
			case KeyEvent.KEYCODE_MENU: 
				mView.onkeyup(keyCode);  
				break;
			case KeyEvent.KEYCODE_HOME: 
				break;
			case KeyEvent.KEYCODE_HEADSETHOOK: 
				Log.d("TAG", "KEYCODE_HEADSETHOOK");
				mView.onkeyup(keyCode);     				
				break;
			case KeyEvent.KEYCODE_VOLUME_UP:
				Log.d("TAG", "KeyEvent.KEYCODE_VOLUME_UP");					
				mView.onkeyup(keyCode);					
				if( EnableSystemVolume == 1 ) Log.d("TAG", "KEYUP:KeyEvent.KEYCODE_VOLUME_UP System Open");
				else                          Log.d("TAG", "KEYUP:KeyEvent.KEYCODE_VOLUME_UP System Close");					
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN: 
				mView.onkeyup(keyCode);					
				if( EnableSystemVolume == 1 ) Log.d("TAG", "KEYUP:KeyEvent.KEYCODE_VOLUME_DOWN System Open");
				else                          Log.d("TAG", "KEYUP:KeyEvent.KEYCODE_VOLUME_DOWN System Close");					
				break;		
			default: 
				mView.onkeyup( keyCode );
				break;
		}
		
		return true;
	}
	
	@Override
    protected void onNewIntent(Intent intent) 
    {
        super.onNewIntent(intent);
        PluginWrapper.onNewIntent(intent);
    }
	
	@Override
    protected void onPause() 
    {
        super.onPause();
        // Pauses the game view after the activity itself and before the plugins. onResume below
        // uses the same order.
        mView.onPause();
        PluginWrapper.onPause();
    }
	
	@Override
    protected void onRestart() 
    {
        super.onRestart();
        PluginWrapper.onRestart();
    }
	
	@Override
    protected void onResume() 
    {
        super.onResume();
        mView.onResume();
        PluginWrapper.onResume();
    }
	
	@Override
    protected void onStop() 
    {
        super.onStop();
        PluginWrapper.onStop();
    }
		
	/**
	 * Runs on sensor callbacks and writes straight into the outer activity's arrays.
	 */
	class MySensorEventListener implements SensorEventListener 
	{
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) 
		{
			
		}
		
		@Override
		public void onSensorChanged(SensorEvent event) 
		{
            if ( event.sensor.getType() == Sensor.TYPE_ACCELEROMETER ) 
            {
    			ACCELEROMETER[0] = event.values[0];
    			ACCELEROMETER[1] = event.values[1];
    			ACCELEROMETER[2] = event.values[2];
    			
    			// Each new accelerometer or magnetic vector triggers a full orientation recompute
    			// from both of the latest vectors.
    			calculateOrientation();
            }
            
            if ( event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD ) 
            {
            	MAGNETIC_FIELD[0] = event.values[0];
            	MAGNETIC_FIELD[1] = event.values[1];
            	MAGNETIC_FIELD[2] = event.values[2];
                
                calculateOrientation();                
            }  
            
            if ( event.sensor.getType() == Sensor.TYPE_GRAVITY ) 
            {
            	GRAVITY[0] = event.values[0];
            	GRAVITY[1] = event.values[1];
            	GRAVITY[2] = event.values[2];
            }
            
			if ( event.sensor.getType() == Sensor.TYPE_GYROSCOPE ) 
			{
				// The first gyroscope event only records its timestamp, because there is no
				// interval to integrate yet.
				if ( timestamp != 0 ) 
                {
	                // Elapsed time in seconds. For example, events 20,000,000 ns apart give dT =
	                // 0.02.
	                final float dT    = (event.timestamp - timestamp) * NS2S;
					// Angular rate times elapsed time gives the angle turned in this step. For
					// example, 1.5 rad/s over 0.02 s is 0.03 rad.
					GYROSCOPE[0]      = event.values[0] * dT;
					GYROSCOPE[1]      = event.values[1] * dT;
		            GYROSCOPE[2]      = event.values[2] * dT;					
					
					float Different0 = RELATE_ORIENTATION[0] - POSITION[0];
					if( Different0 < -HarlfPI ) { Different0 += PI; }
					if( Different0 > HarlfPI  ) { Different0 -= PI; }
					// Adds the step to a running total, so POSITION keeps growing or shrinking
					// with rotation and is never folded or reset here.
					POSITION[0]		 += GYROSCOPE[0];
					
					float Different1 = RELATE_ORIENTATION[1] - POSITION[1];
					if( Different1 < -HarlfPI ) { Different1 += PI; }
					if( Different1 > HarlfPI  ) { Different1 -= PI; }
					POSITION[1]		 += GYROSCOPE[1];					

					float Different2 = RELATE_ORIENTATION[2] - POSITION[2];
					if( Different2 < -HarlfPI ) { Different2 += PI; }
					if( Different2 > HarlfPI  ) { Different2 -= PI; }
					POSITION[2]		 += GYROSCOPE[2];					
				}
                // Saved after integration so the next event measures its interval from this one.
                timestamp = event.timestamp;  
			}
		}
    }
}
