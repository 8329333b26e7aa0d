/*
 * Drives the friend tab end to end under Robolectric against the test backend's Store. Each test
 * puts users, drawings, locations or contacts straight into the store, opens a screen, waits for
 * the asynchronous load, then reads names and labels out of the list adapters. friendTab and
 * friendList build a new MainActivity on every call, so each call starts from a fresh screen. rows
 * strips list header views, and names and row read row views by position. Tests set any shared
 * state they depend on themselves (store clock, GPS setting, contacts provider), and the clock is
 * reset after every test.
 */
package com.sollanor.ui.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sollanor.MainActivity;
import com.sollanor.R;
import com.sollanor.testing.AppTestCase;
import com.sollanor.tools.SettingUtil;
import com.sollanor.ui.activity.CustomeIndexActivity;
import com.sollanor.ui.activity.FansListActivity;
import com.sollanor.ui.activity.FriendAcivity;
import com.sollanor.ui.activity.ProfileActivity;
import com.sollanor.ui.activity.SameFriendAcivity;
import com.sollanor.ui.activity.WelcomeActivity;
import com.sollanor.ui.fragment.RecomFriendFragment;
import com.sollanor.ui.widget.SideBar;

import java.time.Clock;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Store;

/** The friend tab (学友): recommended, new and nearby users, following, same studio, inviting contacts. */
public class FriendTest extends AppTestCase {

	/**
	 * Runs after every test, because the store is shared and a shifted clock would change the
	 * recent window for the tests that follow.
	 */
	@After
	public void restoreClock() {
		server.store().setClock(Clock.systemDefaultZone());
	}

	/** The 学友 tab of a new main screen. */
	private static FriendAcivity friendTab() {
		// setup() drives the activity through create, start and resume, so the tab widget exists
		// before it is clicked.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Child 1 of the tab widget is the 学友 tab; clicking it makes the tab host start
		// FriendAcivity inside the local activity manager.
		main.getTabWidget().getChildAt(1).performClick();
		return (FriendAcivity) main.getLocalActivityManager().getCurrentActivity();
	}

	/** The 学友 tab, showing the list of the given top button. */
	private static ListView friendList(int button) {
		FriendAcivity friend = friendTab();
		click(friend, button);
		// The list lives in whichever fragment the top button put into Lv_Fragment, so this must
		// run after the click.
		return (ListView) friend.getSupportFragmentManager().findFragmentById(R.id.Lv_Fragment).getView()
				.findViewById(R.id.Lv_Discover);
	}

