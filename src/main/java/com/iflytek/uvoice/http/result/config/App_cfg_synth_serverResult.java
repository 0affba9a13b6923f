package com.iflytek.uvoice.http.result.config;

import com.iflytek.domain.http.BaseListResult;

import java.util.List;

/**
 * Which synthesis server speaks which voice; an entry without a voice number serves the others.
 */
public class App_cfg_synth_serverResult extends BaseListResult {

	public static class Server implements java.io.Serializable {
		public String speaker_no;
		public String server_url;
	}

	public List<Server> servers;

	@Override
	public int size() {
		return servers != null ? servers.size() : 0;
	}

	/** The server of the voice, else the default one, else null. */
	public String getServer(String speakerNo) {
		String fallback = null;
		for (int i = 0; i < size(); i++) {
			Server s = servers.get(i);
			// A voice's own entry wins at once, even if a default entry came earlier.
			if (speakerNo != null && speakerNo.equals(s.speaker_no)) {
				return s.server_url;
			}
			// With several default entries the last wins: defaults A then B give B.
			if (s.speaker_no == null || s.speaker_no.isEmpty()) {
				fallback = s.server_url;
			}
		}
		return fallback;
	}
}
