/*
 * Lists video templates. onPageReady shows a loading indicator and posts one request for up to 100
 * templates, with this activity as the listener. onResult hides the indicator, then shows a
 * timeout or network toast, shows the server's message, or adds the templates to the vertical list
 * inside the scroll view. Each template view carries its VideoTemplate, which the shared click
 * listener passes on to VideoDetailActivity.
 */
package com.iflytek.uvoice.res;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.commonactivity.BaseTitlePresenter;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.net.base.RequestListener;
import com.iflytek.net.base.RequestResult;
import com.iflytek.uvoice.create.video.VideoDetailActivity;
import com.iflytek.uvoice.http.request.VideoTemplatesRequest;
import com.iflytek.uvoice.http.result.VideoTemplatesRequestResult;
import com.iflytek.uvoice.res.home.VideoTemplateAdapterItem;
import com.uvoice.chinesepeiyin.R;

/**
 * All the server's video templates, two to a row; a tap opens the template's VideoDetailActivity.
 */
public class VideoTemplateActivity extends BaseTitleActivity implements RequestListener {

	private static final int MAX_TEMPLATES = 100;

	private LinearLayout list;

	private final View.OnClickListener templateClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(VideoTemplateActivity.this, VideoDetailActivity.class);
			// The template is read under the view's own id, the key addTemplates tags it with.
			intent.putExtra("video_template", (VideoTemplate) v.getTag(v.getId()));
			intent.putExtra("r_finish_anim_id", R.anim.push_right_out);
			startActivityWithAnim(intent);
		}
	};

	@Override
	protected BaseTitlePresenter createPresenter() {
		return new BaseTitlePresenter(this) {
			@Override
			protected View createView() {
				ScrollView scroll = new ScrollView(activity);
				list = new LinearLayout(activity);
				list.setOrientation(LinearLayout.VERTICAL);
				scroll.addView(list);
				return scroll;
			}

			@Override
			public CharSequence getTitle() {
				return getString(R.string.video_templates_title);
			}
		};
	}

	@Override
	protected void onPageReady() {
		showLoading(0, true, 0);
		// This needs list, which createView sets; templates beyond 100 are not fetched.
		new VideoTemplatesRequest(null, null, 0, MAX_TEMPLATES, this).postRequest(this);
	}

	@Override
	public void onResult(RequestResult result, int errorType) {
		dismissLoading();
		VideoTemplatesRequestResult templates = (VideoTemplatesRequestResult) result;
		if (errorType != 0) {
			// errorType 2 is reported as a timeout, and any other nonzero value as a network
			// failure.
			showToastRes(errorType == 2 ? R.string.network_timeout : R.string.network_exception_retry_later);
		} else if (!templates.requestSuccess()) {
			showToast(templates.getMessage());
		} else if (templates.videoTemplates != null) {
			VideoTemplateAdapterItem.addTemplates(list, templates.videoTemplates, templateClick);
		}
	}
}
