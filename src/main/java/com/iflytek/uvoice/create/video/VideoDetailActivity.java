/*
 * Shows one video template read from the "video_template" extra. The base title activity asks
 * createPresenter for a presenter, whose createView builds the body (the picture loaded from its
 * URL and the intro text) and whose getTitle supplies the template's name.
 */
package com.iflytek.uvoice.create.video;

import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.commonactivity.BaseTitlePresenter;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.domain.bean.VideoTemplate;
import com.uvoice.chinesepeiyin.R;

/**
 * One video template (the "video_template" extra): its name as the title, its picture and what it
 * is for.
 */
public class VideoDetailActivity extends BaseTitleActivity {

	@Override
	protected BaseTitlePresenter createPresenter() {
		// The template is read once here and captured as final by both presenter methods.
		final VideoTemplate template = (VideoTemplate) getIntent().getSerializableExtra("video_template");
		return new BaseTitlePresenter(this) {
			@Override
			protected View createView() {
				View view = getLayoutInflater().inflate(R.layout.video_detail, null);
				ImageLoader.loadImage((SimpleDraweeView) view.findViewById(R.id.video_detail_image), template.img_url);
				((TextView) view.findViewById(R.id.video_detail_intro)).setText(template.intro);
				return view;
			}

			@Override
			public CharSequence getTitle() {
				return template.name;
			}
		};
	}
}
