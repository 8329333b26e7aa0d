/*
 * Tests the comment screen reached from the follow feed: paging, text, voice and photo comments,
 * replies, deletion, playback and refusals, checking both the screen and the server store. seed()
 * builds a drawing's owner and a signed-in follower. Each test then opens the main screen, waits
 * for the feed row, and builds the screen the row started with open(), which passes the intent
 * through a Parcel first. The HostMicrophone shadow makes every stopped recording a real 3-second
 * AMR file, so a held record button gives a length. The public static helpers are also used by
 * FeedTest.
 */
package com.sollanor.ui.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.sollanor.MainActivity;
import com.sollanor.R;
import com.sollanor.testing.AppTestCase;
import com.sollanor.ui.activity.CircleActivity;
import com.sollanor.ui.activity.CommentActivity;
import com.sollanor.ui.activity.PhotoViewActivity;
import com.sollanor.ui.activity.PhotoViewSimpleActivity;
import com.sollanor.ui.adapter.CommentAdapter;
import com.sollanor.ui.widget.TopAlertView;
import com.sollanor.ui.widget.VPullListView;
import com.sollanor.ui.widget.VoiceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.Store;

/** Comments on a drawing opened from the follow feed. */
@Config(shadows = CommentTest.HostMicrophone.class)
public class CommentTest extends AppTestCase {

