package com.iflytek.uvoice.user;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.commonactivity.BaseTitlePresenter;
import com.uvoice.chinesepeiyin.R;

/**
 * "My works": hosts AudioWorksFragment, which gets this page's extras as its arguments. The title's
 * right button reads "编辑" and then, while editing, "删除"; Back leaves edit mode first.
 */
public class MyWorksActivity extends BaseTitleActivity {

	private AudioWorksFragment fragment;

	@Override
	protected int getTitleType() {
		return 2;
	}

	@Override
	protected BaseTitlePresenter createPresenter() {
		return new BaseTitlePresenter(this) {
			@Override
			protected View createView() {
				FrameLayout content = new FrameLayout(activity);
				content.setId(R.id.my_works_content);
				return content;
			}

			@Override
			public CharSequence getTitle() {
				return getString(R.string.my_works_title);
			}
		};
	}

	@Override
	protected void onPageReady() {
		// The title's right button reads 编辑 from the start.
		setEditMode(false);
		// Looked up first because after a recreate the fragment manager restores it, and adding
		// another would stack a second copy.
		fragment = (AudioWorksFragment) getFragmentManager().findFragmentById(R.id.my_works_content);
		if (fragment == null) {
			fragment = new AudioWorksFragment();
			// The fragment gets this activity's extras only when it is first made.
			fragment.setArguments(getIntent().getExtras());
			getFragmentManager().beginTransaction().add(R.id.my_works_content, fragment).commit();
		}
	}

	public void setEditMode(boolean editMode) {
		titleRightText.setText(editMode ? R.string.my_works_delete : R.string.my_works_edit);
	}

	@Override
	protected void onTitleRightClick() {
		fragment.onEditOrDeleteClick();
	}

	@Override
	public void onTitleBackClick() {
		// A false answer from the fragment closes the page.
		if (!fragment.handleBackPressed()) {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// the player's answer: the fragment opened it with request 10 on this activity
		if (requestCode == 10) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Preview playback stops whenever the page leaves the foreground.
		fragment.stopPreview();
	}
}
