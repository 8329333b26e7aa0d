/*
 * Drives the registration screens against the test server, from the welcome screen through the
 * phone, SMS code, password and nickname steps, then checks the user the store kept and logs in
 * again. Each step types into its fields, taps the title bar's right button, and follows the
 * started intent to the next screen with next(). The SMS code is read from the server with
 * lastCode(). The code test pins the store's clock and restores the system clock in a finally
 * block, so later tests on the shared store run on real time. ShadowAlertDialog.reset() is called
 * wherever a fresh dialog is expected, so an earlier dialog is not read as the latest one.
 */
package com.sollanor.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;

import com.sollanor.MainActivity;
import com.sollanor.R;
import com.sollanor.ui.activity.LoginActivity;
import com.sollanor.ui.activity.RegisterStepFourActivity;
import com.sollanor.ui.activity.RegisterStepOneActivity;
import com.sollanor.ui.activity.RegisterStepThreeActivity;
import com.sollanor.ui.activity.RegisterStepTwoActivity;
import com.sollanor.ui.activity.WelcomeActivity;
import com.sollanor.ui.manager.LoginManager;

import backend.Store;

import java.io.File;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Registration from the welcome screen: phone, SMS code, password, nickname and avatar. */
public class RegisterTest extends AccountTestCase {

	@Test
	public void newUserRegistersFromWelcomeAndLogsInAgain() throws Exception {
		// The test relies on the store having no user with this number until the flow registers
		// one, because userByPhone looks the user up by it afterwards.
		String phone = newPhone();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		click(welcome, R.id.regist_layout);
		RegisterStepOneActivity one = next(welcome, RegisterStepOneActivity.class);
		type(one, R.id.register_phone_edittext, phone);
		// Step one shows the number in a confirmation dialog, and its positive button sends the
		// number on.
		assertTrue(dialogAfterClick(one, R.id.titlebar_rightbutton).contains(phone));
		clickPositive();
		// The next dialog is read on step two, so step one's confirmation must not still count as
		// the latest dialog.
		ShadowAlertDialog.reset();
		RegisterStepTwoActivity two = next(one, RegisterStepTwoActivity.class);
		assertTrue(dialog().contains(phone));
		// The server records the code it issued, so the test types exactly what the SMS would have
		// carried.
		type(two, R.id.register_step_two_code_edittext, server.lastCode(phone));
		click(two, R.id.titlebar_rightbutton);
		// The code is checked by the server, so the next screen starts only after that reply;
		// next() would find nothing if it ran earlier.
		waitForStart(two);
		RegisterStepThreeActivity three = next(two, RegisterStepThreeActivity.class);
		type(three, R.id.register_step_three_pwd_edittext, "pass123");
		type(three, R.id.register_step_three_confirm_pwd_edittext, "pass123");
		click(three, R.id.titlebar_rightbutton);
		RegisterStepFourActivity four = next(three, RegisterStepFourActivity.class);
		type(four, R.id.register_step_four_name_edittext, "新学友" + phone);
		// the camera writes its picture where the screen asked it to
		click(four, R.id.register_avatar);
		// Item 0 of the avatar menu opens the camera, as the action asserted below confirms.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		IntentForResult camera = shadowOf(four).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A 600x600 JPEG is written at the path the screen gave the camera. 600 is above the
		// 480-pixel floor checked in the last test.
		jpeg(new File(output.getPath()), 600, 600);
		// The result carries no data, as a camera answers when EXTRA_OUTPUT was set, so the screen
		// has to read the file it named.
		pictureTaken(four, camera.intent, null);
		while (shadowOf(four).getNextStartedActivity() != null) {
			// the camera's intent may still stand in the list of started activities
		}
		click(four, R.id.titlebar_rightbutton);
		waitForStart(four);
		MainActivity main = next(four, MainActivity.class);
		// Five tabs on the main screen show that registration ended logged in.
		assertEquals(5, main.getTabWidget().getTabCount());

		Store.User user = server.store().userByPhone(phone);
		assertEquals("新学友" + phone, user.nickname);
		assertEquals("pass123", user.password);
		// The avatar name is resolved against the store's files directory, and a non-empty file
		// shows the upload reached the server.
		assertTrue(new File(server.store().filesDir, user.avatar).length() > 0);
		assertEquals(user.id, LoginManager.getInstance(main).getUserDO().getUserID());

		LoginActivity login = loginScreen();
		// The login screen comes up with the registered phone already filled in.
		assertEquals(phone, ((EditText) login.findViewById(R.id.layout_username_edittext)).getText().toString());
		logIn(login, phone, "pass123");
		waitForStart(login);
		next(login, MainActivity.class);
		// A fresh login must hold the session key the store now has for the user.
		assertEquals(user.sessionKey, LoginManager.getInstance(login).getUserPassID());
	}

	/** Hands the screen the camera's or album's answer and waits until it shows the avatar. */
	private static void pictureTaken(Activity screen, Intent request, Intent data) {
		ImageView avatar = (ImageView) screen.findViewById(R.id.register_avatar);
		// The old drawable is taken before the result is delivered, so waitFor can tell by
		// identity when the screen has replaced it. Any new drawable counts.
		Drawable before = avatar.getDrawable();
		shadowOf(screen).receiveResult(request, Activity.RESULT_OK, data);
		waitFor(() -> avatar.getDrawable() != before);
	}

