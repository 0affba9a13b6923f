package com.iflytek.domain.bean;

import java.io.Serializable;

/**
 * A sample text the user can insert into the create screen.
 */
public class TextTemplate implements Serializable {

	public String title;
	/**
	 * The words inserted; title only names them.
	 */
	public String text;
}
