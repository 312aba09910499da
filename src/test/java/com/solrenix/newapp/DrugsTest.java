/*
 * Exercises the drug screens under Robolectric against the backend replacement started before each
 * test: category tabs, disease channels, product indications, manufacturers, prescription lists,
 * barcode lookups, promotions and search. Each test writes a login into the userid preferences and
 * opens a screen with the extras it reads. It then waits with Backends.await until backend replies
 * show in the text gathered by screen or rows. Points are checked three ways: the badge on the
 * category screen, the total the backend reports through get_memberinfo, and the result codes
 * passed from WebActivity up to its callers. readToTheEnd stands in for reading an article: it
 * follows the page's claim link and hands the returned point link to the WebView client.
 */
package com.solrenix.newapp;

import static com.solrenix.newapp.Backends.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Drug categories, scans, promotions and search, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class DrugsTest {

	@Before
	public void setUp() {
		Backends.start();
	}

	/**
	 * Writes the login the app reads: account and password under the userid preferences, and
	 * first_enter_up set to 1. The phone is stored exactly as given, a trailing space included.
	 */
	private static void logIn(String phone, String pwd) {
		RuntimeEnvironment.getApplication().getSharedPreferences("userid", Context.MODE_PRIVATE).edit()
				.putString("userid", phone).putString("userpwd", pwd).putString("first_enter_up", "1").commit();
	}

	/** Every text on screen, as the user reads it. */
	static String screen(View v) {
		StringBuilder s = new StringBuilder();
		// Only shown TextViews count, but groups are walked even when hidden. Children of a hidden
		// group fail isShown themselves, so their text stays out. Each text ends with |, in
		// depth-first child order.
		if (v instanceof TextView && v.isShown()) {
			s.append(((TextView) v).getText()).append('|');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				s.append(screen(((ViewGroup) v).getChildAt(i)));
			}
		}
		return s.toString();
	}

	static String screen(Activity a) {
		return screen(a.getWindow().getDecorView());
	}

	/** Every row of a list, as the user reads them by scrolling it. */
	static String rows(ListView l) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			// Each row is built fresh by the adapter and never attached, so isShown would be
			// false; texts is used because it checks visibility only.
			s.append(texts(l.getAdapter().getView(i, null, l)));
		}
		return s.toString();
	}

	static String texts(View v) {
		// Unlike screen, this stops at the first view that is not VISIBLE, dropping its whole
		// subtree, and ignores attachment, which suits adapter rows.
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		String s = v instanceof TextView ? ((TextView) v).getText() + "|" : "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			s += texts(((ViewGroup) v).getChildAt(i));
		}
		return s;
	}

	static long total(String phone) throws Exception {
		// Reads the member's credit total from get_memberinfo as a long; the assertion fails the
		// test if the reply has no quoted numeric total.
		Matcher m = Pattern.compile("\"total\":\"(\\d+)\"").matcher(get("http://api.community.example/wap/w.php?action=get_memberinfo&member_phone=" + phone));
		assertTrue(m.find());
		return Long.parseLong(m.group(1));
	}

	/** Opens the article the screen asked for, reads it to the end as the WebView would (the page's claim link), and closes it. */
	static WebActivity readToTheEnd(IntentForResult asked, String phone) throws Exception {
		WebActivity web = StartTest.open(WebActivity.class, asked.intent);
		// web.url already carries a query, so the phone is appended with &. The page offers the
		// claim link only while the article is unclaimed, as
		// aSecondClaimOfTheSameArticleEarnsNothing shows.
		String page = get(web.url + "&member_phone=" + phone);
		Matcher claim = Pattern.compile("href=\"([^\"]*claim=1[^\"]*)\"").matcher(page);
		assertTrue(page, claim.find());
		Matcher point = Pattern.compile("solrenix://point/\\d+").matcher(get(claim.group(1).replace("&amp;", "&")));
		assertTrue(point.find());
		WebView view = (WebView) web.findViewById(R.id.webview);
		// Handing that link to the client is what the WebView would do on navigation; the web
		// screen then sets its result, which finish makes readable through the shadow.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, point.group());
		web.finish();
		return web;
	}

	@Test
	public void categoryTabsShowBadgesAndReadingEarnsPoints() throws Exception {
		logIn("13800000001", "123456");
		Intent it = new Intent(RuntimeEnvironment.getApplication(), DiseaseActivity.class);
		it.putExtra(DiseaseActivity.TITLE, "复方氨酚烷胺片").putExtra(DiseaseActivity.CAT, "401").putExtra(DiseaseActivity.TOPICID, "101");
		DiseaseActivity a = StartTest.open(DiseaseActivity.class, it);
		// Switches to the advice tab before waiting, so that both lists are requested.
		a.findViewById(R.id.yaozhu_text).performClick();
		// the first tab's list and the advice tab's list come with two replies
		Backends.await(() -> screen(a).contains("感冒药不宜与酒同服") && screen(a).contains("一片缓解感冒多种症状") && a.mRed2.getText().length() > 0);
		// The red badge's points before reading, parsed by the app's own helper.
		int before = Utils.getPointFromPointText(a.mRed2.getText().toString());
		long total = total("13800000001");
		// the first row of the advice tab (the list's header is row 0)
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.mian_list)).getRefreshableView();
		// Row 1 is used because the header sits at 0; getChildAt(1) gives the laid-out row view.
		list.performItemClick(list.getChildAt(1), 1, 1);
		IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
		WebActivity web = readToTheEnd(asked, "13800000001");
		// Passes the article screen's result back as the system would, so the category screen sees
		// the points.
		shadowOf(a).receiveResult(asked.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
		// Reading earns 6, and three checks agree: the result code, the badge's drop from before
		// to before-6, and the backend total rising by 6.
		assertEquals(6, shadowOf(web).getResultCode());
		assertEquals(before - 6, Utils.getPointFromPointText(a.mRed2.getText().toString()));
		assertEquals(total + 6, total("13800000001"));
		a.finish();
		// The category screen passes the earned points up as its own result code.
		assertEquals(6, shadowOf(a).getResultCode());
	}

	@Test
	public void turningThePhoneWhileTheCategoryLoadsKeepsItsLists() throws Exception {
		logIn("13800000001", "123456");
		Intent it = new Intent(RuntimeEnvironment.getApplication(), DiseaseActivity.class);
		it.putExtra(DiseaseActivity.TITLE, "复方氨酚烷胺片").putExtra(DiseaseActivity.CAT, "401").putExtra(DiseaseActivity.TOPICID, "101");
		// setup runs create, start and resume, which sends the first requests.
		ActivityController<DiseaseActivity> c = Robolectric.buildActivity(DiseaseActivity.class, it).setup();
		// the screen is made anew with its tabs while the first replies are still on their way
		c.recreate();
		// The waited texts must show on the new instance, c.get(), not on the one destroyed.
		DiseaseActivity a = c.get();
		Backends.await(() -> screen(a).contains("感冒药不宜与酒同服") && screen(a).contains("一片缓解感冒多种症状")
				&& screen(a).contains("配合口罩"));
	}

	@Test
	public void aSecondClaimOfTheSameArticleEarnsNothing() throws Exception {
		String claim = "http://api.community.example/wap/drugpage.php?id=1023&claim=1&member_phone=13800000002";
		long total = total("13800000002");
		// The first claim pays 2 and the second 0, so the total rises only once.
		assertTrue(get(claim).contains("solrenix://point/2"));
		assertTrue(get(claim).contains("solrenix://point/0"));
		assertEquals(total + 2, total("13800000002"));
		// After claiming, the page no longer carries a claim link.
		assertFalse(get("http://api.community.example/wap/drugpage.php?id=1023&member_phone=13800000002").contains("claim=1"));
	}

	@Test
	public void diseaseChannelShowsArticlesAndProductsByKind() throws Exception {
		logIn("13800000003", "888888");
		Intent it = new Intent(RuntimeEnvironment.getApplication(), DiseaseNewActivity.class);
		it.putExtra(DiseaseNewActivity.TITLE, "感冒").putExtra(DiseaseNewActivity.CAT, "301").putExtra(DiseaseNewActivity.TOPICID, "0");
		DiseaseNewActivity a = StartTest.open(DiseaseNewActivity.class, it);
		Backends.await(() -> screen(a).contains("感冒与流感的区别"));
		// the products tab: the cold channel's two OTC drugs and one health product, no prescription drug or appliance
		a.findViewById(R.id.yaozhu_text).performClick();
		// Waits on the grid's count because the products arrive only after the tab tap.
		Backends.await(() -> ((GridView) a.findViewById(R.id.gridview2)).getCount() == 2);
		assertEquals(1, ((GridView) a.findViewById(R.id.gridview4)).getCount());
		// Sections with nothing in this channel are hidden.
		assertFalse(a.findViewById(R.id.layout1).isShown());
		assertFalse(a.findViewById(R.id.layout3).isShown());
		assertTrue(screen(a).contains("OTC"));
	}

	/** The sign-in keeps the account as typed; with a trailing space the server still takes it, and the channel still lists its products. */
	@Test
	public void anAccountTypedWithATrailingSpaceStillGetsTheChannelProducts() throws Exception {
		logIn("13800000003 ", "888888");
		Intent it = new Intent(RuntimeEnvironment.getApplication(), DiseaseNewActivity.class);
		it.putExtra(DiseaseNewActivity.TITLE, "感冒").putExtra(DiseaseNewActivity.CAT, "301").putExtra(DiseaseNewActivity.TOPICID, "0");
		DiseaseNewActivity a = StartTest.open(DiseaseNewActivity.class, it);
		a.findViewById(R.id.yaozhu_text).performClick();
		Backends.await(() -> ((GridView) a.findViewById(R.id.gridview2)).getCount() == 2);
	}

	@Test
	public void turningThePhoneWhileTheChannelLoadsKeepsItsLists() throws Exception {
		logIn("13800000003", "888888");
		Intent it = new Intent(RuntimeEnvironment.getApplication(), DiseaseNewActivity.class);
		it.putExtra(DiseaseNewActivity.TITLE, "感冒").putExtra(DiseaseNewActivity.CAT, "301").putExtra(DiseaseNewActivity.TOPICID, "0");
		ActivityController<DiseaseNewActivity> c = Robolectric.buildActivity(DiseaseNewActivity.class, it).setup();
		// Recreated straight after setup, while both lists are still loading.
		c.recreate();
		DiseaseNewActivity a = c.get();
		Backends.await(() -> screen(a).contains("感冒与流感的区别") && ((GridView) a.findViewById(R.id.gridview2)).getCount() == 2);
	}

	@Test
	public void productIndicationsLeadToTheirCategoryAndPassPointsUp() throws Exception {
		logIn("13800000003", "888888");
		Intent it = new Intent(RuntimeEnvironment.getApplication(), DiseasesChangeActivity.class);
		// URL is the base from which the indication links are built.
		it.putExtra(DiseasesChangeActivity.TITLE, "布洛芬缓释胶囊").putExtra(DiseasesChangeActivity.CAT, "410")
				.putExtra(DiseasesChangeActivity.URL, "solrenix://product/otc/").putExtra(DiseasesChangeActivity.TOPICID, "101");
		DiseasesChangeActivity a = StartTest.open(DiseasesChangeActivity.class, it);
		Backends.await(() -> screen(a).contains("关节痛"));
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.list_personal)).getRefreshableView();
		// Row 3 is tapped by position alone, with no view.
		list.performItemClick(null, 3, 3);
		IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
		// The link is the base URL followed by the row's category, 412, and 0.
		assertEquals("solrenix://product/otc/412/0", asked.intent.getStringExtra(WebActivity.URL_ID));
		WebActivity web = StartTest.open(WebActivity.class, asked.intent);
		// Opening that link, the web screen starts the category screen for 412 for a result.
		Intent next = shadowOf(web).getNextStartedActivityForResult().intent;
		assertEquals("412", next.getStringExtra(DiseaseActivity.CAT));
		// 6 points come back from the category into the web screen's result, then into the
		// indication screen's result, which finishes with 6.
		shadowOf(web).receiveResult(next, 6, null);
		shadowOf(a).receiveResult(asked.intent, shadowOf(web).getResultCode(), null);
		a.finish();
		assertEquals(6, shadowOf(a).getResultCode());
	}

	@Test
	public void manufacturerShowsItsProductsAndArticles() throws Exception {
		logIn("13800000003", "888888");
		Intent it = new Intent(RuntimeEnvironment.getApplication(), BrandActivity.class);
		it.putExtra(BrandActivity.TITLE, "仁和").putExtra(BrandActivity.CAT, "501");
		BrandActivity a = StartTest.open(BrandActivity.class, it);
		ListView products = (ListView) a.findViewById(R.id.mian_list);
		// Waits for both a product row and the brand story article.
		Backends.await(() -> rows(products).contains("芬必得") && screen(a).contains("仁和药业的品牌故事"));
		assertTrue(rows(products).contains("感康"));
		// A product outside this manufacturer's list stays out.
		assertFalse(rows(products).contains("络活喜"));
	}

	@Test
	public void prescriptionCategoryListsEachTab() throws Exception {
		logIn("13800000003", "888888");
		Intent it = new Intent(RuntimeEnvironment.getApplication(), PrescriptionDrugsActivity.class);
		it.putExtra(PrescriptionDrugsActivity.TITLE, "苯磺酸氨氯地平片").putExtra(PrescriptionDrugsActivity.CHUFANG, "处方药")
				.putExtra(PrescriptionDrugsActivity.CAT, "402").putExtra(PrescriptionDrugsActivity.TOPICID, "0");
		PrescriptionDrugsActivity a = StartTest.open(PrescriptionDrugsActivity.class, it);
		Backends.await(() -> screen(a).contains("氨氯地平的服药时间"));
		// CHUFANG's text is expected on screen.
		assertTrue(screen(a).contains("处方药"));
	}

	/** The same for a prescription category's list. */
	@Test
	public void anAccountTypedWithATrailingSpaceStillGetsThePrescriptionList() throws Exception {
		logIn("13800000003 ", "888888");
		Intent it = new Intent(RuntimeEnvironment.getApplication(), PrescriptionDrugsActivity.class);
		it.putExtra(PrescriptionDrugsActivity.TITLE, "苯磺酸氨氯地平片").putExtra(PrescriptionDrugsActivity.CHUFANG, "处方药")
				.putExtra(PrescriptionDrugsActivity.CAT, "402").putExtra(PrescriptionDrugsActivity.TOPICID, "0");
		PrescriptionDrugsActivity a = StartTest.open(PrescriptionDrugsActivity.class, it);
		Backends.await(() -> screen(a).contains("氨氯地平的服药时间"));
	}

	@Test
	public void scannedBarcodeShowsKeyPointsAndInsert() throws Exception {
		logIn("13800000003", "888888");
		// A 13-digit barcode the backend knows.
		Intent it = new Intent(RuntimeEnvironment.getApplication(), DrugsActivity.class).putExtra(DrugsActivity.C_ID, "6901234567890");
		DrugsActivity a = StartTest.open(DrugsActivity.class, it);
		Backends.await(() -> screen(a).contains("肝肾功能不全禁用"));
		// detail_text switches to the insert; the key points are shown first.
		a.findViewById(R.id.detail_text).performClick();
		Backends.await(() -> screen(a).contains("对乙酰氨基酚解热镇痛"));
	}

	@Test
	public void unknownBarcodeShowsNoInformation() throws Exception {
		logIn("13800000003", "888888");
		// 123 matches no product.
		Intent it = new Intent(RuntimeEnvironment.getApplication(), DrugsActivity.class).putExtra(DrugsActivity.C_ID, "123");
		DrugsActivity a = StartTest.open(DrugsActivity.class, it);
		a.findViewById(R.id.detail_text).performClick();
		// drugLayout may be absent until the reply arrives, hence the null check before isShown.
		Backends.await(() -> a.findViewById(R.id.drugLayout) != null && !a.findViewById(R.id.drugLayout).isShown());
		assertFalse(screen(a).contains("用药禁忌"));
	}

	@Test
	public void promotedDrugsSplitTodayFromUpcoming() throws Exception {
		logIn("13800000003", "888888");
		ActiveDrugActivity a = StartTest.open(ActiveDrugActivity.class, new Intent(RuntimeEnvironment.getApplication(), ActiveDrugActivity.class));
		Backends.await(() -> screen(a).contains("苯磺酸氨氯地平片"));
		String s = screen(a);
		// Today's promotion comes before the upcoming one, judged by where each name first appears
		// in the screen text.
		assertTrue(s, s.indexOf("复方氨酚烷胺片") < s.indexOf("苯磺酸氨氯地平片"));
		assertTrue(s.contains("5学分"));
	}

	@Test
	public void searchFiltersByTheKeywordAndAnEmptyKeyIsRefused() throws Exception {
		logIn("13800000003", "888888");
		SearchActivity a = StartTest.open(SearchActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
		// The hot keywords show before any search.
		Backends.await(() -> screen(a).contains("联合用药"));
		EditText edit = (EditText) a.findViewById(R.id.search_edit);
		// Tapping a hot keyword runs the search with it.
		a.findViewById(R.id.tag_text_4).performClick();
		Backends.await(() -> screen(a).contains("儿童用药请选儿童剂型"));
		assertFalse(screen(a).contains("感冒与流感的区别"));
		// the user's cursor is in the box when they type and press search
		shadowOf(a).setCurrentFocus(edit);
		edit.setText("孕妇");
		// IME_ACTION_SEARCH is what the keyboard's search key sends.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Backends.await(() -> screen(a).contains("孕妇慎用"));
		assertFalse(screen(a).contains("儿童用药请选儿童剂型"));
		edit.setText("");
		// An empty box is refused with a toast instead of a search.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
		// the emptied box shows the hot keywords again
		assertTrue(screen(a).contains("联合用药") && !screen(a).contains("孕妇慎用"));
	}
}
