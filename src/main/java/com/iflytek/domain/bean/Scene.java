package com.iflytek.domain.bean;

import java.io.Serializable;

/**
 * A use of a work (shop advert, phone ring, ...) with its limits on text and length.
 */
public class Scene implements Serializable {

	/** The extra that carries a scene between screens. */
	public static final String KEY = "scene";

	public int scene_no;
	public String scene_name;
	/** Most characters of text; 0 means no limit. */
	public int max_text;
	/** Longest work in seconds (rings). */
	public int max_time;
	/** 1: the work is a phone ring. */
	public int is_ring;
	public String scene_intro;
	public String icon;

	public int getSceneNo() {
		return scene_no;
	}

	public String getSceneName() {
		return scene_name;
	}

	public String getSceneIntro() {
		return scene_intro;
	}

	public String getIcon() {
		return icon;
	}

	/**
	 * 0 means no limit, so a check needs a value above 0 before comparing lengths.
	 */
	public int getMaxText() {
		return max_text;
	}

	public int getMaxTime() {
		return max_time;
	}

	/**
	 * Compare with 1. Any other value means not a ring.
	 */
	public int getIsRing() {
		return is_ring;
	}
}
