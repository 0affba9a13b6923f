/*
 * STAND-IN for the share targets (the chat and social apps' share SDKs): the work's name and audio
 * link go to Android's own share sheet, which lists the apps that take text.
 */
package com.iflytek.uvoice.share;

import android.app.Activity;
import android.content.Intent;

import com.iflytek.domain.bean.UserWorks;
import com.uvoice.chinesepeiyin.R;

public class ShareDialog {

	private final Activity activity;
	private final UserWorks works;

	public ShareDialog(Activity activity, UserWorks works) {
		this.activity = activity;
		this.works = works;
	}

	public void show() {
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_SUBJECT, works.works_name)
				.putExtra(Intent.EXTRA_TEXT, works.works_name + " " + works.audio_url);
		activity.startActivity(Intent.createChooser(send, activity.getString(R.string.works_share_title)));
	}
}
