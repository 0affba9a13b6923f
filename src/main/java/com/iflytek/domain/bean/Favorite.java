package com.iflytek.domain.bean;

import java.io.Serializable;

/**
 * A work the user keeps in "my favourites" (我的收藏).
 */
public class Favorite implements Serializable {

	/**
	 * Plain holder. Serializable so it can be passed in an Intent extra.
	 */
	public String id;
	public String works_name;
	public String speaker_name;
}
