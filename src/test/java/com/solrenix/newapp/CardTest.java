/*
 * Checks the money and profile screens a logged-in clerk uses, each against the in-process
 * backend: binding a bank card, cashing points out to it, the invite code, the paged clerk list,
 * counter groups and the nickname. Tests log in through MembersTest.login, open a screen with
 * StartTest.open and drive its views. They then wait with Backends.await for the reply to reach
 * the UI. Results are checked on screen and in the backend's own state, read through
 * backend.Backend.user or a GET on its URLs. The After hook clears the community SDK's static
 * signed-in user so one test's sign-in cannot leak into the next.
 */
package com.solrenix.newapp;

import static com.solrenix.newapp.Backends.get;
import static com.solrenix.newapp.MembersTest.intent;
import static com.solrenix.newapp.MembersTest.login;
import static com.solrenix.newapp.MembersTest.next;
import static com.solrenix.newapp.MembersTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.comm.core.CommunitySDK;
import com.umeng.comm.core.beans.CommUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The clerk's own bank card, cash-out to it, invites, my clerks, counter groups and name. */
@RunWith(RobolectricTestRunner.class)
public class CardTest {

	/**
	 * Base of the backend's w.php action URLs; tests append an action name and query to read state
	 * back.
	 */
	static final String W = "http://api.app-server.example/wap/w.php?action=";

	@Before
	public void setUp() {
		Backends.start();
	}

	@After
	public void signOutOfTheCommunity() {
		CommunitySDK.loginUser = null;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static Object user(String phone, String key) {
		// Reads a field straight from the backend's record for the phone, bypassing the app.
		return backend.Backend.user(phone).get(key);
	}

	static long balance(String phone) {
		// The balance field is converted through its string form, whatever type the record holds
		// it as, to become a long.
		return Long.parseLong(String.valueOf(user(phone, "member_integral")));
	}

	/** The bind form, once binding_info_read has answered (the "更改" of a bound card reopens it). */
	static CardActivity form() throws Exception {
		CardActivity card = StartTest.open(CardActivity.class, intent(CardActivity.class));
		// findViewById returns null until the layout holding bdtext is in place, so non-null is
		// the ready signal.
		Backends.await(() -> card.findViewById(R.id.bdtext) != null);
		// A bound card shows the change label, and clicking it switches the screen back to the
		// editable form, so callers get a form to fill either way.
		if ("更改".equals(text(card, R.id.bdtext))) {
			card.findViewById(R.id.bdtext).performClick();
		}
		return card;
	}

	/**
	 * Both agreement boxes are ticked, so only name, ID number and card number decide whether
	 * binding goes ahead.
	 */
	static void fill(CardActivity card, String name, String id, String num) {
		((EditText) card.findViewById(R.id.editTextName)).setText(name);
		((EditText) card.findViewById(R.id.editTextIdnum)).setText(id);
		((EditText) card.findViewById(R.id.editTextNum)).setText(num);
		((CheckBox) card.findViewById(R.id.read)).setChecked(true);
		((CheckBox) card.findViewById(R.id.read2)).setChecked(true);
	}

	static String dialogTitle() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Empty when no dialog is showing, so awaiting a specific title keeps polling until that
		// dialog opens.
		return d == null || !d.isShowing() ? "" : ((TextView) d.findViewById(R.id.onetitle)).getText().toString();
	}