	@Test
	public void codeStepShowsTheServersRefusals() {
		Store store = server.store();
		// 04:00Z is 12:00 in Asia/Shanghai. A fixed clock keeps code expiry and the per-day count
		// from depending on when the test runs.
		Instant noon = Instant.parse("2024-05-01T04:00:00Z");
		store.setClock(Clock.fixed(noon, ZoneId.of("Asia/Shanghai")));
		try {
			stepTwo("2345678901");
			assertEquals("请输入正确的手机号码", dialog());
			// The phone of an existing user is refused before any code is sent.
			stepTwo(addUser("旧学友", "secret1").phone);
			assertEquals("此电话已被注册", dialog());

			String phone = newPhone();
			RegisterStepTwoActivity two = stepTwo(phone);
			// This reads and clears the dialog that announces the sent code, so the next read sees
			// the verification answer.
			dialog();
			// The wrong code is always different from the issued one: if the server issued 0000,
			// the test types 1111.
			String wrong = server.lastCode(phone).equals("0000") ? "1111" : "0000";
			type(two, R.id.register_step_two_code_edittext, wrong);
			assertEquals("验证码错误", dialogAfterClick(two, R.id.titlebar_rightbutton));

			// This resend is the second code of the day. The first was sent when step two opened.
			assertTrue(dialogAfterClick(two, R.id.register_step_two_info_3).contains(phone));
			// Six minutes past the fixed noon, the code resent at noon has expired.
			store.setClock(Clock.fixed(noon.plus(Duration.ofMinutes(6)), ZoneId.of("Asia/Shanghai")));
			type(two, R.id.register_step_two_code_edittext, server.lastCode(phone));
			assertEquals("验证码已超时", dialogAfterClick(two, R.id.titlebar_rightbutton));

			// five codes a day: the sixth is refused
			for (int sent = 2; sent < 5; sent++) {
				assertTrue(dialogAfterClick(two, R.id.register_step_two_info_3).contains(phone));
			}
			assertEquals("今天发送验证码次数超限", dialogAfterClick(two, R.id.register_step_two_info_3));
			// the code sent last verifies
			type(two, R.id.register_step_two_code_edittext, server.lastCode(phone));
			click(two, R.id.titlebar_rightbutton);
			waitForStart(two);
			next(two, RegisterStepThreeActivity.class);
		} finally {
			store.setClock(Clock.systemDefaultZone());
		}
	}

	/** Step two as step one opens it. */
	private static RegisterStepTwoActivity stepTwo(String phone) {
		// The dialog read next must be the one this new screen opens.
		ShadowAlertDialog.reset();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterStepTwoActivity.class);
		intent.putExtra("phone", phone);
		intent.putExtra("deviceID", "1");
		return Robolectric.buildActivity(RegisterStepTwoActivity.class, intent).setup().get();
	}

	@Test
	public void lastStepNeedsABigEnoughAvatarAndAFreeNickname() throws Exception {
		Store.User taken = addUser("占用者" + newPhone(), "secret1");
		String phone = newPhone();
		Store.VerifyCode code = new Store.VerifyCode();
		// The verified register code goes straight into the store, under the store's lock as every
		// store change in these tests does, so the test starts at step four without passing steps
		// one to three.
		synchronized (server.store()) {
			code.id = Store.newKey();
			code.phone = phone;
			code.purpose = Store.PURPOSE_REGISTER;
			code.sentAt = server.store().now();
			code.verified = true;
			code.authToken = Store.newKey();
			server.store().codes.put(phone, code);
		}
		Bundle extras = new Bundle();
		// These extras match what the step-four screen reads: the code's auth token, the code id
		// and the chosen password.
		extras.putString("token", code.authToken);
		extras.putString("codeID", code.id);
		extras.putString("pwd", "pass123");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterStepFourActivity.class).putExtras(extras);
		RegisterStepFourActivity four = Robolectric.buildActivity(RegisterStepFourActivity.class, intent).setup().get();
		// The nickname is already taken, but the missing avatar is reported first.
		type(four, R.id.register_step_four_name_edittext, taken.nickname);
		assertEquals("请先上传头像", dialogAfterClick(four, R.id.titlebar_rightbutton));

		ShadowAlertDialog.reset();
		// A 300x300 picture is below the 480-pixel floor.
		pickFromAlbum(four, 300);
		assertEquals("图片长宽不能小于480像素", dialog());
		// A refused picture leaves the screen without an avatar.
		assertEquals("请先上传头像", dialogAfterClick(four, R.id.titlebar_rightbutton));

		pickFromAlbum(four, 480);
		// A picture of exactly 480 is accepted, so the floor includes 480, and only then is the
		// nickname refused.
		assertEquals("学友号\"" + taken.nickname + "\"已被占用，请重写，谢谢！", dialogAfterClick(four, R.id.titlebar_rightbutton));
		// A refused nickname registers nobody.
		assertNull(server.store().userByPhone(phone));
	}

	/** Puts a side x side picture in the album (the media store) and picks it there. */
	private static void pickFromAlbum(RegisterStepFourActivity four, int side) throws Exception {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "album" + side + ".jpg");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// The insert gives the album URI. The DATA column of that row gives the file path where
		// the test then writes the picture, so the screen finds it by either.
		Uri uri = four.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		Cursor c = four.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		c.moveToFirst();
		File picture = new File(c.getString(0));
		c.close();
		jpeg(picture, side, side);
		click(four, R.id.register_avatar);
		// Item 1 of the avatar menu opens the album, as the ACTION_PICK check confirms.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// A refusal dialog raised by the pick must be the one the caller reads next.
		ShadowAlertDialog.reset();
		IntentForResult album = shadowOf(four).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, album.intent.getAction());
		// Only an accepted picture changes the avatar, so waiting for that on a refused one would
		// never end; smaller pictures are delivered without waiting.
		if (side >= 480) {
			pictureTaken(four, album.intent, new Intent().setData(uri));
		} else {
			shadowOf(four).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(uri));
		}
	}
}
