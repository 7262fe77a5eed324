/*
 * Exercises the 我的 tab and the screens it opens against the test server. openMyTab signs in
 * through the real Login screen and opens the tab. nextStarted waits for and consumes the next
 * started activity intent, and each screen is then built by Robolectric from that intent or on its
 * own. Assertions check shown texts, toasts, the clipboard and the courier record the server
 * keeps.
 */
package com.jaltefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.jaltefen.bottomNavigation.MainActivity;
import com.jaltefen.bottomNavigation.MyTwoLayout;
import com.jaltefen.bottomNavigation.My_setup;
import com.jaltefen.bottomNavigation.R;
import com.jaltefen.bottommy.Checkwork_My;
import com.jaltefen.bottommy.Daily_affairs;
import com.jaltefen.bottommy.Income_my;
import com.jaltefen.bottommy.Invitation_My;
import com.jaltefen.bottommy.Message_my;
import com.jaltefen.bottommy.WebHost;
import com.jaltefen.bottommy.WebSubmitInformation;
import com.jaltefen.bottommy.Web_View;
import com.jaltefen.loginRegistration.Login;
import com.jaltefen.loginRegistration.RetrievePassWord;
import com.jaltefen.sharePreference.LocalStorageKeeper;

import deliveryserver.DeliveryServer;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyTabTest extends ServerSupport {

	/** Signs in (remember ticked if asked) and opens the 我的 tab. */
	private static MainActivity openMyTab(boolean remember) {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.login_username)).setText(PHONE);
		((EditText) login.findViewById(R.id.login_password)).setText(PASSWORD);
		((CheckBox) login.findViewById(R.id.login_Remember)).setChecked(remember);
		// Login starts MainActivity only after the server answers, so the intent is awaited rather
		// than read at once.
		login.findViewById(R.id.login_submit).performClick();
		Intent next = nextStarted(login);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		main.findViewById(R.id.tab_rb_My).performClick();
		// The tab's views exist only once the tab has been shown, so the test waits for
		// my_username to appear.
		assertTrue(idleUntil(() -> main.findViewById(R.id.my_username) != null));
		return main;
	}

	/** Waits for the next activity that the screen starts. */
	private static Intent nextStarted(Activity activity) {
		// A one-slot array lets the lambda keep the intent it polled. getNextStartedActivity
		// consumes each intent, so it has to be kept by the same call that finds it.
		Intent[] next = new Intent[1];
		assertTrue(idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null));
		return next[0];
	}

	private static Intent nextStartedOf(Activity activity, int id) {
		activity.findViewById(id).performClick();
		return nextStarted(activity);
	}

	private static String clickOpens(Activity activity, int id) {
		return nextStartedOf(activity, id).getComponent().getClassName();
	}

	private static String fetch(String address) throws Exception {
		try (InputStream in = new URL(address).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static JSONObject income(String date, String income) throws Exception {
		// Builds an income row for courier 1 on order 1 with the given date and amount.
		return new JSONObject().put("delivery_id", "1").put("date", date).put("income", income).put("order_id", "1");
	}

	@Test
	public void tabShowsNameAndTodaysFigures() throws Exception {
		String today = DeliveryServer.today();
		server.incomes.add(income(today, "5"));
		server.incomes.add(income(today, "7.5"));
		server.incomes.add(income("2026-01-01", "5"));
		server.incomes.add(income(today, "5").put("delivery_id", "2"));
		// One deduction falls on today, so the violation count reads 1.
		server.courier("1").getJSONArray("deductions").put(new JSONObject().put("date", today).put("cut_money", "3").put("content", "超时"));
		MainActivity main = openMyTab(false);
		TextView money = main.findViewById(R.id.my_money);
		// The figures arrive asynchronously, so the test waits until the money text is set.
		assertTrue(idleUntil(() -> money.getText().length() > 0));
		// Only today's income for courier 1 counts: 5 + 7.5 = 12.5. The other date's 5 and courier
		// 2's 5 are left out.
		assertEquals("12.5", money.getText().toString());
		assertEquals("1", ((TextView) main.findViewById(R.id.my_illegal)).getText().toString());
		assertEquals("上班", ((TextView) main.findViewById(R.id.my_daily)).getText().toString());
		assertEquals("张三", ((TextView) main.findViewById(R.id.my_username)).getText().toString());
	}

	@Test
	public void leavingBeforeTheFiguresFailToArriveIsQuiet() throws Exception {
		signIn();
		// When my/get_income_count answers 500, toastsAfterLeavingTab must report 0 for leaving
		// the tab before that answer.
		assertEquals(0, toastsAfterLeavingTab(R.id.tab_rb_My, R.id.my_username, "my/get_income_count",
				call -> call.bytes("text/plain", new byte[0], 500)));
	}

	@Test
	public void eachEntryOpensItsScreen() {
		MainActivity main = openMyTab(false);
		// Each click is checked on its own because nextStarted consumes the intent it returns.
		assertEquals(My_setup.class.getName(), clickOpens(main, R.id.my_intent_setup));
		assertEquals(Web_View.class.getName(), clickOpens(main, R.id.my_help));
		assertEquals(MyTwoLayout.class.getName(), clickOpens(main, R.id.my_two_text));
		assertEquals(Checkwork_My.class.getName(), clickOpens(main, R.id.my_checkwork));
		assertEquals(Income_my.class.getName(), clickOpens(main, R.id.my_money_tv));
		assertEquals(Daily_affairs.class.getName(), clickOpens(main, R.id.my_daily_tv));
		assertEquals(Invitation_My.class.getName(), clickOpens(main, R.id.my_invitation_tv));
		assertEquals(Message_my.class.getName(), clickOpens(main, R.id.my_message_tv));
		main.findViewById(R.id.my_title_background).performClick();
		// The avatar area opens nothing and only shows a toast.
		assertEquals("头像功能暂未开放", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logOutForgetsEverythingAndPasswordEntryOpensReset() {
		// Remember is ticked so that log-out has stored sign-in state to clear.
		MainActivity main = openMyTab(true);
		My_setup setup = Robolectric.buildActivity(My_setup.class, nextStartedOf(main, R.id.my_intent_setup)).setup().get();
		assertEquals(RetrievePassWord.class.getName(), clickOpens(setup, R.id.updata_password));

		assertEquals(Login.class.getName(), clickOpens(setup, R.id.my_set_cancellation));
		// Logging out finishes both the tab's activity and the settings screen.
		assertTrue(main.isFinishing());
		assertTrue(setup.isFinishing());
		// The stored courier id reads as the empty string and AutoLogin as false, so both were
		// cleared.
		assertEquals("", LocalStorageKeeper.select(setup, "delivery_id"));
		assertFalse(LocalStorageKeeper.selectBoolean(setup, "AutoLogin"));
		Login again = Robolectric.buildActivity(Login.class).setup().get();
		assertEquals("", ((EditText) again.findViewById(R.id.login_username)).getText().toString());
		// A fresh Login screen starts nothing within 1000 and shows an empty username, so it no
		// longer signs in by itself.
		assertFalse(idleUntil(() -> shadowOf(again).getNextStartedActivity() != null, 1000));
	}

	@Test
	public void helpPageOpensInformationFormWhichTheServerKeeps() throws Exception {
		openMyTab(false);
		Web_View help = Robolectric.buildActivity(Web_View.class).setup().get();
		WebView web = help.findViewById(R.id.my_webview);
		String address = shadowOf(web).getLastLoadedUrl();
		// Only the self_sign_work path and the presence of a sig query are checked, not the
		// signature's value.
		assertTrue(address, address.startsWith(server.base() + "index.php/delivery_app/self_sign_work?sig="));
		// The served page calls js.acllJs(), the same method the test then invokes on the
		// registered interface.
		assertTrue(fetch(address).contains("js.acllJs()"));

		((WebHost) shadowOf(web).getJavascriptInterface("js")).acllJs();
		Intent form = nextStarted(help);
		assertEquals(WebSubmitInformation.class.getName(), form.getComponent().getClassName());
		// The form opens with the push_left_in enter animation.
		assertEquals(R.drawable.push_left_in, shadowOf(help).getPendingTransitionEnterAnimationResourceId());
		WebSubmitInformation info = Robolectric.buildActivity(WebSubmitInformation.class, form).setup().get();
		int[] fields = { R.id.full_name_web, R.id.id_web, R.id.bankcard_web, R.id.open_an_account_web, R.id.address_web, R.id.grade_web };
		String[] values = { "张三", "110101199001011234", "6222000011112222", "工商银行", "大学城东区", "一级" };
		// The loop stops one short, leaving grade_web empty so the first submit fails the
		// completeness check.
		for (int i = 0; i < fields.length - 1; i++) {
			((EditText) info.findViewById(fields[i])).setText(values[i]);
		}
		View submit = info.findViewById(R.id.web_submit);
		submit.performClick();
		assertEquals("请填写完整信息", ShadowToast.getTextOfLatestToast());
		((EditText) info.findViewById(R.id.grade_web)).setText(values[5]);
		((CheckBox) info.findViewById(R.id.agree_web_one)).setChecked(true);
		submit.performClick();
		// With only one of the two agreements ticked, the submit is still refused and the server
		// stores nothing.
		assertEquals("请阅读并同意协议", ShadowToast.getTextOfLatestToast());
		assertFalse(server.courier("1").has("information"));

		((CheckBox) info.findViewById(R.id.agree_web_two)).setChecked(true);
		submit.performClick();
		// With both agreements ticked the form is sent, and the server keeps it under information.
		assertTrue(idleUntil(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast())));
		JSONObject kept = server.courier("1").getJSONObject("information");
		assertEquals("张三", kept.getString("full_name"));
		assertEquals("大学城东区", kept.getString("address"));
		assertEquals("6222000011112222", kept.getString("bankcard"));
	}

	@Test
	public void balancePageShowsIncomeLessDeductions() throws Exception {
		server.incomes.add(income("2026-12-01", "40"));
		openMyTab(false);
		MyTwoLayout balance = Robolectric.buildActivity(MyTwoLayout.class).setup().get();
		String page = fetch(shadowOf((WebView) balance.findViewById(R.id.my_money_webview)).getLastLoadedUrl());
		// The 40 added here shows as a balance of 10 once the server's deductions are taken off.
		assertTrue(page, page.contains("余额：10元"));
	}

	@Test
	public void invitationShowsCodeAndCopiesLink() {
		openMyTab(false);
		Invitation_My invitation = Robolectric.buildActivity(Invitation_My.class).setup().get();
		TextView url = invitation.findViewById(R.id.invitation_url);
		assertTrue(idleUntil(() -> url.getText().length() > 0));
		// The code is shown on its own and also ends the link as its code parameter.
		assertEquals("ZS0001", ((TextView) invitation.findViewById(R.id.invitation_code)).getText().toString());
		assertTrue(url.getText().toString().endsWith("?code=ZS0001"));
		invitation.findViewById(R.id.invitation_my_button).performClick();
		ClipboardManager clip = (ClipboardManager) invitation.getSystemService(Context.CLIPBOARD_SERVICE);
		// The copy button puts exactly the shown link text on the clipboard.
		assertEquals(url.getText().toString(), clip.getText().toString());
		assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void feedbackNeedsContentAndIsKept() throws Exception {
		openMyTab(false);
		Message_my message = Robolectric.buildActivity(Message_my.class).setup().get();
		EditText text = message.findViewById(R.id.message_edittext);
		text.setText(" 好 ");
		message.findViewById(R.id.message_submit).performClick();
		// A single character padded with spaces is refused, and no feedback is stored.
		assertEquals("请填写内容", ShadowToast.getTextOfLatestToast());
		assertFalse(server.courier("1").has("feedback"));

		text.setText("雨天请多配雨衣");
		message.findViewById(R.id.message_submit).performClick();
		assertTrue(idleUntil(() -> "感谢您的反馈".equals(ShadowToast.getTextOfLatestToast())));
		// Accepted feedback is kept as the first entry of the courier's feedback array.
		assertEquals("雨天请多配雨衣", server.courier("1").getJSONArray("feedback").getJSONObject(0).getString("content"));
	}
}
