/*
 * Holds one category's type, name, intro and icon; only the name has a setter, so the others keep
 * whatever was put in the public fields.
 */
package com.iflytek.domain.bean;

import java.io.Serializable;

/**
 * A category of voices, background music or texts.
 */
public class Tag implements Serializable {

	public int tag_type;
	public String tag_name;
	public String tag_intro;
	public String icon;

	public int getTagType() {
		return tag_type;
	}

	public String getTagName() {
		return tag_name;
	}

	public void setTagName(String name) {
		tag_name = name;
	}

	public String getTagIntro() {
		return tag_intro;
	}

	public String getIcon() {
		return icon;
	}
}
