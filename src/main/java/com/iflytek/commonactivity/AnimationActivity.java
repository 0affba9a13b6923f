package com.iflytek.commonactivity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.iflytek.base.utils.ToastUtils;
import com.iflytek.controlview.dialog.BaseDialog;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.uvoice.helper.StatisticsHelper;
import com.uvoice.chinesepeiyin.R;

/**
 * Base activity: a main-thread handler whose messages go to onHandleMessage, one loading dialog
 * at a time (its cancel and timeout come back with its id), toasts and animated starts.
 */
public class AnimationActivity extends Activity {

	/** Messages sent here arrive in onHandleMessage; cleared when the activity is destroyed. */
	protected final Handler handler = new Handler(Looper.getMainLooper()) {
		// Bound to the main looper, so onHandleMessage runs on the UI thread whichever thread
		// sends.
		@Override
		public void handleMessage(Message msg) {
			onHandleMessage(msg);
		}
	};

	/** The loading dialog on screen, or null. */
	protected LoadingDialog loadingDialog;

	protected void onHandleMessage(Message msg) {
	}

	/**
	 * Shows the loading dialog in place of any earlier one.
	 *
	 * @param timeoutMs after this many ms the dialog closes and onDialogTimeout runs; 0 or less
	 *                  means never
	 * @param cancelable whether Back cancels it (then onDialogCancel runs)
	 * @param dialogId the id that getDialogId() of the dialog returns
	 */
	public void showLoading(int timeoutMs, boolean cancelable, int dialogId) {
		// Only one loading dialog at a time; a finishing activity shows none.
		dismissLoading();
		if (isFinishing()) {
			return;
		}
		loadingDialog = new LoadingDialog(this, dialogId, timeoutMs, this::onDialogTimeout);
		loadingDialog.setCancelable(cancelable);
		loadingDialog.setOnCancelListener(this::onDialogCancel);
		loadingDialog.show();
	}

	public void dismissLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	/** The user cancelled a dialog of this activity; the dialog is a BaseDialog. */
	public void onDialogCancel(DialogInterface dialog) {
		// Clears the field only for the current dialog, so cancelling an older one leaves the
		// current one tracked.
		if (dialog == loadingDialog) {
			loadingDialog = null;
		}
	}

	/** A loading dialog timed out (it has already closed). */
	public void onDialogTimeout(BaseDialog dialog, int dialogId) {
		// Same rule as onDialogCancel: only the current dialog is forgotten.
		if (dialog == loadingDialog) {
			loadingDialog = null;
		}
	}

	public void showToast(String text) {
		ToastUtils.showToast(this, text);
	}

	public void showToastRes(int resId) {
		showToast(getString(resId));
	}

	public void openActivity(Intent intent) {
		startActivity(intent);
	}

	/** Leaves with the animation an opener may name in the extra "r_finish_anim_id". */
	@Override
	public void finish() {
		super.finish();
		// 0 means no animation was named, and the default transition is kept.
		int anim = getIntent().getIntExtra("r_finish_anim_id", 0);
		if (anim != 0) {
			overridePendingTransition(0, anim);
		}
	}

	/** Starts with the default slide: push_left_in for the new page, push_right_out for this one. */
	public void startActivityWithAnim(Intent intent) {
		startActivityWithAnim(intent, R.anim.push_left_in, R.anim.push_right_out);
	}

	public void startActivityWithAnim(Intent intent, int enterAnim, int exitAnim) {
		startActivity(intent);
		// The transition takes effect only when set right after starting the activity.
		overridePendingTransition(enterAnim, exitAnim);
	}

	public void startActivityForResultWithAnim(Intent intent, int requestCode, int enterAnim, int exitAnim) {
		startActivityForResult(intent, requestCode);
		overridePendingTransition(enterAnim, exitAnim);
	}

	/** Page analytics when the page comes to the front (call from onResume). */
	protected void onPageResume() {
		// The page is named by the simple class name.
		StatisticsHelper.onPageShow(this, getClass().getSimpleName());
	}

	/** Page analytics when the page leaves the front (call from onPause). */
	protected void onPagePause() {
		StatisticsHelper.onPageSwitch(this, getClass().getSimpleName(), null);
	}

	@Override
	protected void onDestroy() {
		// Closes the dialog before the window goes, and drops pending messages so onHandleMessage
		// never runs after destruction.
		dismissLoading();
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
