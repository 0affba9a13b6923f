/*
 * Builds the banners_qry request for one position and puts a private Filtering listener between
 * the network layer and the caller's listener. The wrapper is made at construction and given to
 * BaseRequest as the listener. setFilter later stores the filter in that same wrapper. On each
 * answer the wrapper removes rejected banners from the result's own list, then passes that same
 * result object on.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.domain.bean.Banner;
import com.iflytek.domain.http.BaseRequest;
import com.iflytek.net.base.RequestListener;
import com.iflytek.net.base.RequestResult;
import com.iflytek.uvoice.http.result.Banners_qryResult;

import java.util.Iterator;

/**
 * The banners of one position (e.g. "APP首页", or a scene list's name). A filter, if set, drops the
 * banners it does not accept before the listener hears the answer.
 */
public class BannersRequest extends BaseRequest {

	public interface BannerFilter {
		boolean accept(Banner banner);
	}

	private final Filtering filtering;

	public BannersRequest(String position, RequestListener listener) {
		this(position, new Filtering(listener));
	}

	/**
	 * Takes the ready-made wrapper, so one instance is both BaseRequest's listener and the holder
	 * that setFilter writes to.
	 */
	private BannersRequest(String position, Filtering filtering) {
		super(filtering, "banners_qry", Banners_qryResult.class);
		this.filtering = filtering;
		params.put("position", position);
	}

	public void setFilter(BannerFilter filter) {
		filtering.filter = filter;
	}

	private static class Filtering implements RequestListener {

		private final RequestListener listener;
		private BannerFilter filter;

		Filtering(RequestListener listener) {
			this.listener = listener;
		}

		@Override
		public void onResult(RequestResult result, int errorType) {
			Banners_qryResult banners = (Banners_qryResult) result;
			if (filter != null && banners.banners != null) {
				for (Iterator<Banner> it = banners.banners.iterator(); it.hasNext(); ) {
					if (!filter.accept(it.next())) {
						// Removing through the iterator lets the list shrink during the loop, so
						// the caller sees only accepted banners.
						it.remove();
					}
				}
			}
			if (listener != null) {
				listener.onResult(result, errorType);
			}
		}
	}
}