	/** The host's microphone: a stopped recording holds 3 s of AMR-NB (150 frames). */
	@Implements(MediaRecorder.class)
	public static class HostMicrophone extends ShadowMediaRecorder {
		/**
		 * After the shadow's own stop, the recorder's output file holds 150 frames, so the screen
		 * has a real file to send. The IOException is rethrown unchecked because stop() declares
		 * none.
		 */
		@Implementation
		@Override
		protected void stop() {
			super.stop();
			try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
				out.write(amr(150));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	/** "#!AMR\n" and n frames of mode 7 (32 bytes, 20 ms each). */
	public static byte[] amr(int frames) {
		// Six header bytes plus 32 per frame, so amr(150) is 6 + 4800 = 4806 bytes.
		byte[] data = new byte[6 + 32 * frames];
		System.arraycopy("#!AMR\n".getBytes(), 0, data, 0, 6);
		for (int i = 0; i < frames; i++) {
			// Only the first byte of each frame is set; the remaining 31 stay zero.
			data[6 + 32 * i] = 0x3C;
		}
		return data;
	}

	/** Holds the view down for the given seconds (0: a tap) and lifts. */
	public static void hold(View v, int seconds) {
		// Both events are at (10,10). idleFor moves the main looper's clock on, so timers the view
		// posted while it was pressed run as if it were held that long.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	/**
	 * These are set by seed() and followFeed(). circle is kept so backTo can resume it and its
	 * feed rows can be read again.
	 */
	private Store.User owner;
	private Store.User me;
	private Store.Drawing drawing;
	private ListView feed;
	private CircleActivity circle;

	/** owner's drawing (one 600x800 picture) in the follow feed of me, who follows owner. */
	private void seed() {
		owner = addUser("画主", "secret1");
		me = signIn("学友");
		follow(me, owner);
		drawing = addDrawing(owner, null, 600, 800);
	}

	private Store.Comment comment(Store.User by, String body) {
		return comment(by, drawing, body);
	}

	private List<Store.Comment> comments() {
		synchronized (server.store()) {
			// Only comments on this test's drawing are counted. The store is read under its lock
			// because the server changes these maps.
			return server.store().comments.values().stream().filter(c -> c.drawingId == drawing.id).collect(Collectors.toList());
		}
	}

	/** Who was told of comment c (type 400), e.g. "[12, 15]". */
	private String notified(Store.Comment c) {
		synchronized (server.store()) {
			// Only notifications of type 400 that point at this comment are listed.
			return server.store().notifications.values().stream().filter(n -> n.commentId == c.id && n.type == 400)
					.map(n -> n.toUserId).collect(Collectors.toList()).toString();
		}
	}

	/** The main screen's follow feed, with the drawing in its first row. */
	private void followFeed() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The main screen hosts its tabs as activities, and after setup the current one is the
		// circle tab.
		circle = (CircleActivity) main.getLocalActivityManager().getCurrentActivity();
		feed = (ListView) circle.findViewById(R.id.Lv_Discover);
		// The feed loads asynchronously, so the first row may not exist yet.
		waitFor(() -> rows(feed) > 0);
	}

	/** CommentActivity opened by the comment button of the feed's row. */
	private CommentActivity openComments() {
		followFeed();
		row(feed, 0).findViewById(R.id.Btn_Commnet).performClick();
		return open(circle, CommentActivity.class);
	}

	/** Builds what `from` started last from its intent, parcelled as the system hands it on. */
	public static <T extends Activity> T open(Activity from, Class<T> type) {
		// getNextStartedActivity removes the intent from the queue, so each started screen can be
		// opened only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		// The parcel must be read from the start. The copy holds only what survives parcelling, as
		// a real launch would.
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return Robolectric.buildActivity(type, copy).setup().get();
	}

	/** The user is back on a (paused while another screen was on top). */
	public static void backTo(Activity a) {
		Instrumentation system = new Instrumentation();
		// Pausing then resuming runs the screen's resume path, and idle lets anything it posted
		// run before the caller reads the feed.
		system.callActivityOnPause(a);
		system.callActivityOnResume(a);
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static int rows(ListView list) {
		// The adapter count includes the list's headers and footers. For example, 10 comments with
		// one header and one footer give an adapter count of 12 and 10 rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The row the list shows at that position (headers not counted), scrolled to if need be. */
	public static View row(ListView list, int position) {
		int p = position + list.getHeaderViewsCount();
		// Pending layout must finish before the visible range is read.
		shadowOf(Looper.getMainLooper()).idle();
		if (p < list.getFirstVisiblePosition() || p > list.getLastVisiblePosition()) {
			list.setSelection(p);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Children are indexed from the first visible position. For example, position 11 with one
		// header is p = 12, and with the first visible position at 5 it is child 7.
		return list.getChildAt(p - list.getFirstVisiblePosition());
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.Lv_Comment);
	}

	private static String alert(Activity a) {
		return ((TopAlertView) a.findViewById(R.id.TopAlert)).getTvAlert().getText().toString();
	}

	/** The message of the next dialog shown (not a progress one). */
	public static String dialog() {
		// A progress dialog is also an AlertDialog, so the wait skips it. The reset makes the next
		// call wait for a new dialog.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		ShadowAlertDialog.reset();
		return shadowOf(d).getMessage().toString();
	}

	/** Taps `menu`, picks the camera there and hands back a width x height photo. */
	public static void takePhoto(Activity a, int menu, int width, int height) {
		a.findViewById(menu).performClick();
		// pop_1 is the camera item of the picture menu; answerCamera then answers the camera
		// request the screen made.
		popup(R.id.pop_1).performClick();
		answerCamera(a, width, height);
	}

	@Test
	public void commentsComeTenAPageNewestFirstAndLoadMoreAddsTheRest() {
		seed();
		for (int i = 1; i <= 12; i++) {
			comment(owner, "第" + i + "条");
		}
		CommentActivity a = openComments();
		ListView list = list(a);
		// The first page holds ten comments, newest first, so the twelfth comment heads it.
		waitFor(() -> rows(list) == 10);
		assertEquals("第12条", text(row(list, 0), R.id.Tv_Photo_Name));
		list.findViewById(R.id.load_more_view).performClick();
		waitFor(() -> rows(list) == 12);
		// Load more adds the remaining two, so the oldest comment ends up at row 11.
		assertEquals("第1条", text(row(list, 11), R.id.Tv_Photo_Name));
	}

	@Test
	public void textCommentShowsInTheListAndCountsOnTheFeed() {
		seed();
		CommentActivity a = openComments();
		((EditText) a.findViewById(R.id.Et_Coment)).setText("线条很稳");
		a.findViewById(R.id.Btn_Comment).performClick();
		waitFor(() -> rows(list(a)) == 1);
		assertEquals("线条很稳", text(row(list(a), 0), R.id.Tv_Photo_Name));
		// The feed's comment count is read after the circle screen is back in front.
		backTo(circle);
		assertEquals("查看所有1条回答", text(row(feed, 0), R.id.Tv_Comment_Count));
		Store.Comment c = comments().get(0);
		assertEquals(me.id, c.userId);
		// The only user notified is the drawing's owner, since the commenter is the signed-in
		// user.
		assertEquals("[" + owner.id + "]", notified(c));
	}

	@Test
	public void heldVoiceIsSentWithItsLengthAndATapIsTooShort() {
		seed();
		CommentActivity a = openComments();
		// btn_Mode switches the input bar to the record button.
		a.findViewById(R.id.btn_Mode).performClick();
		View record = a.findViewById(R.id.BTn_Record);
		hold(record, 0);
		assertEquals("语音时间太短", alert(a));
		// A 3-second hold makes the shadow write 150 frames, and the row and the store both say 3.
		hold(record, 3);
		waitFor(() -> rows(list(a)) == 1);
		assertEquals("3", ((VoiceView) row(list(a), 0).findViewById(R.id.VoiceView)).tvTime.getText().toString());
		assertEquals(1, comments().size());
		assertEquals("3", comments().get(0).voiceSeconds);
		// a minute later (past the 60 s limit of the stopped timer) the next one is sent too
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(70));
		hold(record, 3);
		waitFor(() -> rows(list(a)) == 2);
		// a gesture the system takes away stops the timer and sends nothing
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// ACTION_CANCEL ends the gesture without a lift.
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 10, 10, 0));
		assertEquals(View.INVISIBLE, a.findViewById(R.id.TimeRecord).getVisibility());
		// Idling well past the recording limit shows that no delayed send is still waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(70));
		assertEquals(2, comments().size());
	}

