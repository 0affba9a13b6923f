package com.iflytek.commonactivity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.uvoice.chinesepeiyin.R;

/**
 * A page with a title bar over content made by a presenter. The bar holds a back button and the
 * presenter's title; title type 2 adds a text button on the right (titleRightText). The back
 * button and the Back key both go to onTitleBackClick.
 */
public abstract class BaseTitleActivity extends AnimationActivity {

	/** Made once in onCreate by createPresenter(). */
	protected BaseTitlePresenter presenter;

	/** The right text button; shown only for title type 2. */
	protected TextView titleRightText;

	/**
	 * Called once in onCreate, after the header is in place. A null presenter leaves the title
	 * empty and the content bare, and onPageReady still runs.
	 */
	protected abstract BaseTitlePresenter createPresenter();

	/** 0: back and title; 2: back, title and the right text button. */
	protected int getTitleType() {
		return 0;
	}

	/** A layout shown between the title bar and the content, or 0 for none. */
	protected int getHeaderResId() {
		return 0;
	}

	/** Runs at the end of onCreate, once the content is in place. */
	protected void onPageReady() {
	}

	protected void onTitleRightClick() {
	}

	/**
	 * By default this closes the page. Overriding it changes both the bar's back button and the
	 * Back key.
	 */
	public void onTitleBackClick() {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_title_layout);
		findViewById(R.id.base_title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onTitleBackClick();
			}
		});
		titleRightText = (TextView) findViewById(R.id.base_title_right);
		// The button's visibility is fixed here and not re-read if getTitleType would later
		// change.
		titleRightText.setVisibility(getTitleType() == 2 ? View.VISIBLE : View.GONE);
		titleRightText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onTitleRightClick();
			}
		});

		ViewGroup content = (ViewGroup) findViewById(R.id.base_title_content);
		// The header goes into content before the presenter's view, so it is the first child.
		if (getHeaderResId() != 0) {
			getLayoutInflater().inflate(getHeaderResId(), content, true);
		}
		// Made after the header and before onPageReady, so onPageReady can use it.
		presenter = createPresenter();
		if (presenter != null) {
			((TextView) findViewById(R.id.base_title_text)).setText(presenter.getTitle());
			View view = presenter.createView();
			if (view != null) {
				content.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
			}
		}
		onPageReady();
	}

	@Override
	public void onBackPressed() {
		// super is not called, so the Back key only closes the page through onTitleBackClick.
		onTitleBackClick();
	}

	@Override
	public void onDialogCancel(DialogInterface dialog) {
		// The presenter hears of the cancel after the base handling.
		super.onDialogCancel(dialog);
		if (presenter != null) {
			presenter.onCancel(dialog);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (presenter != null) {
			presenter.onActivityResult(requestCode, resultCode, data);
		}
	}
}
