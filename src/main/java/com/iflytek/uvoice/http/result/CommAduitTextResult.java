package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.SensitiveWord;
import com.iflytek.domain.http.BaseResult;

import java.util.List;

public class CommAduitTextResult extends BaseResult {

	/** 0: the text was audited. */
	public int audit_ret;
	/** The other (not high-risk) sensitive words found, which block only sharing. */
	public List<SensitiveWord> mSenstiveWordList;

	/** The high-risk words found in the text; such a text may not be made into a work. */
	public List<String> highrisk_words;

	/** The high-risk words joined with "、", or "" when there are none. */
	public String checkHighrisk() {
		// U+3001 is the ideographic comma; an empty list also gives "", so "" means none found.
		return highrisk_words == null ? "" : String.join("\u3001", highrisk_words);
	}
}
