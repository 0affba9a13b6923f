package com.iflytek.uvoice.http.result.config;

import com.iflytek.domain.http.BaseResult;

/**
 * The app's settings from the server.
 */
public class AppBaseConfigResult extends BaseResult {

	/** 0: the cloud voices are not offered (minor-language build); the local engine speaks. */
	public int support_uvoice = 1;
	/** Most characters a preview synthesises; 0 or less: no limit. */
	public int temp_worsk_synth_max_len = 20000;
	/** The watermark sound laid over previews of watermarked voices, and its volume (0..1). */
	public String wmurl;
	public float wmvolume;

	public boolean supportUVoice() {
		// Only exactly 1 counts; any other value, not just 0, turns the cloud voices off.
		return support_uvoice == 1;
	}
}
