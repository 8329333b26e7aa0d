/*
 * Helpers for the account tests, built on AppTestCase. The dialog helpers rely on
 * ShadowAlertDialog's record of the last dialog shown. dialogAfterClick resets that record before
 * clicking, so a dialog from an earlier step isn't taken for the new one. dialog() waits past
 * progress dialogs to the message dialog that follows.
 */
package com.sollanor.ui.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;

import com.sollanor.R;
import com.sollanor.testing.AppTestCase;
import com.sollanor.ui.activity.LoginActivity;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Helpers of the account tests: dialogs and the login form. */
abstract class AccountTestCase extends AppTestCase {

	/** Clicks the view, then waits for a message dialog (not a progress dialog) and gives its text. */
	static String dialogAfterClick(Activity a, int id) {
		// Must come before the click; otherwise an already shown dialog would end the wait at
		// once.
		ShadowAlertDialog.reset();
		click(a, id);
		return dialog();
	}

	/** Waits for a message dialog shown since the last ShadowAlertDialog.reset() and gives its text. */
	static String dialog() {
		// ProgressDialog extends AlertDialog, so it is excluded here; the wait ends only on a
		// message dialog.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static void clickPositive() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the main-thread work the button's listener posted before the caller goes on.
		ShadowLooper.idleMainLooper();
	}

	/** Sends the login form and gives the message of the dialog it brings. */
	static String dialogAfterLogIn(LoginActivity login, String phone, String password) {
		type(login, R.id.layout_username_edittext, phone);
		type(login, R.id.layout_pwd_edittext, password);
		return dialogAfterClick(login, R.id.titlebar_rightbutton);
	}
}
