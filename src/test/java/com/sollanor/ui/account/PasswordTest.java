/*
 * Tests the two password flows against the in-process backend. The reset flow goes from the login
 * screen through three steps: phone number, SMS code read back from the server with lastCode, then
 * the new password. Results are then handed back by hand from step three to step two to step one,
 * and the login screen accepts only the new password. The other tests cover an unregistered phone,
 * a code step opened without a code id, a change in the settings, and the checks that refuse bad
 * input there.
 */
package com.sollanor.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import com.sollanor.MainActivity;
import com.sollanor.R;
import com.sollanor.ui.activity.EditPwdActivity;
import com.sollanor.ui.activity.FindPwdStepOneActivity;
import com.sollanor.ui.activity.FindPwdStepThreeActivity;
import com.sollanor.ui.activity.FindPwdStepTwoActivity;
import com.sollanor.ui.activity.LoginActivity;
import com.sollanor.ui.activity.MineActivity;
import com.sollanor.ui.activity.SettingActivity;

import backend.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/** A forgotten password reset by SMS code from the login screen; a password changed in the settings. */
public class PasswordTest extends AccountTestCase {

	@Test
	public void forgottenPasswordIsResetFromTheLoginScreen() {
		// step two's 10 s resend countdowns sleep off the serial executor, which the feeds' cache reads use
		ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		Store.User user = addUser("忘记者", "oldpass1");
		LoginActivity login = loginScreen();
		click(login, R.id.edit_pwd_forget_tv);
		FindPwdStepOneActivity one = next(login, FindPwdStepOneActivity.class);
		type(one, R.id.find_pwd_one_phone_et, user.phone);
		click(one, R.id.titlebar_rightbutton);
		waitForStart(one);
		FindPwdStepTwoActivity two = next(one, FindPwdStepTwoActivity.class);
		// lastCode gives the most recent code the server sent to that phone, so the test types
		// what a user would read in the SMS.
		type(two, R.id.find_pwd_step_two_code_edittext, server.lastCode(user.phone));
		click(two, R.id.titlebar_rightbutton);
		waitForStart(two);
		// Step three is only checked to start here; the test goes on working with step two.
		next(two, FindPwdStepThreeActivity.class);
		// back on step two: that code is spent, so a resent one (with a new code ID) opens step three;
		// the resend link's listener is called at once instead of after its 10 s countdown
		Object delay = ReflectionHelpers.getField(two, "delayThread");
		// The listener is read from the private field and called directly, with a null view,
		// instead of clicking the link.
		ReflectionHelpers.<View.OnClickListener>getField(two, "info3OnclickListener").onClick(null);
		waitFor(() -> ReflectionHelpers.getField(two, "delayThread") != delay);
		// lastCode now gives the resent code, not the spent one.
		type(two, R.id.find_pwd_step_two_code_edittext, server.lastCode(user.phone));
		click(two, R.id.titlebar_rightbutton);
		waitForStart(two);
		FindPwdStepThreeActivity three = next(two, FindPwdStepThreeActivity.class);
		type(three, R.id.find_pwd_step_three_pwd_edittext, "newpass1");
		type(three, R.id.find_pwd_step_three_confirm_pwd_edittext, "newpass1");
		// The dialog record is reset before the click, so this message comes from step three's
		// answer.
		assertEquals("重置密码成功", dialogAfterClick(three, R.id.titlebar_rightbutton));
		clickPositive();
		// step three hands 1101 back, and steps two and one close in turn, back to the login screen
		assertNull(shadowOf(three).getNextStartedActivity());
		// Robolectric doesn't route results between activities built separately. Each result is
		// passed on by hand: three's result to two, then two's result to one.
		shadowOf(two).receiveResult(three.getIntent(), shadowOf(three).getResultCode(), shadowOf(three).getResultIntent());
		assertTrue(three.isFinishing() && two.isFinishing());
		shadowOf(one).receiveResult(two.getIntent(), shadowOf(two).getResultCode(), shadowOf(two).getResultIntent());
		assertTrue(one.isFinishing());
		// The login screen must stay open, because the user logs in there next.
		assertFalse(login.isFinishing());

		// The old password is now refused, and the new one below opens MainActivity.
		assertEquals("密码错误", dialogAfterLogIn(login, user.phone, "oldpass1"));
		logIn(login, user.phone, "newpass1");
		waitForStart(login);
		next(login, MainActivity.class);
	}

