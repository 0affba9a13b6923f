package com.iflytek.base.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtils {

	private FileUtils() {
	}

	public static boolean exists(String path) {
		return path != null && new File(path).exists();
	}

	/** Deletes the file; false when there was none or it could not be deleted. */
	public static boolean delete(String path) {
		// Null and missing files both give false.
		return path != null && new File(path).delete();
	}

	/** Copies src over dst, making dst's folder when needed. */
	public static void copy(String src, String dst) throws IOException {
		File out = new File(dst);
		File dir = out.getParentFile();
		// A folder that cannot be made fails here, before dst is opened.
		if (dir != null && !dir.exists() && !dir.mkdirs()) {
			throw new IOException("cannot make " + dir);
		}
		// Opening dst truncates it, so an existing file is replaced rather than appended to.
		try (InputStream in = new FileInputStream(src); OutputStream os = new FileOutputStream(out)) {
			byte[] buf = new byte[8192];
			int n;
			// read() gives -1 at the end; with a non-empty buffer it never gives 0.
			while ((n = in.read(buf)) > 0) {
				os.write(buf, 0, n);
			}
		}
	}
}
