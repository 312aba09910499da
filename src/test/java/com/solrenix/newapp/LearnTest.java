/*
 * Covers the learning side under Robolectric: study centre, scanner routing, exam list,
 * registration fee, paused and retried exams, submission and scoring, simulations and scan
 * rewards. The backend runs in the same process. Besides HTTP through Backends.get, the tests read
 * and change its records directly through backend.Backend and backend.Learn, so credits and exam
 * records can be checked without a screen. Each test writes a login, opens screens through start
 * and waits with Backends.await. The result-screen tests wait with until instead, because running
 * the main looper would play that screen's animations; stopTimers then ends its timer threads and
 * handler messages before the next test.
 */
package com.solrenix.newapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Learning and exams: study centre, exam list, registration, scoring, simulations, scan rewards. */
@RunWith(RobolectricTestRunner.class)
public class LearnTest {

	/**
	 * The application context, set in setUp; login and start both need it.
	 */
	private Context app;

	@Before
	public void setUp() {
		Backends.start();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Writes the account with password x and first_enter_up 1 into the userid preferences, the
	 * same keys DrugsTest uses.
	 */
	private void login(String phone) {
		app.getSharedPreferences("userid", Context.MODE_PRIVATE).edit().putString("userid", phone).putString("userpwd", "x")
				.putString("first_enter_up", "1").commit();
	}

	/**
	 * Reads the total field of the member's backend record as a number, without a request.
	 */
	private static long credits(String phone) {
		return backend.Backend.num(backend.Backend.user(phone), "total");
	}

	/**
	 * Sets the intent's component to type, so callers can pass a bare Intent holding only extras.
	 */
	private <T extends Activity> T start(Class<T> type, Intent it) {
		it.setClass(app, type);
		return StartTest.open(type, it);
	}

	@Test
	public void studyCentreShowsTilesArticlesCreditsAndScansToADrug() throws Exception {
		login("13800000003");
		LearnActivity learn = start(LearnActivity.class, new Intent());
		LinearLayout articles = (LinearLayout) learn.findViewById(R.id.article_layout);
		// Waits for at least five articles and exactly four function tiles.
		Backends.await(() -> articles.getChildCount() >= 5 && ((LinearLayout) learn.findViewById(R.id.function_layout)).getChildCount() == 4);
		// The credit line shows the backend total through the app's comma formatter, followed by
		// 学分.
		assertEquals(AddCommaUtil.addComma(String.valueOf(credits("13800000003"))) + "学分", ((TextView) learn.findViewById(R.id.score_text)).getText().toString());
		// the pinned first article (+5): its page's claim link pays once, then xueyao offers no points for it
		articles.getChildAt(0).performClick();
		// The article's page address, completed with the phone as the app sends it.
		String page = shadowOf(learn).getNextStartedActivity().getStringExtra(WebActivity.URL_ID) + "&member_phone=13800000003";
		Matcher claim = Pattern.compile("href=\"([^\"]*claim=1[^\"]*)\"").matcher(Backends.get(page));
		assertTrue(claim.find());
		long before = credits("13800000003");
		// The claim link pays 5 the first time and 0 the second.
		assertTrue(Backends.get(claim.group(1).replace("&amp;", "&")).contains("solrenix://point/5"));
		assertTrue(Backends.get(claim.group(1).replace("&amp;", "&")).contains("solrenix://point/0"));
		assertEquals(before + 5, credits("13800000003"));
		// Swapping the page action for xueyao&page=1 gives the study list; its first entry, this
		// article, now shows point 0 and fraction 1.
		JSONObject read = new JSONObject(Backends.get(page.replace("learn_page&kind=article&id=1", "xueyao&page=1"))).getJSONArray("detail").getJSONObject(0);
		assertEquals("0", read.getString("point"));
		assertEquals(1, read.getInt("fraction"));
		learn.findViewById(R.id.scan_image).performClick();
		Intent scan = shadowOf(learn).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		// The scanner's reply carries the code in the result extra; a 13-digit barcode opens the
		// drug screen with it.
		shadowOf(learn).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "6901234567890"));
		Intent drug = shadowOf(learn).getNextStartedActivity();
		assertEquals(DrugsActivity.class.getName(), drug.getComponent().getClassName());
		assertEquals("6901234567890", drug.getStringExtra("com.solrenix.app.drugs.cid"));
	}

	@Test
	public void scannedCodesOtherThanBarcodesAreRoutedOrRefused() {
		login("13800000001");
		LearnActivity learn = start(LearnActivity.class, new Intent());
		learn.findViewById(R.id.scan_image).performClick();
		Intent scan = shadowOf(learn).getNextStartedActivity();
		// A 21-digit number is refused as not a product barcode.
		shadowOf(learn).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "123456789012345678901"));
		assertEquals("非商品条码", ShadowToast.getTextOfLatestToast());
		shadowOf(learn).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "solrenix://http://api.pharmacy-app.example/x.html"));
		Intent web = shadowOf(learn).getNextStartedActivity();
		assertEquals("http://api.pharmacy-app.example/x.html", web.getStringExtra("com.solrenix.app.webactivity.urlid"));
	}

	@Test
	public void examListPagesAndOpensTheRulesOfAnExamNotYetPassed() throws Exception {
		login("13800000001");
		ThinkChangeExamActivity list = start(ThinkChangeExamActivity.class, new Intent());
		ListView lv = ((PullToRefreshListView) list.findViewById(R.id.list_changeexam)).getRefreshableView();
		// Loading the first page moves mNewPage to 2.
		Backends.await(() -> lv.getAdapter().getCount() >= 5 && list.mNewPage == 2);
		// GetExam is called directly to load the next page, which moves mNewPage to 3.
		list.GetExam();
		Backends.await(() -> list.mNewPage == 3);
		// The second page's reply is cached under the 2-prefixed file and holds exam 106.
		assertTrue(Utils.getContentFromCacheFile("2examlist.json", app).contains("\"exam_id\":\"106\""));
		lv.performItemClick(null, 2, 0); // exam 102, not passed, no attempt paused
		Intent rule = shadowOf(list).getNextStartedActivity();
		// An exam not yet passed, with no paused attempt, opens its rules first.
		assertEquals(ExamRuleActivity.class.getName(), rule.getComponent().getClassName());
		assertEquals("102", rule.getStringExtra("com.solrenix.app.examruleactivity.exam_id"));
	}

	@Test
	public void registeringTakesTheFeeAndIsRefusedWithTooFewCredits() throws Exception {
		login("13800000003");
		long before = credits("13800000003");
		// LAIYUANBOOLOLD opens the rules of the old kind of exam.
		ExamRuleActivity rule = start(ExamRuleActivity.class, new Intent().putExtra(ExamRuleActivity.EXAM_ID, "102").putExtra(ExamRuleActivity.LAIYUANBOOLOLD, true));
		TextView button = (TextView) rule.findViewById(R.id.exchange_text);
		// The button reads 马上开始 only once the rules have loaded.
		Backends.await(() -> button.getText().toString().equals("马上开始"));
		button.performClick();
		TextView confirm = (TextView) rule.findViewById(R.id.confirm_text);
		// The tap shows a confirmation naming the 50-credit fee.
		assertEquals("确认花费50学分开始考试？", confirm.getText().toString());
		confirm.performClick();
		// The fee leaves the backend total exactly 50 lower.
		Backends.await(() -> credits("13800000003") == before - 50);

		// A second account with fewer than 50 credits goes through the same taps.
		login("13800000002");
		assertTrue(credits("13800000002") < 50);
		ExamRuleActivity poor = start(ExamRuleActivity.class, new Intent().putExtra(ExamRuleActivity.EXAM_ID, "102").putExtra(ExamRuleActivity.LAIYUANBOOLOLD, true));
		TextView b2 = (TextView) poor.findViewById(R.id.exchange_text);
		Backends.await(() -> b2.getText().toString().equals("马上开始"));
		b2.performClick();
		poor.findViewById(R.id.confirm_text).performClick();
		// The refusal comes as a toast naming the fee.
		Backends.await(() -> "学分不足，报名需要50学分".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A paused exam of the new kind resumes with its answers; once it is submitted, 再来一次 starts afresh. */
	@Test
	public void aSubmittedNewExamLeavesNoPausedAttempt() throws Exception {
		login("13800000001");
		// LAIYUANBOOL marks the new kind; once fetched, its rules cache records zanting 1.
		start(ExamRuleActivity.class, new Intent().putExtra(ExamRuleActivity.EXAM_ID, "106").putExtra(ExamRuleActivity.LAIYUANBOOL, true));
		Backends.await(() -> Utils.getContentFromCacheFile("106ExamRuleNew.json", app).contains("\"zanting\":\"1\""));
		TestActivity t = exam106();
		CheckBox a = (CheckBox) t.findViewById(R.id.checkBoxA);
		a.performClick();
		// arrowLayout, then the dialog's btn, leave the exam part-way with answer A kept.
		t.findViewById(R.id.arrowLayout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn).performClick();
		// Reopened, the exam comes back with A still checked.
		t = exam106();
		assertTrue(((CheckBox) t.findViewById(R.id.checkBoxA)).isChecked());
		t.findViewById(R.id.commitLayout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_one).performClick(); // 提前交卷
		assertEquals(ExamResultActivity.class.getName(), shadowOf(t).getNextStartedActivity().getComponent().getClassName());
		// After submission, a fresh start has A unchecked.
		assertFalse(((CheckBox) exam106().findViewById(R.id.checkBoxA)).isChecked());
	}

	/** 再来一次 on an exam of the old kind runs the clock again from the full exam time. */
	@Test
	public void aRetriedOldExamRunsItsClockFromTheFullTime() throws Exception {
		login("13800000001");
		start(ExamRuleActivity.class, new Intent().putExtra(ExamRuleActivity.EXAM_ID, "102").putExtra(ExamRuleActivity.LAIYUANBOOLOLD, true));
		// kaoshi_time 15 means a 15-minute exam, so the clock starts at 15:00.
		Backends.await(() -> Utils.getContentFromCacheFile("102ExamRule.json", app).contains("\"kaoshi_time\":\"15\""));
		TestActivity t = start(TestActivity.class, new Intent().putExtra("com.solrenix.app.thinkchangeexamactivity.exam_id", "102").putExtra("laiyuanboolold", true));
		Backends.await(() -> t.findViewById(R.id.checkBoxA) != null);
		t.findViewById(R.id.commitLayout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_one).performClick(); // 提前交卷
		// AGAIN_RESULTACTIVITY from the result screen is the 再来一次 answer.
		shadowOf(t).receiveResult(shadowOf(t).getNextStartedActivity(), TestActivity.AGAIN_RESULTACTIVITY, new Intent());
		// Three seconds of main-looper time tick the clock.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
		// 15:00 minus 3 seconds gives 14:57.
		assertEquals("14:57", ((TextView) t.findViewById(R.id.timeText)).getText().toString());
	}

	/** TestActivity for exam 106 as ExamRuleActivity starts it in the new kind, once its questions show. */
	private TestActivity exam106() throws Exception {
		// Extras as the rules screen sends them: exam id, the new-kind flag and type 1.
		TestActivity t = start(TestActivity.class, new Intent().putExtra("com.solrenix.app.thinkchangeexamactivity.exam_id", "106")
				.putExtra("laiyuanbool", true).putExtra("type", "1"));
		// checkBoxA appears only once the questions have loaded.
		Backends.await(() -> t.findViewById(R.id.checkBoxA) != null);
		return t;
	}

	/** Waits for the backend without running the main looper (the result screen's animations stay put). */
	private static void until(java.util.concurrent.Callable<Boolean> done) throws Exception {
		// Each round checks first, then fails the test once 20 s have passed, then sleeps 20 ms.
		// Backend threads work during the sleep while the main looper stays still.
		for (long end = System.currentTimeMillis() + 20000; !done.call(); Thread.sleep(20)) {
			assertTrue("timed out waiting for the backend", System.currentTimeMillis() < end);
		}
	}

	/** The result screen's score roll runs on Timer threads; stop them so they don't reach later tests. */
	private static void stopTimers(Activity a) throws Exception {
		// getDeclaredFields covers only the fields declared on the activity's own class, not
		// inherited ones.
		for (java.lang.reflect.Field f : a.getClass().getDeclaredFields()) {
			f.setAccessible(true);
			// Each Timer is cancelled and each Handler's queued callbacks and messages dropped;
			// fields holding anything else are left alone.
			if (f.get(a) instanceof java.util.Timer) ((java.util.Timer) f.get(a)).cancel();
			if (f.get(a) instanceof android.os.Handler) ((android.os.Handler) f.get(a)).removeCallbacksAndMessages(null);
		}
	}

	/**
	 * Starts the result screen as the exam screen would: yes and no counts of 0, the client's
	 * score, and one answer mask per question.
	 */
	private ExamResultActivity submit(String exam, int clientScore, String... masks) throws Exception {
		Intent it = new Intent().putExtra("exam_id", exam).putExtra("yes", 0).putExtra("no", 0).putExtra("score", clientScore)
				.putExtra("answer", new ArrayList<>(Arrays.asList(masks)));
		return start(ExamResultActivity.class, it);
	}

	@Test
	public void submittedAnswersAreScoredAgainstTheStoredOnesAndAPassPaysTheReward() throws Exception {
		login("13800000001");
		long before = credits("13800000001");
		ExamResultActivity result = submit("101", 100, "100000", "110100", "010000");
		// A pass of exam 101 pays 20 credits.
		until(() -> credits("13800000001") == before + 20);
		stopTimers(result);
		Map<String, Object> rec = backend.Learn.record("13800000001", "101");
		// The backend stores its own score, 100, and the reward, 20, in the member's record for
		// the exam.
		assertEquals("100", rec.get("get_fen"));
		assertEquals("20", rec.get("get_score"));
	}

	/** Turning the result screen round keeps its submission: the answers are not sent a second time. */
	@Test
	public void aRecreatedResultScreenDoesNotSubmitAgain() throws Exception {
		login("13800000002");
		// The attempt count before submitting, read from the backend record.
		long tries = backend.Backend.num(backend.Learn.record("13800000002", "105"), "tries");
		Intent it = new Intent(app, ExamResultActivity.class).putExtra("exam_id", "105").putExtra("score", 0)
				.putExtra("answer", new ArrayList<>(Arrays.asList("100000", "010000")));
		org.robolectric.android.controller.ActivityController<ExamResultActivity> c =
				org.robolectric.Robolectric.buildActivity(ExamResultActivity.class, it).setup();
		ExamResultActivity first = c.get();
		// Waits until the first instance has no request in flight.
		Backends.await(() -> first.httpHandlers.isEmpty());
		c.recreate();
		Backends.await(() -> c.get().httpHandlers.isEmpty());
		stopTimers(first);
		stopTimers(c.get());
		// Exactly one more attempt across both instances.
		assertEquals(tries + 1, backend.Backend.num(backend.Learn.record("13800000002", "105"), "tries"));
	}

	/** A submission that fails (the backend knows no exam 999) takes 正在提交成绩… away, also after the score roll, and back leaves. */
	@Test
	public void aFailedSubmissionLetsTheUserLeave() throws Exception {
		login("13800000001");
		// The backend knows no exam 999.
		ExamResultActivity result = submit("999", 0, "100000");
		Backends.await(() -> result.httpHandlers.isEmpty());
		assertEquals("考试不存在", ShadowToast.getTextOfLatestToast());
		Backends.await(() -> result.findViewById(R.id.img_pass).getVisibility() == View.VISIBLE);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the pass mark's animation ends
		stopTimers(result);
		// The loading layout stays gone after the animation too.
		assertEquals(View.GONE, result.findViewById(R.id.layout_loading).getVisibility());
		result.onBackPressed();
		assertTrue(result.isFinishing());
	}

	@Test
	public void theClientsScoreIsNotTrustedAndWrongAnswersFail() throws Exception {
		login("13800000003");
		long before = credits("13800000003");
		ExamResultActivity result = submit("105", 100, "100000", "010000"); // both wrong
		// The backend scores 0, whatever the client's 100 says.
		until(() -> "0".equals(backend.Learn.record("13800000003", "105").get("get_fen")));
		stopTimers(result);
		// kaoguo 0 means not passed, and the credits stay the same.
		assertEquals("0", backend.Learn.record("13800000003", "105").get("kaoguo"));
		assertEquals(before, credits("13800000003"));
	}

	@Test
	public void aRewardAlreadyPaidIsNotPaidAgain() throws Exception {
		login("13800000002");
		// Marks the reward as already paid before submitting a full-score answer.
		backend.Learn.record("13800000002", "101").put("get_score", "20");
		long before = credits("13800000002");
		ExamResultActivity result = submit("101", 100, "100000", "110100", "010000");
		// Waits on the recorded score, since the credits are expected not to move.
		until(() -> "100".equals(backend.Learn.record("13800000002", "101").get("get_fen")));
		stopTimers(result);
		assertEquals(before, credits("13800000002"));
	}

	@Test
	public void simulationsOpenTheirPagesOrTheLevelGate() throws Exception {
		login("13800000001");
		SimulationActivity sim = start(SimulationActivity.class, new Intent());
		ListView lv = (ListView) sim.findViewById(R.id.listview);
		// The list holds three scenarios.
		Backends.await(() -> lv.getAdapter().getCount() == 3);
		lv.performItemClick(null, 0, 0);
		// Row 0 opens its page by id.
		assertEquals("http://api.drugstore.example/wap/w.php?action=learn_page&kind=moni&id=1",
				shadowOf(sim).getNextStartedActivity().getStringExtra("com.solrenix.app.webactivity.urlid"));
		lv.performItemClick(null, 2, 0); // a pharmacist-only scenario for a level-1 user
		// Row 2 goes to an in-app solrenix link instead of a page.
		assertTrue(shadowOf(sim).getNextStartedActivity().getStringExtra("com.solrenix.app.webactivity.urlid").startsWith("solrenix://"));
	}

	@Test
	public void scannableProductsAreListed() throws Exception {
		login("13800000001");
		ThinkChangeSPActivity sp = start(ThinkChangeSPActivity.class, new Intent());
		ListView lv = ((PullToRefreshListView) sp.findViewById(R.id.list_changesp)).getRefreshableView();
		// Counts data rows only, leaving out the pull-to-refresh header and footers.
		Backends.await(() -> Utils.getContentFromCacheFile("sannable.json", app).contains("复方氨酚烷胺片")
				&& lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() >= 2);
	}

	/** 扫码荐药 (a scan link): a scannable code's dialog leads to 药理药嘱 and the reward, paid once and ranked on board 9998; another code to the product list. */
	@Test
	public void theScannerLeadsToTheScanRewardPaidOnceOrToTheProductList() throws Exception {
		login("13800000002");
		long before = credits("13800000002");
		// The scan link starts the scanner titled 扫码荐药 instead of loading a page.
		WebActivity link = start(WebActivity.class, new Intent().putExtra("com.solrenix.app.webactivity.urlid", "solrenix://scan/recommend"));
		Intent it = shadowOf(link).getNextStartedActivity();
		assertEquals("扫码荐药", it.getStringExtra("com.solrenix.app.capture.titleid"));
		CaptureActivity capture = StartTest.open(CaptureActivity.class, it);
		View claim = viewDrugAndClose(capture, "6909876543210");
		// First visit: the reward row is enabled and its tap pays 3. A second visit with the same
		// code shows the row disabled with the claimed text and pays nothing.
		assertTrue(claim.isEnabled());
		claim.performClick();
		Backends.await(() -> credits("13800000002") == before + 3);
		claim = viewDrugAndClose(capture, "6909876543210");
		assertFalse(claim.isEnabled());
		assertEquals("扫码学分已领取", ((TextView) claim.findViewById(R.id.changetwo_tv1)).getText().toString());
		assertEquals(before + 3, credits("13800000002"));

		// Keeps the current dialog so that the wait below can tell when a new one has opened.
		android.app.Dialog shown = ShadowDialog.getLatestDialog();
		// 0000 is not an active product.
		scan(capture, "0000");
		Backends.await(() -> ShadowDialog.getLatestDialog() != shown && ShadowDialog.getLatestDialog() instanceof ThinkChangeDialog);
		android.app.Dialog list = ShadowDialog.getLatestDialog();
		assertEquals("非活动商品", ((TextView) list.findViewById(R.id.tv_thinktitle)).getText().toString());
		assertEquals("扫码商品列表", ((TextView) list.findViewById(R.id.change_tv1)).getText().toString());
		list.findViewById(R.id.change_lay1).performClick();
		// The non-active dialog's row opens the scannable product list.
		assertEquals(ThinkChangeSPActivity.class.getName(), shadowOf(capture).getNextStartedActivity().getComponent().getClassName());

		// Board 9998, page 0, read with MallRankingTest's helpers.
		TopPagerActivity top = MallRankingTest.open("9998", "0");
		Backends.await(() -> MallTest.text(top, R.id.ticket_text).equals("扫码榜") && MallRankingTest.rows(top) != null
				&& MallRankingTest.rows(top).getAdapter() != null && MallRankingTest.rows(top).getAdapter().getCount() > 1);
		View first = MallRankingTest.rows(top).getAdapter().getView(0, null, MallRankingTest.rows(top));
		// The scanning member heads the board, shown as 我.
		assertEquals("我", ((TextView) first.findViewById(R.id.name_text)).getText().toString());
	}

	private static void scan(CaptureActivity capture, String code) {
		((android.widget.EditText) capture.getWindow().getDecorView().findViewWithTag("capture_code")).setText(code);
		// The manual entry field and its confirm button are found by tag among the window's views.
		capture.getWindow().getDecorView().findViewWithTag("capture_ok").performClick();
	}

	/** The product's dialog opens its 药理药嘱 as Utils.openUrlScan does; closing that page offers the reward (the row returned). */
	private View viewDrugAndClose(CaptureActivity capture, String code) throws Exception {
		// The dialog open before scanning, so that a new one can be recognised.
		android.app.Dialog old = ShadowDialog.getLatestDialog();
		scan(capture, code);
		// Waits for a different dialog of the product kind.
		Backends.await(() -> ShadowDialog.getLatestDialog() != old && ShadowDialog.getLatestDialog() instanceof ThinkChangeDialog);
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("苯磺酸氨氯地平片", ((TextView) d.findViewById(R.id.tv_thinktitle)).getText().toString());
		// change_lay1 opens the product's web page with the scan code and drug id 402.
		d.findViewById(R.id.change_lay1).performClick();
		Intent it = shadowOf(capture).getNextStartedActivity();
		assertEquals(code, it.getStringExtra("com.solrenix.app.webactivity.scan"));
		assertEquals(402, it.getIntExtra("com.solrenix.app.webactivity.drugid", -1));
		// Opening and then finishing the page is the close that offers the reward.
		start(WebActivity.class, it).finish();
		// The reward row of the latest dialog, enabled only while the reward is unpaid.
		return ShadowDialog.getLatestDialog().findViewById(R.id.changetwo_lay1);
	}
}
