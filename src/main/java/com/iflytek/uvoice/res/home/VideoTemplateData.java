package com.iflytek.uvoice.res.home;

import com.iflytek.domain.bean.VideoTemplate;

import java.io.Serializable;
import java.util.List;

/**
 * The video section: the video templates of the home page.
 */
public class VideoTemplateData implements Serializable {

	/**
	 * Public and mutable; the class adds no checks or copies of the list.
	 */
	public List<VideoTemplate> templates;
}
