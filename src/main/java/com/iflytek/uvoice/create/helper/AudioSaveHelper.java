package com.iflytek.uvoice.create.helper;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.base.utils.ToastUtils;
import com.iflytek.uvoice.helper.AppHelper;
import com.uvoice.chinesepeiyin.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads a work's audio into the app's music folder under the work's name and says where it
 * went, or that it failed.
 */
public class AudioSaveHelper {

	private final Context context;

	public AudioSaveHelper(Context context) {
		this.context = context.getApplicationContext();
	}

	/** @param type what is saved: 0, the work's audio, is the only kind. */
	public void save(String name, final String url, int type) {
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
		// A slash would make a subfolder, so it is replaced. Internal files are used when external
		// storage is unavailable.
		final File file = new File(dir != null ? dir : context.getFilesDir(), name.replace('/', '_') + ".mp3");
		AppHelper.runInBackground(new Runnable() {
			@Override
			public void run() {
				boolean ok;
				file.getParentFile().mkdirs();
				try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0; ) {
						out.write(buf, 0, n);
					}
					ok = true;
				} catch (Exception e) {
					// A partial file is deleted on failure.
					file.delete();
					ok = false;
				}
				final String text = ok ? context.getString(R.string.works_saved, file.getPath())
						: context.getString(R.string.works_save_failed);
				// The toast is posted to the main thread, since this runs in the background.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						ToastUtils.showToast(context, text);
					}
				});
			}
		});
	}
}
