/*
 * Tests the Me tab, the message list reached from the square tab, feedback, the painting exam
 * countdown and the update check, all against the shared test backend's Store. Each test puts
 * users, drawings, notifications or settings straight into the store under its lock, opens screens
 * by clicking through MainActivity tabs or by building an activity directly, and checks started
 * intents, toasts, dialogs and stored rows. Failures are simulated in two ways. answerAll points
 * ProtocolManager.BASE_URL at one static file, and every test that changes the URL or the store's
 * version fields restores them in a finally block, because later tests depend on them. Voice
 * playback is observed through ShadowMediaPlayer, with media info registered for the cached voice
 * path.
 */
package com.sollanor.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.sollanor.AppMainHelper;
import com.sollanor.MainActivity;
import com.sollanor.R;
import com.sollanor.datacache.CacheFileUtils;
import com.sollanor.protocol.ProtocolManager;
import com.sollanor.testing.AppTestCase;
import com.sollanor.tools.MD5Utils;
import com.sollanor.tools.SettingUtil;
import com.sollanor.ui.activity.DrawActivity;
import com.sollanor.ui.activity.DrawTimeLineActivity;
import com.sollanor.ui.activity.FeedbackActivity;
import com.sollanor.ui.activity.MessageActivity;
import com.sollanor.ui.activity.MineActivity;
import com.sollanor.ui.activity.PaintingExamCountdownActivity;
import com.sollanor.ui.activity.PhotoViewActivity;
import com.sollanor.ui.activity.ProfileActivity;
import com.sollanor.ui.activity.SettingActivity;
import com.sollanor.ui.activity.SquareActivity;
import com.sollanor.ui.activity.WelcomeActivity;
import com.sollanor.ui.comment.CommentTest;
import com.sollanor.ui.entity.HomePageUnitVO;
import com.sollanor.ui.widget.GoodEditText;
import com.sollanor.ui.widget.VPullListView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import backend.Store;

/** The Me tab, messages from the square tab, feedback, the exam countdown and the update check. */
public class MineTest extends AppTestCase {

	/** A picture file in the backend's files folder. */
	private static String picture(String name, int width) throws Exception {
		// Writes a blank PNG of the given width and height 5 into the backend's files folder. A
		// test can then tell from the decoded bitmap's width that this exact file was downloaded.
		ImageIO.write(new BufferedImage(width, 5, BufferedImage.TYPE_INT_RGB), "png", new File(server.store().filesDir, name));
		return name;
	}

	private static <T> T tab(MainActivity main, int index) {
		// Switching the tab host starts that tab's activity in the local activity manager, which
		// this method returns unchecked as the caller's type.
		main.getTabHost().setCurrentTab(index);
		@SuppressWarnings("unchecked")
		T a = (T) main.getLocalActivityManager().getCurrentActivity();
		return a;
	}

	/** Points the app at a file of the backend's files folder, which then answers every request. */
	private static void answerAll(String name, String body) throws Exception {
		// The body is written as UTF-8 so the Chinese text in it survives being served.
		Files.write(new File(server.store().filesDir, name).toPath(), body.getBytes(StandardCharsets.UTF_8));
		// The trailing "?" turns every request path the app appends into a query string, so the
		// server returns this one file for every call. Callers must restore BASE_URL afterwards.
		ProtocolManager.BASE_URL = url(name) + "?";
	}

