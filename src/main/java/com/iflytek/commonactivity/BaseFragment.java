package com.iflytek.commonactivity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.iflytek.base.utils.ToastUtils;
import com.iflytek.controlview.dialog.BaseDialog;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.uvoice.helper.StatisticsHelper;

/**
 * Base fragment: activities it starts report their results to the fragment; a main-thread handler
 * delivers to onHandleMessage; one loading dialog at a time, whose cancel comes to onCancel.
 * <p>
 * Visibility: onVisibilityChanged(true) comes when the page first resumes not hidden or the host
 * shows it (FragmentTransaction show), onVisibilityChanged(false) when the host hides it; a resume
 * while already shown (the user came back to the activity) gives onPageReshow instead.
 */
public class BaseFragment extends Fragment {

	/** The host activity and context while attached, else null. */
	protected Activity activity;
	protected Context context;

	/** Messages sent here arrive in onHandleMessage; cleared when the fragment is destroyed. */
	protected final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			onHandleMessage(msg);
		}
	};

	private LoadingDialog loadingDialog;
	private boolean visible;

	protected void onHandleMessage(Message msg) {
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
		// Both are cleared in onDetach; callers check for null.
		this.activity = getActivity();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		activity = null;
		context = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A hidden page reports nothing on resume; onHiddenChanged reports it when it is shown.
		if (!isHidden()) {
			// visible is not reset on pause, so a return to a page already shown counts as a
			// reshow.
			if (visible) {
				onPageReshow();
			} else {
				setVisible(true);
			}
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Shown while not resumed: onResume reports it.
		if (hidden || isResumed()) {
			setVisible(!hidden);
		}
	}

	private void setVisible(boolean visible) {
		// Only real changes are reported; repeated calls with the same value do nothing.
		if (this.visible != visible) {
			this.visible = visible;
			onVisibilityChanged(visible);
		}
	}

	@Override
	public void onDestroy() {
		dismissLoading();
		// Pending messages are dropped so onHandleMessage never runs after destruction.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/** The page was shown (true) or hidden (false) as a tab. */
	protected void onVisibilityChanged(boolean visible) {
	}

	/** The activity came back to the front while this page is shown. */
	protected void onPageReshow() {
	}

	/** Page analytics when the page comes into view. */
	protected void onPageShown() {
		StatisticsHelper.onPageShow(context, getClass().getSimpleName());
	}

	/** Page analytics when the page goes out of view. */
	protected void onPageHidden() {
		StatisticsHelper.onPageSwitch(context, getClass().getSimpleName(), null);
	}

	public void launch(Intent intent) {
		startActivity(intent);
	}

	public void launchWithAnim(Intent intent, int enterAnim, int exitAnim) {
		startActivity(intent);
		overrideTransition(enterAnim, exitAnim);
	}

	/** Starts for a result that comes back to this fragment's onActivityResult. */
	public void launchForResult(Intent intent, int requestCode, int enterAnim, int exitAnim) {
		// Called on the fragment so that the result comes back to the fragment's onActivityResult.
		startActivityForResult(intent, requestCode);
		overrideTransition(enterAnim, exitAnim);
	}

	private void overrideTransition(int enterAnim, int exitAnim) {
		// When detached, the start goes ahead without the transition.
		if (activity != null) {
			activity.overridePendingTransition(enterAnim, exitAnim);
		}
	}

	public void showToast(String text) {
		ToastUtils.showToast(context, text);
	}

	public void showToast(int resId) {
		// Needs a context to load the string; it is skipped while detached.
		if (context != null) {
			showToast(context.getString(resId));
		}
	}

	/**
	 * Shows the loading dialog in place of any earlier one.
	 *
	 * @param cancelable whether Back cancels it (then onCancel runs)
	 * @param timeoutMs after this many ms the dialog closes by itself; 0 or less means never
	 * @param dialogId the id that getDialogId() of the dialog returns
	 */
	public void showLoading(boolean cancelable, int timeoutMs, int dialogId) {
		dismissLoading();
		// No dialog while detached or while the host is finishing.
		if (activity == null || activity.isFinishing()) {
			return;
		}
		// No timeout listener: the dialog closes by itself at the timeout and only a cancel
		// reaches the fragment.
		loadingDialog = new LoadingDialog(activity, dialogId, timeoutMs, null);
		loadingDialog.setCancelable(cancelable);
		loadingDialog.setOnCancelListener(this::onCancel);
		loadingDialog.show();
	}

	public void dismissLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	/** The user cancelled a dialog of this fragment; the dialog is a BaseDialog. */
	public void onCancel(DialogInterface dialog) {
	}

	/** A button of a dialog of this fragment was tapped. */
	public void onDialogClick(BaseDialog dialog, int which) {
	}
}
