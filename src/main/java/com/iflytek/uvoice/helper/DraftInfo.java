package com.iflytek.uvoice.helper;

import com.iflytek.domain.bean.BgMusic;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.bean.SynthInfo;

import java.io.Serializable;

/**
 * The create screen's unfinished work, kept when the user leaves it.
 */
public class DraftInfo implements Serializable {

	/**
	 * Stored with Java serialization: every field must be Serializable, and a draft that no longer
	 * deserializes is deleted on load.
	 */
	public Speaker speaker;
	public BgMusic bgMusic;
	public SynthInfo synthInfo;
	public int speed;

	public DraftInfo(Speaker speaker, BgMusic bgMusic, SynthInfo synthInfo, int speed) {
		this.speaker = speaker;
		this.bgMusic = bgMusic;
		this.synthInfo = synthInfo;
		this.speed = speed;
	}
}
