/*
 * Shadow for LocalActivityManager that builds and sets up a real activity the first time a tab id
 * is started, and keeps it in a map by id. Later starts with the same id reuse that activity and
 * ignore the new intent. current records the id started last, and the getters read from it.
 */
package com.sollanor.testing;

import android.app.Activity;
import android.content.Intent;
import android.view.Window;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Robolectric starts no child activities for a TabActivity; this does the device's part. */
@Implements(android.app.LocalActivityManager.class)
public class HostLocalActivityManager {
	private final Map<String, Activity> started = new HashMap<>();
	private String current;

	@Implementation
	protected Window startActivity(String id, Intent intent) {
		Activity a = started.get(id);
		if (a == null) {
			try {
				// The intent must name an explicit component. A ClassNotFoundException is rethrown
				// unchecked, so the test fails at once.
				Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				a = Robolectric.buildActivity(c, intent).setup().get();
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
			started.put(id, a);
		}
		current = id;
		return a.getWindow();
	}

	@Implementation
	protected Activity getCurrentActivity() {
		// null before any start; afterwards, the activity of the id started last. getActivity
		// gives null for an id never started.
		return current == null ? null : started.get(current);
	}

	@Implementation
	protected String getCurrentId() {
		return current;
	}

	@Implementation
	protected Activity getActivity(String id) {
		return started.get(id);
	}
}
