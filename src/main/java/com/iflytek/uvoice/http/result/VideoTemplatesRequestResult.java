/*
 * The video templates page; a plain BaseResult, so it has no size().
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.domain.http.BaseResult;

import java.util.List;

public class VideoTemplatesRequestResult extends BaseResult {

	public List<VideoTemplate> videoTemplates;
}
