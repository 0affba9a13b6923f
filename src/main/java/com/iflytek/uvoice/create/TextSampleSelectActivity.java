/*
 * Picker of the server's sample texts. Each row shows a template's title, and the tapped
 * TextTemplate goes back in extra "key_textsample_select".
 */
package com.iflytek.uvoice.create;

import android.content.Intent;

import com.iflytek.domain.bean.TextTemplate;
import com.iflytek.domain.http.BaseRequest;
import com.iflytek.net.base.RequestResult;
import com.iflytek.uvoice.http.request.TextTemplatesQryRequest;
import com.iflytek.uvoice.http.result.TextTemplatesQryResult;

import java.util.List;

/**
 * Chooses one of the server's sample texts; returns it in extra "key_textsample_select".
 */
public class TextSampleSelectActivity extends PickerActivity<TextTemplate> {

	@Override
	protected BaseRequest request() {
		return new TextTemplatesQryRequest(this, 0, 100);
	}

	@Override
	protected List<TextTemplate> itemsOf(RequestResult result) {
		return ((TextTemplatesQryResult) result).templates;
	}

	@Override
	protected String nameOf(TextTemplate item) {
		// No "none" row is added here, unlike the music picker, so every row is a server template.
		return item.title;
	}

	@Override
	protected Intent resultOf(TextTemplate item) {
		return new Intent().putExtra("key_textsample_select", item);
	}
}