	@Test
	public void aCardBoundOnTheFormIsTheOneTheCashOutReads() throws Exception {
		login("13700000003");
		CardActivity card = form();
		fill(card, "赵敏", "110101199003037777", "6225880000000016");
		// The bank name is filled in from the card number's prefix, with no pick from the list.
		assertEquals("the bank comes from the card number", "招商银行", text(card, R.id.editTextBank));
		assertTrue(card.findViewById(R.id.bdtext).isEnabled());
		card.findViewById(R.id.bdtext).performClick();
		// The button's label turns back to the change label once the bind reply has been handled.
		Backends.await(() -> card.findViewById(R.id.bdtext) != null && "更改".equals(text(card, R.id.bdtext)));
		assertEquals("6225880000000016", text(card, R.id.editTextNum));
		assertEquals("6225880000000016", user("13700000003", "banknum"));
		card.finish();
		// Finishing hands back result code 6 and the card number masked down to its last three
		// digits.
		assertEquals(6, shadowOf(card).getResultCode());
		assertEquals("****016", shadowOf(card).getResultIntent().getStringExtra(MainActivityNew.CARDNUM));

		ExchangeMoneyActivity ex = StartTest.open(ExchangeMoneyActivity.class, intent(ExchangeMoneyActivity.class).putExtra(ExchangeMoneyActivity.EX_MYSCORE, "0"));
		// The cash-out screen masks the same card differently, keeping the last four digits.
		Backends.await(() -> "***0016".equals(text(ex, R.id.cardnum_text)));
		// The backend's binding record also carries a picture name for the bound bank.
		assertTrue(get(W + "binding_info&member_phone=13700000003").contains("\"pic\":\"03080000_1.jpg\""));
	}

	/** A bank picked from the A-Z list (no card prefix known) is bound by its id, shown again when the card is read back, and the cash-out shows it. */
	@Test
	public void aBankPickedFromTheListBindsToo() throws Exception {
		login("13700000005");
		CardActivity card = form();
		fill(card, "钱亮", "110101199505055555", "6288123400002222");
		// No bank is recognized for this number, so the bank field stays empty and binding stays
		// disabled until one is picked.
		assertEquals("", text(card, R.id.editTextBank));
		assertFalse(card.findViewById(R.id.bdtext).isEnabled());
		card.findViewById(R.id.editTextBank).performClick();
		Intent pick = next(card);
		// The flag marks the picker as opened by the card screen.
		assertTrue(pick.getBooleanExtra(CardActivity.FROM_CARDACTIVITY, false));
		LetterSortActivity picker = StartTest.open(LetterSortActivity.class, pick);
		ListView banks = MembersTest.list(picker, R.id.listview);
		Backends.await(() -> rows(banks).contains("兴业银行"));
		// Clicks the title view inside the row built for that bank, as a user tap would.
		banks.getAdapter().getView(MembersTest.position(banks, "兴业银行"), null, banks).findViewById(R.id.sort_title).performClick();
		// Under Robolectric the picker's result has to be delivered to the card screen by hand.
		shadowOf(card).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("兴业银行", text(card, R.id.editTextBank));
		card.findViewById(R.id.bdtext).performClick();
		Backends.await(() -> card.findViewById(R.id.bdtext) != null && "更改".equals(text(card, R.id.bdtext)));
		assertEquals("6288123400002222", user("13700000005", "banknum"));
		// The picked bank is stored by its id, and reopening the screen shows the name again from
		// that id.
		assertEquals("11", user("13700000005", "bank_id"));
		CardActivity again = StartTest.open(CardActivity.class, intent(CardActivity.class));
		Backends.await(() -> again.findViewById(R.id.bdtext) != null && "更改".equals(text(again, R.id.bdtext)));
		assertEquals("兴业银行", text(again, R.id.editTextBank));
		assertTrue(get(W + "binding_info&member_phone=13700000005").contains("\"pic\":\"03090010_1.jpg\""));
	}

	/** Another member's card (code 2) or ID number (code 3) is refused, and the bound card stays. */
	@Test
	public void anotherMembersCardOrIdNumberIsRefused() throws Exception {
		login("13800000001");
		CardActivity card = form();
		fill(card, "林晓", "330102199001011234", "6217000000000003");
		card.findViewById(R.id.bdtext).performClick();
		// This card is already bound to another member, so the refusal comes as a dialog whose
		// title is polled.
		Backends.await(() -> dialogTitle().equals("同一张银行卡只允许绑定一次"));
		// Dismissed so the next dialogTitle check sees only the second refusal.
		ShadowDialog.getLatestDialog().dismiss();

		fill(card, "林晓", "440103198505052345", "6225880000000099");
		card.findViewById(R.id.bdtext).performClick();
		Backends.await(() -> dialogTitle().equals("同一身份证号不允许进行多账号绑定"));
		// Neither refused attempt replaced the card already bound to this user.
		assertEquals("6222020200000001", user("13800000001", "banknum"));
	}

