/*
 * Exercises reading a post and acting on it under Robolectric, both through ArticleDetailsActivity
 * and by calling the community SDK directly. Before each test the backends are started and one
 * member signs in. The read helper waits for the article text before returning. The call helper
 * turns an SDK request that answers through a listener into a blocking call that returns the
 * Response, and as and comm adapt that listener to the types the SDK methods take. Several tests
 * switch members with signIn part way through to see what an author, another member or a moderator
 * may do.
 */
package com.pellenia;

import static com.pellenia.CommunityHomeTest.open;
import static com.pellenia.CommunityHomeTest.rows;
import static com.pellenia.CommunityHomeTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solrenix.newapp.Backends;
import com.umeng.comm.core.CommunitySDK;
import com.umeng.comm.core.beans.FeedItem;
import com.umeng.comm.core.beans.Topic;
import com.umeng.comm.core.impl.CommunityFactory;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.Response;
import com.umeng.comm.core.nets.responses.FeedItemResponse;
import com.umeng.comm.core.nets.responses.SimpleResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Read a post and act on it: like, favourite, copy, images, author; delete one's own post. */
@RunWith(RobolectricTestRunner.class)
public class CommunityPostTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Backends.start();
		signIn("13800000001", "123456");
	}

	private ArticleDetailsActivity read(String feedId) throws Exception {
		Intent it = new Intent(ctx, ArticleDetailsActivity.class).putExtra("feedid", feedId);
		ArticleDetailsActivity a = open(ArticleDetailsActivity.class, it);
		// Returns only once the article body has text, so callers may read the other views
		// straight away.
		Backends.await(() -> text(a, R.id.articledetails).length() > 0);
		return a;
	}

	private static String text(ArticleDetailsActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Captures the listener's response in a one-element array, because a lambda can only write to
	 * an effectively final holder, and waits until the callback has run.
	 */
	private static Response call(java.util.function.Consumer<Listeners.SimpleFetchListener<Response>> c) throws Exception {
		final Response[] out = { null };
		c.accept(new Listeners.SimpleFetchListener<Response>() {
			@Override
			public void onComplete(Response response) {
				out[0] = response;
			}
		});
		Backends.await(() -> out[0] != null);
		return out[0];
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static <T> Listeners.SimpleFetchListener<T> as(Listeners.SimpleFetchListener<Response> l) {
		return (Listeners.SimpleFetchListener) l;
	}

	private static Listeners.CommListener comm(final Listeners.SimpleFetchListener<Response> l) {
		// deleteFeed takes a CommListener, so onStart is left empty and onComplete hands the
		// response on to the fetch listener.
		return new Listeners.CommListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(Response response) {
				l.onComplete(response);
			}
		};
	}

	@Test
	public void readAPostLikeFavouriteCopyAndOpenItsImagesAndAuthor() throws Exception {
		ArticleDetailsActivity a = read("1003");
		assertEquals("张店长", text(a, R.id.text_name));
		// On another member's post, one_layout, which is used below to delete, is hidden and the
		// reward entry is shown.
		assertEquals(View.GONE, a.findViewById(R.id.one_layout).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.reward_layout).getVisibility());

		// The liked label is tapped twice: the first tap must change it, and the second must
		// restore both it and the like count.
		String likes = text(a, R.id.postzan_text), liked = text(a, R.id.praise_text);
		a.findViewById(R.id.praise_layout).performClick();
		Backends.await(() -> !text(a, R.id.praise_text).equals(liked));
		a.findViewById(R.id.praise_layout).performClick();
		Backends.await(() -> text(a, R.id.praise_text).equals(liked));
		assertEquals(likes, text(a, R.id.postzan_text));

		String fav = text(a, R.id.text_shocuang);
		// moretab opens the menu whose two_layout toggles the favourite, checked the same way as
		// the like, there and back.
		a.findViewById(R.id.moretab).performClick();
		a.findViewById(R.id.two_layout).performClick();
		Backends.await(() -> !text(a, R.id.text_shocuang).equals(fav));
		a.findViewById(R.id.two_layout).performClick();
		Backends.await(() -> text(a, R.id.text_shocuang).equals(fav));

		a.findViewById(R.id.three_layout).performClick();
		ClipboardManager clip = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
		// three_layout copies the article body to the clipboard exactly as displayed.
		assertEquals(text(a, R.id.articledetails), clip.getPrimaryClip().getItemAt(0).getText().toString());

		a.findViewById(R.id.imagedetails_two).performClick();
		Intent pics = shadowOf(a).getNextStartedActivity();
		// The second image opens the pager with all three URLs and an index of 1, which is
		// zero-based.
		assertEquals(3, ((ArrayList<?>) pics.getSerializableExtra("image_urls")).size());
		assertEquals(1, pics.getIntExtra("image_index", -1));
		open(ImagePagerActivity.class, pics);

		// Tapping the author header starts the member's page for that user, and it must list at
		// least three rows.
		a.findViewById(R.id.relativeLayout1).performClick();
		Intent author = shadowOf(a).getNextStartedActivity();
		assertEquals("13800000003", author.getStringExtra("userId"));
		PersonalActivity p = open(PersonalActivity.class, author);
		Backends.await(() -> rows(((PullToRefreshListView) p.findViewById(R.id.mian_list)).getRefreshableView()) >= 3);
	}

	@Test
	public void anExamMedalOnAMembersPageOpensWithItsPicture() throws Exception {
		// Another member signs in to submit an exam so that a medal exists, then the first member
		// signs back in to view that member's page.
		signIn("13700000005", "old005");
		Backends.post("http://api.pharma-app.example/wap/w.php?action=kaoshitijiao", "member_phone=13700000005&exam_id=101&fen=100&answer%5B%5D=a&answer%5B%5D=abd&answer%5B%5D=b");
		signIn("13800000001", "123456");
		PersonalActivity p = open(PersonalActivity.class, new Intent(ctx, PersonalActivity.class).putExtra("userId", "13700000005"));
		// The medal layout is filled after loading, so the wait also covers the view not yet
		// existing.
		Backends.await(() -> p.findViewById(R.id.medal_layout) != null && ((ViewGroup) p.findViewById(R.id.medal_layout)).getChildCount() > 0);
		((ViewGroup) p.findViewById(R.id.medal_layout)).getChildAt(0).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ExamJlDialog);
		assertEquals("感冒达人", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView5)).getText().toString());
	}

	@Test
	public void theAuthorDeletesTheirOwnPost() throws Exception {
		FeedItem f = new FeedItem();
		f.text = "今天盘点了一下常用药。";
		// The customField JSON carries anony 0, so the post is signed with the author's name.
		f.customField = "{\"anony\":0}";
		Topic t = new Topic();
		t.id = "102";
		f.topics.add(t);
		final CommunitySDK sdk = CommunityFactory.getCommSDK(ctx);
		// The new post's id comes from the SDK's FeedItemResponse.
		String id = ((FeedItemResponse) call(l -> sdk.postFeed(f, as(l)))).result.id;

		ArticleDetailsActivity a = read(id);
		// On the author's own post the delete entry shows and the reward entry is hidden.
		assertEquals(View.VISIBLE, a.findViewById(R.id.one_layout).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.reward_layout).getVisibility());
		a.findViewById(R.id.moretab).performClick();
		a.findViewById(R.id.one_layout).performClick();
		// In the confirm dialog, the view with id cancel_text is the one that goes ahead with the
		// delete here.
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel_text).performClick();
		Backends.await(() -> a.isFinishing());
		assertEquals(TopicActivity.REQUSET_xq, shadowOf(a).getResultCode());
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// Once deleted, a like on the post fails with the not-found message.
		assertEquals("该内容不存在", call(l -> sdk.postLike(id, as(l))).errMsg);
	}

	@Test
	public void othersMayNotDeleteAPostButAModeratorMay() throws Exception {
		final CommunitySDK sdk = CommunityFactory.getCommSDK(ctx);
		// Deleting another member's post is refused, a second favourite is refused, and a like on
		// post 1006 finds no such post.
		assertEquals("没有权限", call(l -> sdk.deleteFeed("1003", comm(l))).errMsg);
		assertEquals("已经收藏过", call(l -> sdk.favoriteFeed("1003", as(l))).errMsg);
		assertEquals("该内容不存在", call(l -> sdk.postLike("1006", as(l))).errMsg);

		signIn("13800000003", "888888");
		ArticleDetailsActivity a = read("1001");
		// Signed in as this member, the delete entry shows even on a post by someone else.
		assertEquals(View.VISIBLE, a.findViewById(R.id.one_layout).getVisibility());
		assertTrue(call(l -> sdk.postUnLike("1001", as(l))).errCode != 0);
	}
}
