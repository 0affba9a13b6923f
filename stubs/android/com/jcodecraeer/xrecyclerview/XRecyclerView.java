package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands for the XRecyclerView library (com.jcodecraeer:xrecyclerview), which is not served: the
 * served RecyclerView with header views shown above the adapter's rows (full width in a grid).
 * Only the members the app calls; it has no pull-to-refresh or load-more footer.
 */
public class XRecyclerView extends RecyclerView {

	private static final int HEADER_TYPE = 100000;

	private final List<View> headers = new ArrayList<>();
	private final List<Integer> headerTypes = new ArrayList<>();
	private int nextHeaderType = HEADER_TYPE;
	private WrapAdapter wrap;

	public XRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addHeaderView(View view) {
		if (!headers.contains(view)) {
			headers.add(view);
			headerTypes.add(nextHeaderType++);
			changed();
		}
	}

	public void removeHeaderView(View view) {
		int i = headers.indexOf(view);
		if (i >= 0) {
			headers.remove(i);
			headerTypes.remove(i);
			changed();
		}
	}

	/** The number of header rows above the adapter's rows. */
	public int getHeadersCount() {
		return headers.size();
	}

	/** The library's load-more footer; this class has none, so there is nothing to switch. */
	public void setLoadingMoreEnabled(boolean enabled) {
	}

	@Override
	public void setAdapter(Adapter adapter) {
		wrap = adapter == null ? null : new WrapAdapter(adapter);
		super.setAdapter(wrap);
	}

	@Override
	public void setLayoutManager(LayoutManager layout) {
		if (layout instanceof GridLayoutManager) {
			final GridLayoutManager grid = (GridLayoutManager) layout;
			grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					return position < headers.size() ? grid.getSpanCount() : 1;
				}
			});
		}
		super.setLayoutManager(layout);
	}

	private void changed() {
		if (wrap != null) {
			wrap.notifyDataSetChanged();
		}
	}

	/** The app's adapter behind the header rows; its changes show through. */
	private class WrapAdapter extends Adapter<ViewHolder> {

		private final Adapter<ViewHolder> inner;

		@SuppressWarnings("unchecked")
		WrapAdapter(Adapter adapter) {
			inner = adapter;
			inner.registerAdapterDataObserver(new AdapterDataObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				/** As in the library, positions pass unchanged: callers add getHeadersCount(). */
				@Override
				public void onItemRangeChanged(int start, int count) {
					notifyItemRangeChanged(start, count);
				}
			});
		}

		@Override
		public int getItemCount() {
			return headers.size() + inner.getItemCount();
		}

		@Override
		public int getItemViewType(int position) {
			return position < headers.size() ? headerTypes.get(position)
					: inner.getItemViewType(position - headers.size());
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			int i = headerTypes.indexOf(viewType);
			if (i < 0) {
				return inner.onCreateViewHolder(parent, viewType);
			}
			View header = headers.get(i);
			header.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			return new ViewHolder(header) {
			};
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			if (position >= headers.size()) {
				inner.onBindViewHolder(holder, position - headers.size());
			}
		}
	}
}
