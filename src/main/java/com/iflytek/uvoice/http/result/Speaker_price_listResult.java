package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.SpeakerPrice;
import com.iflytek.domain.http.BaseListResult;

import java.util.List;

public class Speaker_price_listResult extends BaseListResult {

	public List<SpeakerPrice> speakerPrices;

	@Override
	public int size() {
		return speakerPrices != null ? speakerPrices.size() : 0;
	}

	/** True when the voice has prices and all of them are 0. */
	public boolean free() {
		// Bounded by size(), so a null list skips the loop without a dereference.
		for (int i = 0; i < size(); i++) {
			if (speakerPrices.get(i).price > 0) {
				return false;
			}
		}
		// Empty means not free: prices [0, 0] give true, [] gives false.
		return size() > 0;
	}
}
