package com.iflytek.uvoice.utils;

import android.content.Context;
import android.content.Intent;

import com.iflytek.domain.bean.Speaker;
import com.iflytek.uvoice.http.result.UserVipInfoRequestResult;
import com.iflytek.uvoice.res.CommonH5Activity;
import com.uvoice.chinesepeiyin.R;

/**
 * VIP rules: which voices are for VIP users and whether a user is VIP.
 */
public final class VipChecker {

	private VipChecker() {
	}

	/** Opens the page where the user becomes VIP. */
	public static void openVipPage(Context context) {
		// The page address gets user_id and ver from buildUrl.
		Intent intent = new Intent(context, CommonH5Activity.class);
		intent.putExtra("link_url", H5UrlHelper.buildUrl(context.getString(R.string.vip_url), context));
		intent.putExtra("title", context.getString(R.string.vip_title));
		// A context that is not an Activity (a service or the application) needs
		// FLAG_ACTIVITY_NEW_TASK to start an activity.
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** A voice free for VIP users (and limited for others). */
	public static boolean isVipFreeSpeaker(Speaker speaker) {
		// Only is_vip == 1 marks a VIP voice. A null speaker is not one.
		return speaker != null && speaker.is_vip == 1;
	}

	public static boolean isVip(UserVipInfoRequestResult result) {
		// False for a null result, a failed request or a missing user_info, so callers don't need
		// their own checks.
		return result != null && result.requestSuccess() && result.user_info != null && result.user_info.isVip;
	}
}
