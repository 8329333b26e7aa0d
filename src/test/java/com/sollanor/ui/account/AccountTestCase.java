package com.sollanor.ui.account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;

import com.sollanor.R;
import com.sollanor.testing.AppTestCase;
import com.sollanor.ui.activity.LoginActivity;
import com.sollanor.ui.activity.WelcomeActivity;
import com.sollanor.ui.widget.CustomEditText;

import java.io.OutputStream;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Helpers of the account tests: typing, dialogs, pictures, the login screen. */
abstract class AccountTestCase extends AppTestCase {

	static void type(Activity a, int id, String text) {
		View v = a.findViewById(id);
		EditText edit = v instanceof CustomEditText ? ((CustomEditText) v).getEditText() : (EditText) v;
		assertTrue("field is locked", edit.isEnabled());
		edit.setText(text);
	}

	/** Clicks the view, then waits for a message dialog (not a progress dialog) and gives its text. */
	static String dialogAfterClick(Activity a, int id) {
		ShadowAlertDialog.reset();
		click(a, id);
		return dialog();
	}

	/** Waits for a message dialog shown since the last ShadowAlertDialog.reset() and gives its text. */
	static String dialog() {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static void clickPositive() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	static void waitForStart(Activity a) {
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
	}

	/** Writes a side x side JPEG, as a camera or the album leaves it, and closes out. */
	static void writePicture(OutputStream out, int side) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff336699);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
		}
	}

	static LoginActivity loginScreen() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		click(welcome, R.id.login_layout);
		return next(welcome, LoginActivity.class);
	}

	/** Fills the login form and sends it. */
	static void logIn(LoginActivity login, String phone, String password) {
		type(login, R.id.layout_username_edittext, phone);
		type(login, R.id.layout_pwd_edittext, password);
		click(login, R.id.titlebar_rightbutton);
	}
}
