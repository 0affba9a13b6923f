package com.iflytek.domain.bean;

import java.io.Serializable;

/**
 * The price of a work made with a voice, in fen; 0 is free.
 */
public class SpeakerPrice implements Serializable {

	public String speaker_id;
	/**
	 * Fen, so 990 is 9.90 yuan.
	 */
	public int price;
}
