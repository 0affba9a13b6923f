/*
 * Builds the video section. createView inflates the section with its heading and shows the "more"
 * link, and bindView clears the section's list before addTemplates fills it. VideoTemplateActivity
 * also uses addTemplates for its full list. The templates are laid out two per row, and each item
 * carries its template and index as tags and the shared click listener.
 */
package com.iflytek.uvoice.res.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.uvoice.common.CommonRecyclerViewAdapter;
import com.uvoice.chinesepeiyin.R;

import java.util.List;

/**
 * The video section: its templates two to a row (picture and name; each carries its VideoTemplate
 * under its own id and its index under adapter_item_position) and "more" in the heading.
 */
public class VideoTemplateAdapterItem implements CommonRecyclerViewAdapter.AdapterItem<VideoTemplateData> {

	private final View.OnClickListener templateClick;
	private final View.OnClickListener moreClick;

	public VideoTemplateAdapterItem(View.OnClickListener templateClick, View.OnClickListener moreClick) {
		this.templateClick = templateClick;
		this.moreClick = moreClick;
	}

	@Override
	public View createView(ViewGroup parent) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_section, parent, false);
		((TextView) view.findViewById(R.id.home_section_title)).setText(R.string.home_videos);
		View more = view.findViewById(R.id.home_section_more);
		more.setVisibility(View.VISIBLE);
		more.setOnClickListener(moreClick);
		return view;
	}

	@Override
	public void bindView(View view, VideoTemplateData data, int position) {
		LinearLayout list = (LinearLayout) view.findViewById(R.id.home_section_list);
		list.removeAllViews();
		addTemplates(list, data.templates, templateClick);
	}

	/** Adds the templates to list, two to a row. */
	public static void addTemplates(LinearLayout list, List<VideoTemplate> templates, View.OnClickListener click) {
		LayoutInflater inflater = LayoutInflater.from(list.getContext());
		LinearLayout row = null;
		for (int i = 0; i < templates.size(); i++) {
			// A new row starts at each even index. Example: 5 templates give rows holding indices
			// 0-1, 2-3 and 4.
			if (i % 2 == 0) {
				row = new LinearLayout(list.getContext());
				list.addView(row);
			}
			VideoTemplate template = templates.get(i);
			View item = inflater.inflate(R.layout.home_video_item, row, false);
			ImageLoader.loadImage((SimpleDraweeView) item.findViewById(R.id.home_video_image), template.img_url);
			((TextView) item.findViewById(R.id.home_video_name)).setText(template.name);
			item.setTag(item.getId(), template);
			item.setTag(R.id.adapter_item_position, i);
			item.setOnClickListener(click);
			// row is never null here, because index 0 always creates one first.
			row.addView(item);
		}
		// An odd count leaves one item in the last row, so an empty weight-1 view is added to fill
		// the second place.
		if (templates.size() % 2 == 1) {
			row.addView(new View(list.getContext()), new LinearLayout.LayoutParams(0, 0, 1));
		}
	}
}