	private static Intent started(android.app.Activity from, Class<?> type) {
		// Takes the next started intent off the activity's queue, so repeated calls check the
		// launches one after another in order.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void meTabShowsTheUserAndItsBarsOpenTheirScreens() throws Exception {
		Store.User user = addUser("小美", "secret1");
		synchronized (server.store()) {
			// The fields are set under the store lock because the backend's request threads may be
			// reading this user.
			user.identity = 2;
			user.gender = 1;
			user.avatar = picture("face" + user.id + ".png", 7);
		}
		// Tab 4 of the main screen is the Me tab. logInToMain opens it already signed in as this
		// user.
		MineActivity mine = tab(logInToMain(user), 4);
		assertEquals("小美", text(mine, R.id.mine_name_tv));
		// identity 2 together with gender 1 is shown as 高中生(女).
		assertEquals("高中生(女)", text(mine, R.id.mine_user_type_tv));
		ImageView head = (ImageView) mine.findViewById(R.id.mine_imageview);
		// Avatar loading is asynchronous, and a width of 7 proves that the picture written above
		// is what got decoded.
		waitFor(() -> head.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 7);

		click(mine, R.id.mine_first_ll);
		// The profile gets the user id as an int extra, while the timeline below gets it as a
		// String.
		assertEquals((int) user.id, started(mine, ProfileActivity.class).getIntExtra("viewUserID", 0));
		click(mine, R.id.mine_second_bar);
		assertEquals(String.valueOf(user.id), started(mine, DrawTimeLineActivity.class).getStringExtra(DrawTimeLineActivity.viewId));
		click(mine, R.id.mine_third_bar);
		started(mine, PaintingExamCountdownActivity.class);
		click(mine, R.id.mine_four_bar);
		started(mine, FeedbackActivity.class);
		click(mine, R.id.mine_five_bar);
		started(mine, SettingActivity.class);
	}

