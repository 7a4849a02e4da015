/*
 * Runs each test against the local Backend server and gives it the means to drive the app under
 * Robolectric. startServer records every activity created during the test. The two @After methods
 * destroy those screens and drop the EventBus default instance. waitFor pumps the main looper
 * until an asynchronous reply has landed, and the helpers build on it: login waits on the userid
 * in ACache, call talks to the server directly, and later shifts the server's clock.
 * Backend.start() only starts and seeds once per JVM, so the store, its data and its clock offset
 * carry from one test to the next.
 */
package com.garrevo.app.android.yiyuangou;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.Backend;
import de.greenrobot.event.EventBus;

import androidx.test.platform.app.InstrumentationRegistry;

import com.garrevo.app.android.yiyuangou.activity.LoginActivity;
import com.garrevo.app.android.yiyuangou.cache.ACache;

/** Starts the stand-in server in-process and lets a test wait for the app's async replies. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public abstract class ServerTestCase {
	/** Seed user with phone 13800000001 and password 123456. */
	protected static final String SEED_PHONE = "13800000001";

	/**
	 * Base URL returned by Backend.start(); call() appends a path and query to it.
	 */
	protected String base;

	/** The screens this test opened. */
	private final List<Activity> opened = new ArrayList<Activity>();

	@Before
	public void startServer() {
		// When the server is already up, this returns its base at once without reseeding, so users
		// and shows an earlier test created are still in the store.
		base = Backend.start();
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity activity, Bundle state) {
				// JUnit makes a new test instance per test, so this list only holds the screens
				// created during the current test.
				opened.add(activity);
			}
			public void onActivityStarted(Activity activity) {}
			public void onActivityResumed(Activity activity) {}
			public void onActivityPaused(Activity activity) {}
			public void onActivityStopped(Activity activity) {}
			public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
			public void onActivityDestroyed(Activity activity) {}
		});
	}

	/** Screens a test leaves open would go on polling and counting down in later tests: close them as a user leaving would. */
	@After
	public void destroyScreens() {
		for (Activity activity : opened) {
			if (!activity.isDestroyed()) {
				InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
			}
		}
	}

	/** Activities of an earlier test stay registered on the static bus: start each test with a new one. */
	@After
	public void resetBus() throws Exception {
		// With the static field back to null, the next EventBus.getDefault() builds a new bus, and
		// no subscriber left from this test receives the next test's events.
		Field bus = EventBus.class.getDeclaredField("defaultInstance");
		bus.setAccessible(true);
		bus.set(null, null);
	}

	/** Runs the main looper until the condition holds (async-http replies arrive on other threads). */
	protected static void waitFor(Callable<Boolean> condition) {
		// Gives up after 30 seconds. The assertTrue below then throws an AssertionError, which is
		// not an Exception, so it escapes the catch and fails the test as is.
		long end = System.currentTimeMillis() + 30000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
				assertTrue("timed out waiting", System.currentTimeMillis() < end);
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Waits until the view shows the text (or contains it). */
	protected static void waitForText(final View view, final String part) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) view).getText().toString().contains(part);
			}
		});
	}

	/** Moves the stand-in's clock on (its game rounds, reviews and draws run on it). */
	protected static void later(long seconds) {
		// Backend runs each handler while holding this same store lock, so the clock never moves
		// in the middle of a request. later(61) adds 61000 ms, and nothing here resets the offset.
		synchronized (Backend.store) {
			Backend.store.offset += seconds * 1000;
		}
	}

	/** Calls the stand-in directly, as the app does, and returns its JSON reply. */
	protected JSONObject call(String query) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + query).openConnection();
		// Backend answers /data.php with status 200 and a null result even for an unknown flag or
		// a failing handler, so such calls return a JSON object here instead of throwing.
		InputStream in = c.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;) {
			out.write(b, 0, n);
		}
		in.close();
		return new JSONObject(out.toString("UTF-8"));
	}

	/** Logs in through LoginActivity with a phone and password; returns the cached userid. */
	protected String login(String phone, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.loginname)).setText(phone);
		((EditText) login.findViewById(R.id.loginpass)).setText(password);
		login.findViewById(R.id.loginButton).performClick();
		final ACache cache = ACache.get(login);
		// The wait only asks whether any userid is cached, so it ends at once if one was already
		// cached before this login.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return cache.getAsString("userid") != null;
			}
		});
		return cache.getAsString("userid");
	}

	protected String loginSeedUser() {
		return login(SEED_PHONE, "123456");
	}

	/** The activity the given one started last. */
	protected static Intent started(Activity activity) {
		// Robolectric consumes the intent it returns, so each started screen is read once, and
		// null means nothing was started since the last read.
		return shadowOf(activity).getNextStartedActivity();
	}
}