	@Test
	public void pointsExchangedForCashGoToTheBoundCard() throws Exception {
		login("13800000003");
		long before = balance("13800000003");
		// The extras give the cash amount, its points cost and the current balance; the screen
		// uses these values as passed.
		BindingActivity b = StartTest.open(BindingActivity.class, intent(BindingActivity.class).putExtra(BindingActivity.EX_CASH, "10")
				.putExtra(BindingActivity.EX_SCORE, "12000").putExtra(BindingActivity.EX_MYSCORE, String.valueOf(before)));
		// Waiting for the masked card number makes sure the bound card has been read before
		// confirming.
		Backends.await(() -> "***0003".equals(text(b, R.id.cardnum)));
		b.findViewById(R.id.ok).performClick();
		Backends.await(b::isFinishing);
		assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
		assertEquals(ScoreActivity.class.getName(), next(b).getComponent().getClassName());
		// The backend deducts exactly the points cost: a starting balance B ends at B minus 12000.
		assertEquals(before - 12000, balance("13800000003"));
	}

	@Test
	public void cashOutNeedsEnoughPointsAndABoundCard() throws Exception {
		login("13800000003");
		long before = balance("13800000003");
		BindingActivity poor = StartTest.open(BindingActivity.class, intent(BindingActivity.class).putExtra(BindingActivity.EX_CASH, "50")
				.putExtra(BindingActivity.EX_SCORE, "55000").putExtra(BindingActivity.EX_MYSCORE, "100"));
		Backends.await(() -> "***0003".equals(text(poor, R.id.cardnum)));
		// The balance extra of 100 is below the 55000 cost, and the refusal toast is already there
		// right after the click, with no wait.
		poor.findViewById(R.id.ok).performClick();
		assertEquals("学分不足，无法兑换", ShadowToast.getTextOfLatestToast());

		login("13800000002");
		BindingActivity unbound = StartTest.open(BindingActivity.class, intent(BindingActivity.class).putExtra(BindingActivity.EX_CASH, "10")
				.putExtra(BindingActivity.EX_SCORE, "12000").putExtra(BindingActivity.EX_MYSCORE, "99999"));
		// A user with no bound card sees the bind label where the card number would be.
		Backends.await(() -> "绑定".equals(text(unbound, R.id.score10)));
		unbound.findViewById(R.id.ok).performClick();
		assertEquals("请绑定银行卡", ShadowToast.getTextOfLatestToast());
		assertFalse(poor.isFinishing() || unbound.isFinishing());
		// Neither refused cash-out changed the first user's balance.
		assertEquals(before, balance("13800000003"));
	}

	@Test
	public void inviteShowsMyCodeAsAQrAndSendsItBySms() throws Exception {
		login("13800000001");
		InviteActivity in = StartTest.open(InviteActivity.class, intent(InviteActivity.class));
		// the code has come in place of the label (an ASCII word)
		Backends.await(() -> text(in, R.id.invitenum_text).matches("\\w+"));
		String code = String.valueOf(user("13800000001", "invitecode"));
		assertEquals(code, text(in, R.id.invitenum_text));
		// The invite code is drawn as a QR image 400 pixels wide.
		assertEquals(400, ((BitmapDrawable) ((ImageView) in.findViewById(R.id.invitecode_image)).getDrawable()).getBitmap().getWidth());
		assertEquals("邀请成功，500学分奖励即刻发放。", text(in, R.id.money3_text));
		in.findViewById(R.id.sms_layout).performClick();
		Intent sms = next(in);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The SMS body ends with the invite code read from the backend record.
		assertTrue(sms.getStringExtra("sms_body").endsWith("邀请码：" + code));
		in.findViewById(R.id.dianyuan_text).performClick();
		assertEquals(ClerkActivity.class.getName(), next(in).getComponent().getClassName());
		// The invitation page the backend serves for this phone contains the same code.
		assertTrue(get("http://api.pharmacy-app.example/invitation/index.php?member_phone=13800000001").contains(code));
	}