	private static View row(ListView list, int i) {
		// Skips the list's header views so index 0 is the first message.
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	private static int rows(ListView list) {
		// Assumes the list has headers, so its adapter is a HeaderViewListAdapter. The count does
		// not include the headers.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	@Test
	public void messagesShowEachKindPagedAndOpenWhatTheyPointAt() throws Exception {
		Store.User me = signIn("收信人");
		Store.User fan = addUser("粉丝", "secret1");
		Store.User other = addUser("别人", "secret1");
		Store.Drawing mine;
		Store.Drawing theirs;
		Store.Comment reply;
		synchronized (server.store()) {
			mine = addDrawing(me, null, 9, 5);
			theirs = addDrawing(other, null, 9, 5);
			// Writes a three-byte voice file that the reply below points at, so the download has
			// something to fetch.
			Files.write(new File(server.store().filesDir, "v" + mine.id + ".amr").toPath(), new byte[] { 1, 2, 3 });
			// Eight older follow notifications plus four newer ones for me make twelve rows. That
			// is more than the ten shown on the first page, which tests paging.
			for (int i = 0; i < 8; i++) {
				notify(me.id, addUser("旧粉" + i, "secret1").id, Store.Notification.TYPE_FOLLOW, 0, 0);
			}
			notify(me.id, fan.id, Store.Notification.TYPE_FOLLOW, 0, 0);
			notify(me.id, fan.id, Store.Notification.TYPE_LIKE, mine.id, 0);
			notify(me.id, fan.id, Store.Notification.TYPE_COMMENT, mine.id, comment(fan, mine, "画得好").id);
			// The reply is on someone else's drawing and addressed to me, so it shows as 回复了我. The
			// comment on my own drawing shows as 回答了提问.
			reply = comment(fan, theirs, "");
			reply.toUserId = me.id;
			reply.voice = "v" + mine.id + ".amr";
			reply.voiceSeconds = "3";
			notify(me.id, fan.id, Store.Notification.TYPE_COMMENT, theirs.id, reply.id);
			// not for me, and on a drawing since deleted: neither shows
			notify(other.id, fan.id, Store.Notification.TYPE_FOLLOW, 0, 0);
			// The like is stored before the drawing is marked deleted, so the notification exists
			// but points at a drawing that is gone.
			Store.Drawing gone = addDrawing(me, null, 9, 5);
			notify(me.id, fan.id, Store.Notification.TYPE_LIKE, gone.id, 0);
			gone.deleted = true;
		}
		// Tab 3 of the main screen is the square tab, whose news button opens the messages.
		SquareActivity square = tab(Robolectric.buildActivity(MainActivity.class).setup().get(), 3);
		click(square, R.id.Btn_News);
		MessageActivity messages = next(square, MessageActivity.class);
		ListView list = (ListView) messages.findViewById(R.id.Lv_Comment);
		// The first page holds 10 rows. The load more footer fetches the remaining 2.
		waitFor(() -> rows(list) == 10);
		click(messages, R.id.load_more_view);
		waitFor(() -> rows(list) == 12);

		// Rows come newest first, so the last notification created, the voice reply, is row 0.
		View voice = row(list, 0);
		assertEquals("刚刚 回复了我", text(voice, R.id.Tv_DayBefore));
		assertEquals(View.VISIBLE, voice.findViewById(R.id.VoiceView).getVisibility());
		View commented = row(list, 1);
		assertEquals("画得好", text(commented, R.id.Tv_Photo_Name));
		assertEquals("刚刚 回答了提问", text(commented, R.id.Tv_DayBefore));
		View liked = row(list, 2);
		assertEquals("赞了你的提问", text(liked, R.id.Tv_Photo_Name));
		View followed = row(list, 3);
		assertEquals("关注了你", text(followed, R.id.Tv_Photo_Name));
		assertEquals("粉丝", text(followed, R.id.Tv_UserName));

		followed.performClick();
		assertEquals((int) fan.id, started(messages, ProfileActivity.class).getIntExtra("viewUserID", 0));
		commented.performClick();
		assertEquals(mine.id, started(messages, DrawActivity.class).getLongExtra(DrawActivity.drawId, 0));
		liked.findViewById(R.id.Img_Drawing).performClick();
		HomePageUnitVO shown = (HomePageUnitVO) started(messages, PhotoViewActivity.class).getSerializableExtra("img");
		// The photo screen receives the drawing's first picture as a URL that ends with the
		// backend's files path.
		assertTrue(shown.getDrawing1().endsWith("/files/" + mine.pictures.get(0).image));

		String voiceUrl = url(reply.voice);
		// The player reads the voice from a cache file whose name is derived from the MD5 of the
		// voice URL, so the test computes the same path.
		String cached = CacheFileUtils.getVoicePath(MD5Utils.md5(voiceUrl));
		// Registers a 3000 ms clip for that cache path, so the shadow player accepts the file as a
		// data source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached), new ShadowMediaPlayer.MediaInfo(3000, 0));
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Collects every player the app creates, so the test can check its state and count the
		// players.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		voice.findViewById(R.id.VoiceView).performClick();
		// The download and prepare run asynchronously, so the test waits until the first player
		// reaches STARTED.
		waitFor(() -> !players.isEmpty() && players.get(0).getState() == ShadowMediaPlayer.State.STARTED);
	}

	@Test
	public void playingVoiceMessageStopsOnASecondTapAndReusedRowsShowTheirOwnKind() throws Exception {
		Store.User me = signIn("收信人");
		Store.User fan = addUser("粉丝", "secret1");
		Store.Drawing mine = addDrawing(me, null, 9, 5);
		// A null text gives a comment that is later filled in as a voice comment.
		Store.Comment voice = comment(fan, mine, null);
		synchronized (server.store()) {
			// Adds a notification of type 401 on the drawing. It is the second row in the list.
			notify(me.id, fan.id, 401, mine.id, 0);
			voice.voice = "v" + voice.id + ".amr";
			voice.voiceSeconds = "3";
			// The voice file is named after the comment's id and must exist in the files folder
			// before the app asks for it.
			Files.write(new File(server.store().filesDir, voice.voice).toPath(), new byte[] { 1, 2, 3 });
			notify(me.id, fan.id, Store.Notification.TYPE_COMMENT, mine.id, voice.id);
		}
		String cached = CacheFileUtils.getVoicePath(MD5Utils.md5(url(voice.voice)));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached), new ShadowMediaPlayer.MediaInfo(3000, 0));
		List<ShadowMediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// The message screen is built on its own here, without going through the square tab.
		ListView list = (ListView) Robolectric.buildActivity(MessageActivity.class).setup().get().findViewById(R.id.Lv_Comment);
		waitFor(() -> rows(list) == 2);
		CommentTest.row(list, 0).findViewById(R.id.VoiceView).performClick();
		waitFor(() -> !players.isEmpty() && players.get(0).getState() == ShadowMediaPlayer.State.STARTED);
		// A second tap on the same row is meant to stop the clip and not start another one.
		CommentTest.row(list, 0).findViewById(R.id.VoiceView).performClick();
		// Gives any extra player time to appear before the count is checked.
		Thread.sleep(1000);
		// Still exactly one player proves that the second tap did not start a new playback.
		assertEquals(1, players.size());

		// a new text comment comes first: each row is drawn in the view the row above had
		notify(me.id, fan.id, Store.Notification.TYPE_COMMENT, mine.id, comment(fan, mine, "画得好").id);
		((VPullListView) list).refresh();
		// The new text comment is the newest, so after the refresh it is row 0 and the voice
		// comment moves to row 1.
		waitFor(() -> rows(list) == 3);
		View text = CommentTest.row(list, 0);
		// The text row hides the voice widget and shows the text, so no voice state carries over.
		assertEquals(View.GONE, text.findViewById(R.id.VoiceView).getVisibility());
		assertEquals(View.VISIBLE, text.findViewById(R.id.Tv_Photo_Name).getVisibility());
		// The former voice row now at position 1 shows its avatar and hides Tv_Action.
		assertEquals(View.VISIBLE, CommentTest.row(list, 1).findViewById(R.id.Img_Commenter).getVisibility());
		assertEquals(View.GONE, CommentTest.row(list, 1).findViewById(R.id.Tv_Action).getVisibility());
	}

