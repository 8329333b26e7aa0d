/*
 * Gives every screen shared helpers and keeps a static list of live screens: each adds itself in
 * onCreate and removes itself in onDestroy, and exit finishes the listed ones. The progress dialog
 * is replaced on each show and released on dismiss, while the loading dialog is built once and
 * reused; both are dismissed in onDestroy. turnToNextActivity opens a screen and plays the enter
 * slide.
 */
package com.sollanor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.sollanor.tools.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens: message dialogs, toasts, a progress dialog and a loading dialog,
 * the slide animations between screens, and closing the other open screens.
 */
public class IHYBaseActivity extends FragmentActivity {

	/** The screens of this kind now open, oldest first. */
	private static final List<IHYBaseActivity> activities = new ArrayList<IHYBaseActivity>();

	private ProgressDialog progressDialog;
	private Dialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayUtil.init(this);
		// The list holds strong references, so a finished screen stays in it until its onDestroy.
		activities.add(this);
	}

	@Override
	protected void onDestroy() {
		// Dismissing before super.onDestroy keeps a dialog from outliving the window it was shown
		// in.
		dismissProgressDialog();
		disMissLoadingDialog();
		activities.remove(this);
		super.onDestroy();
	}

	/**
	 * Finishes every other open screen; with keepSelf false this one too.
	 */
	public void exit(boolean keepSelf) {
		// The loop runs over a copy, so a screen removing itself from the list meanwhile cannot
		// disturb the iteration.
		for (IHYBaseActivity activity : new ArrayList<IHYBaseActivity>(activities)) {
			if (activity != this || !keepSelf) {
				activity.finish();
			}
		}
	}

	/**
	 * A message dialog with one button; the listener may be null, the button closes the dialog
	 * either way.
	 */
	public void showDialog(String message, String title, String button,
			DialogInterface.OnClickListener listener) {
		// No dialog is attached to a screen that is already finishing.
		if (isFinishing()) {
			return;
		}
		new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setPositiveButton(button, listener).show();
	}

	/**
	 * A message dialog with a negative and a positive button, each with its listener (may be null).
	 */
	public void showDialog(String message, String title, String negative, String positive,
			DialogInterface.OnClickListener negativeListener,
			DialogInterface.OnClickListener positiveListener) {
		if (isFinishing()) {
			return;
		}
		new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setNegativeButton(negative, negativeListener)
				.setPositiveButton(positive, positiveListener).show();
	}

	public void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shows a spinning progress dialog (title may be null) that only the key listener or
	 * dismissProgressDialog closes.
	 */
	public void showProgressDialog(String title, String message,
			DialogInterface.OnKeyListener keyListener) {
		if (isFinishing()) {
			return;
		}
		// An earlier progress dialog is closed first; otherwise it would stay on screen with no
		// reference left to dismiss it.
		dismissProgressDialog();
		progressDialog = new ProgressDialog(this);
		if (title != null) {
			progressDialog.setTitle(title);
		}
		progressDialog.setMessage(message);
		progressDialog.setIndeterminate(true);
		// Not cancelable, so back presses and outside touches do not close it.
		progressDialog.setCancelable(false);
		progressDialog.setOnKeyListener(keyListener);
		progressDialog.show();
	}

	public void dismissProgressDialog() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog = null;
		}
	}

	public void showLoadingDialog() {
		if (isFinishing()) {
			return;
		}
		// Built once per screen and reused; disMissLoadingDialog hides it without dropping it.
		if (loadingDialog == null) {
			loadingDialog = new Dialog(this, R.style.CustomProgressDialog);
			loadingDialog.setContentView(R.layout.layout_loading_process_dialog);
			loadingDialog.setCanceledOnTouchOutside(false);
		}
		loadingDialog.show();
	}

	public void disMissLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Opens cls with a copy of bundle as its extras.
	 */
	public void turnToNextActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		if (bundle != null) {
			// Copying means later changes to the caller's bundle do not reach the intent.
			intent.putExtras(new Bundle(bundle));
		}
		startActivity(intent);
		// overridePendingTransition only affects the transition just started, so it must follow
		// startActivity.
		activityEnterAnim();
	}

	/** Slide animation for a screen being opened. */
	public void activityEnterAnim() {
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/** Slide animation for a screen being closed. */
	public void activityExitAnim() {
		// For the same reason this belongs right after finish.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
