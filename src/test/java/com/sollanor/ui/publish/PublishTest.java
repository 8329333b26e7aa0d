/*
 * Robolectric tests that drive the publish screen through its views against the backend test
 * server, then check what the server stored. publishTab builds the main activity and opens its
 * third tab. choose plays out a pick on a chooser screen and hands the result back. top posts the
 * user's id and session key to a feed endpoint and returns the first unit of the answer. The first
 * test fills in every field, publishes, and expects the post at the head of three feeds; the
 * second recreates the screen while the camera or album is open; the third checks each refusal.
 */
package com.sollanor.ui.publish;

import static com.sollanor.ui.comment.CommentTest.dialog;
import static com.sollanor.ui.comment.CommentTest.hold;
import static com.sollanor.ui.comment.CommentTest.takePhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sollanor.MainActivity;
import com.sollanor.R;
import com.sollanor.testing.AppTestCase;
import com.sollanor.tools.SettingUtil;
import com.sollanor.ui.activity.ClassifyActivity;
import com.sollanor.ui.activity.CreateTimeActivity;
import com.sollanor.ui.activity.PublishActivity;
import com.sollanor.ui.comment.CommentTest;
import com.sollanor.ui.widget.VoiceViewPic;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

/** The publish tab: a photo with description, subject, time spent, place and voice note. */
@Config(shadows = CommentTest.HostMicrophone.class)
public class PublishTest extends AppTestCase {

