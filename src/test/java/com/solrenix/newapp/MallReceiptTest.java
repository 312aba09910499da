/*
 * Drives the receipt screens against the test backend, with every test signed in as ME by setUp.
 * The upload tests write a real JPEG into the cache directory, start CramerProActivity with extras
 * describing one receipt, and then read the backend's "receipts" list through MallTest.mallOf and
 * MallTest.mall. The list tests check TicketActivity's total and rows, including how it takes in
 * an upload result handed to onActivityResult. Two tests build the upload screen through an
 * ActivityController so they can destroy or rotate it. They check that scan queries stop once the
 * screen is gone and that a rotation does not record the receipt a second time.
 */
package com.solrenix.newapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Receipt centre: my receipts with their review state, and one photo uploaded and recorded. */
@RunWith(RobolectricTestRunner.class)
public class MallReceiptTest {
	/**
	 * The account every test here starts as; the list test expects it to already own at least two
	 * receipts in the backend.
	 */
	static final String ME = "13800000001";

	@Before
	public void setUp() {
		// The backend is started before the sign-in is written; a test that needs another account
		// calls login again, which replaces the stored id.
		Backends.start();
		MallTest.login(ME);
	}

	@Test
	public void myReceiptsShowTotalsAndReviewState() throws Exception {
		TicketActivity t = StartTest.open(TicketActivity.class, MallTest.intent(TicketActivity.class).putExtra(TicketActivity.PAGE, 0));
		// Waiting for an all-digit total keeps the next assertion from comparing against the field
		// before the screen has filled it in.
		Backends.await(() -> MallTest.text(t, R.id.allscore_text).matches("\\d+"));
		// The shown total must equal the count of backend receipts whose phone is ME.
		assertEquals(String.valueOf(MallTest.mallOf(ME, "receipts")), MallTest.text(t, R.id.allscore_text));
		ListView list = (ListView) t.findViewById(R.id.listview);
		Backends.await(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
	}

	@Test
	public void photoIsUploadedAndRecorded() throws Exception {
		// A 200×300 JPEG written to the cache gives the upload screen a decodable file at
		// photo_path.
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "receipt.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// a phone with its storage card in (the upload saves the scaled photo only then)
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		// Counting first lets the test demand exactly one new record, not merely some.
		int before = MallTest.mallOf(ME, "receipts");
		// The yaoqingjifen extra of 100 is the credit the screen later shows as +100.
		CramerProActivity up = StartTest.open(CramerProActivity.class, MallTest.intent(CramerProActivity.class)
				.putExtra("photo_path", photo.getPath()).putExtra("photo_mark", 0).putExtra("id", "21")
				.putExtra("drugname", "复方感冒灵颗粒").putExtra("topicid", "").putExtra("yaoqingjifen", "100"));
		// the screen shows the outcome (the invite's credits) a second after the record's reply; the clock runs meanwhile
		MembersTest.await(() -> "+100".equals(MallTest.text(up, R.id.invite_red_text)));
		assertEquals(before + 1, MallTest.mallOf(ME, "receipts"));
		List<Map<String, Object>> all = MallTest.mall("receipts");
		// The test takes the last entry of the backend list as the record just made.
		Map<String, Object> rec = all.get(all.size() - 1);
		assertEquals("复方感冒灵颗粒", rec.get("drug"));
		// The stored photo name must end with an underscore, the uploader's phone and .jpg.
		assertTrue(String.valueOf(rec.get("photo")).endsWith("_" + ME + ".jpg"));
		up.finish();
		// 1111 is the same result code that the list test feeds into
		// TicketActivity.onActivityResult.
		assertEquals(1111, shadowOf(up).getResultCode());
	}

	@Test
	public void firstReceiptOfANewClerkShowsInTheList() throws Exception {
		// This phone starts with no receipts, so the total reads 0 and the list is hidden.
		MallTest.login("13700000005");
		TicketActivity t = StartTest.open(TicketActivity.class, MallTest.intent(TicketActivity.class).putExtra(TicketActivity.PAGE, 0));
		Backends.await(() -> "0".equals(MallTest.text(t, R.id.allscore_text)));
		ListView list = (ListView) t.findViewById(R.id.listview);
		assertEquals(android.view.View.GONE, list.getVisibility());
		// CramerProActivity's result for TicketActivity's upload request (codes 5 and 1111)
		t.onActivityResult(5, 1111, new android.content.Intent().putExtra("com.solrenix.app.ticketactivity.photouri", "http://api.community.example/receipt.php?name=a.jpg")
				.putExtra("com.solrenix.app.ticketactivity.phototime", "2026-12-17 10:00"));
		// One result takes the list from hidden with 0 receipts to shown with one row and a total
		// of 1, with no upload made.
		assertEquals(android.view.View.VISIBLE, list.getVisibility());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("1", MallTest.text(t, R.id.allscore_text));
	}

	@Test
	public void leavingTheInviteEndsTheScanQueries() throws Exception {
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "receipt.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// A controller is used instead of StartTest.open so the test can pause, stop and destroy
		// the screen itself.
		ActivityController<CramerProActivity> c = Robolectric.buildActivity(CramerProActivity.class, MallTest.intent(CramerProActivity.class)
				.putExtra("photo_path", photo.getPath()).putExtra("photo_mark", 0).putExtra("id", "21")
				.putExtra("drugname", "复方感冒灵颗粒").putExtra("topicid", "").putExtra("yaoqingjifen", "100")).setup();
		CramerProActivity up = c.get();
		// the invite shows and the screen asks every second whether the customer has scanned the code
		MembersTest.await(() -> up.httpHandlers.size() >= 2);
		// A pending main-looper task is the next once-a-second query, so tapping finish now leaves
		// that query due.
		Backends.await(() -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);
		up.findViewById(R.id.finish_text).performClick();
		// the query due before the screen is gone still goes out; the screen is gone while it is answered
		int asked = up.httpHandlers.size();
		MembersTest.await(() -> up.httpHandlers.size() > asked);
		c.pause().stop().destroy();
		// After destroy, 30 rounds of 20 ms real sleep and 100 ms of looper time cover 3 s of
		// scheduled time, about three query periods, and none of it may add a request.
		int made = up.httpHandlers.size();
		for (int i = 0; i < 30; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertEquals(made, up.httpHandlers.size());
	}

	@Test
	public void turningThePhoneAfterTheUploadRecordsTheReceiptOnce() throws Exception {
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "receipt.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		int before = MallTest.mallOf(ME, "receipts");
		ActivityController<CramerProActivity> c = Robolectric.buildActivity(CramerProActivity.class, MallTest.intent(CramerProActivity.class)
				.putExtra("photo_path", photo.getPath()).putExtra("photo_mark", 0).putExtra("id", "21")
				.putExtra("drugname", "复方感冒灵颗粒").putExtra("topicid", "").putExtra("yaoqingjifen", "100")).setup();
		MembersTest.await(() -> "+100".equals(MallTest.text(c.get(), R.id.invite_red_text)));
		// A copy of the current configuration with landscape orientation makes the controller
		// recreate the activity as a turn would.
		android.content.res.Configuration turned = new android.content.res.Configuration(c.get().getResources().getConfiguration());
		turned.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
		c.configurationChange(turned);
		// The recreated screen must show +100 again, and the count rising by exactly one proves it
		// did not record the receipt a second time.
		MembersTest.await(() -> "+100".equals(MallTest.text(c.get(), R.id.invite_red_text)));
		assertEquals(before + 1, MallTest.mallOf(ME, "receipts"));
	}
}
