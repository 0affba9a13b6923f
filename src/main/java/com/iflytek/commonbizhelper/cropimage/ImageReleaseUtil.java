package com.iflytek.commonbizhelper.cropimage;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Lets go of an image view's picture so that its memory can be freed.
 */
public final class ImageReleaseUtil {

	private ImageReleaseUtil() {
	}

	public static void release(SimpleDraweeView view) {
		if (view != null) {
			// A null view is ignored. Without a controller the view holds no picture.
			view.setController(null);
		}
	}
}
