package com.talvavia;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talvavia.api.ApiService;
import com.talvavia.login.LoginDialog;
import com.talvavia.server.ServerReplacement;
import com.talvavia.service.ContentServiceImpl;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the app as it joins itself (TalvaviaApplication, ContentServiceImpl, ApiService) against the
 * server replacement on 127.0.0.1, and gives the tests a person's taps and a patient look at the
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static final String USER = "anna@example.com";
	protected static final String PASSWORD = "secret1";

	protected ServerReplacement server;
	protected TalvaviaApplication app;

	@Before
	public void startServer() throws Exception {
		server = ServerReplacement.start(0);
		ApiService.SERVER_URL = server.getApiUrl();
		TalvaviaApplication.GTP_SECURITY_RSS_FEED_URL = server.getAtomFeedUrl();
		ContentServiceImpl.YOUTUBE_FEED_URL = server.getVideoFeedUrl();
		app = (TalvaviaApplication) RuntimeEnvironment.getApplication();
		network(true);
		// The login dialog is one shared instance; a test must not inherit another's.
		ReflectionHelpers.setStaticField(LoginDialog.class, "loginDialog", null);
	}

	/** Robolectric's stock networks have no type name, which a device's always have ("WIFI"). */
	protected void network(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo info : cm.getAllNetworkInfo()) {
			ReflectionHelpers.setField(info, "mTypeName", ConnectivityManager.getNetworkTypeName(info.getType()));
			shadowOf(info).setConnectionStatus(connected);
		}
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Logs in the way the login dialog leaves the app: user, password and a token of the server. */
	protected void logIn() {
		app.setUsername(USER);
		app.setPassword(PASSWORD);
		app.setToken(server.signIn(USER, PASSWORD));
	}

	/** Runs the main looper until the condition holds; background requests go on meanwhile. */
	protected void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out waiting for " + what);
	}

	protected <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	protected <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	/** Waits for the activity to start another one and brings that one up. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T next(Activity from, Class<T> expected) {
		final Intent[] started = new Intent[1];
		waitUntil(expected.getSimpleName() + " to start", () -> {
			Intent intent = shadowOf(from).peekNextStartedActivity();
			if (intent != null && intent.getComponent() != null
					&& intent.getComponent().getClassName().equals(expected.getName())) {
				started[0] = shadowOf(from).getNextStartedActivity();
				return true;
			}
			if (intent != null)
				shadowOf(from).getNextStartedActivity();
			return false;
		});
		return start(expected, started[0]);
	}

	/** Logs in and taps the start page's tile; the screen it opens, with the controller that can rebuild or close it. */
	protected <T extends Activity> ActivityController<T> leavable(int tile, Class<T> screen) {
		logIn();
		StartActivity start = start(StartActivity.class);
		start.findViewById(R.id.relativeLayoutContent).findViewById(tile).performClick();
		waitUntil(screen.getSimpleName() + " to start", () -> shadowOf(start).peekNextStartedActivity() != null);
		ActivityController<T> controller = Robolectric.buildActivity(screen, shadowOf(start).getNextStartedActivity()).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/** Brings the screen up with the intent it was started with and has it made anew, as on rotation. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T remade(T activity) {
		ActivityController<T> controller = Robolectric.buildActivity((Class<T>) activity.getClass(), activity.getIntent()).setup();
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	/** The server's own record in one of its lists, which its later answers are made from. */
	protected JsonObject stored(String list, String idName, int id) {
		JsonObject data = ReflectionHelpers.getField(server, "data");
		synchronized (server) {
			for (JsonElement element : data.getAsJsonArray(list))
				if (element.getAsJsonObject().get(idName).getAsInt() == id)
					return element.getAsJsonObject();
		}
		throw new AssertionError("no " + idName + " " + id);
	}

	/** Touches the side index in the middle of the given letter; the list's selection then. */
	protected int jump(ListView list, View index, int letter, int letters) {
		long time = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 5,
				index.getHeight() * (letter + 0.5f) / letters, 0);
		index.dispatchTouchEvent(event);
		event.recycle();
		shadowOf(Looper.getMainLooper()).idle();
		return list.getSelectedItemPosition();
	}

	/** The intent the activity handed to another app (browser, e-mail), or null. */
	protected Intent nextForeignIntent(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	protected void tap(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull("no view " + id, view);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void tapRow(ListView list, int position) {
		shadowOf(list).populateItems();
		list.performItemClick(list.getAdapter().getView(position, null, list), position,
				list.getAdapter().getItemId(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** All texts of the rows the list shows, joined, for a plain "does it show X" check. */
	protected String rowsText(ListView list) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			collect(list.getAdapter().getView(i, null, list), text);
		return text.toString();
	}

	protected String text(View view) {
		StringBuilder text = new StringBuilder();
		collect(view, text);
		return text.toString();
	}

	private void collect(View view, StringBuilder text) {
		if (view instanceof TextView)
			text.append(((TextView) view).getText()).append('\n');
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				collect(group.getChildAt(i), text);
		}
	}

	protected String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