	/**
	 * Returns the adapter without any header or footer views, so position 0 is the first data row.
	 * Lists with no headers come back unchanged.
	 */
	private static ListAdapter rows(ListView list) {
		ListAdapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** The names of the user rows, from position `from` on. */
	private static List<String> names(ListView list, int from) {
		List<String> names = new ArrayList<String>();
		ListAdapter a = rows(list);
		// The null check makes this return an empty list before the adapter is set, which lets
		// waitFor poll it safely.
		for (int i = from; a != null && i < a.getCount(); i++) {
			names.add(text(a.getView(i, null, list), R.id.Tv_UserName));
		}
		return names;
	}

	private static View row(ListView list, String name) {
		// Looks rows up by visible name rather than by position, and returns null while the name
		// is not shown yet, so callers can poll for it.
		int i = names(list, 0).indexOf(name);
		return i < 0 ? null : rows(list).getView(i, null, list);
	}

	/**
	 * Creates a user with stored coordinates so the nearby list can place it. Users made with
	 * addUser alone have no position.
	 */
	private static Store.User located(String name, double latitude, double longitude) {
		Store.User u = addUser(name, "secret1");
		u.latitude = latitude;
		u.longitude = longitude;
		return u;
	}

	@Test
	public void recommendedUsersMostActiveFirstWithHeadRowToSameStudio() {
		// only this test's users act in the recommended list's recent window
		server.store().setClock(Clock.offset(Clock.systemDefaultZone(), Duration.ofDays(3650)));
		signIn("推荐我");
		Store.User quiet = addUser("安静", "secret1");
		Store.User busy = addUser("勤奋", "secret1");
		Store.User some = addUser("一般", "secret1");
		// busy gets two drawings, some gets one and quiet gets none, so activity decides the order
		// busy, some, quiet.
		for (Store.User u : new Store.User[] { busy, busy, some }) {
			Store store = server.store();
			// Holds the store lock while writing, since the backend's request threads read the
			// same maps.
			synchronized (store) {
				Store.Drawing d = new Store.Drawing();
				d.id = store.newId();
				d.userId = u.id;
				d.createTime = store.nowDate();
				store.drawings.put(d.id, d);
			}
		}
		ListView list = friendList(R.id.Btn_Recommend);
		// Waits for quiet, the least active user, so the whole list has loaded before its order is
		// read. Position 0 is skipped because it is the head row.
		waitFor(() -> names(list, 1).contains(quiet.nickname));
		List<String> names = names(list, 1);
		assertEquals("勤奋", names.get(0));
		assertEquals("一般", names.get(1));
		// The signed-in user is never recommended to itself.
		assertFalse(names.contains("推荐我"));
		// the head row 可能认识的人 opens the same-studio users
		rows(list).getView(0, null, list).performClick();
		next((Activity) list.getContext(), SameFriendAcivity.class);
	}

	@Test
	public void newUsersNewestFirst() {
		signIn("新我");
		addUser("老一", "secret1");
		addUser("新二", "secret1");
		addUser("最新三", "secret1");
		ListView list = friendList(R.id.Btn_New);
		// Three users were added in the order 老一, 新二, 最新三, so the expected list is that order
		// reversed.
		waitFor(() -> rows(list) != null && rows(list).getCount() >= 3);
		assertEquals("[最新三, 新二, 老一]", names(list, 0).subList(0, 3).toString());

		// back returns to the tab shown first, then leaves it in place
		FriendAcivity friend = (FriendAcivity) list.getContext();
		// The first back press swaps the 新 list out for the recommended list that the tab opened
		// with.
		friend.onBackPressed();
		assertTrue(friend.getSupportFragmentManager().findFragmentById(R.id.Lv_Fragment) instanceof RecomFriendFragment);
		// A second back press on the first list leaves the tab and its fragment as they were.
		friend.onBackPressed();
		assertTrue(friend.getSupportFragmentManager().findFragmentById(R.id.Lv_Fragment) instanceof RecomFriendFragment);
	}

	@Test
	public void nearbyUsersNearestFirstWithTheirDistance() {
		signIn("附近我");
		// The setting holds "latitude,longitude", which the app reads as the phone's position.
		SettingUtil.setValueForKey("GPS", "-60.0,-150.0");
		located("远些", -60.0, -149.9);
		located("最近", -60.01, -150.0);
		addUser("没定位", "secret1");
		ListView list = friendList(R.id.Btn_Near);
		waitFor(() -> rows(list) != null && rows(list).getCount() >= 2);
		List<String> names = names(list, 0);
		assertEquals("[最近, 远些]", names.subList(0, 2).toString());
		assertFalse(names.contains("没定位"));
		// 最近 is 0.01° of latitude away, about 1.11 km, shown as 1.1km. 远些 is 0.1° of longitude
		// away at 60° south, about 111.3 × cos 60° × 0.1 ≈ 5.57 km, shown as 5.6km. So the list
		// orders users by distance.
		assertEquals("1.1km", text(row(list, "最近"), R.id.Tv_Location));
		assertEquals("5.6km", text(row(list, "远些"), R.id.Tv_Location));
	}

	@Test
	public void followHoldsAfterReloadOnProfileAndFansThenUnfollowAsksFirst() {
		Store.User me = signIn("关注我");
		SettingUtil.setValueForKey("GPS", "-61.0,-150.0");
		Store.User star = located("明星", -61.0, -150.01);
		ListView list = friendList(R.id.Btn_Near);
		waitFor(() -> row(list, "明星") != null);
		// The follow button sits in the row itself, so this follows without opening the profile.
		row(list, "明星").findViewById(R.id.Btn_Follow).performClick();
		Store store = server.store();
		waitFor(() -> store.isFollowing(me.id, star.id));
		synchronized (store) {
			boolean told = false;
			// Scans every notification for a follow sent from me to star, so a follow that creates
			// no notification fails the test.
			for (Store.Notification n : store.notifications.values()) {
				told |= n.toUserId == star.id && n.fromUserId == me.id && n.type == Store.Notification.TYPE_FOLLOW;
			}
			assertTrue(told);
		}

		// Builds a new tab, so the 已关注 label has to come from the server's data and not from the
		// first list's button state.
		ListView again = friendList(R.id.Btn_Near);
		waitFor(() -> row(again, "明星") != null && "已关注".equals(text(row(again, "明星"), R.id.Btn_Follow)));
		View starRow = row(again, "明星");
		// Taps the avatar, which opens the profile of that row's user.
		starRow.findViewById(R.id.Img_Commenter).performClick();
		ProfileActivity profile = next((Activity) again.getContext(), ProfileActivity.class);
		waitFor(() -> "已关注".equals(text(profile.getWindow().getDecorView(), R.id.profile_follow_tv)));
		// me is star's only follower, so the count is exactly 1.
		assertEquals("1", text(profile.getWindow().getDecorView(), R.id.profile_fans_count_tv));
		click(profile, R.id.profile_fans_rl);
		FansListActivity fans = next(profile, FansListActivity.class);
		ListView fansList = (ListView) fans.findViewById(R.id.fans_list_lv);
		// Waits until the fans list holds exactly one row, then checks that row is the follower.
		waitFor(() -> rows(fansList).getCount() == 1);
		assertEquals("关注我", text(rows(fansList).getView(0, null, fansList), R.id.layout_fans_username_tv));

		// unfollowing asks first: 取消 keeps the follow, 取消关注 ends it
		starRow.findViewById(R.id.Btn_Follow).performClick();
		// Item 1 of the dialog is 取消, so the button still reads 已关注 and the store keeps the
		// follow.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("已关注", text(row(again, "明星"), R.id.Btn_Follow));
		starRow.findViewById(R.id.Btn_Follow).performClick();
		// Item 0 is 取消关注, which removes the follow in the store asynchronously, so the test waits
		// for it.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor(() -> !store.isFollowing(me.id, star.id));
	}

	@Test
	public void sameStudioAndContactUsers() {
		Store.User me = signIn("画室我");
		// The studio is changed directly on the store's user object, so the server returns it on
		// the next request.
		me.studio = "晨光画室";
		Store.User mate = addUser("同画室", "secret1");
		mate.studio = "晨光画室";
		addUser("别的画室", "secret1").studio = "远山画室";
		Store.User friend = addUser("通讯录里", "secret1");
		// Contacts are keyed by phone number and hold the name the user saved in the address book,
		// shown here as 老同学.
		me.contacts.put(friend.phone, "老同学");
		// The activity is started on its own with an explicit intent rather than through the
		// friend tab.
		SameFriendAcivity same = Robolectric.buildActivity(SameFriendAcivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SameFriendAcivity.class)).setup().get();
		ListView list = (ListView) same.findViewById(R.id.Lv_Comment);
		waitFor(() -> rows(list) != null && rows(list).getCount() > 0);
		// The contact match comes before the studio mate, and the user from the other studio is
		// left out.
		assertEquals("[通讯录里, 同画室]", names(list, 0).toString());
		assertEquals("老同学", text(row(list, "通讯录里"), R.id.Tv_Contact_Name));
	}

