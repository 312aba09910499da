/*
 * Drives the screens for comments on my posts, likes on my posts, my favourites and the forum
 * search under Robolectric, against backends started and a member signed in before each test. Each
 * test opens a screen with open, waits with Backends.await until its list has loaded, finds a row
 * by the text one of its views shows, then clicks it and checks the toast or the intent it
 * started. Row indexes here exclude the list's header views, so every click and adapter lookup
 * adds getHeaderViewsCount back. The favourites test swaps the static UtilsTool.communityCallBack
 * for APP and restores the previous value in a finally block.
 */
package com.pellenia;

import static com.pellenia.CommunityHomeTest.open;
import static com.pellenia.CommunityHomeTest.rows;
import static com.pellenia.CommunityHomeTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pellenia.callback.CommunityCallBack;
import com.pellenia.tool.UtilsTool;
import com.solrenix.newapp.Utils;
import com.solrenix.newapp.Backends;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** Comments on my posts, who liked them, my favourites and the forum search. */
@RunWith(RobolectricTestRunner.class)
public class CommunityListTest {

	/**
	 * Application context used to build every intent and to write the member's local file.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// Runs before each test, so every test begins with the backends started and the same
		// member signed in, in that order.
		Backends.start();
		signIn("13800000001", "123456");
	}

	/**
	 * Unwraps the pull-to-refresh wrapper to its inner ListView, which owns the adapter and the
	 * header views that the other helpers count against.
	 */
	private static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.mian_list)).getRefreshableView();
	}

	/** Row i (after the list's headers), as the list's adapter makes it. */
	private static View row(ListView l, int i) {
		// Builds a fresh view through the adapter with no recycled view, so the row reflects the
		// item's current data even when the list has not laid out. With one header view, row 0 is
		// adapter position 1.
		return l.getAdapter().getView(i + l.getHeaderViewsCount(), null, l);
	}

	private static String text(View v, int id) {
		// Casts without a check, so an id that is absent from v or is not a TextView fails the
		// test with an exception rather than an assertion.
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The first row whose view id shows the words. */
	private static int find(ListView l, int id, String words) {
		// Linear scan that builds each row's view anew and returns the first index whose text
		// matches exactly, or -1 when no row does.
		for (int i = 0; i < rows(l); i++) {
			if (text(row(l, i), id).equals(words)) return i;
		}
		return -1;
	}

	@Test
	public void commentsOnMyPostsOpenTheirPostUnlessDeletedAndAReplyShowsOnThePostAndForwardsIt() throws Exception {
		CommentActivity c = open(CommentActivity.class, new Intent(ctx, CommentActivity.class));
		ListView l = list(c);
		// Ten rows are awaited so that both rows searched for below have loaded before find runs.
		Backends.await(() -> rows(l) >= 10);

		// A comment on a deleted post shows del_text and hides layout_text.
		int gone = find(l, R.id.text_text, "怎么删了？");
		assertEquals(View.VISIBLE, row(l, gone).findViewById(R.id.del_text).getVisibility());
		assertEquals(View.GONE, row(l, gone).findViewById(R.id.layout_text).getVisibility());
		// The view argument is null and the id is 0, so the list's item listener can use only the
		// position, which must include the headers.
		l.performItemClick(null, gone + l.getHeaderViewsCount(), 0);
		assertEquals("该文章已被作者删除", ShadowToast.getTextOfLatestToast());
		// Clicking the deleted post's row only toasts and starts no activity.
		assertNull(shadowOf(c).getNextStartedActivity());

		int i = find(l, R.id.text_text, "感谢分享！");
		assertEquals("新店员", text(row(l, i), R.id.user_text));
		assertEquals("@小林药师", text(row(l, i), R.id.title_text));
		l.performItemClick(null, i + l.getHeaderViewsCount(), 0);
		assertEquals("1002", shadowOf(c).getNextStartedActivity().getStringExtra("feedid"));

		// The reply button starts CommentPostActivity, and open builds it from that started
		// intent.
		row(l, i).findViewById(R.id.reply_layout).performClick();
		CommentPostActivity reply = open(CommentPostActivity.class, shadowOf(c).getNextStartedActivity());
		((EditText) reply.findViewById(R.id.shuruyixia)).setText("谢谢支持");
		// anonymity_two is the option that also forwards the reply, as CommunityWriteTest.send
		// uses it.
		reply.findViewById(R.id.anonymity_two).performClick();
		reply.findViewById(R.id.oktext).performClick();
		// Waits for the reply screen to finish before reading its toast and result intent.
		Backends.await(() -> reply.isFinishing());
		assertEquals("转发成功", ShadowToast.getTextOfLatestToast());
		// forwarded from the list, the quoted post is the commented one, not the post last read, and the reply quotes the comment
		JSONObject forward = new JSONObject(shadowOf(reply).getResultIntent().getStringExtra("mJson2"));
		assertEquals("1002", forward.getJSONObject("origin_feed").getString("id"));
		assertEquals("回复@新店员:谢谢支持 //@新店员:感谢分享！", forward.getString("content"));

		ArticleDetailsActivity post = open(ArticleDetailsActivity.class, new Intent(ctx, ArticleDetailsActivity.class).putExtra("feedid", "1002"));
		ListView comments = ((PullToRefreshListView) post.findViewById(R.id.list_comment)).getRefreshableView();
		Backends.await(() -> comments.findViewById(R.id.comment_details) != null);
		// On the post itself the same reply shows in another form, with two spaces after the colon
		// and without the quoted comment.
		assertEquals("回复@新店员:  谢谢支持", ((TextView) comments.findViewById(R.id.comment_details)).getText().toString());
	}

	@Test
	public void likesOnMyPostsNameWhoLikedAndOpenThePost() throws Exception {
		LikeActivity a = open(LikeActivity.class, new Intent(ctx, LikeActivity.class));
		ListView l = list(a);
		// Two rows are awaited because both likers must be present before the two finds below.
		Backends.await(() -> rows(l) >= 2);
		int i = find(l, R.id.user_text, "张店长");
		// Both likers appear, and i must be found before it is used as a row index.
		assertTrue(i >= 0 && find(l, R.id.user_text, "新店员") >= 0);
		assertEquals("赞了你", text(row(l, i), R.id.text_text));
		assertEquals("@小林药师", text(row(l, i), R.id.title_text));
		l.performItemClick(null, i + l.getHeaderViewsCount(), 0);
		assertEquals("1002", shadowOf(a).getNextStartedActivity().getStringExtra("feedid"));
	}

	/** Joins the module's links to the app's web screen as the main screen does (MainActivityPager.CommunityCallBacks). */
	private static final CommunityCallBack APP = new CommunityCallBack() {
		@Override
		public void openUrl(Activity activity, String url, String title, int collect, String must, String yxTitle, String yxImage) {
			Utils.openUrl(activity, url, title, collect, must, yxTitle, yxImage);
		}

		@Override
		public void openUrlResult(Activity activity, String url, String title, int collect, String must, String yxTitle, String yxImage) {
			Utils.openUrlResult(activity, url, title, collect, must, yxTitle, yxImage);
		}

		@Override
		public void openUrlResult(Fragment fragment, String url, String title, int collect, String must, String yxTitle, String yxImage) {
			Utils.openUrlResult(fragment, url, title, collect, must, yxTitle, yxImage);
		}

		@Override
		public void openUrlScan(Activity activity, String url, String title, int collect, String must, String yxTitle, String yxImage,
				String scanCode, int pointScan, int drugidScan, int drugPointScan, String data) {
			Utils.openUrlScan(activity, url, title, collect, must, yxTitle, yxImage, scanCode, pointScan, drugidScan, drugPointScan, data);
		}
	};

	@Test
	public void myFavouritesOpenInTheWebScreenAndOneUncollectedThereLeavesTheList() throws Exception {
		// The previous callback is kept and restored in finally, so a failure in favourites still
		// leaves the static field as it was.
		CommunityCallBack had = UtilsTool.communityCallBack;
		UtilsTool.communityCallBack = APP;
		try {
			favourites();
		} finally {
			UtilsTool.communityCallBack = had;
		}
	}

	private void favourites() throws Exception {
		// the member's level, as the login leaves it in <phone>.json (articles above it open the level page)
		java.io.OutputStream o = ctx.openFileOutput("13800000001.json", Context.MODE_PRIVATE);
		// The member_level is copied from the backend's user record, so the file holds the same
		// level the server assigns.
		o.write(("{\"member_level\":\"" + backend.Backend.user("13800000001").get("member_level") + "\"}").getBytes("UTF-8"));
		// The stream is closed before the screen opens, so the whole JSON is in the file when the
		// screen reads it.
		o.close();
		CollectionNewActivity a = open(CollectionNewActivity.class, new Intent(ctx, CollectionNewActivity.class));
		ListView l = list(a);
		Backends.await(() -> rows(l) >= 2);
		// had is the row count before the article is uncollected, and the assertion below expects
		// exactly one fewer.
		int had = rows(l), i = find(l, R.id.title, "维生素补充的常见误区");
		// Unlike the other clicks, this one passes the row's view along with its header-adjusted
		// position.
		l.performItemClick(row(l, i), i + l.getHeaderViewsCount(), 0);
		ShadowActivity.IntentForResult web = shadowOf(a).getNextStartedActivityForResult();
		String url = web.intent.getStringExtra("com.solrenix.app.webactivity.urlid");
		// The URL is the assertion message, so a failure shows the full address, and only its
		// ending, with article id 105, is fixed.
		assertTrue(url, url.endsWith("/wap/contentnew.php?id=105"));

		// The fragment hosted in fragment_layout receives the web screen's result directly, with
		// request code 1 and the uncollected flag set, standing for the article being uncollected
		// there.
		Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
		f.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("com.solrenix.app.webactivity.uncollected", true));
		assertEquals(had - 1, rows(l));
		assertTrue(find(l, R.id.title, "维生素补充的常见误区") < 0);
	}

	@Test
	public void searchFindsPostsInTheGivenTopicsAndAnEmptyKeyIsRefused() throws Exception {
		SearchBBSActivity s = open(SearchBBSActivity.class, new Intent(ctx, SearchBBSActivity.class)
				.putExtra("topicsId", new ArrayList<String>(Arrays.asList("101", "103"))));
		EditText key = (EditText) s.findViewById(R.id.search_edit);
		// With the field still empty, the search action is refused with a toast.
		key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());

		key.setText("药");
		key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView l = list(s);
		Backends.await(() -> rows(l) >= 4);
		// Every result must contain the key in its text and belong to one of the two requested
		// topics, and each item is read from the adapter with the header offset.
		for (int i = 0; i < rows(l); i++) {
			TopicActivity.Details d = (TopicActivity.Details) l.getAdapter().getItem(i + l.getHeaderViewsCount());
			assertTrue(d.feedText.contains("药"));
			assertTrue(Arrays.asList("用药交流", "执业药师考试").contains(d.topic));
		}
		TopicActivity.Details first = (TopicActivity.Details) l.getAdapter().getItem(l.getHeaderViewsCount());
		// Clicking the first row after the headers must open the same feedid that the adapter's
		// first item holds.
		l.performItemClick(null, l.getHeaderViewsCount(), 0);
		assertEquals(first.feedid, shadowOf(s).getNextStartedActivity().getStringExtra("feedid"));
	}
}
