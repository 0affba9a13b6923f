package com.iflytek.uvoice.res.home;

import com.iflytek.domain.bean.Banner;

import java.io.Serializable;
import java.util.List;

/**
 * The top section: the banners at the top of the home page.
 */
public class TopBannerData implements Serializable {

	/**
	 * May be null or empty; the banner area then hides.
	 */
	public List<Banner> banners;
}
