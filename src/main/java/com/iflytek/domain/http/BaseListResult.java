package com.iflytek.domain.http;

import com.iflytek.domain.bean.PageInfo;

/**
 * An answer that carries a list; size() is the number of its items.
 */
public abstract class BaseListResult extends BaseResult {

	/** Which page this answer holds, when the list comes in pages. */
	public PageInfo pageInfo;

	/**
	 * Each subclass counts its own list; an empty page gives 0.
	 */
	public abstract int size();
}
