/*
 * Makes an order by sending the work's id, the device, the synthesis type, the list of voices, the
 * order type and the scene number to pay_order_gen. Each argument goes into params under its
 * snake_case key. The answer is a Pay_order_genResult that holds the order id and amount in fen;
 * PayOrderPayRequest uses that order id later.
 */
package com.iflytek.uvoice.http.request.pay;

import com.iflytek.domain.bean.PayOrderSpeaker;
import com.iflytek.domain.http.BaseRequest;
import com.iflytek.net.base.RequestListener;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;

import java.util.ArrayList;

/**
 * Makes an order for a synthesised work; answers Pay_order_genResult.
 */
public class PayOrderGenRequest extends BaseRequest {

	public PayOrderGenRequest(RequestListener listener, String orderName, String worksId, String deviceId,
			int synthType, ArrayList<PayOrderSpeaker> speakers, int orderType, int sceneNo) {
		super(listener, "pay_order_gen", Pay_order_genResult.class);
		params.put("order_name", orderName);
		params.put("works_id", worksId);
		params.put("device_id", deviceId);
		params.put("synth_type", synthType);
		params.put("speakers", speakers);
		params.put("order_type", orderType);
		params.put("scene_no", sceneNo);
	}
}
