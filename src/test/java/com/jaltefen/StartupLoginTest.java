/*
 * Tests the start screen and sign-in against the server. Startup is checked for what it keeps from
 * the server's answer (time, version, download url) and for opening Login after its delay. Login
 * is checked for its refusals, for what a sign-in stores locally, for the remember box leading to
 * a sign-in without a click, and for refusing sign-in when the server reports a newer version.
 * typeAndSubmit builds a fresh Login each time, so each attempt starts from a new form with its
 * own shadow.
 */
package com.jaltefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.jaltefen.bottomNavigation.BottomNavigation_RecordedSingle;
import com.jaltefen.bottomNavigation.MainActivity;
import com.jaltefen.bottomNavigation.R;
import com.jaltefen.loginRegistration.Login;
import com.jaltefen.main.Startup;
import com.jaltefen.sharePreference.LocalStorageKeeper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartupLoginTest extends ServerSupport {

	private Login typeAndSubmit(String phone, String password, boolean remember) {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.login_username)).setText(phone);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		((CheckBox) login.findViewById(R.id.login_Remember)).setChecked(remember);
		login.findViewById(R.id.login_submit).performClick();
		return login;
	}

	@Test
	public void startupKeepsServerTimeAndOpensLoginAfterTwoSeconds() throws Exception {
		// Put into the server's data before Startup is built, so the url it keeps can only come
		// from this answer.
		server.data.put("url", "http://127.0.0.1/new.apk");
		long start = System.currentTimeMillis();
		Startup startup = Robolectric.buildActivity(Startup.class).setup().get();
		assertTrue(idleUntil(() -> !LocalStorageKeeper.select(startup, "Time").isEmpty()));
		long serverTime = Long.parseLong(LocalStorageKeeper.select(startup, "Time"));
		// Time is kept in seconds: it must be within five of the test's clock divided by 1000.
		assertTrue(Math.abs(serverTime - System.currentTimeMillis() / 1000) < 5);
		// Without a change to the server's data, the version Startup keeps is 1.
		assertEquals("1", LocalStorageKeeper.select(startup, "mVersion"));
		assertEquals("http://127.0.0.1/new.apk", LocalStorageKeeper.select(startup, "url"));
		Intent[] next = new Intent[1];
		assertTrue(idleUntil(() -> (next[0] = shadowOf(startup).getNextStartedActivity()) != null));
		// Login opens no sooner than two seconds after Startup was built.
		assertTrue(System.currentTimeMillis() - start >= 2000);
		assertEquals(Login.class.getName(), next[0].getComponent().getClassName());
	}

	@Test
	public void emptyFieldAndWrongPasswordAreRefused() {
		Login login = typeAndSubmit(PHONE, "", false);
		// An empty password is refused before any server call, so the toast can be read without
		// idling.
		assertEquals("帐号或密码为空", ShadowToast.getTextOfLatestToast());
		login = typeAndSubmit(PHONE, "wrong", false);
		assertTrue(idleUntil(() -> "帐号或密码错误".equals(ShadowToast.getTextOfLatestToast())));
		// A wrong password shows its toast and opens no screen.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void rightPasswordKeepsCourierAndOpensFirstTab() {
		Login login = typeAndSubmit(PHONE, PASSWORD, false);
		Intent[] next = new Intent[1];
		assertTrue(idleUntil(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null));
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
		// Sign-in stores the seeded courier's id, name, phone and area locally.
		assertEquals("1", LocalStorageKeeper.select(login, "delivery_id"));
		assertEquals("张三", LocalStorageKeeper.select(login, "delivery_name"));
		assertEquals(PHONE, LocalStorageKeeper.select(login, "phone"));
		assertEquals("1", LocalStorageKeeper.select(login, "area_id"));
		assertFalse(LocalStorageKeeper.selectBoolean(login, "AutoLogin"));

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
		// MainActivity opens on the recorded-orders tab, with that tab's fragment in the
		// bottomNavigation container.
		assertEquals(R.id.tab_rb_RecordedSingle,
				((RadioGroup) main.findViewById(R.id.bottomNavigation_radiogroup)).getCheckedRadioButtonId());
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.bottomNavigation)
				instanceof BottomNavigation_RecordedSingle);
	}

	@Test
	public void rememberedPasswordSignsInByItselfNextTime() {
		Login first = typeAndSubmit(PHONE, PASSWORD, true);
		// Signing in with the box checked stores AutoLogin true.
		assertTrue(idleUntil(() -> shadowOf(first).getNextStartedActivity() != null));
		assertTrue(LocalStorageKeeper.selectBoolean(first, "AutoLogin"));

		// A new Login fills in the kept phone and opens MainActivity without a click.
		Login again = Robolectric.buildActivity(Login.class).setup().get();
		assertEquals(PHONE, ((EditText) again.findViewById(R.id.login_username)).getText().toString());
		Intent[] next = new Intent[1];
		assertTrue(idleUntil(() -> (next[0] = shadowOf(again).getNextStartedActivity()) != null));
		assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
	}

	@Test
	public void newerServerVersionShowsUpdateDialogAndDoesNotSignIn() throws Exception {
		// With the server at version 2, Startup keeps mVersion 2 and the Login it opens shows the
		// update dialog.
		server.data.put("version", "2");
		Startup startup = Robolectric.buildActivity(Startup.class).setup().get();
		Intent[] next = new Intent[1];
		assertTrue(idleUntil(() -> (next[0] = shadowOf(startup).getNextStartedActivity()) != null));
		assertEquals("2", LocalStorageKeeper.select(startup, "mVersion"));
		Login login = Robolectric.buildActivity(Login.class, next[0]).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本,请更新", shadowOf(dialog).getMessage().toString());
		((EditText) login.findViewById(R.id.login_username)).setText(PHONE);
		((EditText) login.findViewById(R.id.login_password)).setText(PASSWORD);
		login.findViewById(R.id.login_submit).performClick();
		// assertFalse passes only because idleUntil times out: for one second no screen opens
		// after the click.
		assertFalse(idleUntil(() -> shadowOf(login).getNextStartedActivity() != null, 1000));
	}
}
