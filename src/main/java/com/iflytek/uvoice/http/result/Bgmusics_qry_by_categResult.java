/*
 * A page of background music; size() gives 0 for a null list, and add() creates the list on the
 * first call before appending.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.BgMusic;
import com.iflytek.domain.http.BaseListResult;

import java.util.ArrayList;
import java.util.List;

public class Bgmusics_qry_by_categResult extends BaseListResult {

	public List<BgMusic> bgmusics;
	public String status;

	@Override
	public int size() {
		return bgmusics != null ? bgmusics.size() : 0;
	}

	public void add(BgMusic music) {
		if (bgmusics == null) {
			bgmusics = new ArrayList<>();
		}
		bgmusics.add(music);
	}
}
