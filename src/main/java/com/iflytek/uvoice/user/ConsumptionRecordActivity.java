/*
 * Shows the coin records as text lines in a MinePagePresenter column: the request is sent when the
 * content is built, and only a successful answer reaches onAnswer.
 */
package com.iflytek.uvoice.user;

import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.commonactivity.BaseTitlePresenter;
import com.iflytek.domain.bean.ConsumeRecord;
import com.iflytek.domain.http.BaseResult;
import com.iflytek.uvoice.http.request.user.ConsumeRecordsRequest;
import com.iflytek.uvoice.http.result.user.Qry_consume_recordsResult;
import com.uvoice.chinesepeiyin.R;

/**
 * The user's coin records from the server, newest first.
 */
public class ConsumptionRecordActivity extends BaseTitleActivity {

	@Override
	protected BaseTitlePresenter createPresenter() {
		return new MinePagePresenter(this, R.string.minetab_comsumption) {
			@Override
			protected void onCreateContent() {
				send(new ConsumeRecordsRequest(this));
			}

			@Override
			protected void onAnswer(BaseResult result) {
				Qry_consume_recordsResult records = (Qry_consume_recordsResult) result;
				// A null or empty list shows a single message line instead of records.
				if (records.records == null || records.records.isEmpty()) {
					addText(getString(R.string.consume_empty));
					return;
				}
				for (ConsumeRecord r : records.records) {
					// consume_item is formatted with the title, time and coins, in that order.
					addText(getString(R.string.consume_item, r.title, r.time, r.coins));
				}
			}
		};
	}
}
