/*
 * Keeps the session user as a process-wide singleton. The constructor restores the user saved in
 * SharedPreferences. setUserDO and update write it back with commit, so the stored copy matches
 * memory once they return. The getters turn a missing user or field into "", and createUserParams
 * builds the base request parameters that callers extend with their own fields. logout and
 * saveUserInfo keep the "user_id" setting in step with the session.
 */
package com.sollanor.ui.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.lidroid.xutils.http.RequestParams;
import com.sollanor.datacache.DataManager;
import com.sollanor.datacache.ParserManager;
import com.sollanor.tools.SettingUtil;
import com.sollanor.ui.entity.UserDO;

/**
 * The logged-in user. The UserDO is kept in memory and saved as JSON in SharedPreferences, so the
 * session survives a restart; getUserDO() is null while nobody is logged in.
 */
public class LoginManager {

	private static final String PREFS_NAME = "login_user";
	private static final String KEY_USER = "user";

	private static LoginManager mInstance;

	private Context context;
	private SharedPreferences sp;
	private UserDO userDO;

	private LoginManager(Context context) {
		// The application context is kept, so the singleton holds no activity; only the first
		// getInstance call's context is ever used.
		this.context = context.getApplicationContext();
		sp = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String json = sp.getString(KEY_USER, null);
		if (json != null) {
			// Runs only if a user was saved; with none stored, userDO stays null.
			userDO = (UserDO) ParserManager.getInstance().jsonToObject(json, UserDO.class);
		}
	}

	public static synchronized LoginManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new LoginManager(context);
		}
		return mInstance;
	}

	/**
	 * Stores the user the server returned at login or registration as the session user, and makes
	 * its id the "user_id" setting that keys the per-user settings.
	 */
	public void saveUserInfo(UserDO user) {
		// The user is stored before getUserId is read, so the setting gets the new user's id.
		setUserDO(user);
		SettingUtil.setValueForKey("user_id", getUserId());
	}

	public UserDO getUserDO() {
		return userDO;
	}

	/**
	 * Replaces the session user and saves it.
	 */
	public void setUserDO(UserDO user) {
		userDO = user;
		update();
	}

	/**
	 * Saves the session user as it is now, after its fields were changed in place.
	 */
	public void update() {
		if (userDO == null) {
			// A null user removes the stored entry, so the next start finds nobody logged in.
			sp.edit().remove(KEY_USER).commit();
		} else {
			sp.edit().putString(KEY_USER, ParserManager.getInstance().ObjectToJson(userDO)).commit();
		}
	}

	/**
	 * Ends the session: the saved user, the "user_id" setting and the cached lists are cleared.
	 * The last login name ("logined_username") is kept for the login form.
	 */
	public void logout() {
		// setUserDO(null) removes the stored user through update.
		setUserDO(null);
		SettingUtil.setValueForKey("user_id", "");
		DataManager.getInstance(context).clearCache();
	}

	/** The user's id as a string, "" when nobody is logged in. */
	public String getUserId() {
		return userDO == null ? "" : String.valueOf(userDO.getUserId());
	}

	/** The session key the server gave at login, "" when nobody is logged in. */
	public String getUserPassID() {
		if (userDO == null || userDO.getDefaultSessionKey() == null) {
			return "";
		}
		return userDO.getDefaultSessionKey();
	}

	/** The session user's phone number, "" when unknown. */
	public String getUserTelephone() {
		if (userDO == null || userDO.getTelephone() == null) {
			return "";
		}
		return userDO.getTelephone();
	}

	/** The name last used to log in or register, "" when there is none. */
	public String getUsername() {
		return SettingUtil.getValueForKey("logined_username");
	}

	/**
	 * New request parameters carrying the session: "userID" and "passID".
	 */
	public RequestParams createUserParams() {
		// A new object on every call, so fields one caller adds never reach another request.
		RequestParams params = new RequestParams();
		params.addBodyParameter("userID", getUserId());
		params.addBodyParameter("passID", getUserPassID());
		return params;
	}
}
