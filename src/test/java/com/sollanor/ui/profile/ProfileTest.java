/*
 * Robolectric tests that drive ProfileActivity and the screens it opens against the backend store
 * reached through server.store(). Each test seeds users, drawings, likes, comments and follows
 * straight into that store, holding its lock where fields are written by hand, then opens a
 * profile either through the Mine tab or with the intent the feed sends. Because the screens load
 * over the network, checks poll with waitFor until a label, a list count or a store field changes,
 * then compare both what is shown and what was saved. Editors opened for a result get their result
 * handed back by edit, since the profile needs it to update its field.
 */
package com.sollanor.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sollanor.MainActivity;
import com.sollanor.R;
import com.sollanor.protocol.ProtocolManager;
import com.sollanor.datacache.CacheFileUtils;
import com.sollanor.testing.AppTestCase;
import com.sollanor.tools.DataUtil;
import com.sollanor.tools.MD5Utils;
import com.sollanor.ui.activity.*;
import com.sollanor.ui.comment.CommentTest;
import com.sollanor.ui.entity.HomePageUnitVO;
import com.sollanor.ui.manager.LoginManager;
import com.sollanor.ui.widget.CustomEditText;
import com.sollanor.ui.widget.PublishCustomTextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import backend.Store;

/** A user's profile (ProfileActivity) and the screens it opens. */
public class ProfileTest extends AppTestCase {

	// ---- helpers ----

	private static <T> T db(Supplier<T> read) {
		// Reads under the same lock the tests take when they write store fields, so a read never
		// interleaves with such a write and sees its values.
		synchronized (server.store()) {
			return read.get();
		}
	}

	/** One's own profile, from the Mine tab (我). */
	private static ProfileActivity ownProfile(MainActivity main) {
		// The tab's index fixes which tab is hit. The click must come first, because it changes
		// the LocalActivityManager's current activity, which the next line reads.
		main.getTabWidget().getChildAt(4).performClick();
		Activity mine = main.getLocalActivityManager().getCurrentActivity();
		click(mine, R.id.mine_first_ll);
		return next(mine, ProfileActivity.class);
	}

