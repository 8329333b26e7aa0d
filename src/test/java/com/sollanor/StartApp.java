/*
 * Opens the app as a launcher would, against the backend that AppTestCase starts in-process, and
 * prints the visible texts of the first screen. It builds the MAIN/LAUNCHER intent for this
 * package and takes the first match from the package manager. The activity then runs through
 * Robolectric's full setup before its window's view tree is walked.
 */
package com.sollanor;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollanor.testing.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a device would: the backend stand-in on 127.0.0.1:8081, base_ip set to
 * 127.0.0.1 before ProtocolManager loads (AppTestCase), then the manifest's launcher activity,
 * whose texts are printed. Run it with `mvn -B -q test -Dtest=StartApp`.
 */
public class StartApp extends AppTestCase {

	@Test
	public void start() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// get(0) throws if the manifest declares no launcher activity for this package.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		// The explicit component makes the activity receive the same intent that resolving it
		// chose.
		main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
		Activity screen = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main)
				.setup().get();
		System.out.println("started " + launcher.activityInfo.name + ", backend on " + HOST + ":8081");
		print(screen.getWindow().getDecorView());
	}

	private static void print(View v) {
		// Prints only TextViews that are shown and non-empty. Buttons and edit fields are
		// TextViews too, so they are printed. The depth-first walk below visits children in their
		// layout order.
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
