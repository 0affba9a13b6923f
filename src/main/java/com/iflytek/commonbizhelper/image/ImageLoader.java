package com.iflytek.commonbizhelper.image;

import android.net.Uri;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.DraweeView;

/**
 * Static helpers only; no instances.
 */
public final class ImageLoader {

	private ImageLoader() {
	}

	/**
	 * Loads the image at url (http(s), file or res:///id) into the view through Fresco. A null or
	 * empty url, or Fresco not set up, leaves the view's placeholder.
	 */
	public static void loadImage(DraweeView<?> view, String url) {
		if (view == null || TextUtils.isEmpty(url) || !Fresco.hasBeenInitialized()) {
			return;
		}
		// Passing the old controller lets Fresco reuse it for the new image.
		view.setController(Fresco.newDraweeControllerBuilder()
				.setUri(Uri.parse(url))
				.setOldController(view.getController())
				.build());
	}
}
