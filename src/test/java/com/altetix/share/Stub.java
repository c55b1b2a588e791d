package com.altetix.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import com.altetix.share.server.StubServer;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Test support: the stub server in-process, waiting on Volley's replies, and screenshots. */
public class Stub {

	public static StubServer server;

	/** Starts the server once, before the app's first request, and reloads its seed. */
	public static StubServer start() throws Exception {
		if (server == null) {
			server = new StubServer(new File("stubs/server/seed.json")).start(0);
			System.setProperty("share.server", server.url());
		}
		server.reset();
		return server;
	}

	/** Runs the main looper until the condition holds; Volley answers on its own threads. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < deadline) {
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting");
	}

	/** Lets the main looper run for the given time, answering requests meanwhile. */
	public static void idle(long millis) throws Exception {
		long deadline = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < deadline) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}

	/** What a WebView would show: GETs the page and checks that it is served as HTML. */
	public static String html(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, connection.getResponseCode());
		assertEquals("text/html; charset=utf-8", connection.getContentType());
		InputStream in = connection.getInputStream();
		return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
	}

	/** Saves what the activity shows as target/screens/name.png. */
	public static void screenshot(Activity activity, String name) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
