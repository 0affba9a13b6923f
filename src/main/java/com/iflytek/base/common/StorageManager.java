package com.iflytek.base.common;

import android.content.Context;

import com.iflytek.uvoice.UVoiceApplication;

import java.io.File;

/**
 * The app's folders. Each getter makes its folder and returns its path ending in a separator.
 * The synth cache (the create screen's, deleted when it closes) and the mix cache (the advanced
 * setup's) are kept apart.
 */
public class StorageManager {

	private static final StorageManager INSTANCE = new StorageManager();

	public static StorageManager getInstance() {
		return INSTANCE;
	}

	/** Work files: converted background music, temporary WAVs. */
	public String getTempDir() {
		return dir(appDir(false), "temp");
	}

	/** Downloaded background music, kept between runs. */
	public String getBgMusicDir() {
		return dir(appDir(true), "bgmusic");
	}

	/** Mixed previews and outputs of the advanced setup. */
	public String getCacheDir(Context context) {
		return dir(context.getCacheDir(), "mix");
	}

	/** Synthesised speech of the create screen. */
	public String getSynthCacheDir(Context context) {
		return dir(context.getCacheDir(), "synth");
	}

	/** Deletes a folder and everything in it. */
	public void deleteDir(File dir) {
		// Children go first because a folder must be empty before it can be deleted; for a plain
		// file listFiles gives null and the file itself is deleted.
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteDir(child);
			}
		}
		dir.delete();
	}

	/**
	 * keep selects the files folder, which outlives cache clearing; without an app context the JVM
	 * temp folder is used.
	 */
	private static File appDir(boolean keep) {
		Context context = UVoiceApplication.getAppContext();
		if (context == null) {
			return new File(System.getProperty("java.io.tmpdir"), "uvoice");
		}
		return keep ? context.getFilesDir() : context.getCacheDir();
	}

	private static String dir(File parent, String name) {
		File dir = new File(parent, name);
		dir.mkdirs();
		// Ends in a separator so callers can append a file name directly.
		return dir.getAbsolutePath() + File.separator;
	}
}
