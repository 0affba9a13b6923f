/*
 * The favourites of qry_user_favorites_list; size() counts them, giving 0 when the list is null.
 */
package com.iflytek.uvoice.http.result.user;

import com.iflytek.domain.bean.Favorite;
import com.iflytek.domain.http.BaseListResult;

import java.util.ArrayList;

public class Qry_user_favorites_listResult extends BaseListResult {

	public ArrayList<Favorite> favorites;

	@Override
	public int size() {
		return favorites != null ? favorites.size() : 0;
	}
}
