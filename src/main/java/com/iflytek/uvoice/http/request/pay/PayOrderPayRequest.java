package com.iflytek.uvoice.http.request.pay;

import com.iflytek.domain.http.BaseRequest;
import com.iflytek.net.base.RequestListener;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;

/**
 * Pays an order through billing; answers the order as billing left it (Pay_order_genResult).
 */
public class PayOrderPayRequest extends BaseRequest {

	public PayOrderPayRequest(RequestListener listener, String orderId) {
		super(listener, "pay_order_pay", Pay_order_genResult.class);
		// orderId is Pay_order_genResult.order_id; check isPaid() on the answer, since billing may
		// leave it unpaid.
		params.put("order_id", orderId);
	}
}
