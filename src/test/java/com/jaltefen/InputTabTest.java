/*
 * Drives the order input tab of a signed-in MainActivity under Robolectric and checks what the
 * test server receives. Each test fills the list's trailing row through the picker dialogs and the
 * phone field, and may commit it so a fresh trailing row appears. It then presses submit and waits
 * for the result toast. The helpers always act on the last adapter position, scrolling it into
 * view first. orders() flattens the server's stored orders into station/building/phone/status
 * strings so whole lists can be compared.
 */
package com.jaltefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.cloud.SpeechRecognizer;
import com.jaltefen.bottomNavigation.MainActivity;
import com.jaltefen.bottomNavigation.R;
import com.jaltefen.bottomNavigation.RecordedSingle_NotifyWebView;
import com.jaltefen.location.RecordedSingle_title_location;
import com.jaltefen.sharePreference.LocalStorageKeeper;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InputTabTest extends ServerSupport {

	/**
	 * Set by each test from signIn; every helper reads its views through it.
	 */
	private MainActivity main;

	private ListView list() {
		return (ListView) main.findViewById(R.id.recordedsingle_listview);
	}

	/** Row i of the list as it is shown now (idling lets the list lay out its rows anew). */
	private View row(int i) {
		idleUntil(() -> true);
		// A ListView only holds children for the rows on screen, so the adapter position is offset
		// by the first visible position. With i = 5 and rows from 3 onward shown, child 2 is
		// returned.
		return list().getChildAt(i - list().getFirstVisiblePosition());
	}

	private View trailing() {
		// Selecting the last position scrolls it on screen; otherwise row would find no child for
		// it.
		list().setSelection(list().getAdapter().getCount() - 1);
		return row(list().getAdapter().getCount() - 1);
	}

	/** Taps the picker button and chooses the entry with this text in the list dialog. */
	private void choose(int button, String text) {
		trailing().findViewById(button).performClick();
		ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
		Adapter adapter = choices.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i).equals(text)) {
				choices.performItemClick(null, i, i);
				return;
			}
		}
		// A text that is not in the adapter fails the test instead of leaving the row as it was.
		throw new AssertionError(text + " is not offered");
	}

	/** Fills the trailing row: station, building and (if not null) the typed phone. */
	private void fill(String station, String building, String phone) {
		choose(R.id.record_one, station);
		choose(R.id.record_two, building);
		if (phone != null) {
			((EditText) trailing().findViewById(R.id.record_autocompletetextview)).setText(phone);
		}
	}

	private void commit(String station, String building, String phone) {
		fill(station, building, phone);
		// record_image1 commits the filled row, and the tests show the list then gains a new empty
		// trailing row.
		trailing().findViewById(R.id.record_image1).performClick();
	}

	private void submit(String toast) {
		main.findViewById(R.id.record_submit).performClick();
		// The test waits on the toast text because the submit answers asynchronously. An older
		// toast with the same text would end the wait early, which is why some tests reset
		// ShadowToast before calling this.
		assertTrue(idleUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast())));
	}

	/** The server's orders, each as station/building/phone/status. */
	private List<String> orders() throws Exception {
		List<String> out = new ArrayList<String>();
		for (JSONObject o : server.orders) {
			// Combined with List.toString, this gives strings such as [东区站/1栋/13900000001/未配送].
			out.add(o.getString("first_addassort") + "/" + o.getString("second_addassort") + "/"
					+ o.getString("phone") + "/" + o.getString("status"));
		}
		return out;
	}

	private String rowText(int i, int id) {
		return ((TextView) row(i).findViewById(id)).getText().toString();
	}

	@Test
	public void committedAndTrailingRowsBecomeOrders() throws Exception {
		main = signIn();
		commit("东区站", "1栋", "13900000001");
		commit("西区站", "6栋", "13900000002");
		fill("东区站", "3栋", "13900000003");
		// Three orders are expected: both committed rows plus the filled trailing row, in entry
		// order.
		submit("成功提交3单");
		assertEquals("[东区站/1栋/13900000001/未配送, 西区站/6栋/13900000002/未配送, 东区站/3栋/13900000003/未配送]",
				orders().toString());
		// After a successful submit the list is back to a single trailing row showing the 请选择
		// placeholder.
		assertEquals(1, list().getAdapter().getCount());
		assertEquals("请选择", rowText(0, R.id.record_one));
	}

	@Test
	public void retryAfterFailedSubmitSendsEveryRow() throws Exception {
		main = signIn();
		commit("东区站", "1栋", "13900000001");
		fill("西区站", "6栋", "13900000002");
		// input_order now answers 500 with an empty body, so the first submit fails.
		server.route("input_order", true, call -> call.bytes("text/plain", new byte[0], 500));
		submit("提交失败,请检查网络是否连接");
		server.reset(); // input_order answers again
		// Both rows are still sent, so a failed submit leaves the entered rows intact.
		submit("成功提交2单");
		assertEquals("[东区站/1栋/13900000001/未配送, 西区站/6栋/13900000002/未配送]", orders().toString());
	}

	@Test
	public void scrollingDuringASubmitAndAFailedSubmitShowTheRowsAsEntered() throws Exception {
		main = signIn();
		for (int i = 1; i <= 8; i++) {
			// Phones run from 13900000001 to 13900000008; with the trailing row that makes nine
			// rows, so the list has to scroll.
			commit("东区站", "1栋", "1390000000" + i);
		}
		fill("西区站", "6栋", "13900000009");
		list().setSelection(0);
		// Lays out the top rows before submitting, so the trailing row comes back into view only
		// through the scroll below.
		row(0);
		server.route("input_order", true, call -> call.bytes("text/plain", new byte[0], 500));
		main.findViewById(R.id.record_submit).performClick();
		list().scrollListBy(3000); // down to the trailing row while the answer is awaited
		assertTrue(idleUntil(() -> "提交失败,请检查网络是否连接".equals(ShadowToast.getTextOfLatestToast())));
		View row = trailing();
		// After the scroll and the failed submit, the trailing row must still show its own values.
		assertEquals("西区站 6栋 13900000009", ((TextView) row.findViewById(R.id.record_one)).getText() + " "
				+ ((TextView) row.findViewById(R.id.record_two)).getText() + " "
				+ ((TextView) row.findViewById(R.id.record_autocompletetextview)).getText());
	}

	@Test
	public void submitWithoutStationOrPhoneFails() throws Exception {
		main = signIn();
		((EditText) trailing().findViewById(R.id.record_autocompletetextview)).setText("13900000001");
		// A phone without a station or building is refused.
		submit("提交失败");
		((EditText) trailing().findViewById(R.id.record_autocompletetextview)).setText("");
		fill("东区站", "1栋", null);
		ShadowToast.reset();
		// A station and building without a phone is refused too; resetting the toast makes the
		// wait see this submit's toast rather than the earlier identical one.
		submit("提交失败");
		// a committed row leaves the new trailing row without a phone: it is not sent again
		commit("东区站", "1栋", "13900000001");
		ShadowToast.reset();
		submit("提交失败");
		// Even the complete committed row was not sent, so one incomplete row stops the whole
		// submit.
		assertEquals(0, server.orders.size());
	}

	@Test
	public void deletedRowIsLeftOut() throws Exception {
		main = signIn();
		commit("东区站", "1栋", "13900000001");
		commit("西区站", "5栋", "13900000002");
		// On a committed row the station field opens a delete confirmation instead of the picker.
		row(0).findViewById(R.id.record_one).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要删除本行吗?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Three rows drop to two: the remaining committed row and the trailing row.
		assertTrue(idleUntil(() -> list().getAdapter().getCount() == 2));
		fill("西区站", "6栋", "13900000003");
		submit("成功提交2单");
		assertEquals("[西区站/5栋/13900000002/未配送, 西区站/6栋/13900000003/未配送]", orders().toString());
	}

	@Test
	public void dictatedPhoneFillsTrailingRowAndIsSubmitted() throws Exception {
		main = signIn();
		fill("西区站", "5栋", null);
		// The spoken phone contains spaces, yet the field must end up as 13900000004 with the
		// spaces removed.
		SpeechRecognizer.hear("139 0000 0004");
		trailing().findViewById(R.id.record_image).performClick();
		assertTrue(idleUntil(() -> "13900000004".equals(rowText(0, R.id.record_autocompletetextview))));
		submit("成功提交1单");
		assertEquals("[西区站/5栋/13900000004/未配送]", orders().toString());
		assertEquals("请选择", rowText(0, R.id.record_one));
		// After success the phone field reads a single space, not an empty string.
		assertEquals(" ", rowText(0, R.id.record_autocompletetextview));
	}

	@Test
	public void aCommittedDictatedRowLeavesItsPhoneOffTheRowsAfterIt() throws Exception {
		main = signIn();
		commit("东区站", "1栋", "13900000001");
		fill("西区站", "5栋", null);
		SpeechRecognizer.hear("139 0000 0004");
		trailing().findViewById(R.id.record_image).performClick();
		assertTrue(idleUntil(() -> "13900000004".equals(rowText(1, R.id.record_autocompletetextview))));
		trailing().findViewById(R.id.record_image1).performClick();
		// Deleting the first row moves the dictated row to position 0.
		row(0).findViewById(R.id.record_one).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(idleUntil(() -> list().getAdapter().getCount() == 2));
		// The dictated phone stays on its own row, while the new trailing row shows only the
		// single space.
		assertEquals("13900000004", rowText(0, R.id.record_autocompletetextview));
		assertEquals(" ", rowText(1, R.id.record_autocompletetextview));
	}

	@Test
	public void noticeLineOpensNoticePage() throws Exception {
		main = signIn();
		String notice = server.data.getString("notice");
		TextView line = (TextView) main.findViewById(R.id.voice_textview);
		assertEquals(notice, line.getText().toString());
		line.performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(RecordedSingle_NotifyWebView.class.getName(), next.getComponent().getClassName());
		RecordedSingle_NotifyWebView page = Robolectric.buildActivity(RecordedSingle_NotifyWebView.class, next).setup().get();
		String url = shadowOf((WebView) page.findViewById(R.id.recordedsingle_web)).getLastLoadedUrl();
		// The page loads the server's notice endpoint exactly, with no query string.
		assertEquals(server.base() + "index.php/delivery_app/notice", url);
		try (InputStream in = new URL(url).openStream()) {
			// Fetching the URL for real checks that the served page carries the same notice text
			// shown on the tab.
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(notice));
		}
	}

	@Test
	public void locationScreenShowsAndSetsWorkStatus() throws Exception {
		main = signIn();
		LocalStorageKeeper.keepString(main, "location", "大学城东区1栋");
		LocalStorageKeeper.keepString(main, "lat", "23.05");
		LocalStorageKeeper.keepString(main, "lng", "113.39");
		// The screen shows the position held under these stored keys and sends the same values
		// back with a status change.
		main.findViewById(R.id.intent_Location).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		RecordedSingle_title_location screen = Robolectric.buildActivity(RecordedSingle_title_location.class, next)
				.setup().get();
		TextView state = (TextView) screen.findViewById(R.id.location_state);
		// The screen first loads the courier's status from the server, 上班 here.
		assertTrue(idleUntil(() -> "上班".equals(state.getText().toString())));
		// Longitude is shown before latitude, the reverse of the order in which they are stored.
		assertEquals("大学城东区1栋\n经度:113.39 纬度:23.05",
				((TextView) screen.findViewById(R.id.location_position)).getText().toString());
		screen.findViewById(R.id.location_c).performClick();
		assertTrue(idleUntil(() -> "忙碌".equals(state.getText().toString())));
		assertEquals("状态已更新", ShadowToast.getTextOfLatestToast());
		JSONObject courier = server.courier("1");
		// Changing the status uploads the stored location, lat and lng together with work_status.
		assertEquals("忙碌 大学城东区1栋 23.05 113.39", courier.getString("work_status") + " "
				+ courier.getString("location") + " " + courier.getString("lat") + " " + courier.getString("lng"));
	}
}
