package com.iflytek.uvoice.helper;

import android.content.Context;

import com.iflytek.base.utils.Md5Utils;
import com.iflytek.uvoice.UVoiceApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's key/value cache: values are kept in memory and, when asked, written with Java
 * serialization to a file per key under files/cache of the app, so that they outlive the process.
 */
public final class CacheHelper {

	/**
	 * Read and written only inside synchronized methods. Entries stay in memory until they are
	 * saved as null.
	 */
	private static final Map<String, Object> memory = new HashMap<>();
	private static File dir;

	private CacheHelper() {
	}

	/** Makes the cache folder; save and load call it as well. */
	public static synchronized void init() {
		// The folder is fixed on the first call; mkdirs runs every time, so a folder removed since
		// then is made again.
		if (dir == null) {
			Context context = UVoiceApplication.getAppContext();
			dir = new File(context.getFilesDir(), "cache");
		}
		dir.mkdirs();
	}

	/**
	 * Keeps value under key (null removes it).
	 *
	 * @param persist also write it to the key's file (the value must be Serializable)
	 */
	public static synchronized void save(String key, Object value, boolean persist) {
		init();
		// The file name is the MD5 of the key, so any key string gives a valid file name.
		File file = fileOf(key);
		// Null clears both the memory and the file copy, whatever persist says.
		if (value == null) {
			memory.remove(key);
			file.delete();
			return;
		}
		// Memory is updated even when the value is not persisted or the write fails; the value
		// then lasts only as long as the process.
		memory.put(key, value);
		if (persist) {
			try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
				out.writeObject(value);
			} catch (Exception e) {
				// A failed write leaves no file for a later load.
				file.delete();
			}
		}
	}

	/** The value under key, from memory or its file; null when there is none or it is unreadable. */
	public static synchronized Object load(String key) {
		init();
		Object value = memory.get(key);
		// Memory comes before the file, so an unpersisted save hides the file's older value for
		// the rest of the process.
		if (value != null) {
			return value;
		}
		File file = fileOf(key);
		if (!file.exists()) {
			return null;
		}
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			value = in.readObject();
			// Cached, so each file is read at most once per process.
			memory.put(key, value);
			return value;
		} catch (Exception e) {
			// A file that cannot be read or deserialized is deleted and treated as absent.
			file.delete();
			return null;
		}
	}

	/** As load(key), but null unless the value is of that class. */
	public static <T> T load(String key, Class<T> type) {
		Object value = load(key);
		// A value of another type gives null, not a ClassCastException, and the stored value is
		// left in place.
		return type.isInstance(value) ? type.cast(value) : null;
	}

	// The create screen's caches (voices, speed per voice, settings, draft, music).

	private static final String RECOMMEND_SPEAKERS = "recommend_front";

	public static void saveSpeakersResult(com.iflytek.uvoice.http.result.SpeakersQryByCategResult result, String key) {
		// Stored under "speakers_" + key; getSpeakersResult reads only the RECOMMEND_SPEAKERS key.
		save("speakers_" + key, result, true);
	}

	/** The recommended voices last saved. */
	public static com.iflytek.uvoice.http.result.SpeakersQryByCategResult getSpeakersResult() {
		return load("speakers_" + RECOMMEND_SPEAKERS, com.iflytek.uvoice.http.result.SpeakersQryByCategResult.class);
	}

	/** Keeps the speed last used with the voice. */
	public static void saveSpeakerRate(com.iflytek.domain.bean.Speaker speaker, int rate) {
		// The int is boxed to an Integer, which is Serializable.
		save("speaker_rate_" + speaker.speaker_no, rate, true);
	}

	/** The speed last used with the voice, Integer.MIN_VALUE when none. */
	public static int getSpeakerRate(com.iflytek.domain.bean.Speaker speaker) {
		Integer rate = load("speaker_rate_" + speaker.speaker_no, Integer.class);
		// Integer.MIN_VALUE means no speed was saved; callers must check for it before using the
		// result.
		return rate != null ? rate : Integer.MIN_VALUE;
	}

	public static com.iflytek.uvoice.http.result.config.AppBaseConfigResult getAppBaseConfig() {
		return load("app_base_config", com.iflytek.uvoice.http.result.config.AppBaseConfigResult.class);
	}

	public static DraftInfo getDraft() {
		return load("create_draft", DraftInfo.class);
	}

	public static void saveDraft(DraftInfo draft) {
		save("create_draft", draft, true);
	}

	public static void clearDraft() {
		save("create_draft", null, true);
	}

	public static com.iflytek.uvoice.http.result.config.App_cfg_synth_serverResult getSynthServerConfig() {
		return load("synth_server_config", com.iflytek.uvoice.http.result.config.App_cfg_synth_serverResult.class);
	}

	public static void saveSynthServerConfig(com.iflytek.uvoice.http.result.config.App_cfg_synth_serverResult config) {
		save("synth_server_config", config, true);
	}

	/** The music of a category; "-1" is the music the user used last. */
	public static com.iflytek.uvoice.http.result.Bgmusics_qry_by_categResult getBgMusicsResult(String categ) {
		return load("bgmusics_" + categ, com.iflytek.uvoice.http.result.Bgmusics_qry_by_categResult.class);
	}

	public static void saveBgMusicCache(com.iflytek.uvoice.http.result.Bgmusics_qry_by_categResult result, String categ) {
		save("bgmusics_" + categ, result, true);
	}

	// The user's works list of each type.

	public static com.iflytek.uvoice.http.result.user.Qry_user_works_listResult loadCache(String userId, int type) {
		// There is one entry per user and type, so users on the same device do not share lists.
		return load("user_works_" + userId + "_" + type, com.iflytek.uvoice.http.result.user.Qry_user_works_listResult.class);
	}

	/** Keeps the works list shown for the user and type; null forgets it. */
	public static void saveCache(com.iflytek.uvoice.http.result.user.Qry_user_works_listResult result, String userId, int type) {
		save("user_works_" + userId + "_" + type, result, true);
	}

	private static File fileOf(String key) {
		return new File(dir, Md5Utils.md5(key));
	}
}
