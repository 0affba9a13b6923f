package com.iflytek.domain.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A voice (主播) of the synthesiser, as the server lists it.
 */
public class Speaker implements Serializable {

	/**
	 * speaker_no names the voice in the list. speaker_code is the engine's name.
	 */
	public String speaker_no;
	public String speaker_name;
	public String img_url;
	/** The engine's voice name (local engine and minor languages). */
	public String speaker_code;
	/** 1: synthesised by the local engine; otherwise by the cloud. */
	public int using_mode;
	/** Previews of this voice carry an audio watermark. */
	public boolean watermark;
	public String default_volume;
	/** Labels shown beside the voice, for example "免费". */
	public List<String> labels;
	/** 1: a VIP voice, free for VIP users only. */
	public int is_vip;

	public boolean isOfflineSpeaker() {
		// Only 1 means the local engine. 0 and any other value mean the cloud.
		return using_mode == 1;
	}
}
