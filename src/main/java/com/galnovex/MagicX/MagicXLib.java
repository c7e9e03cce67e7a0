/*
 * Static bridge between the native game engine and Android, loading the engine libraries and
 * exposing text rendering, input, sensors, HTTP, video and device queries. The native code calls
 * these static methods, and Java forwards events such as touches, keys and frame steps into it
 * through the native declarations. Almost every method reads the shared static mMagicXActivity, so
 * it must be assigned before any of them run. UI work such as the exit request, the input dialog
 * and video playback is handed to the view's handler as a Message rather than done directly.
 */
package com.galnovex.MagicX;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;

public class MagicXLib {
	/**
	 * Shared by nearly every method here; while it is null they throw NullPointerException.
	 */
	public static MagicXActivity mMagicXActivity;
	public static int movievisible=0;
	private static final int BUFFER_SIZE = 16 * 1024;
	static {
        System.loadLibrary("UCore");
        System.loadLibrary("UCScript");
        System.loadLibrary("UCSharp");
        System.loadLibrary("UCCompile");
        System.loadLibrary("UCGeometry");
        System.loadLibrary("UC3D");
        System.loadLibrary("UCGL3D");
        System.loadLibrary("UCDevice");
        System.loadLibrary("UCUI");
        System.loadLibrary("UCNetBase");
        System.loadLibrary("UCGameBase");
        System.loadLibrary("MagicX");
    }
	
