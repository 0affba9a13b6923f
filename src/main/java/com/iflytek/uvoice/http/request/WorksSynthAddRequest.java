package com.iflytek.uvoice.http.request;

import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.domain.http.BaseRequest;
import com.iflytek.net.base.RequestListener;
import com.iflytek.uvoice.http.result.Works_synth_addResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Has the server synthesise a work from each SynthInfo's text (pause tags included); answers
 * Works_synth_addResult. A temp work stays temporary until its order is paid.
 */
public class WorksSynthAddRequest extends BaseRequest {

	public WorksSynthAddRequest(RequestListener listener, ArrayList<SynthInfo> works, int synthType,
			String userId, String sampleId, boolean temp, int sceneNo) {
		super(listener, "works_synth_add", Works_synth_addResult.class);
		// Each SynthInfo becomes a map of just these four fields; its other fields never reach the
		// server.
		ArrayList<Map<String, Object>> items = new ArrayList<>();
		// works must be non-null; an empty list sends an empty items list.
		for (SynthInfo info : works) {
			// LinkedHashMap keeps the keys in the order they are put.
			Map<String, Object> item = new LinkedHashMap<>();
			item.put("speaker_no", info.speaker_no);
			item.put("speaking_text", info.speaking_text);
			item.put("speaking_rate", info.speaking_rate);
			item.put("bgmusic_no", info.bgmusic_no);
			items.add(item);
		}
		params.put("user_id", userId);
		params.put("sample_id", sampleId);
		params.put("synth_type", synthType);
		params.put("temp", temp);
		params.put("scene_no", sceneNo);
		params.put("works", items);
	}
}
