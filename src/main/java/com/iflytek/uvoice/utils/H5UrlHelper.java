package com.iflytek.uvoice.utils;

import android.content.Context;
import android.net.Uri;

import com.iflytek.domain.session.UserSession;

/**
 * Adds the app's parameters (the signed-in user, the app version) to the address of a web page.
 */
public final class H5UrlHelper {

	private H5UrlHelper() {
	}

	/**
	 * The page's existing query parameters are kept, and the new ones are added after them.
	 * user_id is added only for a signed-in user. ver is left out if the version can't be read.
	 */
	public static String buildUrl(String url, Context context) {
		Uri.Builder builder = Uri.parse(url).buildUpon();
		UserSession session = UserSession.getInstance();
		if (session.isLoggedIn()) {
			builder.appendQueryParameter("user_id", session.getUserId());
		}
		try {
			builder.appendQueryParameter("ver",
					context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
		} catch (Exception e) {
			// no version to add
		}
		return builder.build().toString();
	}
}
