/*
 * A page of text_templates_qry; size() counts the sample texts, giving 0 when the list is null.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.TextTemplate;
import com.iflytek.domain.http.BaseListResult;

import java.util.List;

public class TextTemplatesQryResult extends BaseListResult {

	public List<TextTemplate> templates;

	@Override
	public int size() {
		return templates != null ? templates.size() : 0;
	}
}
