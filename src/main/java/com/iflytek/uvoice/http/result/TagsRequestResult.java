/*
 * The answer of tags_qry; size() counts the tags, 0 when the list is null.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.Tag;
import com.iflytek.domain.http.BaseListResult;

import java.util.List;

public class TagsRequestResult extends BaseListResult {

	public List<Tag> tags;

	@Override
	public int size() {
		return tags != null ? tags.size() : 0;
	}
}
