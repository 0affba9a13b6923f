/*
 * The answer of scenes_qry; size() counts the scenes, 0 when the list is null.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.Scene;
import com.iflytek.domain.http.BaseListResult;

import java.util.List;

public class ScenesRequestResult extends BaseListResult {

	public List<Scene> scenes;

	@Override
	public int size() {
		return scenes != null ? scenes.size() : 0;
	}
}
