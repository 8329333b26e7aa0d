package com.sollanor.testing;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.sollanor.tools.SettingUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendServer;

/**
 * Base of the app's tests: the backend stand-in runs in-process on HOST:8081 (HOST is
 * 127.0.0.1, or the system property backend.host), base_ip points the app at it, and the
 * app's singletons, which outlive one test under Robolectric, start afresh.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabHost.class, RealTabSpec.class, RealTabActivity.class, HostLocalActivityManager.class })
public abstract class AppTestCase {
	protected static final String HOST = System.getProperty("backend.host", "127.0.0.1");
	protected static BackendServer server;

	@Before
	public void startApp() throws Exception {
		for (String name : new String[] { "com.sollanor.ui.manager.LoginManager", "com.sollanor.ui.manager.RecorderManager",
				"com.sollanor.ui.manager.MediaPlayerManager", "com.sollanor.ui.manager.VLocationManager",
				"com.sollanor.protocol.ProtocolManager", "com.sollanor.datacache.DataManager", "com.sollanor.tools.SettingUtil",
				"com.sollanor.tools.AppUpdate", "com.sollanor.AppMainHelper" }) {
			for (Field f : Class.forName(name).getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && !f.getType().isPrimitive()
						&& f.getType() != String.class) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		Field live = Class.forName("com.sollanor.IHYBaseActivity").getDeclaredField("activities");
		live.setAccessible(true);
		((Collection<?>) live.get(null)).clear();
		SettingUtil.saveBaseIp(HOST);
		if (server == null) {
			server = BackendServer.start(8081);
		}
	}

	/** Runs the main looper until the condition holds (requests answer on background threads). */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Starts the activity that the given one started last. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		if (v == null) {
			throw new AssertionError("no view " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id));
		}
		v.performClick();
	}
}
