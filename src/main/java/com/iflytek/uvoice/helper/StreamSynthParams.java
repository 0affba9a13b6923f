package com.iflytek.uvoice.helper;

import android.content.Context;
import android.util.Base64;

import com.google.gson.Gson;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.uvoice.http.result.TtsSynthResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What the synth server is asked for: the voice, rate and volume of a SynthInfo, and which
 * sentences of the text to play (from the start index up to the max index, exclusive; 0 = all).
 * The call: a POST of toParams(text) as JSON; the answer's "audio" is the speech, 16 kHz mono
 * 16-bit PCM in base64.
 */
public class StreamSynthParams {

	private static final Gson GSON = new Gson();

	/**
	 * Holds a default until setSynthInfo is called, so toParams never reads a null SynthInfo.
	 */
	private SynthInfo synthInfo = new SynthInfo();
	private int startIndex;
	private int maxIndex;

	public StreamSynthParams(Context context) {
	}

	public void setSynthInfo(SynthInfo synthInfo) {
		this.synthInfo = synthInfo;
	}

	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	public void setMaxIndex(int maxIndex) {
		this.maxIndex = maxIndex;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public int getMaxIndex() {
		return maxIndex;
	}

	public Map<String, Object> toParams(String text) {
		// LinkedHashMap keeps the JSON keys in insertion order, with text first.
		Map<String, Object> params = new LinkedHashMap<>();
		params.put("text", text);
		params.put("speaker_no", synthInfo.speaker_no);
		params.put("speaking_rate", synthInfo.speaking_rate);
		params.put("speaking_volumn", synthInfo.speaking_volumn);
		return params;
	}

	/** Asks the synth server at url for the speech of text. */
	public byte[] synthesize(String url, String text) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// 5 s to connect and 15 s for each read, not for the whole call.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(GSON.toJson(toParams(text)).getBytes(StandardCharsets.UTF_8));
			}
			// Any status but 200 fails without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("synth server: HTTP " + conn.getResponseCode());
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = conn.getInputStream()) {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0; ) {
					body.write(buf, 0, n);
				}
			}
			// Decoded as UTF-8, the charset the request declares.
			return audioOf(GSON.fromJson(body.toString("UTF-8"), TtsSynthResult.class));
		} finally {
			// Disconnects on failure as well.
			conn.disconnect();
		}
	}

	/** The speech an answer carries. */
	static byte[] audioOf(TtsSynthResult result) throws IOException {
		// A missing answer, a failed request and an answer without audio all become an
		// IOException, so callers handle a single failure path.
		if (result == null || !result.requestSuccess() || result.audio == null) {
			throw new IOException("synth failed: " + (result == null ? "no answer" : result.getMessage()));
		}
		// Base64.DEFAULT also accepts line breaks in the text.
		return Base64.decode(result.audio, Base64.DEFAULT);
	}
}
