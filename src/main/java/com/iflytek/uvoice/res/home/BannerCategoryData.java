package com.iflytek.uvoice.res.home;

import com.iflytek.domain.bean.Banner;

import java.io.Serializable;
import java.util.List;

/**
 * The topics section: the topic banners of the home page.
 */
public class BannerCategoryData implements Serializable {

	/**
	 * Shown in this order, one row each; this must not be null when bound.
	 */
	public List<Banner> banners;
}
