package com.iflytek.domain.bean;

import java.io.Serializable;

/**
 * A finished audio work: a sample on the home page, or (as UserWorks) one of the user's own.
 */
public class Works implements Serializable {

	public String works_id;
	public String works_name;
	public String speaker_name;
	/**
	 * The address of the finished audio.
	 */
	public String audio_url;
}
