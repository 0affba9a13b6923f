package com.iflytek.uvoice.http.result.user;

import com.iflytek.domain.bean.UserWorks;
import com.iflytek.domain.http.BaseListResult;

import java.util.ArrayList;

/**
 * A page of the user's works; as the shown list it also keeps the index of the last page loaded.
 */
public class Qry_user_works_listResult extends BaseListResult {

	/**
	 * Starts empty, never null, so size() needs no null check.
	 */
	public ArrayList<UserWorks> userWorksList = new ArrayList<>();
	public int mCurIndex;

	public void addList(ArrayList<UserWorks> list) {
		// A null page is ignored; pages are appended in arrival order, duplicates kept.
		if (list != null) {
			userWorksList.addAll(list);
		}
	}

	@Override
	public int size() {
		return userWorksList.size();
	}
}
