/*
 * Puts the whole ids list in params as one value under ids and asks user_favorites_delete; the
 * answer is plain BaseResult, with no fields of its own.
 */
package com.iflytek.uvoice.http.request.user;

import com.iflytek.domain.http.BaseRequest;
import com.iflytek.domain.http.BaseResult;
import com.iflytek.net.base.RequestListener;

import java.util.List;

/**
 * Removes the signed-in user's favourites with these ids.
 */
public class UserFavoritesDeleteRequest extends BaseRequest {

	public UserFavoritesDeleteRequest(RequestListener listener, List<String> ids) {
		super(listener, "user_favorites_delete", BaseResult.class);
		params.put("ids", ids);
	}
}
