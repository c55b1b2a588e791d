/*
 * Shared test support around one in-process stub server. start launches the server and points
 * share.server at it, and must run before the app's first request. waitFor and idle pump the main
 * looper while Volley works on other threads. The remaining helpers drive screens and read back
 * their views, the server's records, toasts and pixels.
 */
package com.altetix.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.altetix.share.activity.LoginActivity;
import com.altetix.share.server.StubServer;
import com.altetix.share.utils.PreferenceHelper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Test support: the stub server in-process, waiting on Volley's replies, the screens' common steps, and screenshots. */
public class Stub {

	/**
	 * Static, so every test in the same JVM shares one server and its address.
	 */
	public static StubServer server;

	/** Starts the server once, before the app's first request, and reloads its seed. */
	public static StubServer start() throws Exception {
		if (server == null) {
			// Port 0 lets the server pick a free port, and its actual address becomes
			// share.server, which Constants reads once at class load.
			server = new StubServer(new File("stubs/server/seed.json")).start(0);
			System.setProperty("share.server", server.url());
		}
		// Reloaded on every call, so each test starts from the same seed data even with the shared
		// server.
		server.reset();
		return server;
	}

	/** Runs the main looper until the condition holds; Volley answers on its own threads. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls every 20 ms for up to 30 s of wall-clock time, and fails the test when the time
		// runs out.
		long deadline = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < deadline) {
			// Runs the tasks queued on the main looper, including responses Volley has handed
			// back, before each check.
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

	/**
	 * Opens each screen and leaves it before the server answers (it answers one request at a time, under its
	 * own lock), then lets the replies arrive: one that still touches its screen fails the test.
	 */
	@SafeVarargs
	public static void openAndLeave(Class<? extends Activity>... screens) throws Exception {
		// Holds the same monitor the server answers under, so requests sent while the screens open
		// wait until all screens are destroyed.
		synchronized (server) {
			for (Class<? extends Activity> screen : screens) {
				// Takes each screen through its whole lifecycle, from create to destroy.
				Robolectric.buildActivity(screen).setup().pause().stop().destroy();
			}
		}
		idle(1000);
	}

	/** What a WebView would show: GETs the page and checks that it is served as HTML. */
	public static String html(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, connection.getResponseCode());
		assertEquals("text/html; charset=utf-8", connection.getContentType());
		InputStream in = connection.getInputStream();
		// The "\A" delimiter makes next() return the whole body as one token.
		return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
	}

	/** Waits for the toast; if it never shows, fails naming the latest one. */
	public static void waitToast(String text) throws Exception {
		try {
			waitFor(() -> ShadowToast.showedToast(text));
		} catch (AssertionError e) {
			// Swaps the timeout failure for a comparison, so the message shows the expected text
			// beside the latest toast.
			assertEquals(text, ShadowToast.getTextOfLatestToast());
		}
	}

	/** Sets the login state as the app keeps it: logged in as that user, or a guest for 0. */
	public static void login(int userId) {
		// Any id above 0 counts as logged in; 0 or less leaves a guest, while the id is stored as
		// given.
		PreferenceHelper.setLogin(RuntimeEnvironment.getApplication(), userId > 0);
		PreferenceHelper.setUserId(RuntimeEnvironment.getApplication(), userId);
	}

	/** Logs in on the login screen and waits for it to close. */
	public static void signIn(LoginActivity login, String mobile, String password) throws Exception {
		type(login, R.id.userEdt, mobile);
		type(login, R.id.pwdEdt, password);
		login.findViewById(R.id.loginBtn).performClick();
		waitFor(login::isFinishing);
	}

	/** The server's record of that user. */
	public static JSONObject user(int id) throws Exception {
		return server.byId("users", id);
	}

	/** The text the view with that id shows. */
	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Types into the edit box with that id. */
	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	public static void type(Dialog d, int id, String text) {
		((EditText) d.findViewById(id)).setText(text);
	}

	/** The activity the screen started next, checked to be of the expected class. */
	public static Intent next(Activity activity, Class<?> expected) {
		// Robolectric removes the intent it returns, so a second call gives the next started
		// activity, not the same one.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The hosted fragment of that type. */
	@SuppressWarnings("unchecked")
	public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return (T) f;
			}
		}
		// Fails the test instead of returning null, so callers can use the result directly.
		throw new AssertionError(type.getSimpleName() + " not shown");
	}

	/** The list inside the fragment's pull-to-refresh list (its row 0 is the pull header). */
	public static ListView list(Fragment f) {
		return ((PullToRefreshListView) f.getView().findViewById(R.id.listView)).getRefreshableView();
	}

	/** The list of the tab page at that position. */
	public static ListView list(FragmentActivity activity, int page) {
		// The tag is the one FragmentPagerAdapter gives its pages: view id and position.
		return list(activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page));
	}

	/** The list's rows, without its header and footer. */
	public static int rows(ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Drags a finger over the view from y0 to y1 in steps of 10 px: a pull to refresh, or up for the next page. */
	public static void drag(View view, float x, float y0, float y1) {
		long t = SystemClock.uptimeMillis();
		// For example, y0 = 500 and y1 = 200 give d = 300 and step −10: 30 moves at 490 down to
		// 200, 10 ms apart, then the up event at t + 400.
		float d = Math.abs(y1 - y0), step = y1 > y0 ? 10 : -10;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
		for (int i = 1; i * 10 <= d; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y0 + step * i, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + (long) d + 100, MotionEvent.ACTION_UP, x, y1, 0));
	}

	/**
	 * Saves what the activity shows, with any popup boards drawn over its bottom, as target/screens/name.png.
	 * Advances the looper's clock 200 ms first: Volley's image loader hands its images over 100 ms later.
	 */
	public static void screenshot(Activity activity, String name, View... boards) throws Exception {
		// This advances the looper's clock; the idle helpers above wait in real time instead.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		View root = activity.getWindow().getDecorView();
		// The decor view must already be laid out with a nonzero size, or the bitmap cannot be
		// created.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		for (View board : boards) {
			canvas.save();
			// Shifts each board so its bottom edge lines up with the bottom of the screen.
			canvas.translate(0, root.getHeight() - board.getHeight());
			board.draw(canvas);
			canvas.restore();
		}
		File dir = new File("target/screens");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
		// PNG is lossless, so the quality argument has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
