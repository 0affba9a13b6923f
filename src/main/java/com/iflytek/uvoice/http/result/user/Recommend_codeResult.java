/*
 * The answer of qry_recommend_code: the user's code as one string.
 */
package com.iflytek.uvoice.http.result.user;

import com.iflytek.domain.http.BaseResult;

public class Recommend_codeResult extends BaseResult {

	public String recommend_code;
}
