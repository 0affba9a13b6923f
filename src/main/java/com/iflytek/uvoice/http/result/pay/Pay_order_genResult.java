package com.iflytek.uvoice.http.result.pay;

import com.iflytek.domain.http.BaseResult;

/**
 * An order for a work, as the server made it or as billing last reported it.
 */
public class Pay_order_genResult extends BaseResult {

	public static final String STATUS_PAID = "1";

	public String order_id;
	public String order_name;
	public String works_id;
	/** The price in fen (1/100 yuan). */
	public int amount;
	/** "0" unpaid, "1" paid. */
	public String pay_status;
	/** The finished work's address, once paid. */
	public String url;

	public boolean isPaid() {
		// Called on the constant, so a null pay_status reads as unpaid instead of throwing; only
		// "1" is paid.
		return STATUS_PAID.equals(pay_status);
	}
}
