/*
 * A page of voices from speakers_qry_by_categ; size() counts them, giving 0 when the list is null.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.http.BaseListResult;

import java.util.List;

public class SpeakersQryByCategResult extends BaseListResult {

	public List<Speaker> speakers;

	@Override
	public int size() {
		return speakers != null ? speakers.size() : 0;
	}
}
