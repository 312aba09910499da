/*
 * Checks the message centre screen and the QR-code dialog for a receipt under Robolectric, with
 * the backends started and one member signed in before each test. The first test drives the
 * screen, then reads the message feed straight from the server with get, page by page, and picks
 * out entries by title with message. The second adds a receipt to the backend's in-memory mall
 * data, shows TicketDialog on a bare host activity and waits for its progress layout to hide.
 */
package com.pellenia;

import static com.pellenia.CommunityHomeTest.get;
import static com.pellenia.CommunityHomeTest.open;
import static com.pellenia.CommunityHomeTest.rows;
import static com.pellenia.CommunityHomeTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solrenix.newapp.Backends;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/** The message centre and a receipt's QR code. */
@RunWith(RobolectricTestRunner.class)
public class CommunityMessageTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Backends.start();
		signIn("13800000001", "123456");
	}

	/**
	 * Scans the detail entries in order and returns the first whose title matches exactly, or
	 * null, which lets the checks below also assert that a title is absent.
	 */
	private static JSONObject message(JSONArray detail, String title) throws Exception {
		for (int i = 0; i < detail.length(); i++) {
			if (detail.getJSONObject(i).getString("title").equals(title)) return detail.getJSONObject(i);
		}
		return null;
	}

	@Test
	public void messagesPageWithBadgesAndAnOpenedMessageIsRead() throws Exception {
		// Both counts passed in are zero.
		PreffontActivity p = open(PreffontActivity.class, new Intent(ctx, PreffontActivity.class).putExtra("likes", 0).putExtra("commets", 0));
		ListView list = ((PullToRefreshListView) p.findViewById(R.id.list_preffont)).getRefreshableView();
		TextView reward = (TextView) p.findViewById(R.id.reward_red_text);
		// Waits for two separate loads, the message rows and a reward text that starts with "+".
		Backends.await(() -> rows(list) >= 5 && reward.getText().toString().startsWith("+"));
		assertEquals("春节活动预告", ((TextView) list.findViewById(R.id.ticketleixing)).getText().toString());

		assertEquals(View.VISIBLE, list.findViewById(R.id.zhiye_red).getVisibility());
		// The click at adapter position 2 must hide the zhiye_red badge that was visible before.
		list.performItemClick(null, 2, 0);
		Backends.await(() -> list.findViewById(R.id.zhiye_red).getVisibility() == View.GONE);

		// the message's page, as the web screen opens it, marks it read
		String base = "http://api.community.example/wap/w.php?action=xiaoxi&page=";
		String url = message(new JSONObject(get(base + "1")).getJSONArray("detail"), "春节活动预告").getString("url");
		assertTrue(new String(new java.net.URL(url).openStream().readAllBytes(), "UTF-8").contains("春节活动预告"));
		// Both pages are fetched again after the page was opened, so the read flags reflect the
		// visit.
		JSONArray one = new JSONObject(get(base + "1")).getJSONArray("detail"), two = new JSONObject(get(base + "2")).getJSONArray("detail");
		assertEquals("0", message(one, "春节活动预告").getString("read"));
		assertEquals("1", message(one, "打赏功能上线").getString("read"));
		assertNotNull(message(one, "你的帖子被设为精华"));
		assertNotNull(message(two, "欢迎来到药师社区"));
		assertEquals(null, message(one, "你已成为社区版主"));
		// Page two holds exactly one message.
		assertEquals(1, two.length());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aReceiptShowsItsQrCodeAndAnUnknownOneHasNone() throws Exception {
		((List<Map<String, Object>>) backend.Backend.object("mall").get("receipts")).add(backend.Backend.map("id", "9001", "phone", "13700000009", "is_act", "1"));
		// A bare activity, fully set up, is enough to host the dialog.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		TicketDialog d = new TicketDialog(host, R.style.dialog, "http://api.community.example/receipt.php?name=9001.jpg",
				"http://image.community.example/images/erwei/9001.png", null, null);
		d.show();
		Backends.await(() -> d.findViewById(R.id.progressbarLayout).getVisibility() == View.GONE);
		assertNotNull(((ImageView) d.findViewById(R.id.ticketcode_text)).getDrawable());
		// An unknown QR image is answered with plain text starting with "!" instead of JSON.
		assertEquals("!二维码不存在", get("http://api.community.example/wap/w.php?action=geterwei&erwei=http://image.community.example/images/erwei/9999.png"));
	}
}
