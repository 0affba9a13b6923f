package com.iflytek.domain.bean;

import java.io.Serializable;

/**
 * A sensitive word found in a work's text; a high-risk one blocks the work altogether.
 */
public class SensitiveWord implements Serializable {

	public String text;
	/**
	 * When true the work is blocked, whatever other words are found.
	 */
	public boolean highrisk;
}
