package com.iflytek.domain.bean;

import java.io.Serializable;

/**
 * A video template: a short video whose voice-over the user makes; its picture and what it is for.
 */
public class VideoTemplate implements Serializable {

	public String id;
	public String name;
	/**
	 * The address of the template's picture.
	 */
	public String img_url;
	public String intro;
}