	@Test
	public void failedPictureAndTextKeepTheTextForTheNextSend() {
		seed();
		CommentActivity a = openComments();
		ConnectivityManager net = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = net.getActiveNetworkInfo();
		// With no active network info, the app sees itself as offline.
		shadowOf(net).setActiveNetworkInfo(null);
		takePhoto(a, R.id.btn_Pic, 600, 900);
		// tempFileName is a private field of the screen, read by reflection. It becomes non-null
		// once the photo is taken, so the send below includes a picture.
		waitFor(() -> ReflectionHelpers.getField(a, "tempFileName") != null);
		// Clearing earlier toasts ensures the latest toast is the send's answer.
		ShadowToast.reset();
		EditText input = (EditText) a.findViewById(R.id.Et_Coment);
		input.setText("线条很稳");
		a.findViewById(R.id.Btn_Comment).performClick();
		assertEquals("线条很稳", input.getText().toString());
		assertEquals("评论失败", ShadowToast.getTextOfLatestToast());
		shadowOf(net).setActiveNetworkInfo(online);
		a.findViewById(R.id.Btn_Comment).performClick();
		// The retried send carries only the text: the stored comment has no picture.
		waitFor(() -> rows(list(a)) == 1);
		assertEquals("线条很稳", comments().get(0).body);
		assertNull(comments().get(0).picture);
		// the drawing is deleted meanwhile: the server refuses, the text stays
		synchronized (server.store()) {
			// The flag is set under the store's lock, and the server then refuses comments on the
			// drawing.
			drawing.deleted = true;
		}
		input.setText("暗部再压一压");
		a.findViewById(R.id.Btn_Comment).performClick();
		waitFor(() -> "暗部再压一压".equals(input.getText().toString()));
	}

	@Test
	public void loadMoreOnAnEmptyListAfterAnOfflineRefreshAsksForTheFirstPage() {
		seed();
		CommentActivity a = openComments();
		// The screen's list wraps its CommentAdapter for the header and footer. getComments() is
		// non-null once the first load has answered.
		CommentAdapter adapter = (CommentAdapter) ((HeaderViewListAdapter) list(a).getAdapter()).getWrappedAdapter();
		waitFor(() -> adapter.getComments() != null);
		// This comment is added after the first load, so only a later request can bring it.
		comment(owner, "迟来的");
		ConnectivityManager net = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = net.getActiveNetworkInfo();
		shadowOf(net).setActiveNetworkInfo(null);
		((VPullListView) list(a)).refresh();
		// The refresh ran while offline, so the list is still empty when load more asks again
		// online, and it must get the first page to show the comment.
		shadowOf(net).setActiveNetworkInfo(online);
		list(a).findViewById(R.id.load_more_view).performClick();
		waitFor(() -> rows(list(a)) == 1);
	}

