package com.iflytek.domain.bean;

import java.io.Serializable;

/**
 * One change of the user's coin balance: what it was for, when, and by how many coins.
 */
public class ConsumeRecord implements Serializable {

	public String title;
	/**
	 * Kept as text. It is not parsed here.
	 */
	public String time;
	public int coins;
}
