package com.iflytek.uvoice.create;

import android.content.Intent;
import android.os.Bundle;

import com.iflytek.domain.bean.BgMusic;
import com.iflytek.domain.bean.Tag;
import com.iflytek.domain.http.BaseRequest;
import com.iflytek.net.base.RequestResult;
import com.iflytek.uvoice.http.request.BgmusicsQryByCategRequest;
import com.iflytek.uvoice.http.result.Bgmusics_qry_by_categResult;
import com.uvoice.chinesepeiyin.R;

import java.util.List;

/**
 * Chooses a background music among the server's music of the category in extra "category" (all
 * when none), or none at all (the first row); returns extras "bgmusic" (null for none) and
 * "category".
 */
public class BgMusicSelectActivity extends PickerActivity<BgMusic> {

	@Override
	protected void onCreate(Bundle bundle) {
		// Added before super.onCreate, so the "none" row is listed first and the server's music
		// follows.
		items.add(null);
		super.onCreate(bundle);
	}

	private Tag category() {
		return (Tag) getIntent().getSerializableExtra("category");
	}

	@Override
	protected BaseRequest request() {
		Tag category = category();
		// Asks for the first 100. A missing category passes null, which asks for all.
		return new BgmusicsQryByCategRequest(0, 100, false, this, category != null ? category.getTagName() : null);
	}

	@Override
	protected List<BgMusic> itemsOf(RequestResult result) {
		return ((Bgmusics_qry_by_categResult) result).bgmusics;
	}

	@Override
	protected String nameOf(BgMusic item) {
		// The null row is the "no music" choice.
		return item == null ? getString(R.string.bgmusic_none) : item.music_name;
	}

	@Override
	protected Intent resultOf(BgMusic item) {
		// The category is handed back so the caller keeps it for the next pick.
		return new Intent().putExtra("bgmusic", item).putExtra("category", category());
	}
}
