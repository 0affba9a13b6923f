package com.iflytek.uvoice.http.request.config;

import com.iflytek.domain.http.BaseRequest;
import com.iflytek.net.base.RequestListener;
import com.iflytek.uvoice.http.result.config.App_cfg_synth_serverResult;

/**
 * The synthesis servers of the voices.
 */
public class SynthServerConfigRequest extends BaseRequest {

	/** @param speakerNo only this voice's server; null for all */
	public SynthServerConfigRequest(RequestListener listener, String speakerNo) {
		super(listener, "app_cfg_synth_server", App_cfg_synth_serverResult.class);
		// Null asks for every server; getServer on the answer then picks per voice, else the
		// default.
		params.put("speaker_no", speakerNo);
	}
}
