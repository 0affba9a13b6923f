/*
 * The answer of banners_qry; size() counts the banners and gives 0 when the list is null.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.Banner;
import com.iflytek.domain.http.BaseListResult;

import java.util.List;

public class Banners_qryResult extends BaseListResult {

	public List<Banner> banners;

	@Override
	public int size() {
		return banners != null ? banners.size() : 0;
	}
}
