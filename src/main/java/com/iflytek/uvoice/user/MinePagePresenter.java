package com.iflytek.uvoice.user;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.iflytek.base.utils.DensityUtils;
import com.iflytek.base.utils.ToastUtils;
import com.iflytek.commonactivity.BaseTitlePresenter;
import com.iflytek.domain.http.BaseRequest;
import com.iflytek.domain.http.BaseResult;
import com.iflytek.net.base.RequestListener;
import com.iflytek.net.base.RequestResult;
import com.iflytek.uvoice.create.pay.PayOrderActivity;
import com.iflytek.uvoice.http.request.pay.RechargeOrderGenRequest;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.uvoice.chinesepeiyin.R;

/**
 * The content of the Mine tab's plain pages: a column of texts, inputs and buttons built in code.
 * The page's requests answer here: failures show a toast, successes go to onAnswer, and an order
 * made by buy() opens the pay page.
 */
public abstract class MinePagePresenter extends BaseTitlePresenter implements RequestListener {

	private final int titleRes;
	private LinearLayout column;

	protected MinePagePresenter(Activity activity, int titleRes) {
		super(activity);
		this.titleRes = titleRes;
	}

	/** Adds the page's views and sends its first requests. */
	protected abstract void onCreateContent();

	/** A successful answer of one of the page's requests. */
	protected abstract void onAnswer(BaseResult result);

	@Override
	protected View createView() {
		int pad = DensityUtils.dp2px(16, activity);
		column = new LinearLayout(activity);
		column.setOrientation(LinearLayout.VERTICAL);
		column.setPadding(pad, pad, pad, pad);
		ScrollView scroll = new ScrollView(activity);
		scroll.addView(column);
		// Must run after column is made, since addText, addEdit and addButton all add to it.
		onCreateContent();
		return scroll;
	}

	@Override
	public CharSequence getTitle() {
		return activity.getString(titleRes);
	}

	protected TextView addText(CharSequence text) {
		TextView view = new TextView(activity);
		view.setText(text);
		view.setTextSize(16);
		int pad = DensityUtils.dp2px(6, activity);
		view.setPadding(0, pad, 0, pad);
		column.addView(view);
		return view;
	}

	protected EditText addEdit(int hintRes) {
		EditText edit = new EditText(activity);
		edit.setHint(hintRes);
		column.addView(edit);
		return edit;
	}

	protected Button addButton(String text, View.OnClickListener listener) {
		Button button = new Button(activity);
		button.setText(text);
		button.setOnClickListener(listener);
		column.addView(button);
		return button;
	}

	protected void send(BaseRequest request) {
		request.postRequest(activity);
	}

	/** Orders a product through billing, then opens the pay page for the order. */
	protected void buy(String product) {
		// The order's answer comes back to onResult, which opens PayOrderActivity with it under
		// "payorder".
		send(new RechargeOrderGenRequest(this, product));
	}

	protected void toast(String text) {
		ToastUtils.showToast(activity, text);
	}

	@Override
	public void onResult(RequestResult result, int errorType) {
		BaseResult answer = (BaseResult) result;
		// Answers that arrive after the page began finishing are dropped, so no toast or view
		// update hits a closing page.
		if (activity.isFinishing()) {
			return;
		}
		if (errorType != 0) {
			// Error type 2 shows the timeout text; any other non-zero type shows the generic retry
			// text.
			toast(activity.getString(errorType == 2 ? R.string.network_timeout : R.string.network_exception_retry_later));
		} else if (!answer.requestSuccess()) {
			toast(answer.getMessage());
		} else if (answer instanceof Pay_order_genResult) {
			activity.startActivity(new Intent(activity, PayOrderActivity.class).putExtra("payorder", answer));
		} else {
			onAnswer(answer);
		}
	}
}
