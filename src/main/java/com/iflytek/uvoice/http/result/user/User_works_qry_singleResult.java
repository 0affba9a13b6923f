/*
 * Server answer that carries one user work on top of the base result fields.
 */
package com.iflytek.uvoice.http.result.user;

import com.iflytek.domain.bean.UserWorks;
import com.iflytek.domain.http.BaseResult;

public class User_works_qry_singleResult extends BaseResult {

	public UserWorks user_works;
}
