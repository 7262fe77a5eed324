/*
 * Tests sign-up and password reset against the server. Each test opens its screen through Login's
 * link, fills it in and waits for the toast the app shows. SmsStore gives the reset screen a
 * text-message store, so the test can deliver the code the server prints and check that the screen
 * fills it in by itself. Server state is read back through courierByLogin, and what the app keeps
 * locally through LocalStorageKeeper.
 */
package com.jaltefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jaltefen.bottomNavigation.R;
import com.jaltefen.loginRegistration.Login;
import com.jaltefen.loginRegistration.RetrievePassWord;
import com.jaltefen.loginRegistration.Singup;
import com.jaltefen.sharePreference.LocalStorageKeeper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignupResetTest extends ServerSupport {
	/**
	 * A number not in the server's data, so sign-up with it succeeds and a reset with it is
	 * refused as unregistered.
	 */
	private static final String NEW_PHONE = "13900000002";

	/** The phone's text-message store (authority "sms"): inbox rows have type 1, sent rows type 2. */
	public static class SmsStore extends ContentProvider {
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			// create(null) gives an in-memory database, so each provider instance starts empty.
			db = SQLiteDatabase.create(null);
			db.execSQL("create table sms (_id integer primary key, address text, body text, date integer, type integer)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Only the inbox URI filters to type 1; the caller's selection and args are ignored,
			// so every query returns all rows of that kind.
			String where = "inbox".equals(uri.getLastPathSegment()) ? "type = 1" : null;
			return db.query("sms", projection, where, null, null, null, sortOrder);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			long id = db.insert("sms", null, values);
			// Notifies observers of the URI, so a screen watching the store learns of the inserted
			// message.
			getContext().getContentResolver().notifyChange(uri, null);
			return Uri.withAppendedPath(uri, String.valueOf(id));
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public void shutdown() {
			db.close();
		}
	}

	/**
	 * Inserts an inbox row (type 1) through the resolver, so it reaches whichever provider answers
	 * for authority sms.
	 */
	private static void receiveSms(Activity activity, String body, long date) {
		ContentValues sms = new ContentValues();
		sms.put("address", "10690000");
		sms.put("body", body);
		sms.put("date", date);
		sms.put("type", 1);
		activity.getContentResolver().insert(Uri.parse("content://sms/inbox"), sms);
	}

	/** Opens the screen that Login's link starts. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T openFromLogin(int link, Class<T> screen) {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		login.findViewById(link).performClick();
		// The click starts the next screen at once, so no idling is needed; a missing Intent would
		// make the next line throw.
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void pickArea(Singup singup, String area) {
		// The area button opens a dialog whose list is filled from the server, so the helper waits
		// for its three items before choosing.
		singup.findViewById(R.id.singup_spinner).performClick();
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
		ListAdapter items = list.getAdapter();
		assertTrue(idleUntil(() -> items.getCount() == 3));
		for (int i = 0; i < items.getCount(); i++) {
			// Every matching item is clicked; afterwards the button's text must equal the chosen
			// area.
			if (items.getItem(i).equals(area)) {
				list.performItemClick(null, i, i);
			}
		}
		assertEquals(area, ((Button) singup.findViewById(R.id.singup_spinner)).getText().toString());
	}

	private static void fill(Singup singup, String name, String phone, String password) {
		type(singup, R.id.singup_realname, name);
		type(singup, R.id.singup_phone, phone);
		type(singup, R.id.singup_loginpassword, password);
	}

	private static void submitExpecting(Activity a, int button, String toast) {
		a.findViewById(button).performClick();
		// The expected toast text doubles as the assertion message, so a timeout names the toast
		// that never came.
		assertTrue(toast, idleUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void signUpWithServerAreaCreatesCourierWhoSignsIn() throws Exception {
		Singup singup = openFromLogin(R.id.login_Registered, Singup.class);
		pickArea(singup, "高新区");
		fill(singup, "李四", NEW_PHONE, "a&b=1 2+3"); // 保留字符随请求编码
		type(singup, R.id.singup_invitationcode, "ZS0001");
		submitExpecting(singup, R.id.singup_submit, "注册成功");
		// The area picked above is stored on the new courier as area_id 2.
		assertEquals("2", server.courierByLogin(NEW_PHONE).getString("area_id"));

		assertEquals("a&b=1 2+3", server.courierByLogin(NEW_PHONE).getString("password"));
		// signIn throws unless MainActivity opens; after it, the local store holds the new
		// courier's area and name.
		signIn(NEW_PHONE, "a&b=1 2+3");
		assertEquals("2", LocalStorageKeeper.select(singup, "area_id"));
		assertEquals("李四", LocalStorageKeeper.select(singup, "delivery_name"));
	}

	@Test
	public void signUpShowsEachRuleAndServerRefusal() throws Exception {
		Singup singup = openFromLogin(R.id.login_Registered, Singup.class);
		fill(singup, "Tom", NEW_PHONE, "abc123");
		// Each submit breaks one rule while the other fields are valid, so each toast names that
		// rule alone; the last one lacks only an area.
		submitExpecting(singup, R.id.singup_submit, "真实姓名不能为空且必须汉字");
		fill(singup, "李四", "12345", "abc123");
		submitExpecting(singup, R.id.singup_submit, "请填写正确手机号");
		fill(singup, "李四", NEW_PHONE, "");
		submitExpecting(singup, R.id.singup_submit, "密码不能为空");
		fill(singup, "李四", NEW_PHONE, "abc123");
		submitExpecting(singup, R.id.singup_submit, "请选择区域");

		pickArea(singup, "大学城");
		fill(singup, "李四", PHONE, "abc123");
		// PHONE is the seeded courier, so the server refuses the number as already registered.
		submitExpecting(singup, R.id.singup_submit, "该手机号已注册");
		fill(singup, "李四", NEW_PHONE, "abc123");
		type(singup, R.id.singup_invitationcode, "NOBODY");
		submitExpecting(singup, R.id.singup_submit, "邀请码无效");
		// Neither refused attempt left a courier behind on the server.
		assertNull(server.courierByLogin(NEW_PHONE));
	}

	@Test
	public void resetBySmsCodeSetsNewPasswordAndReturnsToLogin() throws Exception {
		// Registers SmsStore under authority sms for this test; it is shut down at the end to
		// close its database.
		SmsStore sms = Robolectric.setupContentProvider(SmsStore.class, "sms");
		RetrievePassWord reset = openFromLogin(R.id.login_Forget, RetrievePassWord.class);
		// A stored delivery_id lets the test check below that a finished reset empties it.
		LocalStorageKeeper.keepString(reset, "delivery_id", "1");
		receiveSms(reset, "您的取件码是4321", 1000); // an older message
		type(reset, R.id.retrievepassowrd_phone, PHONE);

		ByteArrayOutputStream console = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// The sent message is printed to System.out, so stdout is captured as UTF-8 to read the
		// code back; the finally restores it even if the wait fails.
		System.setOut(new PrintStream(console, true, "UTF-8"));
		String prefix = "发往 " + PHONE + "：";
		try {
			submitExpecting(reset, R.id.retrievepassword_obtain, "验证码已发送");
			assertTrue(idleUntil(() -> console.toString(StandardCharsets.UTF_8).contains(prefix)));
		} finally {
			System.setOut(out);
		}
		Button obtain = (Button) reset.findViewById(R.id.retrievepassword_obtain);
		// Right after sending, the button counts down from 60 and cannot be clicked; 58 or 59
		// allow for a second or two passing.
		assertTrue(obtain.getText().toString().matches("5[89]|60"));
		assertFalse(obtain.isClickable());

		String printed = console.toString(StandardCharsets.UTF_8);
		// The message text is whatever follows the prefix, trimmed.
		String text = printed.substring(printed.indexOf(prefix) + prefix.length()).trim();
		// Delivered with the current time, later than the earlier message, and the code field must
		// then fill itself with six characters found in this text.
		receiveSms(reset, text, System.currentTimeMillis());
		EditText code = (EditText) reset.findViewById(R.id.retrievepassword_verificationcode);
		assertTrue(idleUntil(() -> code.getText().length() == 6));
		String received = code.getText().toString();
		assertTrue(text.contains(received));

		type(reset, R.id.retrievepassword_password_one, "newpass");
		type(reset, R.id.retrievepassword_password_two, "newpass");
		// Any six digits but the received code: 000000, or 111111 if the code happens to be
		// 000000.
		code.setText(received.equals("000000") ? "111111" : "000000");
		submitExpecting(reset, R.id.retrievepassword_submit, "验证码错误");
		code.setText(received);
		submitExpecting(reset, R.id.retrievepassword_submit, "密码已重置，请重新登录");
		// A finished reset starts Login, finishes itself and empties delivery_id.
		Intent next = shadowOf(reset).getNextStartedActivity();
		assertEquals(Login.class.getName(), next.getComponent().getClassName());
		assertTrue(reset.isFinishing());
		assertEquals("", LocalStorageKeeper.select(reset, "delivery_id"));
		// Signing in with the new password shows the server stored it.
		signIn(PHONE, "newpass");
		sms.shutdown();
	}

	@Test
	public void resetRefusesBadPhoneUnknownPhoneAndUnequalPasswords() {
		RetrievePassWord reset = openFromLogin(R.id.login_Forget, RetrievePassWord.class);
		type(reset, R.id.retrievepassowrd_phone, "12345");
		submitExpecting(reset, R.id.retrievepassword_obtain, "请填写正确手机号");
		// A refused phone leaves the obtain button clickable, so no countdown has started.
		assertTrue(reset.findViewById(R.id.retrievepassword_obtain).isClickable());
		// The submit checks the phone format as well, and reports it with the same toast.
		submitExpecting(reset, R.id.retrievepassword_submit, "请填写正确手机号");

		type(reset, R.id.retrievepassowrd_phone, NEW_PHONE);
		submitExpecting(reset, R.id.retrievepassword_obtain, "该手机号未注册");
		type(reset, R.id.retrievepassword_verificationcode, "123456");
		type(reset, R.id.retrievepassword_password_one, "a");
		type(reset, R.id.retrievepassword_password_two, "b");
		// With the phone well formed and a code typed, the differing passwords are what the submit
		// refuses.
		submitExpecting(reset, R.id.retrievepassword_submit, "两次密码必须相同");
	}
}
