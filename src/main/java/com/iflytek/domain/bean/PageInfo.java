package com.iflytek.domain.bean;

import java.io.Serializable;

/**
 * Which page of a list an answer holds (index from 0) and how many items the whole list has.
 */
public class PageInfo implements Serializable {

	/**
	 * Counts from 0, so 0 is the first page.
	 */
	public int index;
	/**
	 * Items in the whole list, not on this page.
	 */
	public int total;
}
