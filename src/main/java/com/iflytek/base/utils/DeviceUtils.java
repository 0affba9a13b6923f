/*
 * Gives a random id that stays the same for this installation.
 */
package com.iflytek.base.utils;

import android.content.SharedPreferences;

import com.iflytek.uvoice.UVoiceApplication;

import java.util.UUID;

public final class DeviceUtils {

	private DeviceUtils() {
	}

	/** An id of this installation, made once and kept. */
	public static synchronized String getDeviceId() {
		SharedPreferences prefs = SharedPrefsUtils.getSharedPrefs(UVoiceApplication.getAppContext(), "device");
		String id = prefs.getString("device_id", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString("device_id", id).apply();
		}
		return id;
	}
}
