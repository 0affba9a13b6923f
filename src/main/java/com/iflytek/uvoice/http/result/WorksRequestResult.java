/*
 * The sample works page of works_qry, with no size().
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.Works;
import com.iflytek.domain.http.BaseResult;

import java.util.List;

public class WorksRequestResult extends BaseResult {

	public List<Works> works;
}
