package com.iflytek.commonactivity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.iflytek.controlview.dialog.BaseDialog;

/**
 * The content and work of a BaseTitleActivity page. The activity asks it once for its title and
 * view, and passes on dialog cancels and activity results.
 */
public abstract class BaseTitlePresenter {

	/**
	 * The page's activity, fixed when the presenter is made.
	 */
	protected final Activity activity;

	public BaseTitlePresenter(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Asked once by BaseTitleActivity.onCreate. Null leaves the content without a view.
	 */
	protected abstract View createView();

	/**
	 * Read once when the page is made.
	 */
	public abstract CharSequence getTitle();

	/** A dialog of the page was cancelled; the dialog is a BaseDialog. */
	public void onCancel(DialogInterface dialog) {
	}

	/** A button of a page dialog was tapped. */
	public void onDialogClick(BaseDialog dialog, int which) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
