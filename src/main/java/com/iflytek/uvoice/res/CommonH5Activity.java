package com.iflytek.uvoice.res;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.commonactivity.BaseTitlePresenter;

/**
 * A web page of the app's site. Extras: "link_url" the address, "title" the title; "right_action" 2
 * shows the text "righttv_text" on the right of the title bar, which opens the feedback page.
 */
public class CommonH5Activity extends BaseTitleActivity {

	@Override
	protected BaseTitlePresenter createPresenter() {
		return new BaseTitlePresenter(this) {
			@Override
			protected View createView() {
				WebView web = new WebView(activity);
				// A plain WebViewClient keeps followed links inside this WebView.
				web.setWebViewClient(new WebViewClient());
				web.getSettings().setJavaScriptEnabled(true);
				String url = getIntent().getStringExtra("link_url");
				if (url != null) {
					web.loadUrl(url);
				}
				return web;
			}

			@Override
			public CharSequence getTitle() {
				return getIntent().getStringExtra("title");
			}
		};
	}

	@Override
	protected int getTitleType() {
		// Any value but 2 gives title type 0.
		return getIntent().getIntExtra("right_action", 0) == 2 ? 2 : 0;
	}

	@Override
	protected void onPageReady() {
		titleRightText.setText(getIntent().getStringExtra("righttv_text"));
	}

	@Override
	protected void onTitleRightClick() {
		startActivityWithAnim(new Intent().setClassName(this, "com.iflytek.uvoice.user.settings.FeedbackActivity"));
	}
}
