/*
 * Shared helpers for the Robolectric tests. A single DeliveryServer is started lazily and reset
 * before every test. The static helpers drive screens by idling the main looper until a condition
 * holds, so results that come back through the looper are seen. signIn, toastsAfterLeavingTab and
 * the subclasses all rely on idleUntil, while texts walks a window's view tree to turn a screen
 * into one line of text.
 */
package com.jaltefen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jaltefen.bottomNavigation.MainActivity;
import com.jaltefen.bottomNavigation.R;
import com.jaltefen.loginRegistration.Login;

import deliveryserver.DeliveryServer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the app's tests: one replacement server for the run (delivery.host points at it before
 * StartupUtil is loaded), reset to its data file before each test.
 */
public abstract class ServerSupport {
	public static final String PHONE = "13800000001";
	public static final String PASSWORD = "123456";
	/**
	 * Static so it outlives each test instance; it is started once and afterwards only reset.
	 */
	protected static DeliveryServer server;

	@Before
	public void resetServer() throws Exception {
		// The first test to run starts the server and sets delivery.host; later tests reuse both,
		// so the property is set once per run.
		if (server == null) {
			server = DeliveryServer.start();
			System.setProperty("delivery.host", server.base());
		}
		// Reset runs before every test, the first included, so each starts from the server's data
		// file.
		server.reset();
	}

	/** Runs the main looper until the condition holds (at most ten seconds). */
	public static boolean idleUntil(BooleanSupplier condition) {
		return idleUntil(condition, 10000);
	}

	/** Runs the main looper until the condition holds or the milliseconds have passed. */
	public static boolean idleUntil(BooleanSupplier condition, long millis) {
		// Wall-clock deadline: millis 1000 allows up to about fifty rounds, each an idle, a check
		// and a 20 ms sleep.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			// Idling before each check runs whatever the app has queued on the main looper, such
			// as handling a server answer, so the condition sees its effect.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the wait as if the time had run out.
				return false;
			}
		}
		return false;
	}

	/** Signs in through Login as the given courier and returns the MainActivity it opens. */
	public static MainActivity signIn(String phone, String password) {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.login_username)).setText(phone);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_submit).performClick();
		Intent[] next = new Intent[1];
		idleUntil(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
		// A refused sign-in leaves next[0] null after ten seconds; that, or an Intent to another
		// screen, fails the calling test.
		if (next[0] == null || !next[0].getComponent().getClassName().equals(MainActivity.class.getName())) {
			throw new AssertionError("sign-in did not open MainActivity: " + next[0]);
		}
		return Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
	}

	/**
	 * Opens a MainActivity tab while the call's answer is held, leaves the screen once the view is
	 * shown, then lets the answer come; returns how many toasts it shows after that.
	 */
	public static int toastsAfterLeavingTab(int tab, int view, String call, DeliveryServer.Handler answer) {
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		CountDownLatch left = new CountDownLatch(1);
		// The handler blocks on the latch for up to five seconds, then gives the caller's answer,
		// so the answer normally leaves only after the screen is destroyed.
		server.route(call, true, c -> {
			left.await(5, TimeUnit.SECONDS);
			answer.handle(c);
		});
		screen.get().findViewById(tab).performClick();
		if (!idleUntil(() -> screen.get().findViewById(view) != null)) {
			throw new AssertionError("the tab did not show its view");
		}
		// The screen is torn down while its answer is still held, so any toast counted below comes
		// from handling the answer on a destroyed screen.
		screen.pause().stop().destroy();
		// Clears the toasts shown while the tab loaded, so only those after leaving are counted.
		ShadowToast.reset();
		left.countDown();
		// Idles a full second so the released answer can be handled.
		idleUntil(() -> false, 1000);
		return ShadowToast.shownToastCount();
	}

	public static MainActivity signIn() {
		return signIn(PHONE, PASSWORD);
	}

	/** The texts that a screen shows, in view order. */
	public static String texts(Activity activity) {
		StringBuilder out = new StringBuilder();
		collect(activity.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		// Views that are not visible are skipped together with their whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out; each text that is shown is followed by " | ".
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append(" | ");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
