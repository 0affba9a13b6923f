package com.iflytek.uvoice.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.iflytek.domain.bean.UserWorks;
import com.uvoice.chinesepeiyin.R;

/**
 * Makes and fills the row of one of the user's works: its name, the speaker (or the synthesis
 * percent with a progress bar, or the failure), the play, share and set-ring buttons, and in edit
 * mode the delete choice in their place.
 */
public class WorksItemHelper {

	private final Context context;

	public WorksItemHelper(Context context) {
		this.context = context;
	}

	public View createView(ViewGroup parent) {
		// The parent supplies the layout params; the caller attaches the row.
		return LayoutInflater.from(context).inflate(R.layout.my_works_item, parent, false);
	}

	/**
	 * Sets every view each time, so a row used before for other works keeps nothing from it.
	 */
	public void bind(View row, UserWorks works, boolean editMode) {
		((TextView) row.findViewById(R.id.works_name)).setText(works.works_name);
		TextView state = (TextView) row.findViewById(R.id.works_state);
		ProgressBar progress = (ProgressBar) row.findViewById(R.id.works_progress);
		progress.setVisibility(works.synthIng() ? View.VISIBLE : View.GONE);
		// The progress is set even when the bar is hidden.
		progress.setProgress(works.percent);
		if (works.synthIng()) {
			state.setText(context.getString(R.string.works_state_synthing, works.percent));
		} else if (works.synthError()) {
			state.setText(R.string.works_state_failed);
		} else {
			state.setText(works.speaker_name);
		}
		CheckBox select = (CheckBox) row.findViewById(R.id.works_select);
		select.setVisibility(editMode ? View.VISIBLE : View.GONE);
		// The delete choice is kept on the works (mSelectDelete), not in the view.
		select.setChecked(works.mSelectDelete);
		row.findViewById(R.id.works_actions).setVisibility(editMode ? View.GONE : View.VISIBLE);
	}
}
