package com.iflytek.uvoice.common;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A list of mixed data: each row is drawn by the AdapterItem registered under the hashCode of its
 * data's class. getItems() is the live list; change it, then call notifyDataSetChanged().
 */
public class CommonRecyclerViewAdapter<T> extends RecyclerView.Adapter<CommonRecyclerViewAdapter.Holder> {

	/** Makes and fills the rows of one data class. */
	public interface AdapterItem<D> {

		View createView(ViewGroup parent);

		void bindView(View view, D data, int position);
	}

	public static class Holder extends RecyclerView.ViewHolder {

		/**
		 * The AdapterItem that made this row also binds it.
		 */
		final AdapterItem item;

		Holder(View view, AdapterItem item) {
			super(view);
			this.item = item;
		}
	}

	/**
	 * The list is held, not copied: getItems() returns the list itself.
	 */
	private final List<T> items;
	private final SparseArray<? extends AdapterItem> adapterItems;

	public CommonRecyclerViewAdapter(List<T> items, SparseArray<? extends AdapterItem> adapterItems) {
		this.items = items;
		this.adapterItems = adapterItems;
	}

	public List<T> getItems() {
		return items;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public int getItemViewType(int position) {
		// The view type is the hash of the data's class, so adapterItems needs an entry under that
		// key for every class the list holds.
		return items.get(position).getClass().hashCode();
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		AdapterItem item = adapterItems.get(viewType);
		return new Holder(item.createView(parent), item);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onBindViewHolder(Holder holder, int position) {
		// Unchecked: the data passed must be of the class the item was registered for.
		holder.item.bindView(holder.itemView, items.get(position), position);
	}
}
