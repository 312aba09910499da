/*
 * Tests tipping a post's author and the lists of rewards received, under Robolectric against
 * backends started before each test. Each test signs in on its own, since the giver and the limits
 * differ between tests. The tip helper opens a post, waits for its numeric reward total, taps the
 * reward entry and the confirm word, and waits for the toast. The results are checked three ways:
 * on the screen, in the backend's user records through credits, and through the server's score and
 * total endpoints read with get.
 */
package com.pellenia;

import static com.pellenia.CommunityHomeTest.get;
import static com.pellenia.CommunityHomeTest.open;
import static com.pellenia.CommunityHomeTest.rows;
import static com.pellenia.CommunityHomeTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solrenix.newapp.Backends;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Tipping a post's author and the reward lists received and given. */
@RunWith(RobolectricTestRunner.class)
public class CommunityRewardTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// Unlike the other test classes, setUp signs no one in.
		Backends.start();
	}

	/**
	 * The live user map in the backend; the tests read credits from it and overwrite them through
	 * put.
	 */
	private static Map<String, Object> user(String phone) {
		return backend.Backend.user(phone);
	}

	private static long credits(String phone) {
		// Parsing through String.valueOf accepts a value stored either as a string or as a number,
		// so "5" and 5 both give 5.
		return Long.parseLong(String.valueOf(user(phone).get("member_integral")));
	}

	private static String text(ArticleDetailsActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Opens the post, waits for its reward total and taps 打赏 then the confirm word; the toast. */
	private ArticleDetailsActivity tip(String feedId) throws Exception {
		// Clears earlier toasts, so the wait below ends only on the toast this tip produces.
		ShadowToast.reset();
		ArticleDetailsActivity a = open(ArticleDetailsActivity.class, new Intent(ctx, ArticleDetailsActivity.class).putExtra("feedid", feedId));
		// The reward total must be all digits before tapping, so a still-loading label is not
		// taken as the starting total.
		Backends.await(() -> text(a, R.id.articledetails).length() > 0 && text(a, R.id.postreward_text).matches("\\d+"));
		a.findViewById(R.id.reward_layout).performClick();
		a.findViewById(R.id.confirm_text).performClick();
		Backends.await(() -> ShadowToast.getTextOfLatestToast() != null);
		return a;
	}

	@Test
	public void aTipMovesTenCreditsToTheAuthorAndShowsInTotalsAndLists() throws Exception {
		signIn("13800000003", "888888");
		// Credits of giver and author, the author's score and the post's total are all taken
		// before the tip, so each check below compares against these.
		long giver = credits("13800000003"), author = credits("13800000001");
		String score = new JSONObject(get("http://api.community.example/wap/w.php?action=new_score&member_phone=13800000001")).getString("score");
		long total = new JSONObject(get("http://api.community.example/wap/w.php?action=dashangshu&feeds=1002")).getJSONArray("dashang_scores").getLong(0);

		ArticleDetailsActivity a = tip("1002");
		assertEquals("成功打赏", ShadowToast.getTextOfLatestToast());
		// A tip moves exactly 10 credits: if the total was 30, the label reads 40, the giver loses
		// 10 and the author gains 10.
		assertEquals(String.valueOf(total + 10), text(a, R.id.postreward_text));
		assertEquals(giver - 10, credits("13800000003"));
		assertEquals(author + 10, credits("13800000001"));
		assertEquals(total + 10, new JSONObject(get("http://api.community.example/wap/w.php?action=dashangshu&feeds=1002")).getJSONArray("dashang_scores").getLong(0));
		assertEquals(Long.parseLong(score) + 10, new JSONObject(get("http://api.community.example/wap/w.php?action=new_score&member_phone=13800000001")).getLong("score"));

		// The tipper's own reward list shows the tipped author and the 10 credits given.
		MyRewardActivity mine = open(MyRewardActivity.class, new Intent(ctx, MyRewardActivity.class));
		ListView list = ((PullToRefreshListView) mine.findViewById(R.id.mian_list)).getRefreshableView();
		Backends.await(() -> rows(list) > 0);
		assertEquals("@小林药师", ((TextView) list.findViewById(R.id.title_text)).getText().toString());
		assertEquals("10学分", ((TextView) list.findViewById(R.id.text_text2)).getText().toString());
	}

	@Test
	public void tooFewCreditsOrAnUnsignedTipIsRefused() throws Exception {
		signIn("13800000002", "abc123");
		// The member's credits are set to 5, below the 10 a tip costs, and the original value is
		// put back in finally however the assertions end.
		Object had = user("13800000002").get("member_integral");
		user("13800000002").put("member_integral", "5");
		try {
			ArticleDetailsActivity a = tip("1003");
			assertEquals("学分不足", ShadowToast.getTextOfLatestToast());
			// The refusal leaves the credits at 5 and the displayed total equal to the server's.
			assertEquals(5, credits("13800000002"));
			assertEquals(String.valueOf(new JSONObject(get("http://api.community.example/wap/w.php?action=dashangshu&feeds=1003"))
					.getJSONArray("dashang_scores").getLong(0)), text(a, R.id.postreward_text));
		} finally {
			user("13800000002").put("member_integral", had);
		}
		// A tip request sent directly with a key that fails the check is rejected with a text
		// starting with "!".
		assertEquals("!校验失败", get("http://api.community.example/wap/w.php?action=dashang&feed_id=1003&target_member_phone=13800000003&key=0123456789"));
	}

	@Test
	public void rewardsReceivedPageNewestFirstAndOpeningThemClearsTheBadge() throws Exception {
		signIn("13800000003", "888888");
		RewardToMeActivity r = open(RewardToMeActivity.class, new Intent(ctx, RewardToMeActivity.class).putExtra("Activity", "RewardToMeActivity"));
		ListView list = ((PullToRefreshListView) r.findViewById(R.id.mian_list)).getRefreshableView();
		// Exactly five rows are expected on the first page, with the newest first.
		Backends.await(() -> rows(list) == 5);
		assertEquals("新店员", ((TextView) list.findViewById(R.id.user_text)).getText().toString());
		// Opening the list resets the new-score badge to "0".
		assertEquals("0", new JSONObject(get("http://api.community.example/wap/w.php?action=new_score")).getString("score"));

		// The second page of the received list, read directly from the server, reports two pages
		// in all.
		JSONObject two = new JSONObject(get("http://api.rewards.example/wap/w.php?action=get_dashanglist&page=2"));
		assertEquals(2, two.getInt("totalpage"));
		assertEquals("2025-01-05 21:10:00", two.getJSONArray("feeds").getJSONObject(0).getString("create_time"));
	}

	/** The sign-in keeps the account as typed; with a trailing space the server still takes it, and the list still pages on. */
	@Test
	public void rewardsOfAnAccountTypedWithATrailingSpacePageOn() throws Exception {
		// The account is typed with a trailing space, which the sign-in keeps.
		signIn("13800000003 ", "888888");
		RewardToMeActivity r = open(RewardToMeActivity.class, new Intent(ctx, RewardToMeActivity.class).putExtra("Activity", "RewardToMeActivity"));
		ListView list = ((PullToRefreshListView) r.findViewById(R.id.mian_list)).getRefreshableView();
		Backends.await(() -> rows(list) == 5);
		// Counts every reward stored for the untrimmed account, which is the number of rows the
		// list must reach once all pages are loaded.
		long all = ((java.util.List<?>) backend.Backend.object("forum").get("rewards")).stream().filter(x -> "13800000003".equals(((Map<?, ?>) x).get("to"))).count();
		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		// Each poll selects the last row, lays the list out so it has child views, and calls the
		// scroll listener by hand, since there is no real scrolling to trigger loading. The wait
		// ends when the row count equals all.
		Backends.await(() -> {
			list.setSelection(list.getCount() - 1);
			list.layout(0, 0, 480, 4000);
			scroll.onScroll(list, list.getFirstVisiblePosition(), list.getChildCount(), list.getCount());
			return rows(list) == all;
		});
	}
}
