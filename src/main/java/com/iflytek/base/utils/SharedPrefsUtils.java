package com.iflytek.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class SharedPrefsUtils {

	private SharedPrefsUtils() {
	}

	/** The app's private preferences file of that name. */
	public static SharedPreferences getSharedPrefs(Context context, String name) {
		// MODE_PRIVATE: only this app can read the file.
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}
}
