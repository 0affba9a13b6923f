package com.iflytek.domain.bean;

import java.io.Serializable;

/**
 * One voice line of an order: who speaks what, at which speed, over which music.
 */
public class PayOrderSpeaker implements Serializable {

	public String order_name;
	public String speaker_id;
	public String speaker_name;
	public String speaker_poster;
	public String content;
	/**
	 * Text as received. No range is checked here.
	 */
	public String speed;
	public String bg_music_id;
	public String sort;
}
