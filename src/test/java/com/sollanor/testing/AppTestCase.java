/*
 * Shared base for the app's Robolectric tests. Before every test, startApp nulls the static fields
 * of the app's singleton classes, writes base_ip, empties IHYBaseActivity's activity list and
 * starts the backend once per JVM on port 8081. The order matters because ProtocolManager builds
 * its address from base_ip when it first loads. The protected helpers write users, drawings,
 * follows, likes, comments and notifications straight into the backend's Store under its lock.
 * Other helpers drive screens (click, type, next, waitFor) and answer camera and popup
 * interactions, so subclasses read as user flows.
 */
package com.sollanor.testing;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sollanor.MainActivity;
import com.sollanor.R;
import com.sollanor.tools.SettingUtil;
import com.sollanor.ui.activity.LoginActivity;
import com.sollanor.ui.activity.WelcomeActivity;
import com.sollanor.ui.widget.CustomEditText;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendServer;
import backend.Store;

import com.sollanor.ui.entity.UserDO;
import com.sollanor.ui.manager.LoginManager;

/**
 * Base of the app's tests: the backend stand-in runs in-process on HOST:8081 (HOST is
 * 127.0.0.1, or the system property backend.host), base_ip points the app at it, and the
 * app's singletons, which outlive one test under Robolectric, start afresh.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabHost.class, RealTabSpec.class, RealTabActivity.class, HostLocalActivityManager.class })
public abstract class AppTestCase {
	// Read once when the class loads; base_ip and url() both use it, so the app and the tests
	// always point at the same host.
	protected static final String HOST = System.getProperty("backend.host", "127.0.0.1");
	// Static, so one server serves every test in the JVM. It is only started while null and is
	// never stopped here, so store contents carry over between tests.
	protected static BackendServer server;

	@Before
	public void startApp() throws Exception {
		// SettingUtil is cleared on its own and first, so base_ip is written into fresh state
		// rather than the previous test's.
		reset("com.sollanor.tools.SettingUtil");
		// before ProtocolManager first loads: its BASE_URL is made from base_ip then
		SettingUtil.saveBaseIp(HOST);
		// Nulling these statics makes each class build its objects anew on next use, with this
		// test's settings and application.
		for (String name : new String[] { "com.sollanor.ui.manager.LoginManager", "com.sollanor.ui.manager.RecorderManager",
				"com.sollanor.ui.manager.MediaPlayerManager", "com.sollanor.ui.manager.VLocationManager",
				"com.sollanor.protocol.ProtocolManager", "com.sollanor.datacache.DataManager",
				"com.sollanor.tools.AppUpdate", "com.sollanor.AppMainHelper" }) {
			reset(name);
		}
		// Clears the static list of live activities, so activities built by an earlier test are
		// not in it.
		Field live = Class.forName("com.sollanor.IHYBaseActivity").getDeclaredField("activities");
		live.setAccessible(true);
		((Collection<?>) live.get(null)).clear();
		if (server == null) {
			server = BackendServer.start(8081);
		}
	}

	// Static and never reset, so numbers stay unique across all tests in one JVM: the first is
	// 13810000000, the next 13810000001.
	private static int phones = 10000000;

	/** A phone number no other test uses. */
	protected static String newPhone() {
		return "138" + (phones++);
	}

	/** A registered user in the backend stand-in. */
	protected static Store.User addUser(String nickname, String password) {
		Store store = server.store();
		// Holding the store's lock keeps the new id and the map insert consistent with the server
		// threads that use the same store.
		synchronized (store) {
			Store.User u = new Store.User();
			u.id = store.newId();
			u.phone = newPhone();
			u.password = password;
			u.nickname = nickname;
			// Each user gets its own session key, so signIn can save it on the device and requests
			// are authenticated at once.
			u.sessionKey = Store.newKey();
			u.createTime = store.nowDate();
			store.users.put(u.id, u);
			return u;
		}
	}

	/** A new registered user, logged in on this device as LoginActivity leaves the session. */
	protected static Store.User signIn(String nickname) {
		// The password secret1 is the one the account tests later type as the old password.
		Store.User u = addUser(nickname, "secret1");
		UserDO me = new UserDO();
		me.setUserID(u.id);
		me.setLogname(u.nickname);
		me.setTelephone(u.phone);
		me.setDefaultSessionKey(u.sessionKey);
		// Saves the session straight into LoginManager, without going through the login screen or
		// a network call.
		LoginManager.getInstance(RuntimeEnvironment.getApplication()).saveUserInfo(me);
		return u;
	}

	/** Drops the class's singletons and cached objects. */
	private static void reset(String name) throws Exception {
		for (Field f : Class.forName(name).getDeclaredFields()) {
			// Only static, non-final reference fields other than String are nulled: final fields
			// can't be set this way, primitives can't hold null, and Strings keep their values.
			if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && !f.getType().isPrimitive()
					&& f.getType() != String.class) {
				f.setAccessible(true);
				f.set(null, null);
			}
		}
	}

	/** A drawing of owner with one width x height picture stored in the backend's files folder. */
	protected static Store.Drawing addDrawing(Store.User owner, String description, int width, int height) {
		Store store = server.store();
		synchronized (store) {
			Store.Picture p = new Store.Picture();
			p.id = store.newId();
			// The file name follows the new id, so each picture gets its own file in filesDir,
			// which url() addresses under /files/.
			p.image = "pic" + p.id + ".png";
			p.width = width;
			p.height = height;
			try {
				// Writes a blank image of exactly the stated size, so the file's dimensions agree
				// with the width and height stored with it.
				ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", new File(store.filesDir, p.image));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			Store.Drawing d = new Store.Drawing();
			d.id = store.newId();
			d.userId = owner.id;
			d.description = description;
			d.createTime = store.nowDate();
			// Links both ways: the picture carries the drawing's id, and the drawing lists the
			// picture.
			p.drawingId = d.id;
			d.pictures.add(p);
			store.drawings.put(d.id, d);
			return d;
		}
	}

	protected static void follow(Store.User from, Store.User to) {
		Store store = server.store();
		synchronized (store) {
			Store.Follow f = new Store.Follow();
			f.id = store.newId();
			f.fromUserId = from.id;
			f.toUserId = to.id;
			f.createTime = store.nowDate();
			store.follows.put(f.id, f);
		}
	}

	protected static void like(Store.User u, Store.Drawing d) {
		Store store = server.store();
		synchronized (store) {
			Store.Like l = new Store.Like();
			l.id = store.newId();
			l.drawingId = d.id;
			l.userId = u.id;
			l.createTime = store.nowDate();
			store.likes.put(l.id, l);
		}
	}

	protected static Store.Comment comment(Store.User u, Store.Drawing d, String body) {
		Store store = server.store();
		synchronized (store) {
			Store.Comment c = new Store.Comment();
			c.id = store.newId();
			c.drawingId = d.id;
			c.userId = u.id;
			c.body = body;
			c.createTime = store.nowDate();
			store.comments.put(c.id, c);
			return c;
		}
	}

	// to and from are user ids. type, drawingId and commentId are stored as given, with no checks
	// here.
	protected static Store.Notification notify(long to, long from, int type, long drawingId, long commentId) {
		Store store = server.store();
		synchronized (store) {
			Store.Notification n = store.addNotification(to, from, type, store.nowDate());
			n.drawingId = drawingId;
			n.commentId = commentId;
			return n;
		}
	}

	/** Runs the main looper until the condition holds (requests answer on background threads). */
	protected static void waitFor(BooleanSupplier condition) {
		// Gives up after 15 s. Each pass first runs the main looper's pending work, so answers
		// posted from request threads are handled before the check. It then sleeps 20 ms to let
		// those threads progress.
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
		// getNextStartedActivity takes the intent off the shadow's queue, so a later call sees the
		// next start. The check compares the component's class name with the expected type.
		Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
		if (intent == null || intent.getComponent() == null || !type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
		}
		// The new activity is built with the very intent the app sent, so its extras arrive.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		if (v == null) {
			// Names the missing view by its resource entry name, so the failure message is
			// readable.
			throw new AssertionError("no view " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id));
		}
		v.performClick();
	}

	/** The address the app loads a file of the backend's files folder from. */
	protected static String url(String file) {
		return "https://" + HOST + ":8081/files/" + file;
	}

	/** Writes a width x height JPEG, as a camera or the album leaves it. */
	protected static void jpeg(File file, int width, int height) {
		// Creates any missing parent folders first, so ImageIO can write the file.
		file.getParentFile().mkdirs();
		try {
			ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Hands back a width x height photo to the camera intent the activity started last. */
	protected static Intent answerCamera(Activity a, int width, int height) {
		// Takes the intent of the last startActivityForResult call and writes the JPEG at the path
		// in its EXTRA_OUTPUT extra. It then delivers RESULT_OK with no data intent.
		Intent camera = Shadows.shadowOf(a).getNextStartedActivityForResult().intent;
		jpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), width, height);
		Shadows.shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		return camera;
	}

	/** The view with that id in the popup window shown last. */
	protected static View popup(int id) {
		return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void type(Activity a, int id, String text) {
		View v = a.findViewById(id);
		// CustomEditText holds an inner EditText, and that inner field is the one typed into.
		EditText edit = v instanceof CustomEditText ? ((CustomEditText) v).getEditText() : (EditText) v;
		// Fails on a disabled field, since a user couldn't type there.
		assertTrue("field is locked", edit.isEnabled());
		edit.setText(text);
	}

	protected static void waitForStart(Activity a) {
		// peek leaves the intent queued, so next() can still take it afterwards.
		waitFor(() -> Shadows.shadowOf(a).peekNextStartedActivity() != null);
	}

	/** The login screen, as the welcome screen's 登录 opens it. */
	protected static LoginActivity loginScreen() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		click(welcome, R.id.login_layout);
		return next(welcome, LoginActivity.class);
	}

	/** Fills the login form and sends it. */
	protected static void logIn(LoginActivity login, String phone, String password) {
		type(login, R.id.layout_username_edittext, phone);
		type(login, R.id.layout_pwd_edittext, password);
		click(login, R.id.titlebar_rightbutton);
	}

	/** Logs u in from the welcome screen and opens the main screen. */
	protected static MainActivity logInToMain(Store.User u) {
		LoginActivity login = loginScreen();
		logIn(login, u.phone, u.password);
		// The login answer comes back on a background thread, so this waits for the start before
		// next looks for MainActivity.
		waitForStart(login);
		return next(login, MainActivity.class);
	}
}
