package com.iflytek.uvoice.http.result.user;

import com.iflytek.domain.http.BaseResult;

public class User_coinsResult extends BaseResult {

	/**
	 * The user's coins, as the server counts them.
	 */
	public int coins;
	/** The server's marks: the works, favourites and store hold items the user has not seen. */
	public boolean new_works;
	public boolean new_favorites;
	public boolean new_store;
}
