package com.iflytek.domain.bean;

import java.io.Serializable;

/**
 * The user's VIP membership as the server describes it.
 */
public class VipUser implements Serializable {

	/** The last day of the membership, "yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss". */
	public String end_at;

	public String getEnd_at() {
		return end_at;
	}
}