	@Test
	public void myClerksPageByTwoAndATapDialsOne() throws Exception {
		login("13800000001");
		ClerkActivity c = StartTest.open(ClerkActivity.class, intent(ClerkActivity.class));
		ListView list = (ListView) c.findViewById(R.id.record_listview);
		// the list and the counts come with two replies
		Backends.await(() -> rows(list).contains("黄丽") && text(c, R.id.clerkNum).matches("\\d+") && text(c, R.id.clerkActive).matches("\\d+"));
		// The clerk count and the active count come from a reply separate from the list.
		assertEquals("7", text(c, R.id.clerkNum));
		assertEquals("4", text(c, R.id.clerkActive));
		assertTrue(rows(list).contains("上次登录：昨天"));
		// The list loads in pages, so this clerk is absent until the next page has been requested.
		assertFalse("the sixth comes with page 2", rows(list).contains("郑浩"));
		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		// Scrolling to the last row, laying out and reporting scroll idle are retried inside the
		// wait, since the next page is requested only when the list settles at its end, and the
		// reply arrives later.
		Backends.await(() -> {
			list.setSelection(list.getCount() - 1);
			list.layout(0, 0, 480, 4000);
			scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			return rows(list).contains("郑浩");
		});
		assertTrue(rows(list).contains("上次登录：45天前"));
		int p = MembersTest.position(list, "刘洋");
		// Tapping a clerk row opens the dialer with that clerk's number; it does not place the
		// call.
		list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
		Intent dial = next(c);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13911110002", dial.getDataString());
	}

	static List<View> chips(Activity a, int id) {
		List<View> l = new ArrayList<>();
		android.view.ViewGroup g = (android.view.ViewGroup) a.findViewById(id);
		for (int i = 0; i < g.getChildCount(); i++) {
			// Only TagView children count as chips; the group may hold other views too.
			if (g.getChildAt(i) instanceof com.pellenia.view.TagView) {
				l.add(g.getChildAt(i));
			}
		}
		return l;
	}

	static View chip(Activity a, int id, String title) {
		for (View v : chips(a, id)) {
			// Matches the start of the chip text, so the title need only be a prefix.
			if (((TextView) v).getText().toString().startsWith(title)) {
				return v;
			}
		}
		throw new AssertionError("no chip " + title);
	}

	@Test
	public void counterGroupsAreEditedAndSaved() throws Exception {
		login("13800000001");
		GroupActivity g = StartTest.open(GroupActivity.class, intent(GroupActivity.class).putExtra("listGroup", new ArrayList<>(Arrays.asList("处方药", "收银台"))));
		// Eight suggestion chips mark that the screen's data has loaded.
		Backends.await(() -> chips(g, R.id.tagview2).size() == 8);
		chip(g, R.id.tagview2, "保健品").performClick();
		// A suggestion chip toggles: one not chosen is added and one already chosen is removed, as
		// the saved list shows.
		chip(g, R.id.tagview2, "收银台").performClick();
		EditText edit = (EditText) g.findViewById(R.id.editText1);
		edit.setText("中药");
		// Appending a space commits the typed name as a new chip, bringing the chosen set to
		// three.
		edit.append(" ");
		assertEquals(3, chips(g, R.id.tagview1).size());
		g.findViewById(R.id.btn_keep).performClick();
		Backends.await(g::isFinishing);
		// Saving finishes with result code 11 and the list in chosen order, and the backend keeps
		// the same list under the phone.
		assertEquals(11, shadowOf(g).getResultCode());
		List<String> saved = Arrays.asList("处方药", "保健品", "中药");
		assertEquals(saved, shadowOf(g).getResultIntent().getSerializableExtra("group"));
		assertEquals(saved, ((Map<?, ?>) backend.Backend.object("members").get("groups")).get("13800000001"));
	}

