/*
 * Fills the home page's top section. createView sets the banner's aspect ratio and wires the two
 * scene buttons once. bindView rebuilds the flipper's pages and the row of dots from the banners
 * each time. A FlipperListener keeps the dot for the current page highlighted and forwards page
 * taps to the banner listener. Auto-flipping starts only with at least two banners, and only when
 * the flipper is not already flipping.
 */
package com.iflytek.uvoice.res.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.base.utils.DensityUtils;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.domain.bean.Banner;
import com.iflytek.ringdiyclient.commonlibrary.view.flipper.EnViewFlipper;
import com.iflytek.ringdiyclient.commonlibrary.view.flipper.FlipperListener;
import com.iflytek.uvoice.common.CommonRecyclerViewAdapter;
import com.iflytek.widget.RatioRelativeLayout;
import com.uvoice.chinesepeiyin.R;

/**
 * The top of the home page: the banners flipping every 5 s with their dots (a tap passes the
 * banner page, tagged banner_colres_tag and adapter_item_position, to the banner listener), and the
 * two scene buttons, real voice and synthesised voice.
 */
public class TopBannerAdapterItem implements CommonRecyclerViewAdapter.AdapterItem<TopBannerData> {

	private final View.OnClickListener bannerClick;
	private final View.OnClickListener realSceneClick;
	private final View.OnClickListener synthSceneClick;

	public TopBannerAdapterItem(View.OnClickListener bannerClick, View.OnClickListener realSceneClick,
								View.OnClickListener synthSceneClick) {
		this.bannerClick = bannerClick;
		this.realSceneClick = realSceneClick;
		this.synthSceneClick = synthSceneClick;
	}

	@Override
	public View createView(ViewGroup parent) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_top_banner, parent, false);
		((RatioRelativeLayout) view.findViewById(R.id.home_banner)).setRatio(1.94f);
		view.findViewById(R.id.home_scene_real).setOnClickListener(realSceneClick);
		view.findViewById(R.id.home_scene_synth).setOnClickListener(synthSceneClick);
		return view;
	}

	@Override
	public void bindView(View view, TopBannerData data, int position) {
		Context context = view.getContext();
		EnViewFlipper flipper = (EnViewFlipper) view.findViewById(R.id.banner_flipper);
		final LinearLayout dots = (LinearLayout) view.findViewById(R.id.banner_dots);
		// Old pages and dots are removed first, so a rebind shows only the current banners.
		while (flipper.getChildCount() > 0) {
			flipper.removeViewAt(flipper.getChildCount() - 1);
		}
		dots.removeAllViews();
		// A null banner list counts as none, and the banner area is then hidden.
		int count = data.banners == null ? 0 : data.banners.size();
		view.findViewById(R.id.home_banner).setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		// Example: 6 dp is 6 px at density 1 or 18 px at density 3. Each dot gets half of that as
		// margin on either side, so neighbouring dots sit one dot apart.
		int dotSize = DensityUtils.dp2px(6, context);
		for (int i = 0; i < count; i++) {
			Banner banner = data.banners.get(i);
			View page = LayoutInflater.from(context).inflate(R.layout.home_banner_page, flipper, false);
			ImageLoader.loadImage((SimpleDraweeView) page.findViewById(R.id.home_banner_image), banner.img_url);
			((TextView) page.findViewById(R.id.home_banner_title)).setText(banner.banner_title);
			page.setTag(R.id.banner_colres_tag, banner);
			page.setTag(R.id.adapter_item_position, i);
			flipper.addView(page);
			ImageView dot = new ImageView(context);
			// Only the first dot starts selected, matching the first page shown.
			dot.setImageResource(i == 0 ? R.drawable.recm_banner_dot_sel : R.drawable.recm_banner_dot_nor);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dotSize, dotSize);
			lp.leftMargin = dotSize / 2;
			lp.rightMargin = dotSize / 2;
			dots.addView(dot, lp);
		}
		flipper.setFlipperListener(new FlipperListener() {
			@Override
			public void onFlipped(int currentPage, boolean isBlank) {
				// Every dot is reset on each flip, so only the dot at currentPage is selected; if
				// currentPage is past the last dot, none is.
				for (int i = 0; i < dots.getChildCount(); i++) {
					((ImageView) dots.getChildAt(i)).setImageResource(i == currentPage
							? R.drawable.recm_banner_dot_sel : R.drawable.recm_banner_dot_nor);
				}
			}

			@Override
			public boolean onItemClick(View page, int imgIndex) {
				// The page view is passed as the clicked view, so the listener reads
				// banner_colres_tag and adapter_item_position from it.
				bannerClick.onClick(page);
				return true;
			}
		});
		// The isAutoFlipping check stops a rebind from starting the flip a second time; with a
		// single banner nothing flips.
		if (count > 1 && !flipper.isAutoFlipping()) {
			flipper.setInAnimations(context, R.anim.push_left_in, R.anim.push_right_in);
			flipper.setOutAnimations(context, R.anim.push_left_out, R.anim.push_right_out);
			flipper.setFlipInterval(5000);
			flipper.startAutoFlip();
		}
	}
}
