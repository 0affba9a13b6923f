/*
 * Base of the screens that pick one server item from a plain list. onCreate builds the list, shows
 * any rows a subclass put into items before calling super.onCreate, shows loading and posts
 * request(). onResult appends the answered items, and a tap hands the item at that row to resultOf
 * and finishes.
 */
package com.iflytek.uvoice.create;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.domain.http.BaseRequest;
import com.iflytek.domain.http.BaseResult;
import com.iflytek.net.base.RequestListener;
import com.iflytek.net.base.RequestResult;
import com.uvoice.chinesepeiyin.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of the server's items (voices, music, texts); tapping one returns it to the caller.
 */
abstract class PickerActivity<T> extends AnimationActivity implements RequestListener,
		AdapterView.OnItemClickListener {

	/**
	 * Kept parallel to the adapter's rows: every add goes to both in the same order, so a row
	 * position indexes this list directly.
	 */
	protected final List<T> items = new ArrayList<>();
	private ArrayAdapter<String> adapter;

	/** The request for the list, answered to this activity. */
	protected abstract BaseRequest request();

	protected abstract List<T> itemsOf(RequestResult result);

	protected abstract String nameOf(T item);

	/** The result extras for the chosen item. */
	protected abstract Intent resultOf(T item);

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		ListView list = new ListView(this);
		list.setId(R.id.picker_list);
		adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		setContentView(list);
		for (T item : items) {
			adapter.add(nameOf(item));
		}
		showLoading(-1, true, 0);
		request().postRequest(this);
	}

	@Override
	public void onResult(RequestResult result, int errorType) {
		dismissLoading();
		// Only errorType 0 with requestSuccess() adds rows. On failure the list stays as it was,
		// and a timeout (2) gets its own message while other errors get the generic one.
		if (errorType == 0 && ((BaseResult) result).requestSuccess()) {
			List<T> got = itemsOf(result);
			if (got != null) {
				for (T item : got) {
					items.add(item);
					adapter.add(nameOf(item));
				}
			}
		} else {
			showToastRes(errorType == 2 ? R.string.network_timeout : R.string.network_exception_retry_later);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The Intent from resultOf is returned with RESULT_OK.
		setResult(RESULT_OK, resultOf(items.get(position)));
		finish();
	}
}
