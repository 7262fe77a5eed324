/*
 * Tests the upload screens. Upload_order lists the orders the courier submitted for a date beside
 * a count of phone orders, and Upload_submit sends one order with a photo. The helpers sign in,
 * open the list, fill the form by choosing from dialog lists and typing, answer the photo picker
 * with an in-memory PNG, and query the list. Phone orders are set up by adding rows to
 * server.orders directly. The later tests hold a server answer on a latch to check that leaving a
 * screen closes its dialog before the late answer is handled.
 */
package com.jaltefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltefen.bottomNavigation.MainActivity;
import com.jaltefen.bottomNavigation.R;
import com.jaltefen.location.Upload_order;
import com.jaltefen.location.Upload_submit;

import deliveryserver.DeliveryServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UploadOrderTest extends ServerSupport {

	/** Signs in and opens Upload_order from the input tab's upload control; waits for its first load. */
	private Upload_order openUploads() {
		MainActivity main = signIn();
		main.findViewById(R.id.intent_first_upload).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(Upload_order.class.getName(), next.getComponent().getClassName());
		Upload_order order = Robolectric.buildActivity(Upload_order.class, next).setup().get();
		// upload_number stays empty until the first list answer is shown, so its text marks the
		// end of that load.
		assertTrue(idleUntil(() -> text(order, R.id.upload_number).length() > 0));
		return order;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void phoneOrder(String courier, String date) throws Exception {
		// Adds a row straight to the server's orders with a fresh id; the tests below show only
		// courier 1's rows on the queried date being counted.
		server.orders.add(new JSONObject().put("id", server.newId()).put("delivery_id", courier).put("date", date));
	}

	/** A small picture, w pixels wide, as the gallery would hand it over (content: URI). */
	private static Uri photo(Activity a, int w) throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// Width w and height 4, so the width alone tells later which photo a row shows.
		ImageIO.write(new BufferedImage(w, 4, BufferedImage.TYPE_INT_RGB), "png", png);
		Uri uri = Uri.parse("content://gallery.example/photo/" + w);
		// The shadow resolver serves these bytes for the content URI, so the app reads the PNG as
		// it would from a gallery.
		shadowOf(a.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
		return uri;
	}

	/** Chooses item i of the list that the field opens. */
	private static void choose(Upload_submit form, int field, int i) {
		form.findViewById(field).performClick();
		ListView lv = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
		// The list is filled from the server, so the helper waits until item i exists.
		assertTrue(idleUntil(() -> lv.getAdapter().getCount() > i));
		lv.performItemClick(null, i, i);
	}

	private static Upload_submit openForm(Upload_order order) {
		order.findViewById(R.id.order_upload).performClick();
		Intent next = shadowOf(order).getNextStartedActivity();
		assertEquals(Upload_submit.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(Upload_submit.class, next).setup().get();
	}

	private static void fill(Upload_submit form, int shop, int platform, String number, String amount) {
		choose(form, R.id.upload_submit_dp_textview, shop);
		choose(form, R.id.upload_submit_pt_textview, platform);
		((EditText) form.findViewById(R.id.upload_submit_platform_id_edittext)).setText(number);
		((EditText) form.findViewById(R.id.upload_submit_jine_textview)).setText(amount);
	}

	private static void pickAndSubmit(Upload_submit form, Uri photo) {
		form.findViewById(R.id.upload_submit_tp_relativeLayout).performClick();
		// The photo box starts ACTION_GET_CONTENT for a result, and the test answers with the
		// photo's URI as a gallery would.
		Intent picker = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(photo));
		form.findViewById(R.id.upload_submit_button).performClick();
		// A successful submit finishes the form; the toast is read only after that.
		assertTrue(idleUntil(form::isFinishing));
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
	}

	private static void submit(Upload_order order, int shop, int platform, String number, String amount, Uri photo) {
		Upload_submit form = openForm(order);
		fill(form, shop, platform, number, amount);
		pickAndSubmit(form, photo);
	}

	/** Queries the date and returns the rows' views once the list holds n rows. */
	private static List<View> query(Upload_order order, String date, int n) {
		((TextView) order.findViewById(R.id.secet_time)).setText(date);
		// Clearing toasts first makes the non-null toast check wait for this query's answer rather
		// than an older toast.
		ShadowToast.reset();
		order.findViewById(R.id.select_time_button).performClick();
		ListView lv = (ListView) order.findViewById(R.id.upload_listview);
		// laid out anew (as a scroll does) before the answer: the list must know of the clear
		lv.layout(0, 0, lv.getWidth() + 1, lv.getHeight() + 1);
		// Waits for both the answer's toast and n rows; with n 0 an empty adapter passes once the
		// toast comes.
		assertTrue(idleUntil(() -> ShadowToast.getTextOfLatestToast() != null && lv.getAdapter().getCount() == n));
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < n; i++) {
			// Each row is built through the adapter with no view to reuse, so it is a fresh view
			// for that position.
			rows.add(lv.getAdapter().getView(i, null, lv));
		}
		return rows;
	}

	private static String row(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void submittedOrdersAreListedWithPicturesAndCountedAgainstPhoneOrders() throws Exception {
		String today = DeliveryServer.today();
		// Three phone orders for courier 1 today; the older-dated one and courier 2's must not
		// count.
		phoneOrder("1", today);
		phoneOrder("1", today);
		phoneOrder("1", today);
		phoneOrder("1", "2020-01-01");
		phoneOrder("2", today);
		Upload_order order = openUploads();
		// Item 0 of each list is chosen here and item 1 below; the rows come back in submit order.
		submit(order, 0, 0, "MT1001", "23.5", photo(order, 6));
		submit(order, 1, 1, "EL2002", "18", photo(order, 9));

		List<View> rows = query(order, today, 2);
		assertEquals("2单", text(order, R.id.upload_number));
		// upload_number counts the two submitted orders, upload_setnumber the three phone orders.
		assertEquals("3单", text(order, R.id.upload_setnumber));
		assertEquals("老王烧烤", row(rows.get(0), R.id.upload_dianpu));
		assertEquals("美团(#MT1001)", row(rows.get(0), R.id.upload_pingtai));
		assertEquals("23.5", row(rows.get(0), R.id.upload_jine));
		// The date column holds the day followed by a space and a time.
		assertTrue(row(rows.get(0), R.id.upload_riqi).startsWith(today + " "));
		assertEquals("川味小厨", row(rows.get(1), R.id.upload_dianpu));
		assertEquals("饿了么(#EL2002)", row(rows.get(1), R.id.upload_pingtai));
		assertEquals("18", row(rows.get(1), R.id.upload_jine));
		// each row's picture is the photo uploaded with it, loaded back from the storage
		int[] widths = { 6, 9 };
		for (int i = 0; i < 2; i++) {
			ImageView image = (ImageView) rows.get(i).findViewById(R.id.upload_image);
			int w = widths[i];
			// Pictures load from storage in the background, so each row is waited on until its
			// bitmap has its photo's width, 6 then 9.
			assertTrue(idleUntil(() -> image.getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == w));
		}
	}

	@Test
	public void missingFieldOrPhotoIsRefusedDeletedRowIsGoneAndOtherDateShowsItsRows() throws Exception {
		phoneOrder("1", "2020-01-01");
		Upload_order order = openUploads();
		Upload_submit form = openForm(order);
		// The empty amount is refused first; once it is filled, the missing photo is refused and
		// the form stays open.
		fill(form, 0, 0, "MT1001", "");
		form.findViewById(R.id.upload_submit_button).performClick();
		assertEquals("请填写完整的订单信息", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.upload_submit_jine_textview)).setText("23.5");
		form.findViewById(R.id.upload_submit_button).performClick();
		assertEquals("请选择订单照片", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
		pickAndSubmit(form, photo(order, 6));
		// The second order uses item 2 of each list.
		submit(order, 2, 2, "BD3003", "40", photo(order, 8));

		List<View> rows = query(order, DeliveryServer.today(), 2);
		// Delete on the first row opens a confirm dialog for that row.
		rows.get(0).findViewById(R.id.upload_delete_image).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// while the confirm dialog is open, another date's list replaces the rows
		query(order, "2020-01-01", 0);
		// The other date has no submitted orders but one phone order.
		assertEquals("0单", text(order, R.id.upload_number));
		assertEquals("1单", text(order, R.id.upload_setnumber));
		// Confirming after the list has changed must still delete the row the dialog was opened
		// on, then reload the date now shown, whose empty-list toast comes last.
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(idleUntil(() -> ShadowToast.showedToast("删除成功")
				&& "2020-01-01没有上传的订单".equals(ShadowToast.getTextOfLatestToast())));
		// Only BD3003 remains today, so the deleted row was today's first one.
		rows = query(order, DeliveryServer.today(), 1);
		assertEquals("1单", text(order, R.id.upload_number));
		assertEquals("百度外卖(#BD3003)", row(rows.get(0), R.id.upload_pingtai));
	}

	/** Holds the call's answer (a failure, msg "left") until the latch opens. */
	private static CountDownLatch hold(String call) {
		CountDownLatch answer = new CountDownLatch(1);
		server.route(call, true, c -> {
			answer.await(5, TimeUnit.SECONDS);
			// Answers with a failure whose msg the screen toasts, plus phone_order 0.
			c.json(DeliveryServer.fail("left").put("phone_order", "0"));
		});
		return answer;
	}

	/** Leaves the screen while its answer is held: its dialog closes with it, before the late answer is taken. */
	private static void leave(ActivityController<?> screen, CountDownLatch answer) {
		Dialog loading = ShadowDialog.getLatestDialog();
		screen.pause().stop().destroy();
		// Read before the answer is released, so it shows the dialog closing with the screen, not
		// because of the answer.
		boolean open = loading.isShowing();
		answer.countDown();
		// The late failure's toast still appears, showing the answer was handled after the screen
		// was gone.
		assertTrue(idleUntil(() -> "left".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(open);
	}

	@Test
	public void leavingWhileTheListOrASubmitIsPendingClosesItsDialog() throws Exception {
		signIn();
		CountDownLatch answer = hold("upload_order/get_order");
		// The list's first load is held, so its loading dialog is still open when the screen is
		// left.
		leave(Robolectric.buildActivity(Upload_order.class).setup(), answer);

		ActivityController<Upload_submit> form = Robolectric.buildActivity(Upload_submit.class).setup();
		fill(form.get(), 0, 0, "MT1001", "23.5");
		// The same picker flow as pickAndSubmit, but the form is kept as a controller so it can be
		// destroyed.
		form.get().findViewById(R.id.upload_submit_tp_relativeLayout).performClick();
		shadowOf(form.get()).receiveResult(shadowOf(form.get()).getNextStartedActivityForResult().intent,
				Activity.RESULT_OK, new Intent().setData(photo(form.get(), 6)));
		// This time the token call is held, so the submit's dialog is open when the form is left.
		answer = hold("upload_order/get_new_qiniu_token");
		form.get().findViewById(R.id.upload_submit_button).performClick();
		leave(form, answer);
	}

	@Test
	public void backReturnsToMainActivity() {
		Upload_order order = openUploads();
		order.findViewById(R.id.upload_bakc).performClick();
		// Back starts MainActivity, which the next started Intent shows.
		assertEquals(MainActivity.class.getName(), shadowOf(order).getNextStartedActivity().getComponent().getClassName());
	}
}