	/** u's profile as an avatar in the feed opens it (FeedAdapter.toUserIndex). */
	private static ProfileActivity profileOf(Store.User u) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class);
		// The id is put as an int extra, so it must be read back as an int. Ids above
		// Integer.MAX_VALUE would be cut short by the cast.
		intent.putExtra("viewUserID", (int) u.id);
		intent.putExtra("from_which_activity", CircleActivity.class.getSimpleName());
		ProfileActivity p = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
		// The name appears only once the profile's load request has returned, so callers start
		// from a loaded screen.
		waitFor(() -> text(p, R.id.profile_name_tv).equals(u.nickname));
		return p;
	}

	private static String field(Activity a, int id) {
		// Profile fields are PublishCustomTextViews whose value sits in their second left text
		// view, not in the view's own text.
		return ((PublishCustomTextView) a.findViewById(id)).getLeftTV2().getText().toString();
	}

	private static ListAdapter rows(Activity a, int id) {
		ListAdapter adapter = ((ListView) a.findViewById(id)).getAdapter();
		// A ListView with header or footer views wraps its adapter in a HeaderViewListAdapter.
		// Unwrapping it makes getCount and positions count data rows only, e.g. 10 fans give 10
		// even with a load-more footer.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	private static View row(Activity a, int list, int i) {
		// A null convertView makes the adapter inflate a fresh row on each call, so the returned
		// view is detached from the one on screen. The list is passed only as the parent for
		// layout.
		return rows(a, list).getView(i, null, (ViewGroup) a.findViewById(list));
	}

	/** Taps a field of p, works the editor it opens, and hands p the editor's result. */
	private static <T extends Activity> T edit(ProfileActivity p, int fieldId, Class<T> type, Consumer<T> work) {
		click(p, fieldId);
		// Peeking leaves the start request queued for next to pick up. The intent is kept because
		// receiveResult matches the result to the request by this intent.
		Intent asked = shadowOf(p).peekNextStartedActivityForResult().intent;
		T editor = next(p, type);
		work.accept(editor);
		// Only an editor that finished hands back a result. One left open, like the email editor
		// on a bad address, leaves p untouched, and the error test relies on that.
		if (editor.isFinishing()) {
			shadowOf(p).receiveResult(asked, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		}
		return editor;
	}

	private static String dialogMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// With no dialog, or a dialog without a message, an empty string is returned, so polling
		// callers can call startsWith without a null check.
		CharSequence message = d == null ? null : shadowOf(d).getMessage();
		return message == null ? "" : message.toString();
	}

	/** A width x height picture in the backend's files; its file name. */
	private static String picture(File dir, int width, int height) throws Exception {
		// newId keeps file names apart across calls. Only the name is returned, because store
		// fields such as avatar hold bare file names that url resolves.
		File f = new File(dir, "p" + server.store().newId() + ".png");
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", f);
		return f.getName();
	}

	private static int shownWidth(Activity a, int id) {
		Drawable d = ((ImageView) a.findViewById(id)).getDrawable();
		// Returns -1 until a bitmap has loaded, so waitFor keeps polling. Callers give each
		// drawing a distinct width, so the width tells which picture a slot shows.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
	}

	// ---- jobs ----

	@Test
	public void ownAndAnothersProfileShowCountsLatestDrawingsAndFollow() throws Exception {
		Store.User me = addUser("看主页", "secret1");
		Store.User other = addUser("被看者", "secret1");
		Store.Drawing first = addDrawing(other, null, 41, 30);
		addDrawing(other, null, 42, 30);
		addDrawing(other, null, 43, 30);
		// me likes and comments on one drawing and is followed by other, so me's own profile
		// should show like 1, comment 1, fans 1, follows 0.
		like(me, first);
		comment(me, first, "好");
		follow(other, me);

		ProfileActivity mine = ownProfile(logInToMain(me));
		waitFor(() -> text(mine, R.id.profile_like_count_tv).equals("1"));
		assertEquals("1", text(mine, R.id.profile_comment_count_tv));
		assertEquals("1", text(mine, R.id.profile_fans_count_tv));
		assertEquals("0", text(mine, R.id.profile_follow_count_tv));
		// One's own profile has no follow button.
		assertEquals(View.GONE, mine.findViewById(R.id.profile_follow_rl).getVisibility());

		ProfileActivity p = profileOf(other);
		assertEquals("3个提问", text(p, R.id.drawline_num));
		// The drawings were added with widths 41, 42 and 43, so slots showing 43 then 42 mean the
		// newest come first.
		waitFor(() -> shownWidth(p, R.id.drawling_1) == 43 && shownWidth(p, R.id.drawling_2) == 42);
		assertEquals("关注", text(p, R.id.profile_follow_tv));
		click(p, R.id.profile_follow_rl);
		// Each tap flips the follow. The check waits for both the store and the label, so the
		// request has landed and the screen has caught up.
		waitFor(() -> server.store().isFollowing(me.id, other.id) && text(p, R.id.profile_follow_tv).equals("已关注"));
		click(p, R.id.profile_follow_rl);
		waitFor(() -> !server.store().isFollowing(me.id, other.id) && text(p, R.id.profile_follow_tv).equals("关注"));

		// a follow request that fails (here: sent to a path the server lacks) leaves the next tap a follow
		String base = ProtocolManager.BASE_URL;
		// Requests built on the altered base URL fail. The finally block restores it even if the
		// wait times out, so later requests are not misdirected.
		ProtocolManager.BASE_URL = base + "/down";
		try {
			click(p, R.id.profile_follow_rl);
			waitFor(() -> text(p, R.id.profile_follow_tv).equals("关注"));
		} finally {
			ProtocolManager.BASE_URL = base;
		}
		click(p, R.id.profile_follow_rl);
		// The label changes away from the in-flight text once the request returns. The follow
		// being stored then shows the failed tap left the button's state at follow rather than
		// flipping it.
		waitFor(() -> !text(p, R.id.profile_follow_tv).equals("请等候。。"));
		assertTrue(server.store().isFollowing(me.id, other.id));
	}

	@Test
	public void editsAreSavedAndShownAfterReloadPhoneIsReadOnly() throws Exception {
		Store.User me = addUser("改资料", "secret1");
		Store store = server.store();
		synchronized (store) {
			// Two studio names contain 晨曦, so the search below should list exactly two rows.
			for (String name : new String[] { "晨曦画室", "晨曦美术", "暮色画室" }) {
				Store.Studio s = new Store.Studio();
				s.id = store.newId();
				s.name = name;
				store.studios.put(s.id, s);
			}
		}
		MainActivity main = logInToMain(me);
		ProfileActivity p = ownProfile(main);
		// Option identityinfo_2 is expected to save identity 2, and genderinfo_2 below saves
		// gender 1.
		edit(p, R.id.profile_four_tv, IdentityActivity.class, e -> click(e, R.id.identityinfo_2));
		waitFor(() -> db(() -> me.identity) == 2);
		edit(p, R.id.profile_eleven_tv, GenderActivity.class, e -> click(e, R.id.genderinfo_2));
		waitFor(() -> db(() -> me.gender) == 1);
		edit(p, R.id.profile_ten_tv, ProvinceActivity.class,
				e -> ((ViewGroup) e.findViewById(R.id.province_infos_container)).getChildAt(1).performClick());
		// The second province option is expected to save code 120000.
		waitFor(() -> "120000".equals(db(() -> me.province)));
		edit(p, R.id.profile_nine_tv, EmailActivity.class, e -> {
			((CustomEditText) e.findViewById(R.id.email_et)).getEditText().setText("me@example.com");
			click(e, R.id.titlebar_rightbutton);
		});
		waitFor(() -> "me@example.com".equals(db(() -> me.email)));
		edit(p, R.id.profile_twelve_tv, SignatureActivity.class, e -> {
			((EditText) e.findViewById(R.id.signature_info_et)).setText("天天画画");
			click(e, R.id.titlebar_rightbutton);
		});
		waitFor(() -> "天天画画".equals(db(() -> me.description)));
		edit(p, R.id.profile_six_tv, SchoolActivity.class, e -> {
			((EditText) e.findViewById(R.id.school_et)).setText("一中");
			click(e, R.id.titlebar_rightbutton);
		});
		waitFor(() -> "一中".equals(db(() -> me.school)));
		edit(p, R.id.profile_five_tv, StudioActiviy.class, e -> {
			((EditText) e.findViewById(R.id.studio_et)).setText("晨曦");
			waitFor(() -> rows(e, R.id.studio_lv).getCount() == 2);
			ListView list = (ListView) e.findViewById(R.id.studio_lv);
			// The header count skips header rows, and + 1 picks the second match, expected to be
			// 晨曦美术.
			list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
		});
		waitFor(() -> "晨曦美术".equals(db(() -> me.studio)));

		// Opening the profile again builds a new ProfileActivity that reloads the user, so these
		// checks show the edits persisted rather than only updating the screen.
		ProfileActivity again = ownProfile(main);
		waitFor(() -> field(again, R.id.profile_five_tv).equals("晨曦美术"));
		assertEquals(DataUtil.getIdentyById(2), field(again, R.id.profile_four_tv));
		assertEquals(DataUtil.getGender(1), field(again, R.id.profile_eleven_tv));
		assertEquals(DataUtil.getProvince(120000), field(again, R.id.profile_ten_tv));
		assertEquals("me@example.com", field(again, R.id.profile_nine_tv));
		assertEquals("天天画画", field(again, R.id.profile_twelve_tv));
		assertEquals("一中", field(again, R.id.profile_six_tv));
		assertEquals(me.phone, field(again, R.id.profile_seven_tv));
		click(again, R.id.profile_seven_tv);
		PhoneActivity phone = next(again, PhoneActivity.class);
		EditText number = ((CustomEditText) phone.findViewById(R.id.phone_phone_et)).getEditText();
		assertEquals(me.phone, number.getText().toString());
		// The phone editor shows the saved number but keeps it disabled, so the phone cannot be
		// changed here.
		assertFalse(number.isEnabled());
	}

	@Test
	public void ownAvatarFromCameraIsUploadedAnothersOpensFullSize() throws Exception {
		Store.User me = addUser("换头像", "secret1");
		Store.User other = addUser("有头像", "secret1");
		// other gets a 60x60 avatar file in the backend's files, which is later opened at full
		// size.
		String face = picture(server.store().filesDir, 60, 60);
		synchronized (server.store()) {
			other.avatar = face;
		}
		ProfileActivity p = ownProfile(logInToMain(me));
		click(p, R.id.profile_head_iv);
		// Item 0 of the avatar dialog is the choice that starts the camera capture checked next.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, answerCamera(p, 600, 600).getAction());
		waitFor(() -> db(() -> me.avatar) != null && "上传头像成功~".equals(ShadowToast.getTextOfLatestToast()));
		// The login manager's saved user now points at the uploaded file under /files/.
		assertTrue(LoginManager.getInstance(p).getUserDO().getFacePath().endsWith("/files/" + db(() -> me.avatar)));

		ProfileActivity theirs = profileOf(other);
		click(theirs, R.id.profile_head_iv);
		Intent photo = shadowOf(theirs).getNextStartedActivity();
		assertEquals(PhotoViewActivity.class.getName(), photo.getComponent().getClassName());
		// Another user's avatar opens PhotoViewActivity with the avatar's full URL carried as
		// drawing 1 of a HomePageUnitVO.
		assertEquals(url(face), ((HomePageUnitVO) photo.getSerializableExtra("img")).getDrawing1());
	}

	@Test
	public void fansAndFollowsListsPageAndShowFollowState() {
		Store.User me = signIn("看粉丝");
		Store.User star = addUser("明星", "secret1");
		Store.User[] fans = new Store.User[12];
		for (int i = 0; i < fans.length; i++) {
			fans[i] = addUser("粉丝" + i, "secret1");
			follow(fans[i], star);
		}
		// me follows only fans[11], so the newest fan row shows 已关注 and the next row, fans[10],
		// shows 关注.
		follow(me, fans[11]);
		follow(star, fans[3]);
		follow(star, fans[5]);
		// Same latitude, longitudes 0.1° apart: at 63° a degree of longitude is about 111.32 × cos
		// 63° ≈ 50.5 km, so 0.1° ≈ 5.05 km, shown as 5km.
		me.latitude = fans[11].latitude = -63.0;
		me.longitude = -150.0;
		fans[11].longitude = -150.1;
		fans[11].location = "海淀";
		ProfileActivity p = profileOf(star);
		assertEquals("12", text(p, R.id.profile_fans_count_tv));

		click(p, R.id.profile_fans_rl);
		FansListActivity f = next(p, FansListActivity.class);
		// The first page holds 10 of the 12 fans, newest first.
		waitFor(() -> rows(f, R.id.fans_list_lv).getCount() == 10);
		View newest = row(f, R.id.fans_list_lv, 0);
		assertEquals("粉丝11", text(newest, R.id.layout_fans_username_tv));
		assertEquals("已关注", text(newest, R.id.layout_fans_follow_btn));
		assertEquals("关注", text(row(f, R.id.fans_list_lv, 1), R.id.layout_fans_follow_btn));
		assertEquals("5km", text(newest, R.id.layout_fans_distance_tv));
		// the row reused for a fan with no place shows none
		rows(f, R.id.fans_list_lv).getView(1, newest, (ViewGroup) f.findViewById(R.id.fans_list_lv));
		assertEquals("", text(newest, R.id.layout_fans_distance_tv) + text(newest, R.id.layout_fans_loc_tv));
		assertEquals(View.GONE, newest.findViewById(R.id.layout_fans_loc_iv).getVisibility());
		f.findViewById(R.id.load_more_view).performClick();
		// Load-more fetches the remaining two, so the oldest fan, 粉丝0, ends last at index 11.
		waitFor(() -> rows(f, R.id.fans_list_lv).getCount() == 12);
		assertEquals("粉丝0", text(row(f, R.id.fans_list_lv, 11), R.id.layout_fans_username_tv));

		click(p, R.id.profile_follows_rl);
		FollowsListActivity g = next(p, FollowsListActivity.class);
		waitFor(() -> rows(g, R.id.follows_list_lv).getCount() == 2);
		// star follows fans[3] and then fans[5], so the newer follow, 粉丝5, comes first.
		assertEquals("粉丝5", text(row(g, R.id.follows_list_lv, 0), R.id.layout_fans_username_tv));

		// with no fans yet, load-more asks from the newest
		FansListActivity none = Robolectric.buildActivity(FansListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				FansListActivity.class).putExtra(FansListActivity.VIEW_USER_ID, me.id)).setup().get();
		// The header's last-update text is set once the first load returns empty. Only then is a
		// follower added, so load-more must ask from the newest to find it.
		waitFor(() -> text(none, R.id.head_lastTextView).length() > 0);
		follow(star, me);
		none.findViewById(R.id.load_more_view).performClick();
		waitFor(() -> rows(none, R.id.fans_list_lv).getCount() == 1);
	}

	@Test
	public void likesAndCommentsOfAUserOpenTheDrawing() throws Exception {
		Store.User me = signIn("看赞");
		Store.User fan = addUser("点赞者", "secret1");
		Store.User artist = addUser("画家", "secret1");
		Store.Drawing d1 = addDrawing(artist, null, 50, 30);
		Store.Drawing d2 = addDrawing(artist, null, 60, 30);
		like(fan, d1);
		like(fan, d2);
		comment(fan, d1, "线条很稳");
		Store.Comment voice = comment(fan, d2, null);
		synchronized (server.store()) {
			voice.voice = "v" + voice.id + ".amr";
			voice.voiceSeconds = "3";
			Files.write(new File(server.store().filesDir, voice.voice).toPath(), new byte[] { 1, 2, 3 });
		}
		ProfileActivity p = profileOf(fan);

		click(p, R.id.profile_like_rl);
		LikeActivity likes = next(p, LikeActivity.class);
		waitFor(() -> rows(likes, R.id.like_lv).getCount() == 2);
		// Both liked drawings belong to 画家, so every like row names that artist.
		assertEquals("画家", text(row(likes, R.id.like_lv, 0), R.id.like_lv_item_name_tv));
		ListView list = (ListView) likes.findViewById(R.id.like_lv);
		// The first data row after any headers is d2, the newer like.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Intent open = shadowOf(likes).getNextStartedActivity();
		assertEquals(DrawActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(d2.id, open.getLongExtra(DrawActivity.drawId, 0));
		// with no likes yet, load-more asks from the newest
		LikeActivity none = Robolectric.buildActivity(LikeActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				LikeActivity.class).putExtra(LikeActivity.VIEW_USER_ID, me.id)).setup().get();
		waitFor(() -> text(none, R.id.head_lastTextView).length() > 0);
		like(me, d1);
		none.findViewById(R.id.load_more_view).performClick();
		waitFor(() -> rows(none, R.id.like_lv).getCount() == 1);

		click(p, R.id.Layout_Comemnt);
		MyCommentsActivity comments = next(p, MyCommentsActivity.class);
		waitFor(() -> rows(comments, R.id.Lv_Comment).getCount() == 2);
		// Row 1 is d1's text comment, so row 0 holds the newer voice comment on d2.
		View row = row(comments, R.id.Lv_Comment, 1);
		assertEquals("线条很稳", text(row, R.id.Tv_Photo_Name));
		row.performClick();
		assertEquals(d1.id, shadowOf(comments).getNextStartedActivity().getLongExtra(DrawActivity.drawId, 0));

		// the voice comment shows its player; a second tap stops it
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(CacheFileUtils.getVoicePath(MD5Utils.md5(url(voice.voice)))),
				new ShadowMediaPlayer.MediaInfo(3000, 0));
		List<ShadowMediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		ListView mineList = (ListView) comments.findViewById(R.id.Lv_Comment);
		View player = CommentTest.row(mineList, 0).findViewById(R.id.VoiceView);
		assertEquals(View.VISIBLE, player.getVisibility());
		player.performClick();
		waitFor(() -> !players.isEmpty() && players.get(0).getState() == ShadowMediaPlayer.State.STARTED);
		// The row is fetched again because list rows may be rebuilt after the first tap.
		CommentTest.row(mineList, 0).findViewById(R.id.VoiceView).performClick();
		Thread.sleep(1000);
		// The pause gives a second player time to be created. A count of one shows the second tap
		// started no new playback.
		assertEquals(1, players.size());
	}

	@Test
	public void reportAUserWithAReasonAndADrawing() throws Exception {
		Store.User me = signIn("举报人");
		Store.User bad = addUser("被举报", "secret1");
		ProfileActivity p = profileOf(bad);
		click(p, R.id.titlebar_rightbutton);
		// Item 0 of the title bar's menu opens the report screen for this user.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ReportUserActivity r = next(p, ReportUserActivity.class);
		((ViewGroup) r.findViewById(R.id.report_user_infos_container)).getChildAt(2).performClick();
		click(r, R.id.titlebar_rightbutton);
		waitFor(() -> dialogMessage().startsWith("您提交的举报"));
		// The reporter's id picks out this test's report among any in the store.
		Store.Report rep = db(() -> Store.list(server.store().reports).stream().filter(x -> x.userId == me.id).findFirst().get());
		// For a user report from the third reason, the stored type is "1", the object type is "2"
		// and the object id is the reported user's id.
		assertEquals("1", rep.type);
		assertEquals("2", rep.objectType);
		assertEquals(bad.id, rep.objectId);

		// the other caller of /user/report: a drawing, from its menu in the feed
		Store.Drawing d = addDrawing(bad, null, 40, 30);
		HomePageUnitVO feed = new HomePageUnitVO();
		feed.setDrawingGroupID(d.id);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class).putExtra("img", feed);
		ReportActivity drawingReport = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
		click(drawingReport, R.id.C3);
		click(drawingReport, R.id.titlebar_rightbutton);
		// The drawing report is matched by the drawing's id and type "0".
		waitFor(() -> db(() -> server.store().reports.values().stream().anyMatch(x -> x.objectId == d.id && "0".equals(x.type))));
	}

	// ---- error branches ----

	@Test
	public void badEmailIsNotReturnedAndARefusedEditOrReportIsUndone() throws Exception {
		Store.User me = addUser("出错", "secret1");
		Store.User bad = addUser("又被举报", "secret1");
		ProfileActivity p = ownProfile(logInToMain(me));
		ProfileActivity other = profileOf(bad);
		EmailActivity email = edit(p, R.id.profile_nine_tv, EmailActivity.class, e -> {
			((CustomEditText) e.findViewById(R.id.email_et)).getEditText().setText("me@example");
			click(e, R.id.titlebar_rightbutton);
		});
		// An address with no dot after the domain is rejected in place: the editor stays open, so
		// edit handed p no result.
		assertFalse(email.isFinishing());
		assertEquals("邮箱格式不对", dialogMessage());

		// the session ended on another device: the server refuses (E0002), the screen and the
		// saved user go back to the old school, and the app goes to the welcome screen
		synchronized (server.store()) {
			// A new session key makes the server refuse the app's old key on the next request.
			me.sessionKey = Store.newKey();
		}
		edit(p, R.id.profile_six_tv, SchoolActivity.class, e -> {
			((EditText) e.findViewById(R.id.school_et)).setText("二中");
			click(e, R.id.titlebar_rightbutton);
		});
		// me.school was never set, so rolling back empties both the field and the saved user.
		waitFor(() -> field(p, R.id.profile_six_tv).isEmpty());
		assertEquals("", LoginManager.getInstance(p).getUserDO().getSchool());
		assertNull(db(() -> me.school));
		Intent welcome = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());

		// a refused report leaves the reasons open, with no thanks
		ShadowAlertDialog.reset();
		click(other, R.id.titlebar_rightbutton);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ReportUserActivity r = next(other, ReportUserActivity.class);
		ShadowAlertDialog.reset();
		// Drains earlier started activities, so the wait below sees only one started after the
		// report is sent.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
		click(r, R.id.titlebar_rightbutton);
		// The refused report starts a new activity. Once it appears, the reply has been handled,
		// and the report screen is still open with no dialog and no stored report.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		assertFalse(r.isFinishing());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(db(() -> server.store().reports.values().stream().anyMatch(x -> x.objectId == bad.id)));
	}
}
