package com.iflytek.domain.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.iflytek.domain.bean.UserInfo;
import com.iflytek.uvoice.UVoiceApplication;

/**
 * The signed-in user, kept in SharedPreferences so that it survives a restart.
 */
public class UserSession {

	private static final String PREFS = "user_session";
	private static final String KEY_USER = "user_info";
	private static final String KEY_REDIRECT = "login_redirect";
	private static UserSession instance;

	private final Context context;
	public UserInfo userInfo;
	private boolean loginRedirect;

	private UserSession(Context context) {
		this.context = context;
		// A null context gives an empty session that never reads or writes storage.
		if (context != null) {
			SharedPreferences prefs = prefs();
			// Gson gives null for the missing key, so on a first start nobody is signed in.
			userInfo = new Gson().fromJson(prefs.getString(KEY_USER, null), UserInfo.class);
			loginRedirect = prefs.getBoolean(KEY_REDIRECT, false);
		}
	}

	/** The session of the running application (a new application reads it anew). */
	public static synchronized UserSession getInstance() {
		Context app = UVoiceApplication.getAppContext();
		// Another application context means the session is rebuilt from that application's
		// storage.
		if (instance == null || instance.context != app) {
			instance = new UserSession(app);
		}
		return instance;
	}

	public boolean isLoggedIn() {
		// An empty user_id counts as signed out.
		return userInfo != null && userInfo.user_id != null && !userInfo.user_id.isEmpty();
	}

	public String getUserId() {
		return userInfo != null ? userInfo.user_id : null;
	}

	/** The name the user chose, else the phone number. */
	public String getCallerName() {
		if (userInfo == null) {
			return null;
		}
		return userInfo.nickname != null && !userInfo.nickname.isEmpty() ? userInfo.nickname : userInfo.caller;
	}

	/** The coin (声币) balance, -1 when unknown. */
	public int getShengbi() {
		return userInfo != null ? userInfo.coins : -1;
	}

	/** True after a sign-in that created the account (the server's new_user), until the next one. */
	public boolean needsLoginRedirect() {
		// The flag survives restarts but counts only while signed in.
		return isLoggedIn() && loginRedirect;
	}

	/** Keeps the user the server signed in; newUser says the sign-in created the account. */
	public void login(UserInfo info, boolean newUser) {
		// Memory is set first, then storage. apply() writes in the background. login(null, ...)
		// stores "null", which reads back as nobody signed in.
		userInfo = info;
		loginRedirect = newUser;
		if (context != null) {
			prefs().edit().putString(KEY_USER, new Gson().toJson(info))
					.putBoolean(KEY_REDIRECT, newUser).apply();
		}
	}

	/** Keeps the changes made to userInfo (coins, name, VIP flag) for the next start. */
	public void save() {
		if (context != null) {
			// Writes the whole userInfo again; a null userInfo is stored as "null".
			prefs().edit().putString(KEY_USER, new Gson().toJson(userInfo)).apply();
		}
	}

	private SharedPreferences prefs() {
		// MODE_PRIVATE: only this app reads the file.
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
