/*
 * Asks qry_user_favorites_works_count with no parameters; the two counts come back as the ints
 * workscount and favoritescount of UserFavoritesAndWorksCountResult.
 */
package com.iflytek.uvoice.http.request.user;

import com.iflytek.domain.http.BaseRequest;
import com.iflytek.net.base.RequestListener;
import com.iflytek.uvoice.http.result.user.UserFavoritesAndWorksCountResult;

/**
 * The signed-in user's numbers of works and favourites.
 */
public class FavoritesCountRequest extends BaseRequest {

	public FavoritesCountRequest(RequestListener listener) {
		super(listener, "qry_user_favorites_works_count", UserFavoritesAndWorksCountResult.class);
	}
}
