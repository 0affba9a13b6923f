/*
 * Builds the samples section's rows fresh on every bind from one WorksData, a titled group per
 * non-empty list. Each row and each play button is wired to one of the two listeners given at
 * construction. The tags set here are how those listeners find the Works and the positions behind
 * a tapped view.
 */
package com.iflytek.uvoice.res.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.domain.bean.Works;
import com.iflytek.uvoice.common.CommonRecyclerViewAdapter;
import com.iflytek.uvoice.helper.PlayButton;
import com.uvoice.chinesepeiyin.R;

import java.util.List;

/**
 * The samples section: the synthesised samples (page 0), then the real-voice ones (page 1), a row
 * each with its name, speaker and play button. The row and the button carry the Works under their
 * own id; the button also its index (adapter_item_position) and page (adapter_pager_position).
 */
public class WorksAdapterItem implements CommonRecyclerViewAdapter.AdapterItem<WorksData> {

	/**
	 * Set on every play button, whose tags carry the Works, its index and its page.
	 */
	private final View.OnClickListener audioClick;
	/**
	 * Set on every row, whose tags carry the Works and its index but no page.
	 */
	private final View.OnClickListener worksClick;

	public WorksAdapterItem(View.OnClickListener audioClick, View.OnClickListener worksClick) {
		this.audioClick = audioClick;
		this.worksClick = worksClick;
	}

	@Override
	public View createView(ViewGroup parent) {
		// Passing parent with attachToRoot false gives the root layout params from parent without
		// adding it to parent.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_section, parent, false);
		((TextView) view.findViewById(R.id.home_section_title)).setText(R.string.home_samples);
		return view;
	}

	@Override
	public void bindView(View view, WorksData data, int position) {
		LinearLayout list = (LinearLayout) view.findViewById(R.id.home_section_list);
		// A view may be bound more than once, so the old rows are dropped first; without this each
		// rebind would stack new rows under the previous ones.
		list.removeAllViews();
		// The numbers 0 and 1 become the play buttons' adapter_pager_position tag; with both lists
		// empty the section keeps only its heading.
		addPage(list, R.string.home_samples_synth, data.synthWorks, 0);
		addPage(list, R.string.home_samples_real, data.realWorks, 1);
	}

	private void addPage(LinearLayout list, int titleId, List<Works> works, int page) {
		// A null or empty list adds neither a group title nor rows.
		if (works == null || works.isEmpty()) {
			return;
		}
		LayoutInflater inflater = LayoutInflater.from(list.getContext());
		TextView title = (TextView) inflater.inflate(R.layout.home_group_title, list, false);
		title.setText(titleId);
		list.addView(title);
		for (int i = 0; i < works.size(); i++) {
			Works w = works.get(i);
			View row = inflater.inflate(R.layout.home_works_item, list, false);
			((TextView) row.findViewById(R.id.home_works_name)).setText(w.works_name);
			((TextView) row.findViewById(R.id.home_works_speaker)).setText(w.speaker_name);
			// The key is the row's own view id, so a listener reads the Works with
			// getTag(v.getId()).
			row.setTag(row.getId(), w);
			// i counts within this page only, so index 0 occurs on both pages; the button's page
			// tag tells them apart.
			row.setTag(R.id.adapter_item_position, i);
			row.setOnClickListener(worksClick);
			PlayButton play = (PlayButton) row.findViewById(R.id.home_works_play);
			play.setTag(play.getId(), w);
			play.setTag(R.id.adapter_item_position, i);
			play.setTag(R.id.adapter_pager_position, page);
			// Each new button starts with the start icon, whatever was playing before the bind.
			play.setPlayStatusIcon(R.drawable.list_play_start);
			play.setOnClickListener(audioClick);
			list.addView(row);
		}
	}
}
