/*
 * Asks qry_user_favorites_list with no index or size, so one answer holds the favourites list;
 * Qry_user_favorites_listResult counts it, 0 when absent.
 */
package com.iflytek.uvoice.http.request.user;

import com.iflytek.domain.http.BaseRequest;
import com.iflytek.net.base.RequestListener;
import com.iflytek.uvoice.http.result.user.Qry_user_favorites_listResult;

/**
 * The signed-in user's favourites.
 */
public class UserFavoritesListRequest extends BaseRequest {

	public UserFavoritesListRequest(RequestListener listener) {
		super(listener, "qry_user_favorites_list", Qry_user_favorites_listResult.class);
	}
}
