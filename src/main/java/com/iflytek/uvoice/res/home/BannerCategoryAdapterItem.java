/*
 * Binds the topics section. createView inflates the section and its heading once. Each bindView
 * clears the list and adds one row per banner, so rebinding never duplicates rows. All rows share
 * the click listener given to the constructor, which tells them apart by the Banner and index in
 * their tags.
 */
package com.iflytek.uvoice.res.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.domain.bean.Banner;
import com.iflytek.uvoice.common.CommonRecyclerViewAdapter;
import com.uvoice.chinesepeiyin.R;

/**
 * The topics section: a row per topic banner (picture and title); each row carries its Banner
 * under its own id and its index under adapter_item_position.
 */
public class BannerCategoryAdapterItem implements CommonRecyclerViewAdapter.AdapterItem<BannerCategoryData> {

	private final View.OnClickListener bannerClick;

	public BannerCategoryAdapterItem(View.OnClickListener bannerClick) {
		this.bannerClick = bannerClick;
	}

	@Override
	public View createView(ViewGroup parent) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_section, parent, false);
		((TextView) view.findViewById(R.id.home_section_title)).setText(R.string.home_topics);
		return view;
	}

	@Override
	public void bindView(View view, BannerCategoryData data, int position) {
		LinearLayout list = (LinearLayout) view.findViewById(R.id.home_section_list);
		list.removeAllViews();
		// data.banners must not be null here; an empty list leaves the section with only its
		// heading.
		for (int i = 0; i < data.banners.size(); i++) {
			Banner banner = data.banners.get(i);
			View row = LayoutInflater.from(view.getContext()).inflate(R.layout.home_category_item, list, false);
			ImageLoader.loadImage((SimpleDraweeView) row.findViewById(R.id.home_category_image), banner.img_url);
			((TextView) row.findViewById(R.id.home_category_title)).setText(banner.banner_title);
			// The key is the row's own id, so the listener must read it back with
			// getTag(v.getId()).
			row.setTag(row.getId(), banner);
			row.setTag(R.id.adapter_item_position, i);
			row.setOnClickListener(bannerClick);
			list.addView(row);
		}
	}
}
