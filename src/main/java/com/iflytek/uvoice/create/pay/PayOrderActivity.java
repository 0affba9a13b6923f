/*
 * Shows the pay order passed in the "payorder" extra and pays it with one server request. The
 * request is held in payRequest from pay() until onResult or onDestroy. onResult replaces the
 * shown order with the server's answer and ends the page only once that answer says it is paid.
 */
package com.iflytek.uvoice.create.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.net.base.RequestListener;
import com.iflytek.net.base.RequestResult;
import com.iflytek.uvoice.http.request.pay.PayOrderPayRequest;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.uvoice.chinesepeiyin.R;

import java.util.Locale;

/**
 * Shows the order it is given ("payorder") and pays it through billing. Only a paid order ends the
 * page with RESULT_OK and the work's address ("url"); otherwise it says the order is unpaid.
 */
public class PayOrderActivity extends AnimationActivity implements RequestListener {

	private Pay_order_genResult order;
	private PayOrderPayRequest payRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_order);
		// With no order there is nothing to show or pay, so the page closes at once.
		order = (Pay_order_genResult) getIntent().getSerializableExtra("payorder");
		if (order == null) {
			finish();
			return;
		}
		findViewById(R.id.tv_pay_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.tv_pay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pay();
			}
		});
		showOrder();
	}

	/**
	 * The amount is in hundredths, split into whole units and a two-digit remainder: 1234 gives
	 * ¥12.34, and 5 gives ¥0.05.
	 */
	private void showOrder() {
		((TextView) findViewById(R.id.tv_order_name)).setText(order.order_name);
		((TextView) findViewById(R.id.tv_order_id)).setText(order.order_id);
		((TextView) findViewById(R.id.tv_order_amount)).setText(
				String.format(Locale.US, "¥%d.%02d", order.amount / 100, order.amount % 100));
		((TextView) findViewById(R.id.tv_pay_status)).setText(
				order.isPaid() ? R.string.pay_status_paid : R.string.pay_status_unpaid);
	}

	private void pay() {
		showLoading(-1, false, 0);
		// The request is kept in the field so that onDestroy can cancel it while it is pending.
		payRequest = new PayOrderPayRequest(this, order.order_id);
		payRequest.postRequest(this);
	}

	@Override
	public void onResult(RequestResult result, int errorType) {
		// The request has ended, so onDestroy has nothing left to cancel.
		payRequest = null;
		dismissLoading();
		Pay_order_genResult answer = (Pay_order_genResult) result;
		// Error types 1 and 2 only choose the toast; any other value goes on to check the server's
		// answer.
		if (errorType == 1) {
			showToastRes(R.string.network_exception_retry_later);
		} else if (errorType == 2) {
			showToastRes(R.string.network_timeout);
		} else if (!answer.requestSuccess()) {
			showToast(answer.getMessage());
		} else {
			// The answer is itself an order, so it replaces the old one and every label, including
			// the pay status, is refreshed.
			order = answer;
			showOrder();
			if (order.isPaid()) {
				// This is the only place where the caller gets the work's address, together with
				// RESULT_OK.
				setResult(RESULT_OK, new Intent().putExtra("url", order.url));
				finish();
			} else {
				showToastRes(R.string.pay_not_paid);
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (payRequest != null) {
			payRequest.cancel();
		}
		super.onDestroy();
	}
}
