/*
 * Tests login from the welcome screen against the in-process backend. In the first test a seeded
 * user logs in, the session holds their id, and MainActivity opens with five tabs. The current tab
 * is a CircleActivity showing FollowDrawFragment. In the second test a wrong password, an unknown
 * phone and an empty phone each get their own error dialog.
 */
package com.sollanor.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sollanor.MainActivity;
import com.sollanor.R;
import com.sollanor.ui.activity.CircleActivity;
import com.sollanor.ui.activity.LoginActivity;
import com.sollanor.ui.fragment.FollowDrawFragment;
import com.sollanor.ui.manager.LoginManager;

import backend.Store;

import org.junit.Test;

/** From the launcher: log in with phone and password and reach the main screen. */
public class LoginTest extends AccountTestCase {

	@Test
	public void registeredUserReachesTheFiveTabs() {
		Store.User user = addUser("小林", "secret1");
		LoginActivity login = loginScreen();
		logIn(login, user.phone, "secret1");
		waitForStart(login);
		// Checked before next(): the session is already saved once the next activity has been
		// started.
		assertEquals(user.id, LoginManager.getInstance(login).getUserDO().getUserID());
		MainActivity main = next(login, MainActivity.class);
		assertEquals(5, main.getTabWidget().getTabCount());
		// This works because of HostLocalActivityManager, which builds the tab activities that
		// Robolectric alone would not start.
		CircleActivity circle = (CircleActivity) main.getLocalActivityManager().getCurrentActivity();
		assertNotNull(circle);
		assertTrue(circle.getSupportFragmentManager().findFragmentById(R.id.Lv_Fragment) instanceof FollowDrawFragment);
	}

	@Test
	public void wrongPasswordUnknownPhoneAndEmptyPhoneAreRefused() {
		Store.User user = addUser("小王", "secret1");
		LoginActivity login = loginScreen();
		// The three attempts reuse one login screen. Each call resets the dialog record first, so
		// each message belongs to its own attempt. newPhone() gives a number no user has.
		assertEquals("密码错误", dialogAfterLogIn(login, user.phone, "nope123"));
		assertEquals("用户不存在", dialogAfterLogIn(login, newPhone(), "secret1"));
		assertEquals("用户名不允许为空", dialogAfterLogIn(login, "", "secret1"));
	}
}