	@Test
	public void photoFromTheCameraIsSentWithItsSize() {
		seed();
		CommentActivity a = openComments();
		// 600x900 passes both checks of the refusal test: the width is at least 250, and the ratio
		// 900/600 = 1.5 lies between 0.5 and 2.
		takePhoto(a, R.id.btn_Pic, 600, 900);
		waitFor(() -> rows(list(a)) == 1);
		assertEquals(View.VISIBLE, row(list(a), 0).findViewById(R.id.PicView).getVisibility());
		Store.Comment c = comments().get(0);
		assertEquals(600, c.picWidth);
		assertEquals(900, c.picHeight);
	}

	@Test
	public void tappingARowRepliesToItsAuthor() {
		seed();
		Store.User other = addUser("甲", "secret1");
		comment(other, "请指教");
		CommentActivity a = openComments();
		waitFor(() -> rows(list(a)) == 1);
		EditText input = (EditText) a.findViewById(R.id.Et_Coment);
		// Tapping the same row twice sets and then clears the reply, so the hint returns to its
		// default. A third tap sets it again.
		row(list(a), 0).performClick();
		row(list(a), 0).performClick();
		assertEquals("写点评语", input.getHint().toString());
		row(list(a), 0).performClick();
		assertEquals("回答：甲", input.getHint().toString());
		input.setText("暗部再压一压");
		a.findViewById(R.id.Btn_Comment).performClick();
		waitFor(() -> rows(list(a)) == 2);
		// The reply is newest, so it is row 0, and its line names the user it answers.
		assertTrue(text(row(list(a), 0), R.id.Tv_DayBefore).endsWith("回复: 甲"));
		Store.Comment reply = comments().get(1);
		assertEquals(other.id, reply.toUserId);
		// Both the drawing's owner and the user answered are notified.
		assertEquals("[" + owner.id + ", " + other.id + "]", notified(reply));
	}

	@Test
	public void voiceCommentPlaysAndPictureCommentOpensLarge() throws IOException {
		seed();
		// Both comments start without text. The voice and the picture are attached in the store
		// and written to its files directory afterwards.
		Store.Comment voice = comment(owner, null);
		Store.Comment picture = comment(owner, null);
		synchronized (server.store()) {
			voice.voice = "v" + voice.id + ".amr";
			voice.voiceSeconds = "3";
			Files.write(new File(server.store().filesDir, voice.voice).toPath(), amr(150));
			picture.picture = "p" + picture.id + ".jpg";
			picture.picWidth = 600;
			picture.picHeight = 800;
			jpeg(new File(server.store().filesDir, picture.picture), 600, 800);
		}
		// Every media source reports 3000 ms, so the player knows a 3-second length.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		CommentActivity a = openComments();
		waitFor(() -> rows(list(a)) == 2);
		// The voice comment was created first, so it is the older one, at row 1.
		VoiceView player = (VoiceView) row(list(a), 1).findViewById(R.id.VoiceView);
		player.performClick();
		// the countdown goes on only while the player plays
		waitFor(() -> player.tvTime.getText().toString().equals("2"));
		row(list(a), 0).findViewById(R.id.PicView).performClick();
		PhotoViewSimpleActivity large = open(a, PhotoViewSimpleActivity.class);
		assertEquals(url(picture.picture), large.getIntent().getStringExtra("picUrl"));
	}

