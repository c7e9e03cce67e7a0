/*
 * Checks MagicXLib's helpers against Robolectric shadows and a local HTTP server. It covers font
 * metrics and text drawn into a bitmap, ranged and streamed HTTP reads and their failures, intents
 * for a URL and an APK, a dialog asked for from the GL thread, network classification and device
 * identifiers. The HTTP tests need no activity and start serve(), which stores the server for
 * stopServer to shut after each test. The others launch the activity first.
 */
package com.galnovex.MagicX;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class MagicXLibTest extends MagicXTestSupport {
	private HttpServer server;

	@After
	public void stopServer()
	{
		// Stops at once; tests that never served leave server null.
		if (server != null) server.stop(0);
	}

	@Test
	public void textIsMeasuredAndDrawnWhiteWithItsTopAtY()
	{
		launch();
		Typeface bold = MagicXLib.CreateFont("sans-serif", 1);
		assertTrue(bold.isBold());
		assertFalse(MagicXLib.CreateFont("sans-serif", 0).isBold());
		// These signs are the reverse of Paint's own ascent and descent, which are negative and
		// positive.
		assertTrue(MagicXLib.GetFontAscent(bold, 20) > 0);
		assertTrue(MagicXLib.GetFontDescent(bold, 20) < 0);
		assertTrue(MagicXLib.GetFontLeading(bold, 20) >= 0);
		// An empty string measures 0 wide, and a second W adds width.
		assertEquals(0, MagicXLib.GetFontWidth(bold, 20, ""));
		int one = MagicXLib.GetFontWidth(bold, 20, "W");
		assertTrue(one > 0 && MagicXLib.GetFontWidth(bold, 20, "WW") > one);

		Bitmap bitmap = MagicXLib.CreateBitmap(40, 40);
		MagicXLib.BufferTextToBitmap(bitmap, bold, 20, "W", 2, 10);
		// top ends as the first row, scanning down, with any non-transparent pixel; white records
		// whether any pixel came out white.
		int top = -1;
		boolean white = false;
		for (int y = 0; y < 40; y++)
		{
			for (int x = 0; x < 40; x++)
			{
				if (bitmap.getPixel(x, y) != 0 && top < 0) top = y;
				white |= bitmap.getPixel(x, y) == Color.WHITE;
			}
		}
		assertTrue(white);
		// The y passed is the top of the text, not its baseline: the glyph starts at or below row
		// 10 and within half the ascent of it. With an ascent of 18, rows 10 to 18 pass.
		assertTrue("glyph top " + top, top >= 10 && top < 10 + MagicXLib.GetFontAscent(bold, 20) / 2);
	}

	private static final byte[] DATA = new byte[3000];
	static
	{
		// A varying pattern, so a slice served from the wrong offset fails the comparisons.
		for (int i = 0; i < DATA.length; i++) DATA[i] = (byte)(i * 7 + i / 256);
	}

	/**
	 * Serves DATA on 127.0.0.1 at /data, honouring a "bytes=a-b" range, and at /chunked with no
	 * Content-Length; any other path is 404.
	 */
	private String serve() throws Exception
	{
		// Port 0 lets the system pick a free port, which is read back for the returned base URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", (HttpExchange exchange) ->
		{
			if (exchange.getRequestURI().getPath().equals("/chunked"))
			{
				// a length of 0 makes the server send the body chunked, with no Content-Length
				exchange.sendResponseHeaders(200, 0);
				exchange.getResponseBody().write(DATA);
				exchange.close();
				return;
			}
			String range = exchange.getRequestHeaders().getFirst("Range");
			if (!exchange.getRequestURI().getPath().equals("/data"))
			{
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			int from = 0, to = DATA.length - 1;
			if (range != null)
			{
				// Only the bytes=a-b form with both bounds is handled: bytes=100-149 gives from
				// 100, to 149 and a 50-byte body.
				String[] bounds = range.substring("bytes=".length()).split("-");
				from = Integer.parseInt(bounds[0]);
				to = Integer.parseInt(bounds[1]);
			}
			// 206 marks a ranged answer and 200 a whole one; here the body length is always sent.
			exchange.sendResponseHeaders(range == null ? 200 : 206, to - from + 1);
			exchange.getResponseBody().write(DATA, from, to - from + 1);
			exchange.close();
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@Test
	public void httpRangeAndStreamReturnTheServedBytes() throws Exception
	{
		String data = serve() + "/data";
		byte[] content = new byte[DATA.length];
		// Offset 100 and length 50 ask for bytes 100 to 149 and return the count read.
		assertEquals(50, MagicXLib.HttpGetRange(data, 100, 50, content));
		assertArrayEquals(Arrays.copyOfRange(DATA, 100, 150), Arrays.copyOf(content, 50));
		// A length of 0 reads the whole body, all 3000 bytes.
		assertEquals(DATA.length, MagicXLib.HttpGetRange(data, 0, 0, new byte[DATA.length]));
		content = new byte[DATA.length];
		// A chunked body with no Content-Length still fills all 3000 bytes, so the read does not
		// rest on the length header.
		assertEquals(DATA.length, MagicXLib.HttpGetRange(data.replace("/data", "/chunked"), 0, 0, content));
		assertArrayEquals(DATA, content);

		// Offset 1000 and length 1500 cover bytes 1000 to 2499, answered as 206 with a length of
		// 1500.
		HttpURLConnection conn = MagicXLib.HttpGetConnection(data, 1000, 1500);
		assertEquals(206, MagicXLib.HttpGetCode(conn));
		assertEquals(1500, MagicXLib.HttpGetLength(conn));
		InputStream stream = MagicXLib.HttpGetStream(conn);
		ByteArrayOutputStream read = new ByteArrayOutputStream();
		byte[] buffer = new byte[256];
		// Reads until HttpRead gives -1 at the end of the stream.
		for (int n; (n = MagicXLib.HttpRead(stream, buffer, buffer.length)) != -1; ) read.write(buffer, 0, n);
		MagicXLib.HttpClose(stream);
		assertArrayEquals(Arrays.copyOfRange(DATA, 1000, 2500), read.toByteArray());
	}

	@Test
	public void httpFailuresGiveNoConnectionNoBytesOrTheCode() throws Exception
	{
		int closed;
		try (ServerSocket socket = new ServerSocket(0)) { closed = socket.getLocalPort(); }
		// A refused connection gives null, and a ranged read of it gives 0 bytes. An HTTP error
		// still gives a connection whose code is the status.
		assertNull(MagicXLib.HttpGetConnection("http://127.0.0.1:" + closed + "/data", 0, 0));
		assertEquals(0, MagicXLib.HttpGetRange("http://127.0.0.1:" + closed + "/data", 0, 10, new byte[10]));
		assertEquals(404, MagicXLib.HttpGetCode(MagicXLib.HttpGetConnection(serve() + "/missing", 0, 0)));
	}

	@Test
	public void outsideScreensOpenUrlInstallApkAndShowDialog() throws Exception
	{
		MagicXActivity activity = launch();
		MagicXLib.OpenURL("https://example.com/news");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("https://example.com/news"), view.getData());

		MagicXLib.InstallApk("/sdcard/update.apk");
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(new File("/sdcard/update.apk")), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());

		// the engine calls in from its own thread
		activity.mView.queueEvent(() -> MagicXLib.showDialog("Notice", "Server busy"));
		// The call starts on the GL thread, so the test polls up to 500 times, 5 ms apart, idling
		// the main looper, until a dialog exists.
		for (int i = 0; i < 500 && ShadowAlertDialog.getLatestAlertDialog() == null; i++)
		{
			Thread.sleep(5);
			ShadowLooper.idleMainLooper();
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Notice", shadowOf(dialog).getTitle().toString());
		assertEquals("Server busy", shadowOf(dialog).getMessage().toString());
		assertEquals("Ok", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
	}

	private static void network(Context context, int type, int subtype, String subtypeName)
	{
		// Builds a connected network of the given type, sets its subtype and name through a hidden
		// method, and makes it the active network.
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true,
				NetworkInfo.State.CONNECTED);
		ReflectionHelpers.callInstanceMethod(info, "setSubtype", ClassParameter.from(int.class, subtype),
				ClassParameter.from(String.class, subtypeName));
		shadowOf((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
	}

	@Test
	public void networkTypeByConnectionAndMobileSubtype()
	{
		MagicXActivity activity = launch();
		shadowOf((ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(0, MagicXLib.GetNetworkType());
		// Wi-Fi gives 1; on mobile, EDGE gives 2, HSPA 3 and LTE 4.
		network(activity, ConnectivityManager.TYPE_WIFI, 0, "");
		assertEquals(1, MagicXLib.GetNetworkType());
		network(activity, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, "EDGE");
		assertEquals(2, MagicXLib.GetNetworkType());
		network(activity, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPA, "HSPA");
		assertEquals(3, MagicXLib.GetNetworkType());
		network(activity, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, "LTE");
		assertEquals(4, MagicXLib.GetNetworkType());
		// Both NR cases share the subtype and differ only in its name: named td-scdma it gives 3,
		// named NR it gives 2, so for this subtype the name decides.
		network(activity, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR, "td-scdma");
		assertEquals(3, MagicXLib.GetNetworkType());
		network(activity, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR, "NR");
		assertEquals(2, MagicXLib.GetNetworkType());
	}

	@Test
	public void deviceQueriesGiveWhatTheDeviceReports()
	{
		MagicXActivity activity = launch();
		// GameName is read from the app's meta-data; a missing key gives an empty string, not
		// null.
		assertEquals("MagicX", MagicXLib.getMetaDataInfo("GameName"));
		assertEquals("", MagicXLib.getMetaDataInfo("NoSuchKey"));

		TelephonyManager phone = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setDeviceId("356938035643809");
		shadowOf(phone).setSubscriberId("460001234567890");
		shadowOf(phone).setLine1Number("+8613800000000");
		assertEquals("356938035643809", MagicXLib.getImei());
		assertEquals("460001234567890", MagicXLib.getImsi());
		assertEquals("+8613800000000", MagicXLib.getTel());
		// Without the phone-state permission the IMEI comes back empty rather than failing.
		shadowOf(phone).setReadPhoneStatePermission(false);
		assertEquals("", MagicXLib.getImei());

		// ANDROID_ID comes from secure settings and the serial from the ro.serialno property, each
		// set here first.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		assertEquals("9774d56d682e549c", MagicXLib.getAndroidID());
		ShadowSystemProperties.override("ro.serialno", "MX0042");
		assertEquals("MX0042", MagicXLib.getSerialNumber());
	}
}
