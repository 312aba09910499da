/*
 * Robolectric tests for the community screens and the w.php actions they read. Each test starts
 * the backends and signs in a default member, both in the app's shared preferences and in the
 * community SDK. Helpers open activities the way the app would, count list rows past headers, and
 * fetch raw replies through the app's Http, turning failures into "!" plus the message. The tests
 * cover the home list and topic navigation, two topic screens open at once, paging and filtering
 * of topic posts, per-member favourites, per-viewer visibility of anonymous posts, search, and
 * reward totals.
 */
package com.pellenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.pellenia.tool.Http;
import com.solrenix.newapp.Backends;
import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.impl.CommunityFactory;
import com.umeng.comm.core.login.LoginListener;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Community home: banner, badges, normal and channel topics; a topic opens with its posts. */
@RunWith(RobolectricTestRunner.class)
public class CommunityHomeTest {

	@Before
	public void setUp() throws Exception {
		Backends.start();
		signIn("13800000001", "123456");
	}

	/** Logged in as the app leaves it (prefs userid) and signed in to the community as that phone. */
	static void signIn(String phone, String password) throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		ctx.getSharedPreferences("userid", Context.MODE_PRIVATE).edit().putString("userid", phone).putString("userpwd", password)
				.putString("first_enter_up", "1").commit();
		CommUser u = new CommUser();
		u.id = phone;
		u.customField = phone;
		// The one-element array lets the anonymous listener report completion, and await polls it
		// until the login callback runs.
		final boolean[] done = { false };
		CommunityFactory.getCommSDK(ctx).loginToUmengServerBySelfAccount(ctx, u, new LoginListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(int stCode, CommUser user) {
				done[0] = true;
			}
		});
		Backends.await(() -> done[0]);
	}

	/** Creates the activity the app asked for, and starts it unless it finished while being created. */
	static <T extends Activity> T open(Class<T> type, Intent intent) {
		// Fails at once if the intent the app built targets a different activity than the type
		// being created.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		org.robolectric.android.controller.ActivityController<T> c = Robolectric.buildActivity(type, intent).create();
		// An activity that finished during onCreate is not taken further through its lifecycle.
		if (!c.get().isFinishing()) {
			c.start().postCreate(null).resume().visible();
		}
		return c.get();
	}

	static int rows(ListView list) {
		// Counts only the wrapped adapter's items, so list header views are not included.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** A w.php reply through the app's Http (member_phone and version added as the app adds them); "!" + message on failure. */
	static String get(String url) throws Exception {
		// A throwaway activity provides the context Http needs.
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// null means no reply yet; each callback sets a non-null string, so await stops once
		// either one has run.
		final String[] out = { null };
		Http.doGet(url, null, a, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				out[0] = responseInfo.result;
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				out[0] = "!" + msg;
			}
		});
		Backends.await(() -> out[0] != null);
		return out[0];
	}

	static List<String> feedIds(String reply) throws Exception {
		List<String> ids = new ArrayList<String>();
		JSONArray feeds = new JSONObject(reply).getJSONArray("feeds");
		for (int i = 0; i < feeds.length(); i++) {
			ids.add(feeds.getJSONObject(i).getString("feed_id"));
		}
		return ids;
	}

	@Test
	public void homeShowsBannerBadgesAndTopicsAndATopicOpensWithItsPosts() throws Exception {
		BBSActivity home = open(BBSActivity.class, new Intent(RuntimeEnvironment.getApplication(), BBSActivity.class));
		ListView list = ((PullToRefreshListView) home.findViewById(R.id.mian_list)).getRefreshableView();
		TextView reward = (TextView) list.findViewById(R.id.dashang_red_text);
		// Waits until the list has five topic rows, the reward badge is showing and the banner
		// pager has an adapter.
		Backends.await(() -> rows(list) == 5 && reward.getVisibility() == View.VISIBLE
				&& ((ViewPager) list.findViewById(R.id.showview_virepager)).getAdapter() != null);
		assertEquals(2, ((ViewPager) list.findViewById(R.id.showview_virepager)).getAdapter().getCount());
		assertTrue(reward.getText().toString().startsWith("+"));

		// rows: 2 normal topics, the separator, 2 channel topics (after the list's own header and the banner)
		list.performItemClick(null, 2, 0);
		Intent topic = shadowOf(home).getNextStartedActivity();
		assertEquals("101", topic.getStringExtra("com.solrenix.app.TopicActivity.TOPID"));
		assertEquals("用药交流", topic.getStringExtra("com.solrenix.app.TopicActivity.TITTLE"));
		// Position 4 is the separator, which opens nothing.
		list.performItemClick(null, 4, 0);
		assertNull(shadowOf(home).getNextStartedActivity());
		// Position 6, the second channel topic, opens with the anonymity flag set to "1".
		list.performItemClick(null, 6, 0);
		Intent anonymous = shadowOf(home).getNextStartedActivity();
		assertEquals("104", anonymous.getStringExtra("com.solrenix.app.TopicActivity.TOPID"));
		assertEquals("1", anonymous.getStringExtra("com.solrenix.app.TopicActivity.ANONYMITYCHOSE"));

		open(TopicActivity.class, topic);
		// mDetailsList is static, so here it holds the posts of the topic just opened.
		Backends.await(() -> TopicActivity.mDetailsList.size() == 5);
		for (TopicActivity.Details d : TopicActivity.mDetailsList) {
			assertEquals("用药交流", d.topic);
		}
	}

	@Test
	public void aTopicKeepsItsPostsWhenAnotherTopicOpensOverIt() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		String extra = "com.solrenix.app.TopicActivity.";
		TopicActivity first = open(TopicActivity.class, new Intent(ctx, TopicActivity.class).putExtra(extra + "TOPID", "101"));
		ListView list = ((PullToRefreshListView) first.findViewById(R.id.mian_list)).getRefreshableView();
		Backends.await(() -> rows(list) == 5);
		// Opening a second topic on top of the first must leave the first list's five rows, all
		// from topic 101, unchanged.
		TopicActivity second = open(TopicActivity.class, new Intent(ctx, TopicActivity.class).putExtra(extra + "TOPID", "103"));
		Backends.await(() -> rows(((PullToRefreshListView) second.findViewById(R.id.mian_list)).getRefreshableView()) > 0);
		assertEquals(5, rows(list));
		for (int i = 0; i < 5; i++) {
			assertEquals("用药交流", ((TopicActivity.Details) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getItem(i)).topic);
		}
	}

	@Test
	public void topicPostsPageNewestFirstWithoutDeletedOnesAndAnUnknownTopicFails() throws Exception {
		String base = "http://api.community.example/wap/w.php?action=huati_feeds&topic_id=101&page=";
		JSONObject first = new JSONObject(get(base + "1"));
		// Page 2 is compared with page 1 to show that paging moves on rather than repeating posts.
		List<String> one = feedIds(first.toString()), two = feedIds(get(base + "2"));
		assertEquals(5, one.size());
		assertTrue(first.getInt("totalpage") >= 2);
		assertFalse(two.isEmpty());
		for (String id : two) {
			assertFalse(one.contains(id));
		}
		// Newest first means 1011 comes before 1007, and the deleted post 1006 appears on neither
		// page.
		assertTrue(one.indexOf("1011") < one.indexOf("1007"));
		assertFalse(one.contains("1006") || two.contains("1006"));
		assertEquals("用药交流", first.getJSONObject("topic").getString("title"));
		// An unknown topic comes back through onFailure, so the helper returns "!" plus the
		// server's message.
		assertEquals("!话题不存在", get("http://api.community.example/wap/w.php?action=huati_feeds&topic_id=999&page=1"));
	}

	@Test
	public void favouritesInATopicAreOnlyMine() throws Exception {
		String url = "http://api.community.example/wap/w.php?action=huati_collectfeeds&topic_id=101&page=1";
		List<String> ids = feedIds(get(url));
		// The default member's favourites include 1007 but not 1001; after signing in as another
		// member 1007 is gone, so favourites are per member.
		assertTrue(ids.contains("1007"));
		assertFalse(ids.contains("1001"));
		signIn("13800000003", "888888");
		assertFalse(feedIds(get(url)).contains("1007"));
	}

	@Test
	public void aMemberPageHidesTheirAnonymousPostsFromOthers() throws Exception {
		String url = "http://api.community.example/wap/w.php?action=personal&target_phone=13800000002&page=1";
		JSONObject seen = new JSONObject(get(url));
		assertEquals("新店员", seen.getString("nickname"));
		assertTrue(feedIds(seen.toString()).contains("1001"));
		// To another viewer the target's anonymous posts 1004 and 1009 are hidden; once signed in
		// as the target, all three posts show.
		assertFalse(feedIds(seen.toString()).contains("1004") || feedIds(seen.toString()).contains("1009"));
		signIn("13800000002", "abc123");
		assertTrue(feedIds(get(url)).containsAll(java.util.Arrays.asList("1001", "1004", "1009")));
		assertEquals("!用户不存在", get("http://api.community.example/wap/w.php?action=personal&target_phone=13900000000&page=1"));
	}

	@Test
	public void searchFiltersByKeywordAndTopic() throws Exception {
		String url = "http://api.community.example/wap/w.php?action=search_feeds&page=1&keyword=";
		// The keyword limited to topics 101 and 102 finds only 1007, the same keyword in topic 103
		// finds nothing, and an empty keyword fails with an error message.
		assertEquals(java.util.Arrays.asList("1007"), feedIds(get(url + "%E8%BF%87%E6%95%8F&topic_ids=101,102")));
		assertTrue(feedIds(get(url + "%E8%BF%87%E6%95%8F&topic_ids=103")).isEmpty());
		assertEquals("!请输入关键字", get(url + "&topic_ids=101"));
	}

	@Test
	public void rewardScoresComeFromTheRewardsGiven() throws Exception {
		// Totals for two feeds are requested, and the first reported score must be at least 20.
		JSONObject totals = new JSONObject(get("http://api.community.example/wap/w.php?action=dashangshu&feeds=1002,1001"));
		assertTrue(totals.getJSONArray("dashang_scores").getInt(0) >= 20);
		// A member phone with no account makes new_score fail, so the reply starts with "!".
		assertTrue(get("https://api.forum-host.example/wap/w.php?action=new_score&member_phone=13900000000").startsWith("!"));
	}
}