	/** At most 8 groups; back returns the groups as they came, whatever was edited. */
	@Test
	public void atMostEightGroupsAndBackKeepsTheOldOnes() throws Exception {
		login("13800000003");
		List<String> old = Arrays.asList("一柜", "二柜", "三柜", "四柜", "五柜", "六柜", "七柜", "八柜");
		GroupActivity g = StartTest.open(GroupActivity.class, intent(GroupActivity.class).putExtra("listGroup", new ArrayList<>(old)));
		Backends.await(() -> chips(g, R.id.tagview2).size() == 8);
		// With eight chosen, the text field is not in the layout at all.
		assertNull("no room to type a ninth", g.findViewById(R.id.editText1));
		chip(g, R.id.tagview2, "母婴").performClick();
		// A ninth group picked from the suggestions is refused with a toast.
		assertEquals("柜组不能超过8个", ShadowToast.getTextOfLatestToast());
		chip(g, R.id.tagview1, "三柜").performClick();
		assertEquals(7, chips(g, R.id.tagview1).size());
		// Back also returns code 11, but with the list the screen was opened with, even though one
		// chip was removed.
		g.findViewById(R.id.arrowLayout).performClick();
		assertEquals(11, shadowOf(g).getResultCode());
		assertEquals(old, shadowOf(g).getResultIntent().getSerializableExtra("group"));
	}

	@Test
	public void myNameIsChangedHereAndInTheCommunity() throws Exception {
		login("13700000003");
		CommUser me = new CommUser();
		me.id = "13700000003";
		// A community user with this id is signed in, so the rename also reaches the community
		// profile.
		CommunitySDK.loginUser = me;
		EditinfoActivity info = StartTest.open(EditinfoActivity.class, intent(EditinfoActivity.class));
		info.findViewById(R.id.nick_layout).performClick();
		Intent it = next(info);
		ChangeNameActivity c = StartTest.open(ChangeNameActivity.class, it);
		((EditText) c.findViewById(R.id.editName)).setText("赵小敏");
		c.findViewById(R.id.getSend).performClick();
		Backends.await(c::isFinishing);
		// Result code 5 carries the new name back, and the edit screen shows it once that result
		// is delivered by hand.
		assertEquals(5, shadowOf(c).getResultCode());
		assertEquals("赵小敏", user("13700000003", "name"));
		assertTrue(get("http://api.community.example/comm.php?action=fetchUserProfile&user_id=13700000003").contains("赵小敏"));
		shadowOf(info).receiveResult(it, 5, shadowOf(c).getResultIntent());
		assertEquals("赵小敏", text(info, R.id.nick_text));
	}

	/** A name of 1 character is refused on the phone; without a community sign-in the screen can still be left. */
	@Test
	public void aShortNameIsRefusedAndAFailedCommunityUpdateLetsTheUserLeave() throws Exception {
		login("13700000005");
		CommunitySDK.loginUser = null;
		ChangeNameActivity c = StartTest.open(ChangeNameActivity.class, intent(ChangeNameActivity.class).putExtra(ChangeNameActivity.NICK_ID, "钱亮"));
		((EditText) c.findViewById(R.id.editName)).setText("钱");
		c.findViewById(R.id.getSend).performClick();
		// A one-character name is refused on the phone before any request, and the stored name is
		// unchanged.
		assertEquals("更改失败,,昵称长度应在2~20个字符之间", ShadowToast.getTextOfLatestToast());
		assertEquals("钱亮", user("13700000005", "name"));
		((EditText) c.findViewById(R.id.editName)).setText("钱小亮");
		c.findViewById(R.id.getSend).performClick();
		// The valid name is saved to the backend even without a community sign-in.
		Backends.await(() -> "钱小亮".equals(user("13700000005", "name")));
		// Back is retried inside the wait until the screen finishes, because leaving may only take
		// effect once the update has answered.
		Backends.await(() -> {
			c.onBackPressed();
			return c.isFinishing();
		});
	}
}