	private static FeedbackActivity feedbackScreen() {
		// Starts the feedback screen directly with an explicit intent, without going through the
		// Me tab.
		return Robolectric.buildActivity(FeedbackActivity.class, new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class))
				.setup().get();
	}

	private static List<String> feedbacksOf(Store.User user) {
		List<String> all = new ArrayList<>();
		// Reads the store under its lock and collects only this user's feedback texts, in the
		// map's iteration order.
		synchronized (server.store()) {
			for (Store.Feedback f : server.store().feedbacks.values()) {
				if (f.userId == user.id) {
					all.add(f.content);
				}
			}
		}
		return all;
	}

	@Test
	public void feedbackIsStoredAndThanked() {
		Store.User user = signIn("提意见的");
		MineActivity mine = tab(Robolectric.buildActivity(MainActivity.class).setup().get(), 4);
		click(mine, R.id.mine_four_bar);
		FeedbackActivity feedback = next(mine, FeedbackActivity.class);
		((EditText) feedback.findViewById(R.id.feedback_comment_et)).setText("希望能按画种筛选");
		// The counter counts characters, and 希望能按画种筛选 has 8.
		assertEquals("8/140", text(feedback, R.id.feedback_len_tv));
		click(feedback, R.id.titlebar_rightbutton);
		// Sending is asynchronous, so the test waits for the thank-you dialog before reading the
		// store.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("提交成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals(1, feedbacksOf(user).size());
		assertEquals("希望能按画种筛选", feedbacksOf(user).get(0));
	}

	@Test
	public void feedbackRefusesEmptyTextKeeps140AndAStaleSessionGoesToLogin() {
		Store.User user = signIn("提意见的");
		FeedbackActivity feedback = feedbackScreen();
		click(feedback, R.id.titlebar_rightbutton);
		// An empty text only shows a toast. No dialog appears and nothing is stored.
		assertEquals("请输入意见~", ShadowToast.getTextOfLatestToast());

		StringBuilder long150 = new StringBuilder();
		for (int i = 0; i < 150; i++) {
			long150.append('画');
		}
		((EditText) feedback.findViewById(R.id.feedback_comment_et)).setText(long150);
		// Of the 150 characters typed, the field keeps 140, the maximum the counter shows.
		assertEquals("140/140", text(feedback, R.id.feedback_len_tv));
		click(feedback, R.id.titlebar_rightbutton);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The stored text is the truncated 140 characters.
		assertEquals(140, feedbacksOf(user).get(0).length());

		// Clears the earlier success dialog, so a null dialog later proves that no new one was
		// shown.
		ShadowAlertDialog.reset();
		synchronized (server.store()) {
			user.sessionKey = Store.newKey(); // logged in on another phone
		}
		((EditText) feedback.findViewById(R.id.feedback_comment_et)).setText("再提一条");
		click(feedback, R.id.titlebar_rightbutton);
		// A replaced session key makes the server reject the request, and the app moves to the
		// login screen.
		waitFor(() -> shadowOf(feedback).peekNextStartedActivity() != null);
		started(feedback, WelcomeActivity.class);
		// No dialog and still one stored feedback: the rejected request stored nothing and was not
		// thanked.
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(1, feedbacksOf(user).size());
	}

	@Test
	public void failedFeedbackIsKeptAndSaid() throws Exception {
		signIn("提意见的");
		FeedbackActivity feedback = feedbackScreen();
		((EditText) feedback.findViewById(R.id.feedback_comment_et)).setText("希望能按画种筛选");
		// BASE_URL is static and shared with later tests, so it is saved here and restored in the
		// finally block.
		String base = ProtocolManager.BASE_URL;
		try {
			// Every request now gets an HTML page instead of the expected reply, so the submit
			// fails.
			answerAll("wifi.html", "<html><body>请先登录无线网络</body></html>");
			click(feedback, R.id.titlebar_rightbutton);
			// The failure toast arrives asynchronously, after the answer cannot be used.
			waitFor(() -> "提交失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			ProtocolManager.BASE_URL = base;
		}
		assertEquals("希望能按画种筛选", text(feedback, R.id.feedback_comment_et));
		ShadowToast.reset();
		// With no active network the submit fails at once, which is why the toast below is checked
		// without waiting.
		shadowOf((ConnectivityManager) feedback.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(feedback, R.id.titlebar_rightbutton);
		// In both failures the typed text stays in the field.
		assertEquals("提交失败，请稍后再试", ShadowToast.getTextOfLatestToast());
		assertEquals("希望能按画种筛选", text(feedback, R.id.feedback_comment_et));
	}

	private static PaintingExamCountdownActivity countdownScreen(MineActivity mine) {
		click(mine, R.id.mine_third_bar);
		PaintingExamCountdownActivity screen = next(mine, PaintingExamCountdownActivity.class);
		// Reads the activity's private canUpdate field and polls until it is true before returning
		// the screen.
		waitFor(() -> ReflectionHelpers.<Boolean>getField(screen, "canUpdate"));
		return screen;
	}

	private static EditText name(PaintingExamCountdownActivity screen) {
		// GoodEditText wraps the EditText that actually holds the name.
		return ((GoodEditText) screen.findViewById(R.id.painting_exam_countdown_name_et)).getEditText();
	}

	private static Store.CountDown countDownOf(Store.User user) {
		// Returns the first countdown stored for the user, or null when there is none.
		synchronized (server.store()) {
			for (Store.CountDown cd : server.store().countdowns.values()) {
				if (cd.userId == user.id) {
					return cd;
				}
			}
			return null;
		}
	}

	@Test
	public void countdownIsSavedReadBackOnTheNextVisitAndShownOnTheTimeline() {
		Store.User user = signIn("考生");
		MineActivity mine = tab(Robolectric.buildActivity(MainActivity.class).setup().get(), 4);
		PaintingExamCountdownActivity screen = countdownScreen(mine);
		name(screen).setText("美术联考");
		// The name is saved as it is typed, with no save button, so the test polls the store.
		waitFor(() -> countDownOf(user) != null && "美术联考".equals(countDownOf(user).name));
		screen.findViewById(R.id.painting_exam_countdown_toggle).performClick();
		// Turning the toggle on stores status 1.
		waitFor(() -> countDownOf(user).status == 1);
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 30);
		// The date 30 days ahead, formatted the way the store's end date and the settings are
		// compared below.
		String date = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
		click(screen, R.id.painting_exam_countdown_date_rl);
		// Clicking the date row opens a DatePickerDialog, and the test sets that dialog's date
		// before confirming.
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The confirmed date reaches the store asynchronously. It is also kept locally, as the
		// next asserts check.
		waitFor(() -> date.equals(new SimpleDateFormat("yyyy-MM-dd").format(countDownOf(user).endDate)));
		assertEquals("美术联考", countDownOf(user).name);
		assertEquals(date, SettingUtil.getCountdown());
		assertEquals("美术联考", SettingUtil.getCountdownName());

		// Clearing the local copies forces the next visit to read the name, toggle and date back
		// from the server.
		SettingUtil.saveCountdown("");
		SettingUtil.saveCountdownName("");
		PaintingExamCountdownActivity again = countdownScreen(mine);
		assertEquals("美术联考", name(again).getText().toString());
		assertTrue(((ToggleButton) again.findViewById(R.id.painting_exam_countdown_toggle)).isChecked());
		// Loading the screen again writes the server's date back into the local setting.
		assertEquals(date, SettingUtil.getCountdown());

		click(mine, R.id.mine_second_bar);
		DrawTimeLineActivity timeline = next(mine, DrawTimeLineActivity.class);
		// The timeline shows the countdown name once its own load has finished.
		waitFor(() -> "美术联考".equals(text(timeline, R.id.Tv_lable)));
		assertEquals(View.VISIBLE, timeline.findViewById(R.id.Layout_CountDown).getVisibility());
		// The exam date is 30 days ahead, shown as 30天.
		assertEquals("30天", text(timeline, R.id.Tv_Day));
	}

	@Test
	public void countdownAndUpdateCheckBearAnAnswerWithoutResults() throws Exception {
		Store.User user = signIn("考生");
		MineActivity mine = tab(Robolectric.buildActivity(MainActivity.class).setup().get(), 4);
		PaintingExamCountdownActivity screen;
		String base = ProtocolManager.BASE_URL;
		try {
			// Every request now gets a reply that has a result code but no result data.
			answerAll("ok.json", "{\"resultCode\":1}");
			screen = countdownScreen(mine);
			// The update check shows a progress dialog, which must close even with a reply that
			// holds no version.
			AppMainHelper.getInstance(mine).checkUpdate();
			Dialog checking = ShadowDialog.getLatestDialog();
			waitFor(() -> !checking.isShowing());
		} finally {
			ProtocolManager.BASE_URL = base;
		}
		// With the real server back, the screen opened on the empty reply still saves the name.
		name(screen).setText("美术联考");
		waitFor(() -> countDownOf(user) != null && "美术联考".equals(countDownOf(user).name));
	}

	@Test
	public void updateCheckOffersANewerVersionElseSaysItIsTheLatest() {
		Store store = server.store();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		try {
			synchronized (store) {
				// A server version of 1.1 makes the app offer an update, with this text as the
				// dialog message.
				store.appVersion = "1.1";
				store.appUpdateInfo = "新增画考倒计时";
			}
			AppMainHelper.getInstance(main).checkUpdate();
			Dialog checking = ShadowDialog.getLatestDialog();
			waitFor(() -> !checking.isShowing());
			AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("检测到新版本，是否更新？", shadowOf(prompt).getTitle().toString());
			assertEquals("新增画考倒计时", shadowOf(prompt).getMessage().toString());
			// Accepting the update opens the APK download in a browser view intent.
			prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitFor(() -> shadowOf((android.app.Activity) main).peekNextStartedActivity() != null);
			Intent open = shadowOf((android.app.Activity) main).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, open.getAction());
			// The APK URL uses the backend host on port 8081 under /files.
			assertEquals("https://" + HOST + ":8081/files/xueyou.apk", open.getDataString());

			synchronized (store) {
				// With the server version at 1.0 the check only says the app is up to date.
				store.appVersion = "1.0";
			}
			AppMainHelper.getInstance(main).checkUpdate();
			waitFor(() -> "当前版本为最新版本".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// Puts the shared store's version fields back, so later tests see no pending update.
			synchronized (store) {
				store.appVersion = "1.0";
				store.appUpdateInfo = null;
			}
		}
	}
}