	@Test
	public void unknownPhoneGetsNoResetCode() {
		String phone = newPhone();
		LoginActivity login = loginScreen();
		click(login, R.id.edit_pwd_forget_tv);
		FindPwdStepOneActivity one = next(login, FindPwdStepOneActivity.class);
		type(one, R.id.find_pwd_one_phone_et, phone);
		assertEquals("此手机号码尚未注册", dialogAfterClick(one, R.id.titlebar_rightbutton));
		// No code was recorded for the unregistered number, so nothing was sent.
		assertNull(server.lastCode(phone));
	}

	@Test
	public void codeStepOpenedWithoutACodeIdSaysTheCodeIsWrong() {
		// Only the phone extra is given; the code-id extra is missing.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FindPwdStepTwoActivity.class).putExtra("phone", newPhone());
		FindPwdStepTwoActivity two = Robolectric.buildActivity(FindPwdStepTwoActivity.class, intent).setup().get();
		type(two, R.id.find_pwd_step_two_code_edittext, "1234");
		assertEquals("验证码错误", dialogAfterClick(two, R.id.titlebar_rightbutton));
	}

	@Test
	public void passwordIsChangedInTheSettings() {
		Store.User user = signIn("改密者");
		EditPwdActivity edit = editPwdScreen();
		type(edit, R.id.edit_pwd_first_et, "secret1");
		type(edit, R.id.edit_pwd_second_et, "secret22");
		type(edit, R.id.edit_pwd_third_et, "secret22");
		assertEquals("恭喜您密码修改成功！", dialogAfterClick(edit, R.id.titlebar_rightbutton));
		assertEquals("secret22", server.store().user(user.id).password);
	}

	@Test
	public void wrongOldPasswordAndBadNewOnesAreRefused() {
		Store.User user = signIn("改密失败者");
		EditPwdActivity edit = editPwdScreen();
		type(edit, R.id.edit_pwd_first_et, "secret1");
		// 17 characters, with both new fields equal, so this refusal comes from the length rule.
		type(edit, R.id.edit_pwd_second_et, "12345678901234567");
		type(edit, R.id.edit_pwd_third_et, "12345678901234567");
		assertEquals("密码长度必须大于6位小于16位", dialogAfterClick(edit, R.id.titlebar_rightbutton));
		// 16 and 15 characters: 16 passes the length rule, as the third attempt shows, so the
		// mismatch is what is refused here.
		type(edit, R.id.edit_pwd_second_et, "1234567890123456");
		type(edit, R.id.edit_pwd_third_et, "123456789012345");
		assertEquals("两次输入密码不一致", dialogAfterClick(edit, R.id.titlebar_rightbutton));
		// Both new fields now hold the same 16 characters, so only the wrong old password is left
		// to be refused.
		type(edit, R.id.edit_pwd_first_et, "wrong11");
		type(edit, R.id.edit_pwd_third_et, "1234567890123456");
		assertEquals("密码错误", dialogAfterClick(edit, R.id.titlebar_rightbutton));
		assertEquals("secret1", server.store().user(user.id).password);
	}

	/** Mine tab → settings bar → 修改密码. */
	private static EditPwdActivity editPwdScreen() {
		// MineActivity is built alone, then the settings bar and the change-password entry are
		// clicked in turn; each next() checks which screen was started.
		MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
		click(mine, R.id.mine_five_bar);
		SettingActivity setting = next(mine, SettingActivity.class);
		click(setting, R.id.setting_change_pwd_tv);
		return next(setting, EditPwdActivity.class);
	}
}
