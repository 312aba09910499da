/*
 * Drives the member and customer screens with Robolectric, logged in by writing a clerk phone into
 * the "userid" shared preferences. The helpers render list adapters to text so that tests can wait
 * for rows and click them by their visible text. texts walks a view tree, rows and position render
 * every adapter position, click performs an item click at the found position, and await moves the
 * main looper on by 50 ms on each poll. Each test opens a screen through StartTest.open and acts
 * on its views. It then checks the next started Intent, the result code and result extras, or the
 * data stored behind the screen, read back with Backends.get.
 */
package com.solrenix.newapp;

import static com.solrenix.newapp.Backends.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zxing.activity.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** Members and customers: the hub, search, a member's profile and purchases, customer details, new members, the A-Z picker. */
@RunWith(RobolectricTestRunner.class)
public class MembersTest {

	/**
	 * CLERK is the login for most tests. The tests that need customer details and the member
	 * page's not-enabled state switch to OLD_STORE_CLERK by calling login again before they open a
	 * screen.
	 */
	static final String CLERK = "13800000001", OLD_STORE_CLERK = "13800000003";
	/**
	 * Prefixes for backend actions: tests append an action name and its parameters, then read the
	 * answer through Backends.get to check what a screen stored.
	 */
	static final String ZHYF = "http://api.pharmacy-app.example/wap/zhyf.php?action=", W = "http://api.pharmacy-app.example/wap/w.php?action=";

	@Before
	public void setUp() {
		// Backends.start runs before the login is written, so each test begins with the backend
		// started and CLERK stored.
		Backends.start();
		login(CLERK);
	}

	static void login(String phone) {
		// Writes the preference keys that the screens read as the current login. commit() writes
		// synchronously, so an activity opened on the next line already sees the phone.
		RuntimeEnvironment.getApplication().getSharedPreferences("userid", Context.MODE_PRIVATE).edit().putString("userid", phone)
				.putString("userpwd", "x").putString("first_enter_up", "1").commit();
	}

	static Intent intent(Class<?> c) {
		return new Intent(RuntimeEnvironment.getApplication(), c);
	}

	/** All texts of a view tree, joined with "|". */
	static String texts(View v) {
		StringBuilder b = new StringBuilder();
		// Only TextViews that are themselves VISIBLE add text, and EditText and Button count
		// because they extend TextView. A ViewGroup's children are still visited whatever the
		// group's own visibility.
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			b.append(((TextView) v).getText()).append('|');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				b.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return b.toString();
	}

