/*
 * Shows a list of UserWorks in a RecyclerView, with WorksItemHelper making and drawing each row.
 * Each Holder keeps the works and the position from its last bind and sends its clicks to the
 * OnWorksItemListener. The adapter's editMode, read at click time, decides what a plain tap on a
 * row means.
 */
package com.iflytek.uvoice.user.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.domain.bean.UserWorks;
import com.iflytek.uvoice.helper.WorksItemHelper;
import com.uvoice.chinesepeiyin.R;

import java.util.ArrayList;

/**
 * The rows of the user's works. A tap on a row opens the work, or in edit mode chooses it for
 * deletion; the row's buttons play, share or set it as the ring.
 */
public class MyWorksAdapter extends RecyclerView.Adapter<MyWorksAdapter.Holder> {

	public interface OnWorksItemListener {
		void onShareClick(UserWorks userWorks);

		void onSelectDelete(UserWorks userWorks, int position);

		void onPlayClick(UserWorks userWorks, int position);

		void onDetailClick(UserWorks userWorks, int position);

		void onSetRingClick(UserWorks userWorks, int position);
	}

	private final WorksItemHelper helper;
	private final OnWorksItemListener listener;
	private ArrayList<UserWorks> data;
	/**
	 * False until setEditMode is called; it is passed to helper.bind on each bind and checked in
	 * Holder.onClick.
	 */
	private boolean editMode;

	public MyWorksAdapter(WorksItemHelper helper, ArrayList<UserWorks> data, OnWorksItemListener listener) {
		this.helper = helper;
		this.data = data;
		this.listener = listener;
	}

	public void setData(ArrayList<UserWorks> data) {
		this.data = data;
		// Rebinds every row so the new list shows; data must not be null, since getItemCount calls
		// size on it.
		notifyDataSetChanged();
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
		// Rebinds every row so that helper.bind draws each of them in the new mode.
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return data.size();
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new Holder(helper.createView(parent));
	}

	@Override
	public void onBindViewHolder(Holder holder, int position) {
		holder.works = data.get(position);
		holder.index = position;
		helper.bind(holder.itemView, holder.works, editMode);
	}

	class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {

		UserWorks works;
		/**
		 * The adapter position at the last bind, passed to the listener together with the works.
		 */
		int index;

		Holder(View row) {
			super(row);
			// The row and its three buttons share this one listener; onClick tells them apart by
			// view id.
			row.setOnClickListener(this);
			row.findViewById(R.id.works_play).setOnClickListener(this);
			row.findViewById(R.id.works_share).setOnClickListener(this);
			row.findViewById(R.id.works_ring).setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.works_play) {
				listener.onPlayClick(works, index);
			} else if (id == R.id.works_share) {
				listener.onShareClick(works);
			} else if (id == R.id.works_ring) {
				listener.onSetRingClick(works, index);
			} else if (editMode) {
				listener.onSelectDelete(works, index);
			} else {
				listener.onDetailClick(works, index);
			}
		}
	}
}