	/**
	 * The y argument is the top of the text, not the baseline. drawText wants a baseline and
	 * ascent is negative, so with y=10 and ascent=-12 the text is drawn at baseline 22.
	 */
	public static void BufferTextToBitmap(Bitmap bitmap,Typeface typeface,int fontsize,String text,int x,int y)
	{
		Paint mPaint = new Paint();
		mPaint.setColor(Color.WHITE);		// 设置绘笔颜色
		mPaint.setTextSize(fontsize);			// 设置绘笔尺寸
		mPaint.setTypeface(typeface); 	// 设置字体
		mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);		// 去除锯齿
		mPaint.setAntiAlias(true);
		FontMetrics fm = mPaint.getFontMetrics();
		Canvas canvas=new Canvas(bitmap);
		canvas.drawText(text, x, y-fm.ascent, mPaint);
		
	}
	
	public static Bitmap CreateBitmap(int w,int h)
	{
		// 生成一个空的图片
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		return bitmap;
	}
	
	/**
	 * Any nonzero style becomes BOLD; italics are never requested.
	 */
	public static Typeface CreateFont(String facename,int style)
	{
		// 初始化字体
		Typeface typeface=null;
		int tempStyle=Typeface.NORMAL;
		if(style!=0)
			tempStyle=Typeface.BOLD;
		try {
			typeface = Typeface.create(facename, tempStyle);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				tempStyle=Typeface.NORMAL;
				if(style!=0)
					tempStyle=Typeface.BOLD;
				typeface = Typeface.create(Typeface.DEFAULT,tempStyle);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return typeface;
	}
	
	
	public static float GetFontAscent(Typeface typeface,int fontsize)
	{
		Paint mPaint = new Paint();
		mPaint.setColor(Color.WHITE);		// 设置绘笔颜色
		mPaint.setTextSize(fontsize);			// 设置绘笔尺寸
		mPaint.setTypeface(typeface); 	// 设置字体
		mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);		// 去除锯齿
		mPaint.setAntiAlias(true);
		FontMetrics fm = mPaint.getFontMetrics();
		// Ascent is negative above the baseline, so negating it gives a positive height.
		return -fm.ascent ;
	}
	
	public static float GetFontDescent(Typeface typeface,int fontsize)
	{
		Paint mPaint = new Paint();
		mPaint.setColor(Color.WHITE);		// 设置绘笔颜色
		mPaint.setTextSize(fontsize);			// 设置绘笔尺寸
		mPaint.setTypeface(typeface); 	// 设置字体
		mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);		// 去除锯齿
		mPaint.setAntiAlias(true);
		FontMetrics fm = mPaint.getFontMetrics();
		// Descent is positive below the baseline, so this returns a negative number, unlike
		// GetFontAscent.
		return -fm.descent ;
	}
	
	public static float GetFontLeading(Typeface typeface,int fontsize)
	{
		Paint mPaint = new Paint();
		mPaint.setColor(Color.WHITE);		// 设置绘笔颜色
		mPaint.setTextSize(fontsize);			// 设置绘笔尺寸
		mPaint.setTypeface(typeface); 	// 设置字体
		mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);		// 去除锯齿
		mPaint.setAntiAlias(true);
		FontMetrics fm = mPaint.getFontMetrics();
		return fm.leading ;
	}
	
	/**
	 * Sums per-character advance widths and truncates, so widths 5.5 and 6.4 give 11. Empty text
	 * gives 0.
	 */
	public static int GetFontWidth(Typeface typeface,int fontsize,String text)
	{
		Paint mPaint = new Paint();
		mPaint.setColor(Color.WHITE);		// 设置绘笔颜色
		mPaint.setTextSize(fontsize);			// 设置绘笔尺寸
		mPaint.setTypeface(typeface); 	// 设置字体
		mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);		// 去除锯齿
		mPaint.setAntiAlias(true);
		float return_value=0;
		float[] tempWidth=new float[text.length()];
		mPaint.getTextWidths(text,tempWidth);
		for (int i = 0; i < tempWidth.length; i++) {
			return_value+=tempWidth[i];
		}
		return (int)return_value;
	}
     

	/**
	 * Implemented in the libraries loaded by the static block; init receives the asset manager and
	 * the surface size.
	 */
	public static native void init(AssetManager asset,int w,int h);
	public static native void reset(int w,int h);
	public static native void nativeInitPlugins(String plugsPath);
	public static native void setactived(int on);
	public static native void onkeydown(int code);
	public static native void onkeyup(int code);
	public static native void touchdown(int id,int x,int y);
	public static native void touchmove(int id,int x,int y);
	public static native void touchup(int id,int x,int y);
	public static native void step();
	public static native void exit();
	
	/**
	 * Only posts a message code to the view's handler; the handler decides what happens.
	 */
	public static void exitGame()
	{
		Message msg = new Message();
		msg.what = 9000001;
			
		mMagicXActivity.mView.mHandler.sendMessage(msg);
	}
	
	/**
	 * The text and caret are set and mHide is cleared before the message is sent, so whatever
	 * shows the dialog sees the initial text with the caret at its end.
	 */
	public static void ShowInputDialog(String initText)
	{
		Message msg = new Message();
		msg.what = 10000;
		
		mMagicXActivity.mView.mHide = 0;
		mMagicXActivity.mView.mText.setText(initText);
		mMagicXActivity.mView.mText.setSelection(mMagicXActivity.mView.mText.length()); 
		
		mMagicXActivity.mView.mHandler.sendMessage(msg);
	}
	
	/**
	 * Native code polls this and GetInputDialogText after ShowInputDialog.
	 */
	public static int GetInputDialogHide()
	{
		return mMagicXActivity.mView.mHide; 
	}
	
	public static String GetInputDialogText()
	{
		return mMagicXActivity.mView.mText.getText().toString();
	}
	
	public static String getMetaDataInfo(String name)
	{
		return mMagicXActivity.getMetaDataInfo(name);
	}
	
	/**
	 * Types 0 to 4 choose a sensor array on the activity and any other type gives 0. The index is
	 * not range-checked, so a bad one throws ArrayIndexOutOfBoundsException.
	 */
	public static float getSensor(int type,int index)
	{
		if(type==0)
			return mMagicXActivity.ACCELEROMETER[index];
		else if(type==1)
			return mMagicXActivity.GRAVITY[index];
		else if(type==2)
			return mMagicXActivity.GYROSCOPE[index];
		else if(type==3)
			return mMagicXActivity.ORIENTATION[index];
		else if(type==4)
			return mMagicXActivity.POSITION[index];
		else
			return 0;
	}
	
	public static int GetNetworkType()
	{
		return mMagicXActivity.GetNetworkType();
	}
	
	/**
	 * The URL goes through the static MagicXView.URL before the message is posted, so it is
	 * already set when the handler runs.
	 */
	public static void PlayVideo(String url)
	{
		movievisible=1;
		Message msg = new Message();
		msg.what = 30000;
		MagicXView.URL=url;
		mMagicXActivity.mView.mHandler.sendMessage(msg);
	}
	
	public static void OpenURL(String url)
	{
		Uri uri = Uri.parse(url);
		Intent it = new Intent(Intent.ACTION_VIEW,uri);
		mMagicXActivity.startActivity(it);  
	}
	
	public static int HttpGetLength(HttpURLConnection conn)
	{
		return conn.getContentLength();
	}
	
	/**
	 * Returns -1 when the request fails with an IOException.
	 */
	public static int HttpGetCode(HttpURLConnection conn)
	{
		int code=-1;
		try {
			code = conn.getResponseCode();
		} catch (IOException e) {
			e.printStackTrace();
		} 
		return code;
	}
	
	public static void HttpClose(InputStream is)
	{
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Downloads a range into content from offset 0 and returns the byte count. The header's end is
	 * inclusive, so pos=100 and length=50 request bytes=100-149. A length of 0 or less fetches the
	 * whole resource. Without a content length it reads until the stream or content ends. On
	 * IOException it closes the stream and returns 0 even if some bytes were already read.
	 */
	public static int HttpGetRange(String str,int pos,int length,byte[] content)
	{
	    HttpURLConnection conn;
	    InputStream is=null;
	    int readlength=0; 
	    int curindex=0;
		try {
			URL url=new URL(str);
			conn = (HttpURLConnection) url.openConnection();
			conn.setAllowUserInteraction(true);
		    if (length>0) {
		    	conn.setRequestProperty("Range","bytes="+pos+"-"+(pos+length-1));	
			}		
		    readlength=conn.getContentLength();
		    if (readlength<0)
		    	readlength=content.length;
		    is=conn.getInputStream();
		    while (true) {
		    	int tempReadlength=0;
				// Asks for the remaining byte count each time and advances curindex, so content
				// must hold at least the reported content length.
				tempReadlength=is.read(content, curindex, readlength);
				if(tempReadlength<=0)
					break;
				curindex+=tempReadlength;
				readlength-=tempReadlength;
			}		    
		    is.close();
		} catch (IOException e) {
			e.printStackTrace();
			if (is!=null)
				HttpClose(is);
			curindex=0;
		}
		
		return curindex;
	}
	
	/**
	 * The first step of the streaming path: HttpGetConnection, then HttpGetCode or HttpGetLength,
	 * then HttpGetStream, HttpRead repeatedly, and HttpClose. It returns null if connecting fails.
	 */
	public static HttpURLConnection HttpGetConnection(String str,int pos,int length)
	{
	    HttpURLConnection conn;
		try {
			URL url=new URL(str);
			conn = (HttpURLConnection) url.openConnection();
			conn.setAllowUserInteraction(true);
			// Connect and read each time out after 10 seconds.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
		    if (length>0) {
		    	conn.setRequestProperty("Range","bytes="+pos+"-"+(pos+length-1));
			}		
			conn.connect();
		} catch (IOException e) {
			e.printStackTrace();
			conn=null;
		}
		return conn;
	}
	
	public static InputStream HttpGetStream(HttpURLConnection conn)
	{
		InputStream is=null;
		try {
			is=conn.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return is;
	}
	
	/**
	 * Returns bytes read, -1 at end of stream, or 0 after an IOException.
	 */
	public static int HttpRead(InputStream is,byte[] buffer,int length)
	{
		int readlength=0;
		try {
			readlength=is.read(buffer, 0, length);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return readlength;
	}
	
	/**
	 * Only 1 counts as on for logging; the raw value is stored on the activity.
	 */
	public static void enableSystemVolume(int on)
	{
		mMagicXActivity.EnableSystemVolume=on;
		if(on==1)
			Log.d("VOLUME","System Volume Open");
		else
			Log.d("VOLUME","System Volume Close");
	}
	
	public static void	InstallApk(String filename)
	{
        Uri uri = Uri.fromFile(new File(filename));      
        Intent intent = new Intent(Intent.ACTION_VIEW);  
        intent.setDataAndType(uri,"application/vnd.android.package-archive");  
        mMagicXActivity.startActivity(intent); 
	}
	
	/**
	 * Reads up to 99 lines of /proc/cpuinfo and returns the trimmed text after the first colon on
	 * the first line containing "Serial". It returns the initial default if no such line is found
	 * or reading fails.
	 */
	private static String getCPUSerial() {  
        String str = "", strCPU = "", cpuAddress = "0000000000000000";  
        try {  
            // 读取CPU信息  
            Process pp = Runtime.getRuntime().exec("cat /proc/cpuinfo");  
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());  
            LineNumberReader input = new LineNumberReader(ir);  
  
            // 查找CPU序列号  
            for (int i = 1; i < 100; i++) {  
                str = input.readLine();  
                if (str != null) {  
                    // 查找到序列号所在行  
                    if (str.indexOf("Serial") > -1) {  
                        // 提取序列号  
                        strCPU = str.substring(str.indexOf(":") + 1,  
                                str.length());  
                        // 去空格  
                        cpuAddress = strCPU.trim();  
                        break;  
                    }  
                } else {  
                    // 文件结尾  
                    break;  
                }  
            }  
        } catch (IOException ex) {  
            // 赋予默认值  
            ex.printStackTrace();  
        }  
        return cpuAddress;  
	}

	/**
	 * Calls the hidden SystemProperties.get through reflection. Because it is static, the receiver
	 * passed to invoke is ignored. Any failure leaves the default value.
	 */
	public static String getSerialNumber() {  
        String serial = "0000000000000000";  
  
        try {  
            Class<?> c = Class.forName("android.os.SystemProperties");  
            Method get = c.getMethod("get", String.class);  
            serial = (String) get.invoke(c, "ro.serialno");  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
  
        return serial;  
	} 
	  
	public static String getImei() {
		String imei="";
		try {
			TelephonyManager tm=(TelephonyManager)mMagicXActivity.getSystemService(Context.TELEPHONY_SERVICE);
			// Concatenating with an empty string turns a null device ID into the text "null".
			imei=imei+tm.getDeviceId();	
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imei;
	}
	
	public static String getImsi() {
		String imsi="";
		try {
			TelephonyManager tm=(TelephonyManager)mMagicXActivity.getSystemService(Context.TELEPHONY_SERVICE);
			imsi=imsi+tm.getSubscriberId();	
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imsi;
	}
	
	public static String getTel() {
		String number="";
		try {
			TelephonyManager tm=(TelephonyManager)mMagicXActivity.getSystemService(Context.TELEPHONY_SERVICE);
			// No concatenation here, so this can return null.
			number=tm.getLine1Number();	
		} catch (Exception e) {
			e.printStackTrace();
		}
		return number;
	}
	
	/**
	 * The engine calls this from the GL thread, which has no Looper, so the dialog is built later
	 * on the main thread when the posted Runnable runs.
	 */
	public static void showDialog(final String title,final String message)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable(){
			public void run()
			{
				new AlertDialog.Builder(mMagicXActivity)
				.setTitle(title)  
				.setMessage(message)  
				.setPositiveButton("Ok",  
				        new DialogInterface.OnClickListener() {  
				            // The listener is empty; the dialog is dismissed by the button click
				            // itself.
				            public void onClick(DialogInterface dialog,  
				                    int which) {  
				                        }  
				            })  
				.create().show();  
			}
		});
	}
	
	public static String getAndroidID()
	{
		return android.provider.Settings.Secure.getString(mMagicXActivity.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
	}	
	
	/**
	 * Both values are in milliseconds, as VideoView reports them.
	 */
	public static int getCurrentPosition() {
		return mMagicXActivity.videoView.getCurrentPosition();
	}
	
	public static int getTotalPosition() {
		return mMagicXActivity.videoView.getDuration();
	}
}
