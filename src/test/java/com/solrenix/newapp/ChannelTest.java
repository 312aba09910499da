/*
 * Drives the channel, label-search, recommendation, notice, article-list and article-page screens
 * under Robolectric, against the backend that setUp starts before each test. The tests use the
 * shared MembersTest helpers to wait, read view text, tap rows and catch the next started intent.
 * Each test opens one activity through StartTest.open and waits until backend replies show on
 * screen. It then acts on the views and checks the screen, the intent started, the activity's
 * result, or the backend's own answers fetched with get. setUp signs in PHONE; a test that needs
 * another account calls login again before opening its screen.
 */
package com.solrenix.newapp;

import static com.solrenix.newapp.MembersTest.await;
import static com.solrenix.newapp.MembersTest.click;
import static com.solrenix.newapp.Backends.get;
import static com.solrenix.newapp.MembersTest.intent;
import static com.solrenix.newapp.MembersTest.list;
import static com.solrenix.newapp.MembersTest.login;
import static com.solrenix.newapp.MembersTest.next;
import static com.solrenix.newapp.MembersTest.rows;
import static com.solrenix.newapp.MembersTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.iflytek.cloud.SpeechRecognizer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Speaking practice, a customer's goods by label, recommendations, learning channels, old-style lists and the article page. */
@RunWith(RobolectricTestRunner.class)
public class ChannelTest {

	/**
	 * PHONE is the account setUp signs in. W is the backend action prefix, which the favourites
	 * test completes with collectlist or coll plus query parameters.
	 */
	static final String PHONE = "13800000001", W = "http://api.pharmacy-app.example/wap/w.php?action=";

	@Before
	public void setUp() {
		// The backend must be up before any screen asks it anything, so it starts before the login
		// that gives every test a signed-in user.
		Backends.start();
		login(PHONE);
	}