	/** The phone's address book as the contacts provider gives it. */
	public static class PhoneContacts extends ContentProvider {
		/**
		 * Phone numbers appear with spaces, with dashes and bare, so the invite screen has to cope
		 * with every format.
		 */
		static final String[][] ROWS = { { "王五", "139 0000 0005" }, { "Alice", "139-0000-0001" }, { "张三", "13900000003" },
				{ "李四", "13900000004" }, { "赵六", "13900000006" } };

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Builds the cursor from whatever columns the app asks for, so it fits any projection.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (String[] row : ROWS) {
				Object[] values = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					// The number column gets the phone number and every other column gets the
					// name. The uri, selection, arguments and sort order are all ignored.
					values[i] = ContactsContract.CommonDataKinds.Phone.NUMBER.equals(projection[i]) ? row[1] : row[0];
				}
				cursor.addRow(values);
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			// Only query is used. The other provider operations return null or zero and change
			// nothing.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void inviteContactsSortedByPinyinWithLetterIndexBySms() {
		// Registers the fake address book under the contacts authority, so the app's contact
		// queries reach PhoneContacts.
		Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
		signIn("邀请我");
		FriendAcivity friend = friendTab();
		click(friend, R.id.Btn_Invite);
		CustomeIndexActivity invite = next(friend, CustomeIndexActivity.class);
		ListView list = (ListView) invite.findViewById(R.id.ListView_Custome);
		// The adapter is set only after the contacts have been read and sorted, so the test waits
		// for it.
		waitFor(() -> list.getAdapter() != null);
		ListAdapter a = list.getAdapter();
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < a.getCount(); i++) {
			View v = a.getView(i, null, list);
			TextView catalog = (TextView) v.findViewById(R.id.contactitem_catalog);
			// A row shows its letter heading only when it is the first row of that letter, so 赵六
			// has none after 张三.
			shown.add((catalog.getVisibility() == View.VISIBLE ? catalog.getText() + ":" : "") + text(v, R.id.contactitem_nick));
		}
		// Names are sorted by the pinyin of their first character: Alice, then 李 (L), 王 (W), 张 and
		// 赵 (Z).
		assertEquals("[A:Alice, L:李四, W:王五, Z:张三, 赵六]", shown.toString());

