/*
 * Tests writing to the community under Robolectric: commenting on a post, forwarding it, deleting
 * one's own comment, and publishing a post with a camera photo from a topic. Before each test the
 * backends are started and a member signs in. Screens started for a result are opened with open,
 * and their results are passed back by hand with receiveResult, so each step goes from a topic, to
 * a post, to the comment screen and back again. TopicActivity.mDetailsList is a static list that
 * index and the tests read directly to see what the topic shows.
 */
package com.pellenia;

import static com.pellenia.CommunityHomeTest.feedIds;
import static com.pellenia.CommunityHomeTest.get;
import static com.pellenia.CommunityHomeTest.open;
import static com.pellenia.CommunityHomeTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solrenix.newapp.Backends;
import com.umeng.comm.core.beans.FeedItem;
import com.umeng.comm.core.beans.Topic;
import com.umeng.comm.core.impl.CommunityFactory;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.Response;
import com.umeng.comm.core.nets.responses.FeedItemResponse;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Comment on, forward and delete one's comment; publish a post with a photo in a topic. */
@RunWith(RobolectricTestRunner.class)
public class CommunityWriteTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Backends.start();
		// This class signs in as a different member from the other community test classes.
		signIn("13800000002", "abc123");
	}

	private ArticleDetailsActivity read(String feedId) throws Exception {
		ArticleDetailsActivity a = open(ArticleDetailsActivity.class, new Intent(ctx, ArticleDetailsActivity.class).putExtra("feedid", feedId));
		Backends.await(() -> text(a, R.id.articledetails).length() > 0);
		return a;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int comments(ArticleDetailsActivity a) {
		// Strips every non-digit from the comment-count label, so a label such as "评论12" gives 12.
		// A label with no digits throws NumberFormatException.
		return Integer.parseInt(text(a, R.id.textView_commet).replaceAll("\\D", ""));
	}

	private static ListView list(ArticleDetailsActivity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.list_comment)).getRefreshableView();
	}

	/** The words of the top comment in the post's list ("" while there is none). */
	private static String first(ArticleDetailsActivity a) {
		// findViewById returns the first matching view in the list, which is the top comment, or
		// null before any comment row exists.
		View v = list(a).findViewById(R.id.comment_details);
		return v == null ? "" : ((TextView) v).getText().toString();
	}

	private Intent topic(String id) {
		// Opens a topic by id, with TOPICMARK set to "1".
		return new Intent(ctx, TopicActivity.class).putExtra("com.solrenix.app.TopicActivity.TOPID", id)
				.putExtra("com.solrenix.app.TopicActivity.TOPICMARK", "1");
	}

	private static int index(String feedId) {
		// Scans the static topic list for the post and returns its index there, or -1, which
		// callers use in waits until it turns non-negative.
		for (int i = 0; i < TopicActivity.mDetailsList.size(); i++) {
			if (TopicActivity.mDetailsList.get(i).feedid.equals(feedId)) return i;
		}
		return -1;
	}

	/** The post's comment bar opens the comment screen; words typed (forwarded too if asked) and sent; its result handed back. */
	private CommentPostActivity send(ArticleDetailsActivity a, String words, boolean forward) throws Exception {
		a.findViewById(R.id.comment_layout).performClick();
		// The comment screen is started for a result, and its request intent is kept so the result
		// can be matched when handed back.
		ShadowActivity.IntentForResult it = shadowOf(a).getNextStartedActivityForResult();
		CommentPostActivity c = open(CommentPostActivity.class, it.intent);
		if (forward) {
			c.findViewById(R.id.anonymity_two).performClick();
		}
		((EditText) c.findViewById(R.id.shuruyixia)).setText(words);
		c.findViewById(R.id.oktext).performClick();
		// Waits for the comment screen to finish, which is when its result is set.
		Backends.await(() -> c.isFinishing());
		// Results are not delivered between these activities on their own, so the comment screen's
		// code and intent are passed back to the post here.
		shadowOf(a).receiveResult(it.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		return c;
	}

	@Test
	public void aCommentShowsOnThePostAForwardQuotesItAndTheWriterDeletesTheirComment() throws Exception {
		TopicActivity t = open(TopicActivity.class, topic("103"));
		Backends.await(() -> index("1003") >= 0);
		ListView rows = ((PullToRefreshListView) t.findViewById(R.id.mian_list)).getRefreshableView();
		rows.performItemClick(null, index("1003") + rows.getHeaderViewsCount(), 0);
		ShadowActivity.IntentForResult details = shadowOf(t).getNextStartedActivityForResult();
		ArticleDetailsActivity a = open(ArticleDetailsActivity.class, details.intent);
		Backends.await(() -> text(a, R.id.articledetails).length() > 0);
		// Comment counts below are relative to before, which keeps the test independent of how
		// many comments the post starts with.
		int before = comments(a);

		a.findViewById(R.id.comment_layout).performClick();
		CommentPostActivity empty = open(CommentPostActivity.class, shadowOf(a).getNextStartedActivityForResult().intent);
		// Sending with no text is refused with a toast and leaves the comment screen open.
		empty.findViewById(R.id.oktext).performClick();
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		assertFalse(empty.isFinishing());

		send(a, "这份资料很实用", false);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		// A plain comment raises the count by one and becomes the top comment.
		Backends.await(() -> comments(a) == before + 1 && "这份资料很实用".equals(first(a)));

		CommentPostActivity fw = send(a, "转给备考的同事", true);
		assertEquals("转发成功", ShadowToast.getTextOfLatestToast());
		// Forwarding ends the post screen as well and gives the topic the REQUSET_ZF result code.
		assertTrue(a.isFinishing());
		assertEquals(TopicActivity.REQUSET_ZF, shadowOf(a).getResultCode());
		JSONObject forwarded = new JSONObject(shadowOf(fw).getResultIntent().getStringExtra("mJson2"));
		assertEquals("1003", forwarded.getJSONObject("origin_feed").getString("id"));
		// the topic shows the forward and the post's new comment count
		shadowOf(t).receiveResult(details.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		Backends.await(() -> index(forwarded.optString("id")) >= 0 && TopicActivity.mDetailsList.get(index("1003")).comment == before + 2);

		// read again: both comments are on the post (the copy kept from the last reading shows first); the newest is mine and I delete it
		ArticleDetailsActivity b = read("1003");
		// The forward's text is now the top comment, so the first comment row belongs to this
		// member.
		Backends.await(() -> comments(b) == before + 2 && "转给备考的同事".equals(first(b)));
		list(b).findViewById(R.id.audit_layout).performClick();
		// audit_layout opens the delete dialog, and its cancel_text view is the one that goes
		// ahead with the delete here.
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel_text).performClick();
		Backends.await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		ArticleDetailsActivity c = read("1003");
		// Opening the post again after the delete shows one comment fewer.
		Backends.await(() -> comments(c) == before + 1);

		// a comment of someone else on someone else's post stays
		final Response[] out = { null };
		// Deleting comment 2004 on post 1002 as this member must be refused, since both belong to
		// other members.
		CommunityFactory.getCommSDK(ctx).deleteComment("1002", "2004", new Listeners.CommListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(Response response) {
				out[0] = response;
			}
		});
		Backends.await(() -> out[0] != null);
		assertEquals("没有权限", out[0].errMsg);
	}

	@Test
	public void theWriterForwardsTheirAnonymousPostAnonymously() throws Exception {
		signIn("13800000003", "888888");
		FeedItem f = new FeedItem();
		f.text = "夜班时的一点体会。";
		// anony 1 makes the post anonymous, so it shows the anonymous name instead of the
		// author's.
		f.customField = "{\"anony\":1}";
		Topic t = new Topic();
		t.id = "102";
		f.topics.add(t);
		final FeedItemResponse[] out = { null };
		// The SDK answers through the listener, so the response is captured in an array and
		// awaited.
		CommunityFactory.getCommSDK(ctx).postFeed(f, new Listeners.SimpleFetchListener<FeedItemResponse>() {
			@Override
			public void onComplete(FeedItemResponse response) {
				out[0] = response;
			}
		});
		Backends.await(() -> out[0] != null);
		ArticleDetailsActivity a = read(out[0].result.id);
		assertEquals("匿名用户", text(a, R.id.text_name));
		CommentPostActivity fw = send(a, "再补充一点", true);
		assertEquals("转发成功", ShadowToast.getTextOfLatestToast());
		JSONObject forwarded = new JSONObject(shadowOf(fw).getResultIntent().getStringExtra("mJson2"));
		// The forward keeps the original custom JSON exactly, so it stays anonymous too.
		assertEquals("{\"anony\":1}", forwarded.getString("custom"));
	}

	@Test
	public void aPostWithACameraPhotoIsSentFromItsTopicAndShowsThere() throws Exception {
		// the member's profile, as the login leaves it in <phone>.json
		java.io.OutputStream o = ctx.openFileOutput("13800000002.json", Context.MODE_PRIVATE);
		// Writes the server's member info to the local file before the topic opens, so the publish
		// screen finds the profile there.
		o.write(get("http://api.community.example/wap/w.php?action=get_memberinfo").getBytes("UTF-8"));
		o.close();
		TopicActivity t = open(TopicActivity.class, topic("103"));
		Backends.await(() -> TopicActivity.mDetailsList.size() > 0);
		t.findViewById(R.id.publish_layout).performClick();
		ShadowActivity.IntentForResult publish = shadowOf(t).getNextStartedActivityForResult();
		// The publish screen is started for a result and is told the topic's id.
		assertEquals("103", publish.intent.getStringExtra("topic_id"));
		PublishActivity p = open(PublishActivity.class, publish.intent);
		p.findViewById(R.id.arrowViewok).performClick();
		// Publishing with no text is refused with a toast, and the screen stays open.
		assertEquals("请输入要发文的内容", ShadowToast.getTextOfLatestToast());
		assertFalse(p.isFinishing());

		((EditText) p.findViewById(R.id.shuruyixia)).setText("备考计划表：每天两小时");
		p.findViewById(R.id.fawentake_layout).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(p).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Copies a drawable from the project's resources to the path the camera intent asked for,
		// then reports RESULT_OK, so the screen finds a real photo file.
		Files.copy(new File("src/main/res/drawable/loaderpic.png").toPath(), new File(photo.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(p).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		p.findViewById(R.id.arrowViewok).performClick();
		// With text and a photo, the publish button finishes the screen at once, and sending goes
		// on from the topic.
		assertTrue(p.isFinishing());
		// The publish result is handed back to the topic, which puts the new post first in its
		// list.
		shadowOf(t).receiveResult(publish.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());

		// shown as being sent first, then sent with its picture
		TopicActivity.Details sent = TopicActivity.mDetailsList.get(0);
		assertEquals("备考计划表：每天两小时", sent.feedText);
		String signed = sent.name;
		// While sending, the post's detail field is non-zero; it drops to 0 once the post is sent.
		Backends.await(() -> sent.detail == 0);
		// Once sent, the post's id appears on the server's first page for topic 103.
		assertTrue(feedIds(get("http://api.community.example/wap/w.php?action=huati_feeds&topic_id=103&page=1")).contains(sent.feedid));
		ArticleDetailsActivity a = read(sent.feedid);
		assertEquals("备考计划表：每天两小时", text(a, R.id.articledetails));
		// signed with one name while being sent and once sent
		assertEquals(signed, text(a, R.id.text_name));
		// A single photo shows in imagedetails_one while imagedetails_two stays hidden.
		assertEquals(View.VISIBLE, a.findViewById(R.id.imagedetails_one).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.imagedetails_two).getVisibility());
	}
}
