/*
 * Keeps at most one refresh request and one load-more request in flight, and accepts answers only
 * from those exact request objects, so answers to cancelled or replaced requests are dropped. A
 * refresh cancels any pending load-more. A load-more starts only when neither request is pending
 * and the last row is visible. onResult frees the matching slot, then either reports the error by
 * toast or stores pageInfo and hands the result to the subclass hooks before updateListView runs.
 */
package com.iflytek.uvoice.res;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.domain.bean.PageInfo;
import com.iflytek.domain.http.BaseListResult;
import com.iflytek.domain.http.BaseRequest;
import com.iflytek.domain.http.BaseResult;
import com.iflytek.net.base.RequestListener;
import com.iflytek.net.base.RequestResult;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.uvoice.chinesepeiyin.R;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * A list that comes in pages: it first shows what loadCacheData() put in listResult (or "loading"),
 * then refreshes from the server; pulling down refreshes again, and scrolling to the end loads the
 * next page while pageInfo says more are left. A subclass makes the requests, keeps the answers
 * (onRefreshResult: listResult is the new list already; onLoadMoreResult: add the page) and fills
 * the list (updateListView); an empty list shows the empty view.
 */
public abstract class BaseRefreshListFragment extends BaseFragment implements RequestListener {

	protected BaseListResult listResult;
	protected RecyclerView.Adapter adapter;
	protected XRecyclerView recyclerView;
	/** The page of the last answer. */
	protected PageInfo pageInfo;

	private PtrFrameLayout refreshLayout;
	private TextView emptyView;
	/**
	 * Each is non-null only while its request is in flight; onResult tells answers apart by
	 * comparing against these references.
	 */
	private BaseRequest refreshRequest;
	private BaseRequest loadMoreRequest;

	public void loadCacheData() {
	}

	public abstract BaseRequest createRefreshRequest();

	public BaseRequest createLoadMoreRequest() {
		return null;
	}

	public void onRefreshResult(BaseListResult retInfo) {
	}

	public void onLoadMoreResult(BaseListResult retInfo) {
	}

	public abstract void updateListView(boolean bLoadMore);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.base_refresh_list, container, false);
		refreshLayout = (PtrFrameLayout) root.findViewById(R.id.base_refresh_ptr);
		recyclerView = (XRecyclerView) root.findViewById(R.id.base_refresh_list);
		emptyView = (TextView) root.findViewById(R.id.base_refresh_empty);
		recyclerView.setLayoutManager(new LinearLayoutManager(activity));
		refreshLayout.setPtrHandler(new PtrDefaultHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				requestRefresh();
			}
		});
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView view, int dx, int dy) {
				LinearLayoutManager layout = (LinearLayoutManager) view.getLayoutManager();
				// This runs on every scroll, so the null checks keep to one load-more at a time
				// and none during a refresh. The end counts as shown when the last visible
				// position reaches itemCount - 1; for example, with 20 items, index 19 >= 19 loads
				// the next page.
				if (refreshRequest == null && loadMoreRequest == null && hasMore()
						&& layout.findLastVisibleItemPosition() >= layout.getItemCount() - 1) {
					// A subclass without paging returns null, so nothing is posted and
					// loadMoreRequest stays null for later scrolls.
					loadMoreRequest = createLoadMoreRequest();
					if (loadMoreRequest != null) {
						loadMoreRequest.postRequest(activity);
					}
				}
			}
		});
		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		loadCacheData();
		// Cached rows show at once; the refresh below still runs to replace them.
		if (listResult != null && listResult.size() > 0) {
			updateListView(false);
		} else {
			showEmptyView(R.string.base_loading);
		}
		requestRefresh();
	}

	@Override
	public void onDestroyView() {
		cancel(refreshRequest);
		cancel(loadMoreRequest);
		refreshRequest = null;
		loadMoreRequest = null;
		super.onDestroyView();
	}

	private void requestRefresh() {
		// A refresh supersedes any pending load-more, whose page would belong to the old list.
		cancel(refreshRequest);
		cancel(loadMoreRequest);
		loadMoreRequest = null;
		refreshRequest = createRefreshRequest();
		if (refreshRequest != null) {
			refreshRequest.postRequest(activity);
		} else if (refreshLayout.isRefreshing()) {
			refreshLayout.refreshComplete();
		}
	}

	private boolean hasMore() {
		// Example: with 40 rows loaded and a total of 55, more is left; at 55 it stops. Without a
		// pageInfo there is no paging.
		return listResult != null && pageInfo != null && listResult.size() < pageInfo.total;
	}

	private static void cancel(BaseRequest request) {
		if (request != null) {
			request.cancel();
		}
	}

	/** Answers of the refresh and load-more requests; a subclass passes on every answer. */
	@Override
	public void onResult(RequestResult retInfo, int errCode) {
		BaseRequest request = retInfo.getHttpRequest();
		boolean refresh = request == refreshRequest;
		// Answers to cancelled or replaced requests match neither field and are ignored.
		if (request == null || !refresh && request != loadMoreRequest) {
			return;
		}
		// The slot is freed before the outcome is checked, so a new request may start even after
		// an error.
		if (refresh) {
			refreshRequest = null;
			if (refreshLayout.isRefreshing()) {
				refreshLayout.refreshComplete();
			}
		} else {
			loadMoreRequest = null;
		}
		// Code 1 is shown as a network failure and 2 as a timeout; any other code falls through to
		// the server's own success flag.
		if (errCode == 1) {
			showToast(R.string.network_exception_retry_later);
		} else if (errCode == 2) {
			showToast(R.string.network_timeout);
		} else if (!((BaseResult) retInfo).requestSuccess()) {
			showToast(((BaseResult) retInfo).getMessage());
		} else {
			BaseListResult result = (BaseListResult) retInfo;
			pageInfo = result.pageInfo;
			if (refresh) {
				// listResult is replaced before onRefreshResult runs, so the hook sees the new
				// list. On load-more listResult is left as it was, and the subclass must add the
				// page itself.
				listResult = result;
				onRefreshResult(result);
			} else {
				onLoadMoreResult(result);
			}
			updateListView(!refresh);
		}
		// This also runs after errors, so a failed first refresh with no cache swaps the loading
		// text for the empty text.
		if (listResult == null || listResult.size() == 0) {
			showEmptyView();
		} else {
			emptyView.setVisibility(View.GONE);
			recyclerView.setVisibility(View.VISIBLE);
		}
	}

	/** Shows the empty view in place of the list (pulling down still refreshes). */
	public void showEmptyView() {
		showEmptyView(R.string.refresh_list_empty);
	}

	private void showEmptyView(int textRes) {
		emptyView.setText(textRes);
		emptyView.setVisibility(View.VISIBLE);
		recyclerView.setVisibility(View.INVISIBLE);
	}
}
