package com.iflytek.uvoice.http.request.pay;

import com.iflytek.domain.http.BaseRequest;
import com.iflytek.net.base.RequestListener;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;

/**
 * Makes an unpaid order for a product ("vip", "coins_100" or "coins_500"); answers Pay_order_genResult.
 */
public class RechargeOrderGenRequest extends BaseRequest {

	public RechargeOrderGenRequest(RequestListener listener, String product) {
		super(listener, "recharge_order_gen", Pay_order_genResult.class);
		// The product string is sent unchecked; names beyond the three listed are left to the
		// server.
		params.put("product", product);
	}
}
