/*
 * Tests logout from the settings screen. A user is signed in directly and logs out through the
 * confirmation dialog. The test then checks that the welcome screen opens and that the session is
 * gone both in LoginManager and in the backend's store. Next, the saved UserDO is put back and
 * used for a password change. The backend must refuse it: the app returns to the welcome screen
 * and the stored password stays the same.
 */
package com.sollanor.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sollanor.R;
import com.sollanor.ui.activity.EditPwdActivity;
import com.sollanor.ui.activity.MineActivity;
import com.sollanor.ui.activity.SettingActivity;
import com.sollanor.ui.activity.WelcomeActivity;
import com.sollanor.ui.entity.UserDO;
import com.sollanor.ui.manager.LoginManager;

import backend.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Logging out in the settings ends the session on the device and on the server. */
public class LogoutTest extends AccountTestCase {

	@Test
	public void logoutClearsTheSessionAndTheOldOneIsRefused() {
		Store.User user = signIn("退出者");
		LoginManager session = LoginManager.getInstance(RuntimeEnvironment.getApplication());
		// Kept before logout so the old session key can be sent again afterwards.
		UserDO saved = session.getUserDO();
		SettingActivity setting = settingScreen();
		assertEquals("确定要退出当前账号吗？", dialogAfterClick(setting, R.id.setting_logout_ll));
		clickPositive();
		waitForStart(setting);
		next(setting, WelcomeActivity.class);
		assertNull(session.getUserDO());
		// The backend dropped the session key, and that is why the request sent with it below
		// fails.
		assertNull(server.store().user(user.id).sessionKey);

		// a copy of the old session, sent again, is refused and the app goes back to the welcome screen
		session.saveUserInfo(saved);
		EditPwdActivity edit = Robolectric.buildActivity(EditPwdActivity.class).setup().get();
		type(edit, R.id.edit_pwd_first_et, "secret1");
		type(edit, R.id.edit_pwd_second_et, "secret22");
		type(edit, R.id.edit_pwd_third_et, "secret22");
		click(edit, R.id.titlebar_rightbutton);
		// Read from the application's shadow, where the test expects the start of the welcome
		// screen to appear.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), intent.getComponent().getClassName());
		// The password is unchanged, so the request carrying the old key changed nothing.
		assertEquals("secret1", server.store().user(user.id).password);
	}

	/** Mine tab → settings bar. */
	private static SettingActivity settingScreen() {
		// MineActivity is built alone, outside MainActivity's tabs, to reach the settings bar
		// directly.
		MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
		click(mine, R.id.mine_five_bar);
		return next(mine, SettingActivity.class);
	}
}
