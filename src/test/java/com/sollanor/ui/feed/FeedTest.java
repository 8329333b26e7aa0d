/*
 * Tests the circle tab's follow and discover feeds and the screens reached from a drawing: likes
 * and likers, deletion and reports, detail, photo viewers, the timeline, voice notes and error
 * handling. Users, drawings, likes and voices are put straight into the server store under its
 * lock. A MainActivity or a single screen is then built, and each test waits for rows to arrive.
 * rows() here returns the wrapped data adapter, and row() asks it for a new view each time, so
 * data can be read whatever the ListView has laid out. CommentTest.row is used where the state of
 * the on-screen view matters. Going offline clears the active network info for the rest of the
 * test.
 */
package com.sollanor.ui.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.util.DisplayMetrics;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sollanor.MainActivity;
import com.sollanor.R;
import com.sollanor.testing.AppTestCase;
import com.sollanor.datacache.CacheFileUtils;
import com.sollanor.tools.MD5Utils;
import com.sollanor.ui.activity.CircleActivity;
import com.sollanor.ui.activity.DrawActivity;
import com.sollanor.ui.activity.DrawTimeLineActivity;
import com.sollanor.ui.activity.LikeActivity;
import com.sollanor.ui.activity.MessageActivity;
import com.sollanor.ui.activity.MineActivity;
import com.sollanor.ui.activity.PhotoViewActivity;
import com.sollanor.ui.activity.PhotoViewSimpleActivity;
import com.sollanor.ui.activity.WelcomeActivity;
import com.sollanor.ui.adapter.TimeLineAdapter;
import com.sollanor.ui.comment.CommentTest;
import com.sollanor.ui.widget.VoiceViewPic;
import com.sollanor.ui.activity.FavoriteActivity;
import com.sollanor.ui.activity.ProfileActivity;
import com.sollanor.ui.activity.ReportActivity;
import com.sollanor.ui.widget.VPullListView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import backend.Store;

/** The circle tab's feeds and what is reached from a drawing. */
public class FeedTest extends AppTestCase {

	static int likes(Store.Drawing d) {
		// Every Like entry on this drawing is counted, read under the store's lock.
		synchronized (server.store()) {
			int n = 0;
			for (Store.Like l : server.store().likes.values()) {
				n += l.drawingId == d.id ? 1 : 0;
			}
			return n;
		}
	}

	static CircleActivity circle(MainActivity main) {
		// After setup the main screen's current tab activity is the circle screen.
		return (CircleActivity) main.getLocalActivityManager().getCurrentActivity();
	}

	static CircleActivity circle() {
		return circle(Robolectric.buildActivity(MainActivity.class).setup().get());
	}

	static VPullListView feedList(CircleActivity circle) {
		// The list lives in the fragment at Lv_Fragment. The tests look it up again after
		// switching feeds rather than reuse a list found earlier.
		return (VPullListView) circle.getSupportFragmentManager().findFragmentById(R.id.Lv_Fragment).getView()
				.findViewById(R.id.Lv_Discover);
	}

	static ListAdapter rows(ListView list) {
		// Unwrapping leaves headers and the load-more footer out of counts and positions.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	static View row(ListView list, int i) {
		// No view is offered for reuse, so each call asks the adapter for a view built from the
		// current data.
		return rows(list).getView(i, null, list);
	}

