/*
 * Robolectric tests that drive the medal grid, the pharmacist level page, the level info page and
 * the attestation form against the Backends test servers, which are started before each test. Each
 * test signs a phone in and writes that phone's member_level into a private JSON file. It then
 * opens an activity and waits with Backends.await until asynchronous loading has filled the views.
 * Helpers read grid titles, simulate a press on a medal and read which drawable resource an
 * ImageView was built from, so assertions compare R.drawable ids rather than pixels. The
 * attestation test checks what was submitted by reading the backend's learn_attestations table.
 */
package com.solrenix.newapp;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Medals, pharmacist level, user levels and attestation, single-device sign-in. */
@RunWith(RobolectricTestRunner.class)
public class LevelTest {

	/**
	 * Application context, used to write the per-phone level file, to reach the cache directory
	 * and to build intents.
	 */
	private Context app;

	@Before
	public void setUp() {
		// Every test below sends requests or waits on loaded data, so the backends are started
		// before each one.
		Backends.start();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Signs in through MallTest.login, then writes a one-field JSON object such as
	 * {"member_level":"0"} to a file named after the phone. MODE_PRIVATE without append truncates
	 * the file, so calling this again with another level replaces the old value.
	 */
	private void login(String phone, String level) throws Exception {
		MallTest.login(phone);
		FileOutputStream out = app.openFileOutput(phone + ".json", Context.MODE_PRIVATE);
		out.write(("{\"member_level\":\"" + level + "\"}").getBytes(UTF_8));
		out.close();
	}

	private <T extends Activity> T open(Class<T> type) {
		return StartTest.open(type, new Intent(app, type));
	}

	/**
	 * Builds each grid cell through the adapter with no recycled view and reads its R.id.tvdal
	 * text, giving the medal titles in display order for the ordering and index assertions.
	 */
	private static List<String> titles(GridView grid) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			l.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tvdal)).getText().toString());
		}
		return l;
	}

	/** Presses and releases the medal at this position; returns the dialog it opens. */
	private static Dialog touch(GridView grid, int position) {
		// Medals respond to touch events on R.id.lymedal, so a DOWN followed by an UP is
		// dispatched instead of a click. The latest shown dialog is then taken as the one the
		// medal opened.
		View item = grid.getAdapter().getView(position, null, grid).findViewById(R.id.lymedal);
		item.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		item.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Uses the Robolectric shadow to recover the resource id the ImageView's drawable was created
	 * from, so it can be compared with R.drawable constants.
	 */
	private static int drawable(View dialog, int id) {
		return shadowOf(((ImageView) dialog.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void myMedalsShowLitFirstWithTheirTierProgress() throws Exception {
		// A level-4 account with no exam medal; its grid is expected to hold 11 medals once
		// loaded.
		login("13800000003", "4");
		MedalActivity medals = open(MedalActivity.class);
		GridView grid = (GridView) medals.findViewById(R.id.grid_xz);
		Backends.await(() -> grid.getAdapter().getCount() == 11);
		List<String> t = titles(grid);
		assertEquals("三好学生", t.get(0));
		// Checks ordering by comparing list indices; the whole title list is the failure message
		// so the actual order shows up.
		assertTrue(t.toString(), t.indexOf("药信土豪") < t.indexOf("晒单狂魔"));
		Dialog d = touch(grid, 0);
		assertTrue(d instanceof ThinkChangeDialog);
		assertEquals("累计获得学分", ((TextView) d.findViewById(R.id.tv_thinkcon3)).getText().toString());
		// dl_j in imageView4 is the tier picture expected for this lit medal; pressing
		// change_lay23 must close the dialog.
		assertEquals(R.drawable.dl_j, drawable(d.getWindow().getDecorView(), R.id.imageView4));
		d.findViewById(R.id.change_lay23).performClick();
		assertFalse(d.isShowing());
	}

	@Test
	public void anExamMedalWonIsLitWithItsPictureAndUnwonTiersStayDark() throws Exception {
		login("13700000005", "1");
		// Posts a full-score exam submission first. This makes the account win the exam medal,
		// which then appears as a twelfth entry at position 0 with its own dialog type.
		Backends.post("http://api.pharma-app.example/wap/w.php?action=kaoshitijiao", "member_phone=13700000005&exam_id=101&fen=100&answer%5B%5D=a&answer%5B%5D=abd&answer%5B%5D=b");
		MedalActivity medals = open(MedalActivity.class);
		GridView grid = (GridView) medals.findViewById(R.id.grid_xz);
		Backends.await(() -> grid.getAdapter().getCount() == 12);
		assertEquals("感冒达人", titles(grid).get(0));
		Dialog won = touch(grid, 0);
		assertTrue(won instanceof examjianglidialog);
		assertEquals("感冒达人", ((TextView) won.findViewById(R.id.textView5)).getText().toString());
		won.dismiss();
		// The unwon medal is found by its title because its position depends on how the lit medals
		// are sorted ahead of it.
		Dialog dark = touch(grid, titles(grid).indexOf("三好学生"));
		assertTrue(dark instanceof ThinkChangeDialog);
		assertEquals(R.drawable.wdl_t, drawable(dark.getWindow().getDecorView(), R.id.imageView2));
	}

	@Test
	public void pharmacistLevelListsMyCustomersDiseasesWithTheirReviewedLevels() throws Exception {
		login("13800000001", "1");
		DoctorLevelActivity a = open(DoctorLevelActivity.class);
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.expandable_list);
		// The adapter is null until the data arrives, so both the null check and the group count
		// of 5 are awaited.
		Backends.await(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 5);
		assertEquals(R.drawable.mylevel4, drawable(a.getWindow().getDecorView(), R.id.total_image));
		ExpandableListAdapter ad = list.getExpandableListAdapter();
		// Group 2 is the disease whose two customers include only one reviewer; its icon is the
		// rounded mean of that one review.
		View cold = ad.getGroupView(2, false, null, list);
		assertEquals("感冒", ((TextView) cold.findViewById(R.id.diseasename)).getText().toString());
		// only one of its two customers has reviewed: 问诊 4, 药嘱 2, 服务态度 3, 荐药 3, so the mean is 3
		assertEquals(R.drawable.mylevel3, drawable(cold, R.id.diseaselevel_image));
		View c = ad.getChildView(2, 0, true, null, list);
		// The customer count is 2 even though only one customer reviewed, while the aspect icons
		// come from that single review.
		assertEquals("2", ((TextView) c.findViewById(R.id.customernum_text)).getText().toString());
		assertEquals(R.drawable.mylevel4, drawable(c, R.id.wenzhenglevel_image));
		assertEquals(R.drawable.mylevel2, drawable(c, R.id.yaozhulevel_image));
		assertEquals(R.drawable.mylevel3, drawable(c, R.id.serviceattitude_image));
	}

	@Test
	public void aClerkWithoutCustomersSeesTheEmptyLevelPage() throws Exception {
		login("13800000002", "0");
		DoctorLevelActivity a = open(DoctorLevelActivity.class);
		// The refresh bar going GONE marks the end of loading, after which the empty layout must
		// be shown and the list hidden.
		Backends.await(() -> a.findViewById(R.id.refresh_bar).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, a.findViewById(R.id.noscore_layout).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.expandable_list).getVisibility());
	}

	@Test
	public void levelPageWarnsLevelZeroAndLinksToReceiptsAttestationAndInvite() throws Exception {
		login("13800000002", "0");
		LevelinfoActivity a = open(LevelinfoActivity.class);
		assertEquals(View.VISIBLE, a.findViewById(R.id.toast_layout).getVisibility());
		a.findViewById(R.id.toast_text2).performClick();
		// The receipts link opens TicketActivity with the page extra set to 1. The 0 default makes
		// a missing extra fail the check.
		Intent ticket = shadowOf(a).getNextStartedActivity();
		assertEquals(TicketActivity.class.getName(), ticket.getComponent().getClassName());
		assertEquals(1, ticket.getIntExtra("com.solrenix.app.activityactivity.page", 0));
		a.findViewById(R.id.invite_text).performClick();
		assertEquals(AttestationActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.level2_text6).performClick();
		assertEquals(WebActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// After the stored level is rewritten to 1, a newly opened page hides the level-zero
		// warning.
		login("13800000002", "1");
		assertEquals(View.GONE, open(LevelinfoActivity.class).findViewById(R.id.toast_layout).getVisibility());
	}

	@Test
	public void attestationAsksForThePhotoThenSendsTheCertificateForReview() throws Exception {
		login("13800000002", "0");
		AttestationActivity a = open(AttestationActivity.class);
		((TextView) a.findViewById(R.id.realname_edit)).setText("王芳");
		((TextView) a.findViewById(R.id.certno_edit)).setText("YS-0002");
		a.findViewById(R.id.type_p_radio).performClick();
		// Submitting before any photo is chosen must stop with this toast instead of sending.
		a.findViewById(R.id.submit_button).performClick();
		assertEquals("请上传证书照片", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.cert_image).performClick();
		// Item 1 of the chooser dialog is the gallery choice, which starts an ACTION_GET_CONTENT
		// request for a result.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		File photo = new File(app.getCacheDir(), "cert.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// A real 300x200 JPEG is written so that the activity can decode an actual image from
			// the returned file uri.
			Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		Intent gallery = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		a.findViewById(R.id.submit_button).performClick();
		// The activity finishing is the sign that the submission was accepted.
		Backends.await(a::isFinishing);
		assertEquals("提交成功，请等待审核", ShadowToast.getTextOfLatestToast());
		Map<String, Object> sent = null;
		// Scans every stored attestation and keeps the last row whose phone matches.
		for (Map<String, Object> m : backend.Backend.table("learn_attestations")) if ("13800000002".equals(m.get("phone"))) sent = m;
		assertEquals("王芳", sent.get("realname"));
		// Choosing type_p_radio is expected to be sent as certificate type "6".
		assertEquals("6", sent.get("zhengshu_type"));
	}
}
