package com.sollanor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;

import com.sollanor.MainActivity;
import com.sollanor.R;
import com.sollanor.testing.AppTestCase;
import com.sollanor.ui.activity.CircleActivity;
import com.sollanor.ui.activity.LoginActivity;
import com.sollanor.ui.activity.WelcomeActivity;
import com.sollanor.ui.fragment.FollowDrawFragment;
import com.sollanor.ui.manager.LoginManager;

import backend.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** From the launcher: log in with phone and password and reach the main screen. */
public class LoginTest extends AppTestCase {

	private LoginActivity loginScreen() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		click(welcome, R.id.login_layout);
		return next(welcome, LoginActivity.class);
	}

	private void logIn(LoginActivity login, String phone, String password) {
		((EditText) login.findViewById(R.id.layout_username_edittext)).setText(phone);
		((EditText) login.findViewById(R.id.layout_pwd_edittext)).setText(password);
		click(login, R.id.titlebar_rightbutton);
	}

	private String dialogAfter(LoginActivity login, String phone, String password) {
		ShadowAlertDialog.reset();
		logIn(login, phone, password);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void registeredUserReachesTheFiveTabs() {
		Store.User user = addUser("小林", "secret1");
		LoginActivity login = loginScreen();
		logIn(login, user.phone, "secret1");
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(user.id, LoginManager.getInstance(login).getUserDO().getUserID());
		Intent intent = shadowOf(login).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		assertEquals(5, main.getTabWidget().getTabCount());
		CircleActivity circle = (CircleActivity) main.getLocalActivityManager().getCurrentActivity();
		assertNotNull(circle);
		assertTrue(circle.getSupportFragmentManager().findFragmentById(R.id.Lv_Fragment) instanceof FollowDrawFragment);
	}

	@Test
	public void wrongPasswordUnknownPhoneAndEmptyPhoneAreRefused() {
		Store.User user = addUser("小王", "secret1");
		LoginActivity login = loginScreen();
		assertEquals("密码错误", dialogAfter(login, user.phone, "nope123"));
		assertEquals("用户不存在", dialogAfter(login, newPhone(), "secret1"));
		assertEquals("用户名不允许为空", dialogAfter(login, "", "secret1"));
	}
}
