/*
 * The coin records list of qry_consume_records, a plain BaseResult with no size().
 */
package com.iflytek.uvoice.http.result.user;

import com.iflytek.domain.bean.ConsumeRecord;
import com.iflytek.domain.http.BaseResult;

import java.util.ArrayList;

public class Qry_consume_recordsResult extends BaseResult {

	public ArrayList<ConsumeRecord> records;
}