		SideBar sideBar = (SideBar) invite.findViewById(R.id.sideBar);
		// Taking the side bar as 26 equal letter slots, the middle of the 23rd slot (W, index 22)
		// lies at 22.5/26 of its height.
		float y = sideBar.getHeight() * (22.5f / 26); // W
		long t = SystemClock.uptimeMillis();
		sideBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
		assertEquals("W", text(invite.getWindow().getDecorView(), R.id.alphaText));
		// Touching W shows the letter overlay and selects 王五, which is at list position 2.
		assertEquals(2, list.getSelectedItemPosition());

		// Taps 李四 first and Alice second, to check that the order of taps does not decide the SMS
		// order.
		a.getView(1, null, list).findViewById(R.id.contactitem_layout).performClick();
		a.getView(0, null, list).findViewById(R.id.contactitem_layout).performClick();
		click(invite, R.id.titlebar_rightbutton);
		Intent sms = shadowOf(invite).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The spaces and dashes are stripped from the numbers, and the result lists Alice's number
		// first, not in tap order.
		assertEquals("smsto:13900000001,13900000004", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").contains("学友"));
	}

	@Test
	public void lostSessionGoesToLoginAndNoLocationShowsNoNearbyUsers() {
		Store.User me = signIn("掉线我");
		me.sessionKey = Store.newKey(); // logged in on another phone
		friendList(R.id.Btn_Recommend);
		// Polls the application's started activities until the redirect to WelcomeActivity shows
		// up.
		waitFor(() -> {
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
			return i != null && WelcomeActivity.class.getName().equals(i.getComponent().getClassName());
		});

		// No GPS value is set in this test, so the next user has no position of its own.
		signIn("没定位我");
		located("有定位", -62.0, -150.0);
		ListView list = friendList(R.id.Btn_Near);
		TextView refreshed = (TextView) list.findViewById(R.id.head_lastTextView);
		// The pull header gets its last-refreshed text once a load has finished, so the empty list
		// below is read after that load.
		waitFor(() -> refreshed.getText().length() > 0);
		// Without the phone's position no one is listed, not even the user who has coordinates.
		assertEquals(0, rows(list).getCount());
	}
}
