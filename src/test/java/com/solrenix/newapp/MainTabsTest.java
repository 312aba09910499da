/*
 * Robolectric tests for the main pager activity, its tabs and the tools screen, run against the
 * Backends test servers. main signs a phone in and opens MainActivityPager; page moves the
 * ViewPager to a tab and returns that tab's view for later lookups. post form-encodes key/value
 * pairs and sends them straight to the backend, so accounts, device tokens and article claims can
 * be set up or checked without the UI. token returns the state field of a device registration.
 * Most checks wait with Backends.await for asynchronous loads and then compare the UI with records
 * read from backend.Backend.
 */
package com.solrenix.newapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The main tabs: badges, one device per account, home feed pages, learn channels, gifts, 我的, the tools screen. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {
	/**
	 * Default signed-in account for most tests.
	 */
	static final String ME = "13800000001";
	/** Rows in a page of the home feed (the backend's Home.PAGE_SIZE); data/articles.json holds 7. */
	static final int PAGE = 5;

	@Before
	public void setUp() {
		Backends.start();
	}

	static MainActivityPager main(String phone) {
		MallTest.login(phone);
		// Opens the pager with the ImagePageChoses extra set to true.
		Intent it = MallTest.intent(MainActivityPager.class).putExtra("ImagePageChoses", true);
		return StartTest.open(MainActivityPager.class, it);
	}

	/**
	 * Takes alternating keys and values and URL-encodes only the values. For example ("a", "1",
	 * "b", "x y") gives "a=1&b=x+y".
	 */
	static String post(String url, String... kv) throws Exception {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			b.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		return Backends.post(url, b.toString());
	}

	/**
	 * Registers a device token for the phone on the named device. Here "1" means the device holds
	 * the account and "2" means it was refused.
	 */
	static String token(String phone, String device) throws Exception {
		return new JSONObject(post("http://api.pharma-app.example/wap/w.php?action=sendtokennew", "member_phone", phone,
				"device_id", device, "device_token", "t")).getString("state");
	}

	/**
	 * Switches tabs without smooth scrolling. It assumes the pager's child index matches the tab
	 * index.
	 */
	static View page(MainActivityPager m, int tab) {
		ViewPager pager = (ViewPager) m.findViewById(R.id.viewpager);
		pager.setCurrentItem(tab, false);
		return pager.getChildAt(tab);
	}

	@Test
	public void tabBadgesComeFromTheBackend() throws Exception {
		MainActivityPager m = main(ME);
		// Waits until the gift badge is both visible and non-empty, since it is filled by a
		// backend reply.
		Backends.await(() -> m.mGiftRed.getVisibility() == View.VISIBLE && m.mGiftRed.length() > 0);
		long credits = Long.parseLong(String.valueOf(backend.Backend.user(ME).get("member_integral")));
		// The badge shows member_integral divided by 1000 with grouping and one decimal place. For
		// example, 1234500 credits display as "¥1,234.5".
		assertEquals("¥" + new DecimalFormat("#,##0.0").format(credits / 1000.0), m.mGiftRed.getText().toString());
		assertEquals(View.VISIBLE, m.mChannelRed.getVisibility());
		// the store is set, so the top line stays hidden
		assertEquals(View.GONE, m.mRedLayout.getVisibility());
	}

	@Test
	public void signingInOnAnotherPhoneSignsThisOneOut() throws Exception {
		String phone = "13900000013";
		// Creates the account through SMS code and registration. phone-b then takes the token
		// before the app on this device starts.
		post("http://api.service.example/sms/send.php", "member_phone", phone);
		post("http://api.community.example/wap/w.php?action=register", "member_phone", phone, "member_password", "pw1313",
				"smscode", backend.Account.smsCode(phone));
		assertEquals("1", token(phone, "phone-b"));
		MainActivityPager m = main(phone);
		Backends.await(() -> ShadowDialog.getLatestDialog() instanceof SingleEquipmentD);
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.textView1).performClick();
		// Waits until the stored userid is the empty string. The "x" default keeps a missing key
		// from passing.
		Backends.await(() -> "".equals(RuntimeEnvironment.getApplication().getSharedPreferences("userid", Context.MODE_PRIVATE).getString("userid", "x")));
		Intent next;
		// Other activities may be started before the login screen, so started intents are drained
		// until LoginActivity or none is left.
		do {
			next = shadowOf(m).getNextStartedActivity();
		} while (next != null && !LoginActivity.class.getName().equals(next.getComponent().getClassName()));
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// a later sign-in takes the account to the phone that signs in; the other one is then refused
		post("http://api.community.example/wap/login.php?action=login", "member_mail", phone, "member_password", "pw1313");
		// After a new sign-in, phone-a is accepted, and a repeat registration from it is still
		// accepted. phone-b is then refused with "2".
		assertEquals("1", token(phone, "phone-a"));
		assertEquals("1", token(phone, "phone-a"));
		assertEquals("2", token(phone, "phone-b"));
	}

	@Test
	public void homeFeedLoadsItsSecondPageAtTheBottom() throws Exception {
		MainActivityPager m = main(ME);
		ListView list = ((PullToRefreshListView) m.findViewById(R.id.mian_list)).getRefreshableView();
		MainFragmentPager2 feed = null;
		// Finds the home feed fragment among the pager's fragments to read its next-page counter.
		for (android.support.v4.app.Fragment f : m.getSupportFragmentManager().getFragments()) {
			if (f instanceof MainFragmentPager2) {
				feed = (MainFragmentPager2) f;
			}
		}
		MainFragmentPager2 home = feed;
		// mNewPage reaches 2 once the first page has loaded, which also fills at least PAGE rows.
		Backends.await(() -> home.mNewPage == 2 && rows(list) >= PAGE);
		// the user swipes down the list to its end: page 2 brings the other 2 of the 7 articles
		Backends.await(() -> {
			// Each poll scrolls by one list height, so reaching the bottom triggers the load that
			// moves mNewPage to 3.
			list.scrollListBy(list.getHeight());
			return home.mNewPage == 3;
		});
		// 5 rows from page 1 plus 2 from page 2 makes the 7 articles.
		assertTrue(rows(list) >= 7);
	}

	/** A home-feed article read to its end pays its points once, into the balance that 分钱 shows; the feed then offers none. */
	@Test
	public void aReadHomeArticlePaysOnce() throws Exception {
		String phone = "13700000005";
		MainActivityPager m = main(phone);
		ListView list = ((PullToRefreshListView) m.findViewById(R.id.mian_list)).getRefreshableView();
		Backends.await(() -> rows(list) >= PAGE);
		// Balance before reading, so the payout can be checked as an exact difference.
		long before = MallTest.balance(phone);
		// the newest article, 107 (+8), is the first row under the two headers
		list.performItemClick(null, 2, 0);
		// Appends the phone the way the WebView request carries it.
		String page = shadowOf(m).getNextStartedActivityForResult().intent.getStringExtra(WebActivity.URL_ID) + "?member_phone=" + phone;
		assertTrue(page, page.contains("/article/107.html"));
		// the WebView loads it with the user's phone and follows the claim link at its end: paid once
		Matcher claim = Pattern.compile("href=\"([^\"]*claim=1[^\"]*)\"").matcher(Backends.get(page));
		assertTrue(claim.find());
		String url = claim.group(1).replace("&amp;", "&");
		// The first claim returns 8 points and the second returns 0, so the article pays only
		// once.
		assertTrue(Backends.get(url).contains("solrenix://point/8"));
		assertTrue(Backends.get(url).contains("solrenix://point/0"));
		assertEquals(before + 8, MallTest.balance(phone));
		assertFalse(Backends.get(page).contains("claim=1"));
		// The feed then offers 0 points on this article for this phone but still 8 for ME, so the
		// claim is tracked per account.
		String feed = Backends.get("http://api.studyapp.example/wap/w.php?action=xueyaonew&page=1&member_phone=" + phone);
		assertEquals(0, new JSONObject(feed).getJSONArray("detail").getJSONObject(0).getInt("point"));
		feed = Backends.get("http://api.studyapp.example/wap/w.php?action=xueyaonew&page=1&member_phone=" + ME);
		assertEquals(8, new JSONObject(feed).getJSONArray("detail").getJSONObject(0).getInt("point"));
	}

	static int rows(ListView l) {
		// The adapter count includes header and footer views, which are subtracted; before the
		// adapter is set it counts 0.
		return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	@Test
	public void learnTabShowsPointsAndOpensMoreDiseases() throws Exception {
		MainActivityPager m = main(ME);
		View tab = page(m, 1);
		// the level-gated product on the second pager page keeps its points (matched by its own url)
		Backends.await(() -> badge((ViewGroup) tab.findViewById(R.id.viewpager), R.id.red_text2) != null);
		assertTrue(badge((ViewGroup) tab.findViewById(R.id.viewpager), R.id.red_text2).startsWith("+"));
		assertEquals(View.VISIBLE, tab.findViewById(R.id.productxf_text).getVisibility());
		// The disease grid starts with 12 cells. Clicking the last one expands it to 16, and
		// clicking the new last cell collapses it back to 12.
		GridView grid = (GridView) tab.findViewById(R.id.disease1_grid);
		assertEquals(12, grid.getAdapter().getCount());
		grid.performItemClick(null, 11, 0);
		assertEquals(16, grid.getAdapter().getCount());
		grid.performItemClick(null, 15, 0);
		assertEquals(12, grid.getAdapter().getCount());
	}

	/** The text of a visible badge with this id on any pager page, or null. */
	static String badge(ViewGroup pager, int id) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View v = pager.getChildAt(i).findViewById(id);
			if (v != null && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().toString().startsWith("+")) {
				return ((TextView) v).getText().toString();
			}
		}
		return null;
	}

	@Test
	public void moneyTabOpensAGiftAndSendsLevelZeroToLevelInfo() throws Exception {
		MainActivityPager m = main(ME);
		View tab = page(m, 2);
		ViewGroup gifts = (ViewGroup) tab.findViewById(R.id.giftitem);
		// Waits until the gift list has loaded and the score text is filled before clicking.
		Backends.await(() -> gifts.getChildCount() > 1 && ((TextView) tab.findViewById(R.id.score)).length() > 0);
		gifts.getChildAt(0).performClick();
		Intent it = MallTest.next(m);
		assertEquals(GiftDetailActivity.class.getName(), it.getComponent().getClassName());
		// The detail url must contain goods_id equal to the goodid extra, so the page opened
		// matches the gift clicked.
		assertTrue(it.getStringExtra("com.solrenix.app.giftdetailactivity.urlid").contains("goods_id=" + it.getStringExtra("com.solrenix.app.giftdetailactivity.goodid")));

		// Account 13800000002 is the level-zero account. Its gift click goes to the level info
		// page instead of the gift details.
		MainActivityPager low = main("13800000002");
		View tab0 = page(low, 2);
		ViewGroup gifts0 = (ViewGroup) tab0.findViewById(R.id.giftitem);
		Backends.await(() -> gifts0.getChildCount() > 1 && ((TextView) tab0.findViewById(R.id.score)).length() > 0);
		gifts0.getChildAt(0).performClick();
		assertEquals(LevelinfoActivity.class.getName(), MallTest.next(low).getComponent().getClassName());
	}

	@Test
	public void myTabClearsTheCache() throws Exception {
		MainActivityPager m = main(ME);
		View tab = page(m, 3);
		File junk = new File(m.getCacheDir(), "junk.bin");
		try (FileOutputStream o = new FileOutputStream(junk)) {
			// A 4096-byte file ensures the cache holds something to clear.
			o.write(new byte[4096]);
		}
		tab.findViewById(R.id.clear_layout).performClick();
		assertFalse(junk.exists());
		// After clearing, the file is gone and the size label shows what FileSizeUtil formats for
		// 0 bytes.
		assertEquals(FileSizeUtil.FormetFileSize(0), ((TextView) tab.findViewById(R.id.clearnum_text)).getText().toString());
	}

	/** Nothing in the app starts the tools screen: another app opens it. */
	@Test
	public void toolsTakeAPhoto() {
		// Opens the tools screen directly from an explicit intent, then checks that tapping the
		// photo area starts TakePhoto1Activity.
		ToolsActivity tools = StartTest.open(ToolsActivity.class, MallTest.intent(ToolsActivity.class));
		tools.findViewById(R.id.photo_area).performClick();
		assertEquals(TakePhoto1Activity.class.getName(), shadowOf(tools).getNextStartedActivity().getComponent().getClassName());
	}
}