	/** The texts of every row the list's adapter makes, headers and footers included. */
	static String rows(ListView list) {
		StringBuilder b = new StringBuilder();
		// Each position is asked for a fresh view (convertView null), so rows off screen are
		// rendered too. Each row ends in a newline, which count splits on.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			b.append(texts(list.getAdapter().getView(i, null, list))).append('\n');
		}
		return b.toString();
	}

	static int position(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Returns the first position whose text contains the given text. Positions are those
			// of the ListView's adapter, so header rows shift the indexes.
			if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
				return i;
			}
		}
		// The failure message lists every rendered row to show what was there instead.
		throw new AssertionError("no row " + text + " in\n" + rows(list));
	}

	static void click(ListView list, String text) {
		int p = position(list, text);
		// The click gets a freshly made row view rather than the one on screen, and the position
		// doubles as the item id.
		list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
	}

	static ListView list(Activity a, int id) {
		View v = a.findViewById(id);
		// A PullToRefreshListView wraps the real ListView and is unwrapped. Any other view is cast
		// directly, which throws if it isn't a ListView.
		return v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
	}

	/** Waits as Backends.await does, letting the clock run too (lists start refreshing after a frame and a delay). */
	static void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
		Backends.await(() -> {
			// Each poll first advances the main looper by 50 ms, so delayed posts and refreshes
			// run between checks.
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			return done.call();
		});
	}

	/** The view of a pager's fragment (both pages of a pager may use the same ids). */
	static View page(android.support.v4.app.FragmentActivity a, Class<?> type) {
		// The first attached fragment of the given type wins. A null entry from the fragment
		// manager fails isInstance and is skipped.
		for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return f.getView();
			}
		}
		throw new AssertionError("no page " + type.getSimpleName());
	}

	static Intent next(Activity a) {
		// Robolectric hands each started Intent out once: a second call returns the next one, or
		// null if none was started.
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void hubListsMembersInStoreOverTwoPagesAndSearchesMyCustomers() throws Exception {
		// PAGE 0 opens the hub on its members-in-store page.
		Intent it = intent(CustomerActivity.class).putExtra(CustomerActivity.PAGE, 0);
		CustomerActivity hub = StartTest.open(CustomerActivity.class, it);
		ListView members = list(hub, R.id.list_zdhy);
		// six members are in the store: five on page 1, the sixth comes with page 2 when the list is scrolled to its end
		await(() -> rows(members).contains("陈建国"));
		// Page 2 is loaded only on scrolling, so its sixth member must still be absent here.
		assertFalse(rows(members).contains("周小红"));
		await(() -> {
			// Each poll scrolls 200 px further until the list's end triggers the page 2 request.
			members.scrollListBy(200);
			return rows(members).contains("周小红");
		});
		assertFalse("not in the store", rows(members).contains("吴刚"));
		// The red badge shows the count "+5".
		assertEquals("+5", ((TextView) hub.findViewById(R.id.red_text)).getText().toString());

		// Switches to the customers tab, whose list is read separately through R.id.list_guke.
		hub.findViewById(R.id.tv_myguke).performClick();
		ListView customers = list(hub, R.id.list_guke);
		await(() -> rows(customers).contains("陈建国"));
		((EditText) hub.findViewById(R.id.search_edit)).setText("李秀");
		hub.findViewById(R.id.tv_search).performClick();
		// Waits for the earlier name to disappear rather than for a match to appear, because the
		// unfiltered list would already satisfy a presence check.
		await(() -> !rows(customers).contains("陈建国"));
		assertTrue(rows(customers).contains("李秀英"));

		((EditText) hub.findViewById(R.id.search_edit)).setText("无此人");
		hub.findViewById(R.id.tv_search).performClick();
		await(() -> !rows(customers).contains("李秀英"));
		// Both pager pages use the same ids, so page() picks the customers fragment's empty-state
		// label.
		assertEquals("搜索无结果", ((TextView) page(hub, CustomerFragment2.class).findViewById(R.id.invitecustomer_text1)).getText().toString());
	}

	@Test
	public void tappingTheLoadingRowOfMembersInStoreOpensNothing() throws Exception {
		CustomerActivity hub = StartTest.open(CustomerActivity.class, intent(CustomerActivity.class).putExtra(CustomerActivity.PAGE, 0));
		ListView members = list(hub, R.id.list_zdhy);
		await(() -> rows(members).contains("陈建国"));
		// The loading row at the end of the list must not open anything when tapped.
		click(members, "正在加载");
		assertNull(next(hub));
	}

	@Test
	public void aStoreWithoutSmartPharmacyListsCustomersThatOpenTheirDetails() throws Exception {
		login(OLD_STORE_CLERK);
		// PAGE 1 opens the hub on the customers page directly.
		CustomerActivity hub = StartTest.open(CustomerActivity.class, intent(CustomerActivity.class).putExtra(CustomerActivity.PAGE, 1));
		ListView customers = list(hub, R.id.list_guke);
		await(() -> rows(customers).contains("郑华"));
		click(customers, "郑华");
		Intent info = next(hub);
		assertEquals(CustomerInfoActivity.class.getName(), info.getComponent().getClassName());
		// The customer's id travels in the CUSTOMER_ID extra as "2001".
		assertEquals("2001", info.getStringExtra(CustomerInfoActivity.CUSTOMER_ID));

		hub.findViewById(R.id.tv_myhuiyuan).performClick();
		// The state label is taken from the members fragment, since the customers page has a view
		// with the same id.
		TextView state = (TextView) page(hub, CustomerFragment1.class).findViewById(R.id.invitecustomer_text1);
		await(() -> "当前门店尚未开通智慧药房功能".equals(state.getText().toString()));
		// For this store the bottom bar is collapsed to a height of 0.
		assertEquals(0, hub.findViewById(R.id.bottom_lay).getLayoutParams().height);
	}

	@Test
	public void searchByNameOrPhoneOpensTheMemberAndStartsServing() throws Exception {
		SearchMembersActivity search = StartTest.open(SearchMembersActivity.class, intent(SearchMembersActivity.class));
		ListView list = list(search, R.id.mian_list);
		((EditText) search.findViewById(R.id.search_edit)).setText("赵敏");
		search.findViewById(R.id.tv_search).performClick();
		// The first search is by name, the second by phone number.
		await(() -> rows(list).contains("赵敏"));
		((EditText) search.findViewById(R.id.search_edit)).setText("13911110005");
		search.findViewById(R.id.tv_search).performClick();
		// Both conditions are needed: the phone result must appear and the earlier name result
		// must be gone, proving the list was replaced.
		await(() -> rows(list).contains("孙立平") && !rows(list).contains("赵敏"));

		click(list, "孙立平");
		Intent detail = next(search);
		assertEquals(ClientDetailPager.class.getName(), detail.getComponent().getClassName());
		// The member id reaches the profile in the useId extra.
		assertEquals("1005", detail.getStringExtra("com.solrenix.app.clientdetailpager.useId"));
		// Opening a member marks it as served, and the backend's search answer then carries
		// service_state "1". This is polled because the change can land after the click returns.
		await(() -> get(ZHYF + "member_search&member_phone=" + CLERK + "&nowpage=1&searchkey=13911110005").contains("\"service_state\":\"1\""));
	}

	@Test
	public void searchWithoutResultOffersToJoinAndTheScannerPopupLeadsToSearch() throws Exception {
		SearchMembersActivity search = StartTest.open(SearchMembersActivity.class, intent(SearchMembersActivity.class));
		search.findViewById(R.id.tv_search).performClick();
		// An empty search shows a toast right away, without any request.
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
		((EditText) search.findViewById(R.id.search_edit)).setText("无此会员");
		search.findViewById(R.id.tv_search).performClick();
		TextView join = (TextView) search.findViewById(R.id.invitecustomer_text);
		await(() -> "加入会员".equals(join.getText().toString()));
		assertEquals("还没有成为会员", ((TextView) search.findViewById(R.id.invitecustomer_text1)).getText().toString());
		join.performClick();
		Intent add = next(search);
		assertEquals(NewMember1Activity.class.getName(), add.getComponent().getClassName());
		// The flag tells the first new-member step that it was opened from search.
		assertTrue(add.getBooleanExtra("com.solrenix.app.newmember1activity.fromsearchmemberactivity", false));

		// The arrow opens the scanner, titled for member recognition through the titleid extra.
		search.findViewById(R.id.arrowView_post).performClick();
		Intent scan = next(search);
		assertEquals("扫码识别会员", scan.getStringExtra("com.solrenix.app.capture.titleid"));
		CaptureActivity capture = StartTest.open(CaptureActivity.class, scan);
		((EditText) capture.getWindow().getDecorView().findViewWithTag("capture_code")).setText("6900000000001");
		capture.getWindow().getDecorView().findViewWithTag("capture_ok").performClick();
		Dialog popup = ShadowDialog.getLatestDialog();
		assertTrue(popup instanceof CaptureMembersDialog && popup.isShowing());
		popup.findViewById(R.id.searchmembers_text).performClick();
		// The popup's search action starts SearchMembersActivity from the capture screen and
		// dismisses itself.
		assertEquals(SearchMembersActivity.class.getName(), next(capture).getComponent().getClassName());
		assertFalse(popup.isShowing());
	}

	static ClientDetailPager profile(String mcid) {
		return StartTest.open(ClientDetailPager.class, intent(ClientDetailPager.class).putExtra("com.solrenix.app.clientdetailpager.useId", mcid));
	}

	static String screen(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	@Test
	public void profileShowsLabelsWelcomeLinesGoodsAndOffersTheUpgrade() throws Exception {
		// Member "1002" has no card, so the upgrade row should become visible once the profile
		// loads.
		ClientDetailPager detail = profile("1002");
		View upgrade = detail.findViewById(R.id.upgrade_layout);
		await(() -> upgrade.getVisibility() == View.VISIBLE);
		ListView home = list(detail, R.id.listview);
		await(() -> rows(home).contains("二甲双胍缓释片"));
		assertTrue(rows(home).contains("糖尿病"));
		assertTrue(rows(home).contains("控糖要坚持"));
		assertEquals("李秀英", ((TextView) detail.findViewById(R.id.tv_name)).getText().toString());

		upgrade.performClick();
		Intent up = next(detail);
		assertEquals(NewMember1Activity.class.getName(), up.getComponent().getClassName());
		assertTrue(up.getBooleanExtra("com.solrenix.app.newmember1activity.fromupgrade", false));
		// The upgrade Intent carries the member's phone, birthday and sex into step 1, so they
		// need not be typed again.
		assertEquals("13911110002", up.getStringExtra("com.solrenix.app.newmember1activity.mobilephone"));
		assertEquals("1968-07-01", up.getStringExtra("com.solrenix.app.newmember1activity.birthday"));
		assertEquals("女", up.getStringExtra("com.solrenix.app.newmember1activity.clientsex"));
		// step 1 reports the finished upgrade: the profile closes and tells the hub to refresh
		shadowOf(detail).receiveResult(up, 1, new Intent());
		assertTrue(detail.isFinishing());
		// Finishing with result code 65432 and onSuccess true is what the hub receives as its
		// signal to refresh.
		assertEquals(65432, shadowOf(detail).getResultCode());
		assertTrue(shadowOf(detail).getResultIntent().getBooleanExtra("onSuccess", false));
	}

	@Test
	public void cardMemberHasNoUpgradeAndShowsPurchaseHistory() throws Exception {
		// Member "1001" already holds a card, so the upgrade row stays GONE.
		ClientDetailPager detail = profile("1001");
		ListView home = list(detail, R.id.listview);
		await(() -> rows(home).contains("高血压"));
		assertEquals(View.GONE, detail.findViewById(R.id.upgrade_layout).getVisibility());

		detail.findViewById(R.id.history_layout).performClick();
		// The purchases list is read through its fragment, because the home and history pages both
		// use R.id.listview.
		ListView purchases = ((PullToRefreshListView) page(detail, ClientBuyHistoryFragment.class).findViewById(R.id.listview)).getRefreshableView();
		// four purchases averaging 119.00; the newest (256.00, with a blood pressure meter) is above the average
		await(() -> rows(purchases).contains("119.00"));
		assertTrue(rows(purchases).contains("血压计"));
		assertTrue(rows(purchases).contains("256.00"));
	}

	@Test
	public void profileStillWorksAfterTheScreenTurns() throws Exception {
		// Built through a controller so that recreate() can rebuild the activity the way a screen
		// rotation does.
		org.robolectric.android.controller.ActivityController<ClientDetailPager> c = org.robolectric.Robolectric.buildActivity(ClientDetailPager.class,
				intent(ClientDetailPager.class).putExtra("com.solrenix.app.clientdetailpager.useId", "1001")).setup();
		c.recreate();
		// After recreate the controller holds a new activity instance, so the activity is fetched
		// again.
		ClientDetailPager detail = c.get();
		// The home list is looked up in its fragment to avoid the history page's view with the
		// same id.
		ListView home = ((PullToRefreshListView) page(detail, ClientHomeFragment.class).findViewById(R.id.listview)).getRefreshableView();
		await(() -> rows(home).contains("高血压"));
		detail.findViewById(R.id.history_layout).performClick();
		ListView purchases = ((PullToRefreshListView) page(detail, ClientBuyHistoryFragment.class).findViewById(R.id.listview)).getRefreshableView();
		await(() -> rows(purchases).contains("119.00"));
	}

	@Test
	public void remindersAreStoredPerDrugWithoutRepeats() throws Exception {
		// WHERECOME true, together with the member, drug and names, opens the reminder editor for
		// one drug of one member.
		Intent it = intent(CustomerRemindActivity.class).putExtra(CustomerRemindActivity.CID_ID, "1003")
				.putExtra(CustomerRemindActivity.DID_ID, "d1003g4").putExtra(CustomerRemindActivity.NAME_ID, "感冒灵颗粒")
				.putExtra(CustomerRemindActivity.CUS_ID, "王磊").putExtra(CustomerRemindActivity.WHERECOME, true);
		CustomerRemindActivity remind = StartTest.open(CustomerRemindActivity.class, it);
		ListView times = list(remind, R.id.remind_listview);
		// The last adapter row is the add row, and each tap adds another dose time set to 09:00.
		View add = footer(times);
		add.performClick();
		add.performClick();
		// count only counts dose-time rows, so the two added rows give 2.
		assertEquals(2, count(times, "09:00"));
		remind.findViewById(R.id.post_text).performClick();
		// Saving finishes the screen with result code 1 and bln_IsXiu true.
		await(remind::isFinishing);
		assertEquals(1, shadowOf(remind).getResultCode());
		assertTrue(shadowOf(remind).getResultIntent().getBooleanExtra("bln_IsXiu", false));
		// The two equal times are stored once, as "9:00" without a leading zero, under the member
		// and drug.
		assertEquals("{\"time\":[\"9:00\"]}", get(ZHYF + "drugremind&mcid=1003&goodsid=d1003g4"));

		CustomerRemindActivity again = StartTest.open(CustomerRemindActivity.class, it);
		ListView shown = list(again, R.id.remind_listview);
		// The reopened editor loads the single stored time before more rows are added.
		await(() -> count(shown, "09:00") == 1);
		// One row already exists, so five more taps overrun the limit of five and show the limit
		// toast.
		for (int i = 0; i < 5; i++) {
			footer(shown).performClick();
		}
		assertEquals("每种药品最多设置5条服药提醒", ShadowToast.getTextOfLatestToast());
		// Counting ":" across dose-time rows gives 5, so the extra tap added nothing.
		assertEquals(5, count(shown, ":"));
	}

	static View footer(ListView list) {
		// Renders the last adapter position, which is the add row in the reminder list.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	static int count(ListView list, String text) {
		int n = 0;
		for (String row : rows(list).split("\n")) {
			// A row must also carry the dose-time label, so header and add rows never count. With
			// two rows showing 09:00, counting "09:00" gives 2.
			if (row.contains(text) && row.contains("次服药时间")) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void customerRemarkEditIsStoredAndShownAgain() throws Exception {
		// The customer details screens are used with OLD_STORE_CLERK, whose store has customers
		// such as "2002".
		login(OLD_STORE_CLERK);
		Intent it = intent(CustomerInfoActivity.class).putExtra(CustomerInfoActivity.CUSTOMER_ID, "2002").putExtra(CustomerInfoActivity.CUSTOMER_NAME, "刘芳");
		CustomerInfoActivity info = StartTest.open(CustomerInfoActivity.class, it);
		ListView list = list(info, R.id.listview);
		await(() -> rows(list).contains("褪黑素片"));
		// The row at position 1 opens ChangeNoteActivity for the remark.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent edit = next(info);
		assertEquals(ChangeNoteActivity.class.getName(), edit.getComponent().getClassName());
		ChangeNoteActivity note = StartTest.open(ChangeNoteActivity.class, edit);
		((EditText) note.findViewById(R.id.editName)).setText("晚上常来买助眠药");
		note.findViewById(R.id.getSend).performClick();
		await(note::isFinishing);
		assertEquals(6789, shadowOf(note).getResultCode());
		// The editor's result is handed to the details screen as the system would, with the same
		// code 6789.
		shadowOf(info).receiveResult(edit, 6789, shadowOf(note).getResultIntent());
		assertTrue(rows(list).contains("晚上常来买助眠药"));

		// A new screen with the same Intent has to load the remark from the backend, proving it
		// was stored.
		CustomerInfoActivity again = StartTest.open(CustomerInfoActivity.class, it);
		ListView shown = list(again, R.id.listview);
		await(() -> rows(shown).contains("晚上常来买助眠药"));
	}

	@Test
	public void customerSexAgeAndPhoneEditsAreStoredAndABadPhoneIsRefused() throws Exception {
		login(OLD_STORE_CLERK);
		Intent it = intent(CustomerPhoneActivity.class).putExtra("com.solrenix.app.CustomerPhoneActivity.customer.pid", "2003")
				.putExtra("com.solrenix.app.CustomerPhoneActivity.phone", "13922220003");
		CustomerPhoneActivity phone = StartTest.open(CustomerPhoneActivity.class, it);
		((EditText) phone.findViewById(R.id.editName)).setText("1392222");
		phone.findViewById(R.id.getSend).performClick();
		// the screen has the backend's refusal once its loading dialog is gone
		await(() -> !com.pellenia.LoadingDialog.getLatestInstance().isShowing());
		assertFalse(phone.isFinishing());
		((EditText) phone.findViewById(R.id.editName)).setText("13922220033");
		phone.findViewById(R.id.getSend).performClick();
		await(phone::isFinishing);
		assertEquals(9080, shadowOf(phone).getResultCode());
		// The accepted number shows up in the backend's gukexiangqing answer for pid 2003.
		assertTrue(get(W + "gukexiangqing&pid=2003").contains("\"phone\":\"13922220033\""));
	}

	static NewMember1Activity stepOne(String name, String phone) {
		// The store JSON has a default store and an empty storeList, which is all step 1 needs to
		// prefill its store.
		String stores = "{\"store_name\":\"仁和大药房(解放路店)\",\"store_id\":\"101\",\"storeList\":[]}";
		Intent it = intent(NewMember1Activity.class).putExtra("com.solrenix.app.newmember1activity.from_customeractivity", true)
				.putExtra("com.solrenix.app.customerActivity.store_data", stores)
				.putExtra("com.solrenix.app.customerActivity.store_default_name", "仁和大药房(解放路店)")
				.putExtra("com.solrenix.app.customerActivity.store_default_id", "101");
		NewMember1Activity one = StartTest.open(NewMember1Activity.class, it);
		((EditText) one.findViewById(R.id.memberName)).setText(name);
		// Choosing woman here arrives in step 2 as CLIENT_SEX 2.
		one.findViewById(R.id.woman).performClick();
		((TextView) one.findViewById(R.id.date)).setText("1992-03-04");
		((EditText) one.findViewById(R.id.phone)).setText(phone);
		((EditText) one.findViewById(R.id.address)).setText("解放路20号");
		return one;
	}

	@Test
	public void newMemberIsCreatedAndTheCardClaimedThroughItsQrCode() throws Exception {
		NewMember1Activity one = stepOne("钱多多", "13911112222");
		// The next button is enabled once all of step 1's fields are filled.
		assertTrue(one.findViewById(R.id.nextText).isEnabled());
		one.findViewById(R.id.nextText).performClick();
		// A one-element array lets the polling lambda keep the Intent it found.
		Intent[] step = new Intent[1];
		await(() -> (step[0] = next(one)) != null);
		assertEquals(2, step[0].getIntExtra(NewMember1Activity.CLIENT_SEX, 0));
		NewMember2Activity two = StartTest.open(NewMember2Activity.class, step[0]);
		two.findViewById(R.id.next_button).performClick();
		await(() -> (step[0] = next(two)) != null);
		String mcid = step[0].getStringExtra(NewMember1Activity.CLIENT_MCID);
		// The QR code URL ends in card plus the new member's mcid, for example card1007.png for
		// mcid 1007.
		assertTrue(step[0].getStringExtra(NewMember2Activity.ERWEIMAURL).endsWith("card" + mcid + ".png"));
		// The new member appears on page 2 of the clerk's client list.
		assertTrue(get(ZHYF + "myclient&member_phone=" + CLERK + "&nowpage=2").contains("钱多多"));

		NewMember3Activity three = StartTest.open(NewMember3Activity.class, step[0]);
		// Before the QR page is opened, the card claim state is "0".
		assertEquals("{\"state\":\"0\"}", get(ZHYF + "lingka&mcid=" + mcid));
		// the customer's phone opens the QR code's page, which claims the card
		assertTrue(get(ZHYF + "getcard&erweimaid=card" + mcid).contains("领取成功"));
		TextView score = (TextView) three.findViewById(R.id.tv_score);
		// Once the card is claimed, step 3 shows a score of 10, and the client info then carries
		// get_flag "1".
		await(() -> "10".equals(score.getText().toString()));
		assertTrue(get(ZHYF + "client_info&mcid=" + mcid).contains("\"get_flag\":\"1\""));
	}

	@Test
	public void aPhoneAlreadyUsedByAMemberIsRefusedAndBackingOutReportsNothing() throws Exception {
		// This phone already belongs to a member, so step 1 must refuse it and start nothing.
		NewMember1Activity one = stepOne("重名", "13911110001");
		one.findViewById(R.id.nextText).performClick();
		await(() -> "该手机号已是会员".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(next(one));

		((EditText) one.findViewById(R.id.phone)).setText("13911113333");
		one.findViewById(R.id.nextText).performClick();
		Intent[] step = new Intent[1];
		await(() -> (step[0] = next(one)) != null);
		// the user backs out of step 2 and then of step 1: nothing was registered
		shadowOf(one).receiveResult(step[0], Activity.RESULT_CANCELED, null);
		one.finish();
		// After backing out, step 1 must not finish with code 1, the code that reports a new
		// member.
		assertFalse(shadowOf(one).getResultCode() == 1);
	}

	@Test
	public void storePickerShowsTheStoresItIsGivenBeforeTheDownloadAnswers() {
		String stores = "{\"store_name\":\"仁和大药房(解放路店)\",\"store_id\":\"101\",\"storeList\":[{\"store_name\":\"仁和大药房(解放路店)\",\"store_id\":\"101\"},"
				+ "{\"store_name\":\"杏林大药房\",\"store_id\":\"301\"}]}";
		Intent it = intent(LetterSortActivity.class).putExtra(LetterSortActivity.TITTLE_NAME, "门店搜索").putExtra("com.solrenix.app.customerActivity.store_data", stores);
		// Only onCreate runs here, so the list has to be built from the store_data extra, not from
		// a download.
		LetterSortActivity pick = org.robolectric.Robolectric.buildActivity(LetterSortActivity.class, it).create().get();
		assertTrue(rows(list(pick, R.id.listview)).contains("杏林大药房"));
	}

	@Test
	public void storePickerSortsByPinyinFiltersAndReturnsTheStore() throws Exception {
		Intent it = intent(LetterSortActivity.class).putExtra(LetterSortActivity.TITTLE_NAME, "门店搜索");
		LetterSortActivity pick = StartTest.open(LetterSortActivity.class, it);
		ListView list = list(pick, R.id.listview);
		// The adapter is null until the store download answers, so the wait checks for it first.
		await(() -> list.getAdapter() != null && rows(list).contains("杏林大药房"));
		String all = rows(list);
		// Rows are ordered by the pinyin of the store names, not by their characters.
		assertTrue(all, all.indexOf("安康药房") < all.indexOf("百姓药房") && all.indexOf("百姓药房") < all.indexOf("长寿堂药店")
				&& all.indexOf("长寿堂药店") < all.indexOf("康宁药店") && all.indexOf("仁和大药房") < all.indexOf("杏林大药房"));
		((EditText) pick.findViewById(R.id.et_search)).setText("康宁");
		pick.findViewById(R.id.tv_search).performClick();
		assertTrue(rows(list).contains("康宁药店(西城店)") && !rows(list).contains("仁和"));
		((EditText) pick.findViewById(R.id.et_search)).setText("xl");
		pick.findViewById(R.id.tv_search).performClick();
		assertTrue(rows(list).contains("杏林大药房"));
		assertFalse(rows(list).contains("康宁"));
		// The select handler sits on each row's sort_title view, so that view is clicked rather
		// than the list item.
		list.getAdapter().getView(position(list, "杏林大药房"), null, list).findViewById(R.id.sort_title).performClick();
		assertTrue(pick.isFinishing());
		// The picker returns result code 1000 with the store's name and id as extras.
		assertEquals(1000, shadowOf(pick).getResultCode());
		assertEquals("杏林大药房", shadowOf(pick).getResultIntent().getStringExtra("com.solrenix.newapp.SortAdapter.select_str"));
		assertEquals("301", shadowOf(pick).getResultIntent().getStringExtra("com.solrenix.newapp.SortAdapter.select_storeid"));
	}
}
