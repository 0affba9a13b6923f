/*
 * Picker of voices. The "tag" extra narrows the request by its tag name, or null when there is no
 * tag. Rows show speaker names, and the result carries the chosen Speaker together with the same
 * tag, so the caller can keep its category.
 */
package com.iflytek.uvoice.create;

import android.content.Intent;

import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.bean.Tag;
import com.iflytek.domain.http.BaseRequest;
import com.iflytek.net.base.RequestResult;
import com.iflytek.uvoice.http.request.SpeakersQryByCategRequest;
import com.iflytek.uvoice.http.result.SpeakersQryByCategResult;

import java.util.List;

/**
 * Chooses a voice among the server's voices of the category in extra "tag" (all when none);
 * returns extras "speaker" and "tag".
 */
public class VirtualAnchorSelectActivity extends PickerActivity<Speaker> {

	private Tag tag() {
		return (Tag) getIntent().getSerializableExtra("tag");
	}

	@Override
	protected BaseRequest request() {
		Tag tag = tag();
		return new SpeakersQryByCategRequest(0, 100, this, tag != null ? tag.getTagName() : null, 1, 0, 1, 0, 0);
	}

	@Override
	protected List<Speaker> itemsOf(RequestResult result) {
		return ((SpeakersQryByCategResult) result).speakers;
	}

	@Override
	protected String nameOf(Speaker item) {
		// A speaker with is_vip equal to 1 gets " (VIP)" after its name, and any other value shows
		// the plain name.
		return item.is_vip == 1 ? item.speaker_name + " (VIP)" : item.speaker_name;
	}

	@Override
	protected Intent resultOf(Speaker item) {
		// The tag is returned as it came in, which may be null.
		return new Intent().putExtra("speaker", item).putExtra("tag", tag());
	}
}