	/** The descriptions the list shows, top to bottom. */
	static List<String> shown(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < rows(list).getCount(); i++) {
			out.add(text(row(list, i), R.id.Tv_Photo_Name));
		}
		return out;
	}

	static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The application's ConnectivityManager is the one the screens read.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	@Test
	public void followAndDiscoverFeedsPageNewestFirstAndTheFirstPageIsKeptForOffline() throws Exception {
		Store.User me = signIn("阿梅");
		Store.User friend = addUser("阿友", "secret1");
		Store.User stranger = addUser("路人", "secret1");
		// Identity 2 is what gives the position label asserted below.
		friend.identity = 2;
		follow(me, friend);
		addDrawing(me, "mine", 600, 400);
		// The follow feed shows own and followed drawings: 1 + 10 = 11. The first page is the ten
		// newest, topped by f9, and load more adds "mine", which is the oldest, at index 10.
		for (int i = 0; i < 10; i++) {
			addDrawing(friend, "f" + i, 300, 500);
		}
		addDrawing(stranger, "other", 500, 500);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		CircleActivity circle = circle(main);
		ListView list = feedList(circle);
		waitFor(() -> rows(list).getCount() == 10);
		assertEquals("f9", shown(list).get(0));
		View top = row(list, 0);
		// The user name is shown with a trailing space.
		assertEquals("阿友 ", text(top, R.id.Tv_UserName));
		assertEquals("(高中生)", text(top, R.id.Tv_UserPosition));
		assertEquals("0人称赞", text(top, R.id.Tv_Like));
		assertEquals("查看所有0条回答", text(top, R.id.Tv_Comment_Count));
		// the picture fills the screen's width less 7dp on each side
		DisplayMetrics screen = main.getResources().getDisplayMetrics();
		// For example, a 480-pixel-wide screen at density 1.5 rounds 7 dp (10.5) to 11, leaving
		// 480 - 22 = 458.
		assertEquals(screen.widthPixels - 2 * Math.round(7 * screen.density), top.findViewById(R.id.Img_Content).getLayoutParams().width);
		list.findViewById(R.id.load_more_view).performClick();
		waitFor(() -> rows(list).getCount() == 11);
		assertEquals("mine", shown(list).get(10));

		// Discover shows every user's drawings, 12 in all. Its first page is ten, with the
		// stranger's newest drawing above f9.
		click(circle, R.id.Btn_Discover);
		ListView discover = feedList(circle);
		waitFor(() -> rows(discover).getCount() == 10);
		assertEquals("other", shown(discover).get(0));
		assertEquals("f9", shown(discover).get(1));
		discover.setStackFromBottom(true);
		// Tapping the first tab again must clear the stack-from-bottom setting made just above.
		main.getTabWidget().getChildAt(0).performClick();
		assertFalse(discover.isStackFromBottom());

		// no network: the last first page of the follow feed is shown from the cache
		offline();
		// A new main screen built while offline must show the follow feed's first page kept from
		// the earlier load.
		ListView cached = feedList(circle());
		waitFor(() -> rows(cached).getCount() == 10);
		assertEquals("f9", shown(cached).get(0));
	}

	@Test
	public void likeAndUnlikeFromTheFeedHoldAfterAReload() throws Exception {
		Store.User me = signIn("小赞");
		Store.Drawing d = addDrawing(me, "like me", 400, 400);
		VPullListView list = feedList(circle());
		waitFor(() -> rows(list).getCount() == 1);
		row(list, 0).findViewById(R.id.Btn_Like).performClick();
		// Both the store and the row must show the like before moving on, since the row updates
		// only after the server answers.
		waitFor(() -> likes(d) == 1 && text(row(list, 0), R.id.Tv_Like).equals("1人称赞"));
		assertEquals("赞了", text(row(list, 0), R.id.Btn_Like));

		// A like by another user, put into the store, shows only after the refresh.
		like(addUser("小友", "secret1"), d);
		list.refresh();
		waitFor(() -> text(row(list, 0), R.id.Tv_Like).equals("2人称赞"));
		assertEquals("赞了", text(row(list, 0), R.id.Btn_Like));
		row(list, 0).findViewById(R.id.Btn_Like).performClick();
		waitFor(() -> likes(d) == 1 && text(row(list, 0), R.id.Tv_Like).equals("1人称赞"));
		list.refresh();
		// After the unlike and a refresh, the button is in its not-liked state and the count stays
		// at the other user's one like.
		waitFor(() -> rows(list).getCount() == 1 && text(row(list, 0), R.id.Btn_Like).equals("赞"));
		assertEquals("1人称赞", text(row(list, 0), R.id.Tv_Like));
	}

	@Test
	public void likersPageNewestFirstAndOpenTheirProfile() throws Exception {
		Store.User me = signIn("看赞");
		Store.Drawing d = addDrawing(me, "liked", 400, 400);
		List<Store.User> fans = new ArrayList<Store.User>();
		for (int i = 0; i < 11; i++) {
			fans.add(addUser("粉" + i, "secret1"));
			like(fans.get(i), d);
		}
		// The signed-in user and the last fan share coordinates, so that fan's distance is 0.0 km.
		// The other fans are given no position here.
		me.latitude = fans.get(10).latitude = -64.0;
		me.longitude = fans.get(10).longitude = -150.0;
		CircleActivity circle = circle();
		ListView list = feedList(circle);
		waitFor(() -> rows(list).getCount() == 1);
		row(list, 0).findViewById(R.id.Tv_Like).performClick();
		FavoriteActivity favorite = next(circle, FavoriteActivity.class);
		ListView likers = (ListView) favorite.findViewById(R.id.Lv_Comment);
		// The likers come ten a page, newest first, so fan 10 heads the first page.
		waitFor(() -> rows(likers).getCount() == 10);
		assertEquals("粉10", text(row(likers, 0), R.id.Tv_UserName));
		View first = row(likers, 0);
		assertEquals("0.0km ", text(first, R.id.Tv_Location));
		// the row reused for a liker with no distance shows none
		assertEquals("", text(rows(likers).getView(1, first, likers), R.id.Tv_Location));
		likers.findViewById(R.id.load_more_view).performClick();
		waitFor(() -> rows(likers).getCount() == 11);
		assertEquals("粉0", text(row(likers, 10), R.id.Tv_UserName));

		// img_right opens the drawing itself in the photo viewer.
		favorite.findViewById(R.id.img_right).performClick();
		next(favorite, PhotoViewActivity.class);
		// Fan 0 liked first, so after load more it is the last row, index 10.
		row(likers, 10).performClick();
		ProfileActivity profile = next(favorite, ProfileActivity.class);
		assertEquals((int) fans.get(0).id, profile.getIntent().getIntExtra("viewUserID", 0));
	}

	@Test
	public void ownDrawingIsDeletedFromEveryFeedAndAnothersIsReported() throws Exception {
		Store.User me = signIn("阿删");
		Store.User other = addUser("阿他", "secret1");
		follow(me, other);
		Store.Drawing mine = addDrawing(me, "mine", 400, 400);
		Store.Drawing theirs = addDrawing(other, "theirs", 400, 400);
		CircleActivity circle = circle();
		ListView list = feedList(circle);
		// Row 0 is the other user's newer drawing and row 1 is one's own.
		waitFor(() -> rows(list).getCount() == 2);

		// a menu closed with the back key is not reused for another drawing
		row(list, 0).findViewById(R.id.Btn_More).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
		// Row 1's menu is one's own drawing's menu, so its first item reads as delete.
		row(list, 1).findViewById(R.id.Btn_More).performClick();
		assertEquals("删除", ((TextView) popup(R.id.pop_1)).getText().toString());
		popup(R.id.pop_1).performClick();
		// The row goes from the list at once, while the server's deletion is awaited separately.
		assertEquals(Arrays.asList("theirs"), shown(list));
		waitFor(() -> mine.deleted);
		click(circle, R.id.Btn_Discover);
		ListView discover = feedList(circle);
		waitFor(() -> rows(discover).getCount() > 0);
		assertFalse(shown(discover).contains("mine"));

		// Row 0 of discover is now the other user's drawing, whose menu offers a report.
		row(discover, 0).findViewById(R.id.Btn_More).performClick();
		assertEquals("举报", ((TextView) popup(R.id.pop_1)).getText().toString());
		popup(R.id.pop_1).performClick();
		ReportActivity report = next(circle, ReportActivity.class);
		click(report, R.id.C5);
		click(report, R.id.titlebar_rightbutton);
		// The dialog marks the end of the report request, after which the store holds the report.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		synchronized (server.store()) {
			// The newest report is the last in the store's list.
			Store.Report r = (Store.Report) Store.list(server.store().reports).get(server.store().reports.size() - 1);
			assertEquals(theirs.id, r.objectId);
			assertEquals(me.id, r.userId);
			assertEquals("4", r.objectType);
		}
	}

	@Test
	public void drawingDetailOpensFromTheLikesListAndFromAMessage() throws Exception {
		Store.User me = signIn("阿详");
		Store.User owner = addUser("画主", "secret1");
		Store.Drawing theirs = addDrawing(owner, "detail", 400, 400);
		Store.Drawing mine = addDrawing(me, "my own", 400, 400);
		Store store = server.store();
		synchronized (store) {
			// A voice name and length are enough for the detail head to show its voice badge.
			theirs.voice = "v.amr";
			theirs.voiceSeconds = 3;
		}
		comment(owner, theirs, "thanks");
		// A like notification about the signed-in user's own drawing gives the message screen one
		// row.
		notify(me.id, owner.id, Store.Notification.TYPE_LIKE, mine.id, 0);
		// The signed-in user likes the other user's drawing, so the likes screen for that user
		// lists it.
		like(me, theirs);

		Intent byProfile = new Intent(RuntimeEnvironment.getApplication(), LikeActivity.class).putExtra(LikeActivity.VIEW_USER_ID, me.id);
		LikeActivity likesScreen = Robolectric.buildActivity(LikeActivity.class, byProfile).setup().get();
		ListView liked = (ListView) likesScreen.findViewById(R.id.like_lv);
		waitFor(() -> rows(liked).getCount() == 1);
		liked.performItemClick(row(liked, 0), 1, 0);
		ListView detail = (ListView) next(likesScreen, DrawActivity.class).findViewById(R.id.Lv_Feed);
		// The detail list holds the drawing's head plus its one comment.
		waitFor(() -> rows(detail).getCount() == 2);
		View head = row(detail, 0);
		assertEquals("画主", text(head, R.id.Tv_UserName));
		assertEquals("detail", text(head, R.id.Tv_Photo_Name));
		assertEquals("1人赞了", text(head, R.id.Tv_Like));
		assertEquals("赞了", text(head, R.id.Btn_Like));
		assertEquals(View.VISIBLE, head.findViewById(R.id.VoiceViewPic).getVisibility());
		assertEquals("thanks", text(row(detail, 1), R.id.Tv_Photo_Name));

		MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
		ListView notes = (ListView) messages.findViewById(R.id.Lv_Comment);
		waitFor(() -> rows(notes).getCount() == 1);
		row(notes, 0).performClick();
		ListView own = (ListView) next(messages, DrawActivity.class).findViewById(R.id.Lv_Feed);
		// The own drawing has no comments, so its detail holds only the head.
		waitFor(() -> rows(own).getCount() == 1);
		assertEquals("my own", text(row(own, 0), R.id.Tv_Photo_Name));
	}

	@Test
	public void detailHeadStopsItsVoiceOnASecondTapAndUndoesALikeTheServerRefused() throws Exception {
		signIn("阿详");
		Store.Drawing d = addDrawing(addUser("画主", "secret1"), "detail", 400, 400);
		voice(d, 3);
		// The voice is cached under the MD5 of its URL. Media info is registered for that cached
		// path, so the player reports 3 s once it plays the downloaded file.
		String cached = CacheFileUtils.getVoicePath(MD5Utils.md5(url(d.voice)));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached), new ShadowMediaPlayer.MediaInfo(3000, 0));
		List<ShadowMediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DrawActivity.class).putExtra(DrawActivity.drawId, d.id);
		ListView detail = (ListView) Robolectric.buildActivity(DrawActivity.class, intent).setup().get().findViewById(R.id.Lv_Feed);
		waitFor(() -> rows(detail).getCount() == 1);
		// CommentTest.row returns the view on screen, whose state the taps below change.
		VoiceViewPic badge = (VoiceViewPic) CommentTest.row(detail, 0).findViewById(R.id.VoiceViewPic);
		badge.performClick();
		waitFor(() -> "2".equals(badge.tvTime.getText().toString()));
		badge.performClick();
		Thread.sleep(1000);
		// Only one player was ever created, so the second tap stopped playback rather than
		// starting it again.
		assertEquals(1, players.size());

		synchronized (server.store()) {
			d.deleted = true;
		}
		View like = CommentTest.row(detail, 0).findViewById(R.id.Btn_Like);
		like.performClick();
		// The refused like turns the button clickable again only after the server's answer, and
		// the row then shows it not liked.
		waitFor(() -> like.isClickable());
		assertEquals("赞", text(CommentTest.row(detail, 0), R.id.Btn_Like));
	}

	@Test
	public void photoViewersShowSaveToTheGalleryFolderAndCloseOnTap() throws Exception {
		Store.User me = signIn("阿图");
		Store.Drawing d = addDrawing(me, "pic", 500, 300);
		Store.Drawing other = addDrawing(me, "pic2", 300, 500);
		CircleActivity circle = circle();
		VPullListView list = feedList(circle);
		waitFor(() -> rows(list).getCount() == 2);
		// Row 1 is the older drawing d, 500x300.
		row(list, 1).findViewById(R.id.Img_Content).performClick();
		PhotoViewActivity photo = next(circle, PhotoViewActivity.class);
		File picture = new File(server.store().filesDir, d.pictures.get(0).image);
		// The saved copy is named after the MD5 of the picture's URL, as the second viewer below
		// is for its own URL.
		File saved = new File(CacheFileUtils.getPhotosPath(MD5Utils.md5(url(picture.getName())) + ".jpg"));
		click(photo, R.id.Img_Save);
		waitFor(() -> ("保存至" + saved).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(picture.length(), saved.length());
		click(photo, R.id.Img_Save);
		// A second save finds the copy and writes nothing new.
		assertEquals("已保存", ShadowToast.getTextOfLatestToast());
		click(photo, R.id.Img);
		assertTrue(photo.isFinishing());

		// as a comment's picture opens it
		String url = url(other.pictures.get(0).image);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoViewSimpleActivity.class).putExtra("picUrl", url);
		PhotoViewSimpleActivity simple = Robolectric.buildActivity(PhotoViewSimpleActivity.class, intent).setup().get();
		click(simple, R.id.Img_Save);
		File saved2 = new File(CacheFileUtils.getPhotosPath(MD5Utils.md5(url) + ".jpg"));
		waitFor(() -> ("保存至" + saved2).equals(ShadowToast.getTextOfLatestToast()));
		click(simple, R.id.Img);
		assertTrue(simple.isFinishing());
	}

	static View timelineHead(ListView lv) {
		// The wrapping adapter's positions include headers, and the timeline's head is at position
		// 1.
		return ((HeaderViewListAdapter) lv.getAdapter()).getView(1, null, lv);
	}

	@Test
	public void timelineShowsTheCountdownPagesAndChangesOnesOwnBackground() throws Exception {
		Store.User me = signIn("阿线");
		Store.User other = addUser("阿别", "secret1");
		// The oldest drawing has an empty description; the eleven after it bring the own total to
		// 12.
		addDrawing(me, "", 400, 400);
		for (int i = 0; i < 11; i++) {
			addDrawing(me, "t" + i, 400, 400);
		}
		addDrawing(other, "theirs", 400, 400);
		Store store = server.store();
		synchronized (store) {
			Store.CountDown cd = new Store.CountDown();
			cd.id = store.newId();
			cd.userId = me.id;
			cd.name = "联考";
			cd.status = 1;
			cd.createTime = store.nowDate();
			// The end date is ten days from today, shown below as ten days.
			cd.endDate = java.sql.Date.valueOf(LocalDate.now().plusDays(10));
			store.countdowns.put(cd.id, cd);
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.getTabWidget().getChildAt(4).performClick();
		MineActivity mine = (MineActivity) main.getLocalActivityManager().getCurrentActivity();
		click(mine, R.id.mine_second_bar);
		DrawTimeLineActivity line = next(mine, DrawTimeLineActivity.class);
		ListView lv = (ListView) line.findViewById(R.id.Lv_Feed);
		waitFor(() -> rows(lv).getCount() == 10);
		// The first page holds the ten newest of twelve, topped by t10.
		assertEquals("t10", text(row(lv, 0), R.id.Tv_Photo_Name));
		View head = timelineHead(lv);
		assertEquals("阿线", text(head, R.id.Tv_UserName));
		assertEquals("联考", text(head, R.id.Tv_lable));
		assertEquals("10天", text(head, R.id.Tv_Day));
		lv.findViewById(R.id.load_more_view).performClick();
		waitFor(() -> rows(lv).getCount() == 12);
		// a row that showed a drawing without description shows the next one's
		View recycled = rows(lv).getView(11, null, lv);
		assertEquals(View.GONE, recycled.findViewById(R.id.Layout_Photo_Desc).getVisibility());
		assertEquals(View.VISIBLE, rows(lv).getView(0, recycled, lv).findViewById(R.id.Layout_Photo_Desc).getVisibility());
		// a menu closed with the back key is not reused for another drawing
		row(lv, 0).findViewById(R.id.Btn_More).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
		// Row 1 is t9, so deleting it leaves t10 and t8 at the top.
		row(lv, 1).findViewById(R.id.Btn_More).performClick();
		popup(R.id.pop_1).performClick();
		assertEquals(Arrays.asList("t10", "t8"), shown(lv).subList(0, 2));

		// a new header picture from the camera
		head.findViewById(R.id.Img_Head_Bg).performClick();
		// Item 0 of the background menu is the camera.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		answerCamera(line, 600, 600);
		waitFor(() -> me.backgroundPic != null);
		// The stored background keeps the 600-pixel width of the photo.
		assertEquals(600, ImageIO.read(new File(store.filesDir, me.backgroundPic)).getWidth());

		// another's timeline, from their profile: their drawings, no background change
		Intent byFeed = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("viewUserID", (int) other.id);
		ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, byFeed).setup().get();
		waitFor(() -> "阿别".equals(((TextView) profile.findViewById(R.id.profile_name_tv)).getText().toString()));
		click(profile, R.id.profile_first_right_top_tv);
		ListView theirs = (ListView) next(profile, DrawTimeLineActivity.class).findViewById(R.id.Lv_Feed);
		waitFor(() -> rows(theirs).getCount() == 1);
		assertEquals("theirs", text(row(theirs, 0), R.id.Tv_Photo_Name));
		// Another user's timeline head takes no tap for a background change.
		assertFalse(timelineHead(theirs).findViewById(R.id.Img_Head_Bg).hasOnClickListeners());
		offline();
		Button like = (Button) row(theirs, 0).findViewById(R.id.Btn_Like);
		like.performClick();
		assertEquals("当前网络不给力~", ShadowToast.getTextOfLatestToast());
		// The offline refusal leaves the button usable.
		assertTrue(like.isClickable());
	}

	@Test
	public void voiceNoteIsDownloadedOnceAndPlayed() throws Exception {
		Store.User me = signIn("阿声");
		Store.Drawing d = addDrawing(me, "voice", 400, 400);
		Store store = server.store();
		File voice = new File(store.filesDir, "voice" + d.id + ".amr");
		// Three bytes are enough, since the shadow player takes its length from the registered
		// media info and not from the file.
		Files.write(voice.toPath(), new byte[] { 1, 2, 3 });
		synchronized (store) {
			d.voice = voice.getName();
			d.voiceSeconds = 3;
		}
		String cached = CacheFileUtils.getVoicePath(MD5Utils.md5(url(voice.getName())));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached), new ShadowMediaPlayer.MediaInfo(3000, 0));
		VPullListView list = feedList(circle());
		waitFor(() -> rows(list).getCount() == 1);
		VoiceViewPic view = (VoiceViewPic) row(list, 0).findViewById(R.id.VoiceViewPic);
		view.performClick();
		waitFor(() -> "2".equals(view.tvTime.getText().toString()));
		// The cached file has the server file's three bytes, so the note was downloaded before
		// playing.
		assertEquals(3, new File(cached).length());

		// played again from the downloaded file
		view.performClick();
		// With the server's file deleted, the third tap can play only from the cache.
		assertTrue(voice.delete());
		view.performClick();
		waitFor(() -> "2".equals(view.tvTime.getText().toString()));
	}

	static void voice(Store.Drawing d, int seconds) throws IOException {
		File file = new File(server.store().filesDir, "voice" + d.id + ".amr");
		// The same three-byte file as above; only the name and the length in the store matter to
		// the screens.
		Files.write(file.toPath(), new byte[] { 1, 2, 3 });
		synchronized (server.store()) {
			d.voice = file.getName();
			d.voiceSeconds = seconds;
		}
	}

	static boolean playing(View row) {
		// The play icon has an AnimationDrawable background only while a note plays.
		return row.findViewById(R.id.img_play).getBackground() instanceof AnimationDrawable;
	}

	/** Plays row 1's 2-second note, then row 0's 6-second note while the first still counts. */
	static void switchNotes(ListView list, BooleanSupplier secondPlays) {
		VoiceViewPic first = (VoiceViewPic) row(list, 1).findViewById(R.id.VoiceViewPic);
		first.performClick();
		waitFor(() -> playing(first));
		// The long note was added last, so it is newest, at row 0.
		VoiceViewPic second = (VoiceViewPic) row(list, 0).findViewById(R.id.VoiceViewPic);
		second.performClick();
		// the first note's task ends without stopping the second, which counts on and stays playing
		waitFor(() -> "3".equals(second.tvTime.getText().toString()));
		assertTrue(secondPlays.getAsBoolean());
	}

	@Test
	public void aVoiceNotePickedWhileAnotherPlaysPlaysOnInTheFeedAndTheTimeline() throws Exception {
		Store.User me = signIn("阿换");
		voice(addDrawing(me, "short", 400, 400), 2);
		voice(addDrawing(me, "long", 400, 400), 6);
		// Every source reports 6000 ms, the longer note's length.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(6000, 0));
		VPullListView list = feedList(circle());
		waitFor(() -> rows(list).getCount() == 2);
		switchNotes(list, () -> playing(row(list, 0)));
		// This screen takes the user id as a string.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DrawTimeLineActivity.class).putExtra(DrawTimeLineActivity.viewId, "" + me.id);
		ListView line = (ListView) Robolectric.buildActivity(DrawTimeLineActivity.class, intent).setup().get().findViewById(R.id.Lv_Feed);
		waitFor(() -> rows(line).getCount() == 2);
		switchNotes(line, () -> ((TimeLineAdapter) rows(line)).getDatas().get(0).isPlay());
	}

	@Test
	public void errorsTheScreensHandle() throws Exception {
		Store.User me = signIn("阿错");
		Store.Drawing d = addDrawing(me, "gone", 400, 400);
		VPullListView list = feedList(circle());
		waitFor(() -> rows(list).getCount() == 1);

		// a deleted drawing's detail
		synchronized (server.store()) {
			d.deleted = true;
		}
		// The detail of a deleted drawing shows a toast instead of the drawing.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DrawActivity.class).putExtra(DrawActivity.drawId, d.id);
		Robolectric.buildActivity(DrawActivity.class, intent).setup();
		waitFor(() -> "作品不存在或已被删除".equals(ShadowToast.getTextOfLatestToast()));
		// liking it is refused: the button works again and shows it not liked
		Button like = (Button) row(list, 0).findViewById(R.id.Btn_Like);
		like.performClick();
		waitFor(() -> like.isClickable() && text(row(list, 0), R.id.Btn_Like).equals("赞"));

		// the session ended elsewhere (E0002): to the welcome screen, the list is kept
		synchronized (server.store()) {
			// A new key in the store makes the app's session key stale, so the server refuses the
			// app's next request.
			me.sessionKey = Store.newKey();
		}
		list.refresh();
		waitFor(() -> welcomeStarted());
		list.findViewById(R.id.load_more_view).performClick();
		// Load more must also lead to the welcome screen. welcomeStarted removes the intent it
		// finds, so this wait needs a second start.
		waitFor(() -> welcomeStarted());
		// The refused requests leave the list's one row in place.
		assertEquals(1, rows(list).getCount());

		// offline: liking is refused at once
		offline();
		row(list, 0).findViewById(R.id.Btn_Like).performClick();
		assertEquals("当前网络不给力~", ShadowToast.getTextOfLatestToast());
	}

	static boolean welcomeStarted() {
		// Each call removes one intent from the application's started list, so an intent for
		// another screen is dropped while polling.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return next != null && next.getComponent().getClassName().equals(WelcomeActivity.class.getName());
	}
}
