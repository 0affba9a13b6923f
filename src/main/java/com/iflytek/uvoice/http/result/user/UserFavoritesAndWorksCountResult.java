/*
 * The answer of qry_user_favorites_works_count: two int counts.
 */
package com.iflytek.uvoice.http.result.user;

import com.iflytek.domain.http.BaseResult;

public class UserFavoritesAndWorksCountResult extends BaseResult {

	public int workscount;
	public int favoritescount;
}