	/**
	 * Sends one synthetic touch at point (1,1), inside any laid-out view, with the same down and
	 * event time; a press and a release are sent as two separate calls.
	 */
	static void touch(View v, int action) {
		v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 1, 1, 0));
	}

	@Test
	public void speakingIsScoredAgainstTheAnswerAndOnlyANewBestEarnsPoints() throws Exception {
		login("13800000002");
		// Stores rulemark as yes in the speech screen's private preferences before the screen
		// opens; the test then expects the microphone on screen at once.
		RuntimeEnvironment.getApplication().getSharedPreferences(SpeechActivity.RED_PRIVATE, Context.MODE_PRIVATE).edit().putString("rulemark", "yes").commit();
		SpeechActivity a = StartTest.open(SpeechActivity.class, intent(SpeechActivity.class).putExtra(SpeechActivity.SPEECHID, "2"));
		// Waits for the question text from the backend before touching the microphone.
		await(() -> texts(a.getWindow().getDecorView()).contains("降压药"));
		assertTrue("the microphone is on the screen", a.findViewById(R.id.startspeech).getGlobalVisibleRect(new android.graphics.Rect()));
		// half the answer: 5 of 10 points, all a gain over no best
		SpeechRecognizer.heard = "早上";
		touch(a.findViewById(R.id.startspeech), MotionEvent.ACTION_DOWN);
		touch(a.findViewById(R.id.startspeech), MotionEvent.ACTION_UP);
		// the dial counts up to the score of the reply
		await(() -> "4".equals(((android.widget.TextView) a.findViewById(R.id.socrenow)).getText().toString()));
		// The backend now holds 4 as this member's best for question 2, the same number the dial
		// showed.
		assertTrue(get("http://api.speechapp.example/upmp3get.php?cid=2&member_phone=13800000002").contains("\"scorehistory\":4"));
		a.finish();
		// On finish the screen returns the score it showed as its result code.
		assertEquals(4, shadowOf(a).getResultCode());
		// a worse attempt keeps the best and earns nothing; the full answer earns the rest and the medal
		String worse = get("http://api.speechapp.example/upmp3first.php?cid=2&member_phone=13800000002&message=" + android.net.Uri.encode("早"));
		// A 2-point try against a best of 4 leaves scorehistory at 4 and de_quan at 0.
		assertTrue(worse, worse.contains("\"score\":2") && worse.contains("\"scorehistory\":4") && worse.contains("\"de_quan\":\"0\""));
		String full = get("http://api.speechapp.example/upmp3first.php?cid=2&member_phone=13800000002&message=" + android.net.Uri.encode("早上起床后。"));
		assertTrue(full, full.contains("\"score\":10") && full.contains("\"de_quan\":\"1\""));
		// An unknown question id, 9, answers with status 0 instead of a score.
		assertTrue(get("http://api.speechapp.example/upmp3first.php?cid=9&member_phone=13800000002&message=x").contains("\"status\":\"0\""));
	}

	@Test
	public void labelSearchOffersTheCustomersOtherLabelsAndFindsTheirGoods() throws Exception {
		// The customer id 1001 goes in under the member screen's extra key, which the label screen
		// reads.
		LabelSearchActivity a = StartTest.open(LabelSearchActivity.class, intent(LabelSearchActivity.class).putExtra("com.solrenix.app.newmember1activity.mcid", "1001"));
		View labels = a.findViewById(R.id.label_layout);
		await(() -> texts(labels).contains("感冒"));
		assertFalse("the customer has it already", texts(labels).contains("高血压"));
		((EditText) a.findViewById(R.id.et_search)).setText("感");
		// Typing filters the offered labels: one character leaves exactly one label, read as its
		// text plus the | separator that texts adds.
		assertEquals("感冒|", texts(labels));
		a.findViewById(R.id.tv_search).performClick();
		ListView goods = list(a, R.id.listview);
		// The goods list fills only after the backend answers the search.
		await(() -> rows(goods).contains("感冒灵颗粒"));
		assertTrue(rows(goods).contains("天气变化大"));
		click(goods, "感冒灵颗粒");
		Intent it = next(a);
		assertEquals(RecommendedGoodsDetailsActivity.class.getName(), it.getComponent().getClassName());
		// The detail page address carries the tapped good's id.
		assertTrue(it.getStringExtra("com.solrenix.app.recommendedgoodsdetailsactivity.weburl").contains("goodsid=g4"));
		((EditText) a.findViewById(R.id.et_search)).setText("头疼");
		a.findViewById(R.id.tv_search).performClick();
		// A keyword with no match shows the no-result layout.
		await(() -> a.findViewById(R.id.nosearch_layout).getVisibility() == View.VISIBLE);
	}

	/**
	 * Opens the recommendations screen for one customer with the label fixed. The tests pass three
	 * titles and expect goods, welcome lines or one label's goods.
	 */
	static RecommendedActivity recommended(String title, String mcid) {
		return StartTest.open(RecommendedActivity.class, intent(RecommendedActivity.class).putExtra(RecommendedActivity.TITLESTR, title)
				.putExtra(RecommendedActivity.MCIDSTR, mcid).putExtra(RecommendedActivity.LABEL, "高血压"));
	}

	@Test
	public void recommendationsPageGoodsAndWelcomeLinesAndOpenALabelsGoods() throws Exception {
		// 孙立平 has four labels: six goods over two pages of three
		RecommendedActivity goods = recommended("推荐商品", "1005");
		ListView l = list(goods, R.id.mian_list);
		await(() -> rows(l).contains("缬沙坦胶囊"));
		assertFalse(rows(l).contains("褪黑素片"));
		// Each check scrolls 300 pixels further, so the wait keeps pushing the list to its end
		// until the second page's row appears.
		await(() -> {
			l.scrollListBy(300);
			return rows(l).contains("褪黑素片");
		});
		RecommendedActivity welcome = recommended("推荐欢迎语", "1005");
		await(() -> rows(list(welcome, R.id.mian_list)).contains("控糖要坚持"));
		// a label's goods under its welcome header; a tap opens the good tapped
		RecommendedActivity label = recommended("标签推荐", "1");
		ListView g = list(label, R.id.mian_list);
		// Waits for both the good and the welcome line of its header.
		await(() -> rows(g).contains("血压计") && rows(g).contains("记得按时服药"));
		click(g, "血压计");
		// The detail screen gets the tapped row's title.
		assertEquals("血压计", next(label).getStringExtra("com.solrenix.app.recommendedgoodsdetailsactivity.title"));
	}

	@Test
	public void tappingTheLoadingRowOfRecommendedGoodsOpensNothing() throws Exception {
		RecommendedActivity goods = recommended("推荐商品", "1005");
		ListView l = list(goods, R.id.mian_list);
		await(() -> rows(l).contains("缬沙坦胶囊"));
		// the row under the first page's goods says more are loading
		int p = l.getAdapter().getCount() - l.getFooterViewsCount() - 1;
		l.performItemClick(l.getAdapter().getView(p, null, l), p, p);
		// next gives null because the tap started no screen.
		assertEquals(null, next(goods));
	}

	@Test
	public void channelShowsNoticesArticlesAndSearchesWithinItself() throws Exception {
		// Opens the channel for category 202 with title 陈列.
		ActivityActivity a = StartTest.open(ActivityActivity.class, intent(ActivityActivity.class).putExtra(ActivityActivity.CAT, "202").putExtra(ActivityActivity.TITLE, "陈列"));
		View root = a.getWindow().getDecorView();
		await(() -> texts(root).contains("颁奖典礼通知") && texts(root).contains("夏季防暑药品陈列建议"));
		assertFalse("older notices are under more", texts(root).contains("复赛名单公布"));
		assertFalse("page 2", texts(root).contains("维生素补充的常见误区"));
		((EditText) a.findViewById(R.id.search_edit)).setText("退烧");
		a.findViewById(R.id.search_text).performClick();
		// The search results are read from article_search_layout only, so the channel's own list
		// cannot satisfy the check.
		await(() -> texts(a.findViewById(R.id.article_search_layout)).contains("儿童退烧药剂量速查"));
		assertFalse(texts(a.findViewById(R.id.article_search_layout)).contains("感冒药怎么选"));
	}

	@Test
	public void moreNoticesAddTheSecondPageToTheFirst() throws Exception {
		NotificationActivity a = StartTest.open(NotificationActivity.class, intent(NotificationActivity.class).putExtra(NotificationActivity.CAT, "202"));
		ListView l = (ListView) a.findViewById(R.id.notification_listview);
		// The first page holds 15 notices.
		await(() -> l.getAdapter().getCount() == 15);
		// Each round, up to 20 while no rows have arrived, selects the last row (index 14) and
		// reports the idle scroll state (0) to the list's scroll listener; the always-true wait
		// lets the resulting work run.
		for (int i = 0; i < 20 && l.getAdapter().getCount() == 15; i++) {
			l.setSelection(14);
			shadowOf(l).getOnScrollListener().onScrollStateChanged(l, 0);
			await(() -> true);
		}
		// 15 + 2: the second page's two notices are appended after the first page rather than
		// replacing it.
		await(() -> l.getAdapter().getCount() == 17);
		assertTrue(rows(l).contains("颁奖典礼通知") && rows(l).contains("陈列大赛报名开始"));
	}

	@Test
	public void oldStyleListPagesAndOpensTheArticle() throws Exception {
		ItemActivity a = StartTest.open(ItemActivity.class, intent(ItemActivity.class).putExtra(ItemActivity.ITEM_ID, 1).putExtra(ItemActivity.TITLE_ID, "单据分析"));
		ListView l = (ListView) a.findViewById(R.id.listview);
		// Item 1 lists four articles.
		await(() -> l.getAdapter().getCount() == 4);
		click(l, "儿童退烧药剂量速查");
		// The web screen's address ends with the tapped article's id, 103.
		assertTrue(next(a).getStringExtra("com.solrenix.app.webactivity.urlid").endsWith("contentnew.php?id=103"));
	}

	@Test
	public void articlePageIsCollectedIntoFavouritesAndUncollected() throws Exception {
		login("13800000003");
		Intent it = intent(WebActivity.class).putExtra("com.solrenix.app.webactivity.urlid", "/wap/contentnew.php?id=107")
				.putExtra("com.solrenix.app.webactivity.titleid", "陈列");
		WebActivity a = StartTest.open(WebActivity.class, it);
		// two_layout is the collect control; the tap stores the page in this member's favourites
		// on the backend.
		View collect = a.findViewById(R.id.two_layout);
		assertEquals(View.VISIBLE, collect.getVisibility());
		collect.performClick();
		String favs = W + "collectlist&member_phone=13800000003";
		await(() -> get(favs).contains("夏季防暑药品陈列建议"));
		// 我的收藏 (newest first) opens it at the address its list gives; its page shows the collect area, and a tap takes it out
		org.json.JSONArray listed = new org.json.JSONObject(get(favs)).getJSONArray("detail");
		// The newest entry's url is the address the favourites list passes to the page.
		String url = listed.getJSONObject(0).getString("url");
		// COLLECT_ID 1 opens the page as already collected, so the same tap now takes it out.
		WebActivity b = StartTest.open(WebActivity.class, intent(WebActivity.class).putExtra(WebActivity.URL_ID, url).putExtra(WebActivity.COLLECT_ID, 1));
		assertEquals(View.VISIBLE, b.findViewById(R.id.two_layout).getVisibility());
		b.findViewById(R.id.two_layout).performClick();
		// The label reads 收藏 again once the backend has removed the entry.
		await(() -> "收藏".equals(((android.widget.TextView) b.findViewById(R.id.text_shocuang)).getText().toString()));
		assertFalse(get(favs).contains("夏季防暑药品陈列建议"));
		b.finish();
		// On finish, the result tells the caller through UNCOLLECTED_ID that the entry was
		// removed.
		assertTrue(shadowOf(b).getResultIntent().getBooleanExtra(WebActivity.UNCOLLECTED_ID, false));
		// Collecting an unknown content id, 999, answers status 0.
		assertTrue(get(W + "coll&member_phone=13800000003&content_id=999").contains("\"status\":\"0\""));
		// the page's points are credited once
		String page = "http://api.pharmacy-app.example/wap/contentnew.php?id=107&claim=1&member_phone=13800000003";
		// The first fetch of the claim address credits 8 points; the second gives 0.
		assertTrue(get(page).contains("solrenix://point/8"));
		assertTrue(get(page).contains("solrenix://point/0"));
	}

	@Test
	public void aRankingLinkInAPageOpensThatBoard() throws Exception {
		WebActivity a = StartTest.open(WebActivity.class, intent(WebActivity.class).putExtra(WebActivity.URL_ID, "/wap/contentnew.php?id=107"));
		android.webkit.WebView view = (android.webkit.WebView) a.findViewById(R.id.webview);
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "solrenix://ranking/2/5"));
		Intent it = next(a);
		assertEquals(TopPagerActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("2", it.getStringExtra(TopPagerActivity.PINDAONUM));
		assertEquals("5", it.getStringExtra(TopPagerActivity.PINDAOPAGER));
	}
}