	/**
	 * Builds and resumes the whole main activity, clicks the tab indicator at index 2 (the third
	 * tab), and returns the activity that tab now shows; the cast fails if that tab hosts any
	 * other activity.
	 */
	private PublishActivity publishTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.getTabWidget().getChildAt(2).performClick();
		return (PublishActivity) main.getLocalActivityManager().getCurrentActivity();
	}

	/** Taps a bar, then the choice `item` on the screen it opens, and hands the choice back. */
	private static void choose(PublishActivity p, int bar, Class<? extends Activity> screen, int item) {
		p.findViewById(bar).performClick();
		// The click must have started `screen` for a result; the shadow's queue hands back that
		// request, and the class name check catches a click that opened something else.
		IntentForResult request = shadowOf(p).getNextStartedActivityForResult();
		assertEquals(screen.getName(), request.intent.getComponent().getClassName());
		// The chooser is built from the very intent the publish screen sent, so any extras it
		// passed reach it.
		Activity chooser = Robolectric.buildActivity(screen, request.intent).setup().get();
		chooser.findViewById(item).performClick();
		// Picking an item must finish the chooser; its result code and data are then delivered to
		// the publish screen by hand, because two separately built Robolectric activities are not
		// linked.
		assertTrue(chooser.isFinishing());
		shadowOf(p).receiveResult(request.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
	}

	/** The first unit of a feed as the backend answers it to me. */
	private static JsonObject top(Store.User me, String path) throws IOException {
		// Setting doOutput makes HttpURLConnection send a POST; the body is the form with the
		// user's id and session key, and the feed path is appended to the /rest/xueyou base on
		// port 8081. If resultMap.units is empty, get(0) throws rather than returning null.
		HttpURLConnection c = (HttpURLConnection) new URL("https://" + HOST + ":8081/rest/xueyou" + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("userID=" + me.id + "&passID=" + me.sessionKey).getBytes(StandardCharsets.UTF_8));
		JsonObject answer = JsonParser.parseReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
		return answer.getAsJsonObject("resultMap").getAsJsonArray("units").get(0).getAsJsonObject();
	}

	@Test
	public void photoWithItsDetailsAndVoiceNoteGoesToTheTopOfTheFeedsAndTimeline() throws IOException {
		Store.User me = signIn("画者");
		// The count is taken before publishing so the final check can demand exactly one new
		// drawing, whatever earlier tests left in the store.
		int drawingsBefore = server.store().drawings.size();
		// The stored city is what the place bar is later expected to show and what the feeds
		// report as drawingLocation.
		SettingUtil.setValueForKey("LOCATION", "北京市");
		SettingUtil.setValueForKey("GPS", "39.9,116.4");
		// Any source the shadow player opens reports 3000 ms with no preparation delay, matching
		// the 3 seconds the voice bar shows and the soundTime the feeds report.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		PublishActivity p = publishTab();
		// The preview frame turns visible only after the photo is accepted, and that happens
		// asynchronously, hence the wait.
		takePhoto(p, R.id.publish_imageview, 600, 800);
		waitFor(() -> p.findViewById(R.id.publish_freme_imageview).getVisibility() == View.VISIBLE);
		EditText desc = (EditText) p.findViewById(R.id.publish_description_edittext);
		// 150 characters typed are cut to the 140-character limit, so the counter reads 140/140
		// rather than 150/140.
		desc.setText(new String(new char[150]).replace('\0', '画'));
		assertEquals("140/140", text(p, R.id.publish_description_len_tv));
		desc.setText("石膏像，求点评");
		// The third classify item and the second time item come back from the feeds as drawingType
		// "3" and lastTime "2".
		choose(p, R.id.publish_classify_bar, ClassifyActivity.class, R.id.classify_info_3);
		choose(p, R.id.publish_time_bar, CreateTimeActivity.class, R.id.createtime_info_2);
		assertEquals("北京市", text(p, R.id.publish_loc_info_tv));
		// With no note yet, tapping the voice bar opens the recorder; once a note exists, the same
		// tap opens the player instead.
		p.findViewById(R.id.layout_publish_voice).performClick();
		hold(popup(R.id.Btn_Record), 3);
		assertEquals("3秒", text(p, R.id.layout_publish_voice_right_info));
		assertEquals(View.INVISIBLE, p.findViewById(R.id.TopAlert).getVisibility());
		p.findViewById(R.id.layout_publish_voice).performClick();
		VoiceViewPic player = (VoiceViewPic) popup(R.id.VoiceViewPic);
		player.performClick();
		// the countdown goes on only while the note plays
		waitFor(() -> player.tvTime.getText().toString().equals("2"));
		// With every field filled, done raises the progress dialog that the back press below
		// targets.
		p.findViewById(R.id.titlebar_rightbutton).performClick();
		// back on the progress dialog, then done again: the pending post is not sent twice
		ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		p.findViewById(R.id.titlebar_rightbutton).performClick();
		assertEquals("恭喜您成功发布了提问！", dialog());
		// The post must head all three feeds (home page, all drawings and the user's timeline),
		// each read as the publishing user.
		for (String feed : new String[] { "/drawing/loadHomePage", "/drawing/findAllDrawings", "/drawing/viewDrawingJoureny" }) {
			JsonObject unit = top(me, feed);
			assertEquals(me.id, unit.get("userID").getAsLong());
			assertEquals("石膏像，求点评", unit.get("drawingDesc").getAsString());
			assertEquals("3", unit.get("drawingType").getAsString());
			assertEquals("2", unit.get("lastTime").getAsString());
			assertEquals("北京市", unit.get("drawingLocation").getAsString());
			assertEquals(3, unit.get("soundTime").getAsInt());
			// The stored size is the photo's own 600 by 800, so the photo is sent unscaled.
			assertEquals("600x800", unit.get("drawing1Width").getAsString() + "x" + unit.get("drawing1Height").getAsString());
		}
		// Exactly one new drawing: the back press and the second tap on done must not have
		// produced a duplicate.
		synchronized (server.store()) {
			assertEquals(1, server.store().drawings.size() - drawingsBefore);
		}
	}

	@Test
	public void aPhotoReturningToTheScreenMadeAnewIsHandled() {
		signIn("画者");
		// The screen is built on its own, outside the main tab host, so recreate() can destroy it
		// and hand back a fresh instance.
		ActivityController<PublishActivity> c = Robolectric.buildActivity(PublishActivity.class).setup();
		// the camera's: its path went with the old screen, so no photo is taken
		c.get().findViewById(R.id.publish_imageview).performClick();
		popup(R.id.pop_1).performClick();
		// The camera intent names its output file in EXTRA_OUTPUT, and the test writes a 600x800
		// JPEG there itself, as the camera would.
		Intent camera = shadowOf(c.get()).getNextStartedActivityForResult().intent;
		jpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 600, 800);
		// The result reaches the new instance with null data; idling the main looper runs any
		// posted work before the preview is checked.
		shadowOf(c.recreate().get()).receiveResult(camera, Activity.RESULT_OK, null);
		ShadowLooper.idleMainLooper();
		// The preview stays hidden, so no photo was accepted.
		assertEquals(View.INVISIBLE, c.get().findViewById(R.id.publish_freme_imageview).getVisibility());
		// the album's
		ContentValues values = new ContentValues();
		// The new media store row's DATA column names the file the JPEG is written to, so the
		// picked content URI resolves to a real image.
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "album.jpg");
		Uri picked = c.get().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		Cursor row = c.get().getContentResolver().query(picked, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		row.moveToFirst();
		jpeg(new File(row.getString(0)), 600, 800);
		row.close();
		c.get().findViewById(R.id.publish_imageview).performClick();
		popup(R.id.pop_2).performClick();
		Intent album = shadowOf(c.get()).getNextStartedActivityForResult().intent;
		// Recreated between starting the album and getting its answer; here the picked URI travels
		// in the result intent, so the new instance must still show the photo.
		PublishActivity p = c.recreate().get();
		shadowOf(p).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
		waitFor(() -> p.findViewById(R.id.publish_freme_imageview).getVisibility() == View.VISIBLE);
	}

	@Test
	public void noPhotoSmallOrNarrowPhotoAndNoNetworkAreRefused() {
		Store.User me = signIn("画者");
		PublishActivity p = publishTab();
		// Done with no photo gives only a toast.
		p.findViewById(R.id.titlebar_rightbutton).performClick();
		assertEquals("请提问~", ShadowToast.getTextOfLatestToast());
		// 300 pixels wide is under the 480-pixel minimum width.
		takePhoto(p, R.id.publish_imageview, 300, 300);
		assertEquals("图片宽度不能小于480像素", dialog());
		// 500x1200 passes the width rule, but its height-to-width ratio is 2.4, above the limit of
		// 2.
		takePhoto(p, R.id.publish_imageview, 500, 1200);
		assertEquals("图片高与宽比例须在<=2且＞=0.5之间", dialog());
		// 600x800 gives a ratio of about 1.33, inside 0.5 to 2, so it is accepted.
		takePhoto(p, R.id.publish_imageview, 600, 800);
		waitFor(() -> p.findViewById(R.id.publish_freme_imageview).getVisibility() == View.VISIBLE);
		// With no active network, done must refuse to send even though the photo is valid.
		shadowOf((ConnectivityManager) p.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		p.findViewById(R.id.titlebar_rightbutton).performClick();
		assertEquals("当前网络不给力~", ShadowToast.getTextOfLatestToast());
		// None of the refused attempts may have stored a drawing for this user.
		synchronized (server.store()) {
			for (Store.Drawing d : server.store().drawings.values()) {
				assertTrue(d.userId != me.id);
			}
		}
	}
}