	@Test
	public void switchingVoiceCommentsLeavesTheNewOnePlayingUntilTappedAgain() throws Exception {
		seed();
		// At 50 frames a second of 20 ms each, amr(50 * seconds) gives 250 frames for 5 s and 150
		// for 3 s. Newest first, the 3-second comment is row 0.
		for (int seconds : new int[] { 5, 3 }) {
			Store.Comment c = comment(owner, null);
			synchronized (server.store()) {
				c.voice = "v" + c.id + ".amr";
				c.voiceSeconds = "" + seconds;
				Files.write(new File(server.store().filesDir, c.voice).toPath(), amr(50 * seconds));
			}
		}
		// Every source reports 5000 ms, whatever clip it holds.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Each MediaPlayer the screen creates is recorded, so the count below shows how many plays
		// were started.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		CommentActivity a = openComments();
		waitFor(() -> rows(list(a)) == 2);
		VoiceView three = (VoiceView) row(list(a), 0).findViewById(R.id.VoiceView);
		VoiceView five = (VoiceView) row(list(a), 1).findViewById(R.id.VoiceView);
		three.performClick();
		waitFor(() -> three.tvTime.getText().toString().equals("2"));
		five.performClick();
		// counts on to 2 past the end of the 3 s clip, and a tap then stops it
		waitFor(() -> five.tvTime.getText().toString().equals("2"));
		five.performClick();
		waitFor(() -> five.tvTime.getText().toString().equals("5"));
		// The pause gives any late player creation time to appear before the count is checked; the
		// stopping tap must not create one.
		Thread.sleep(1000);
		assertEquals(2, players.size());
	}

	@Test
	public void ownCommentIsDeletedByLongPressButAnothersOffersNothing() {
		seed();
		comment(owner, "他的");
		comment(me, "我的");
		CommentActivity a = openComments();
		waitFor(() -> rows(list(a)) == 2);
		// Row 1 is the owner's older comment, and a long press there opens no dialog.
		row(list(a), 1).performLongClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		row(list(a), 0).performLongClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 of the menu on one's own comment deletes it.
		shadowOf(menu).clickOnItem(0);
		waitFor(() -> rows(list(a)) == 1);
		assertEquals("他的", text(row(list(a), 0), R.id.Tv_Photo_Name));
		backTo(circle);
		assertEquals("查看所有1条回答", text(row(feed, 0), R.id.Tv_Comment_Count));
		assertEquals(1, comments().size());
	}

	@Test
	public void voiceHeldOnThePhotoViewerIsPostedOnThatDrawing() {
		seed();
		followFeed();
		row(feed, 0).findViewById(R.id.Img_Content).performClick();
		// A tap on the picture opens the photo viewer, which has a record button of its own.
		PhotoViewActivity viewer = open(circle, PhotoViewActivity.class);
		hold(viewer.findViewById(R.id.Btn_Record), 3);
		waitFor(() -> comments().size() == 1);
		assertEquals("3", comments().get(0).voiceSeconds);
		assertEquals(me.id, comments().get(0).userId);
		waitFor(() -> "上传完成".equals(alert(viewer)));
		backTo(circle);
		assertEquals("查看所有1条回答", text(row(feed, 0), R.id.Tv_Comment_Count));
	}

	@Test
	public void smallOrNarrowPhotosAndACancelledAlbumAreRefused() {
		seed();
		CommentActivity a = openComments();
		a.findViewById(R.id.btn_Pic).performClick();
		popup(R.id.pop_2).performClick();
		// A cancelled album returns no data, and the screen must go on working for the photo
		// attempts below.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		takePhoto(a, R.id.btn_Pic, 300, 300);
		assertEquals("图片宽度不能小于250像素", dialog());
		takePhoto(a, R.id.btn_Pic, 500, 1200);
		// 1200/500 = 2.4 is above the ratio limit of 2.
		assertEquals("图片高与宽比例须在<=2且＞=0.5之间", dialog());
		assertTrue(comments().isEmpty());
	}

	@Test
	public void cameraAnswerReachingTheRecreatedScreenLeavesItWorking() {
		seed();
		followFeed();
		row(feed, 0).findViewById(R.id.Btn_Commnet).performClick();
		// The controller is kept so the screen can be recreated while the camera request is
		// pending.
		ActivityController<CommentActivity> c = Robolectric.buildActivity(CommentActivity.class,
				shadowOf(circle).getNextStartedActivity()).setup();
		c.get().findViewById(R.id.btn_Pic).performClick();
		popup(R.id.pop_1).performClick();
		Intent camera = shadowOf(c.get()).getNextStartedActivityForResult().intent;
		c.recreate();
		// The answer to the request made before recreation reaches the new instance with no data.
		shadowOf(c.get()).receiveResult(camera, Activity.RESULT_OK, null);
		// A later photo from the recreated screen still ends in a stored comment.
		takePhoto(c.get(), R.id.btn_Pic, 600, 900);
		waitFor(() -> comments().size() == 1);
	}
}
