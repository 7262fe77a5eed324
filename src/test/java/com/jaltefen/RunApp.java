/*
 * Drives the app by hand and prints what each screen shows. It builds Startup, waits for the
 * Intent Startup launches, builds Login from that Intent, types the credentials and clicks submit.
 * If the next Intent names MainActivity, it builds that screen too. The one-element Intent array
 * lets the polling lambdas hand back the last Intent they saw, since a lambda cannot assign a
 * local variable.
 */
package com.jaltefen;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.jaltefen.bottomNavigation.MainActivity;
import com.jaltefen.bottomNavigation.R;
import com.jaltefen.loginRegistration.Login;
import com.jaltefen.main.Startup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app in Robolectric against the replacement server (README: "Start the app"):
 * Startup, then Login, then a sign-in as -Dcourier / -Dpassword (the seeded courier by default),
 * printing what each screen shows. Not a test: surefire runs it only when asked for by name.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp extends ServerSupport {

	@Test
	public void run() {
		System.out.println("server: " + server.base());
		Startup startup = Robolectric.buildActivity(Startup.class).setup().get();
		System.out.println("Startup shows: " + texts(startup));
		Intent[] next = new Intent[1];
		// Startup opens Login on its own rather than at a click, so the main looper is idled until
		// an Intent appears; building Login from that Intent keeps whatever it carries.
		idleUntil(() -> (next[0] = shadowOf(startup).getNextStartedActivity()) != null);
		Login login = Robolectric.buildActivity(Login.class, next[0]).setup().get();
		System.out.println("Login shows: " + texts(login));
		((EditText) login.findViewById(R.id.login_username)).setText(System.getProperty("courier", PHONE));
		((EditText) login.findViewById(R.id.login_password)).setText(System.getProperty("password", PASSWORD));
		login.findViewById(R.id.login_submit).performClick();
		idleUntil(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
		System.out.println("Login says: " + ShadowToast.getTextOfLatestToast());
		// If sign-in is refused, getNextStartedActivity keeps returning null until the ten seconds
		// pass, so next[0] is null and MainActivity is skipped.
		if (next[0] != null && next[0].getComponent().getClassName().equals(MainActivity.class.getName())) {
			MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
			// A condition that never holds just idles the looper for one second, giving the first
			// tab time to load before its texts are read.
			idleUntil(() -> false, 1000);
			System.out.println("MainActivity shows: " + texts(main));
		}
	}
}
