package com.iflytek.stubserver;

import com.google.gson.JsonObject;
import com.iflytek.cloud.ToneSynthesizer;

import java.util.Base64;

import static com.iflytek.stubserver.StubServer.fail;
import static com.iflytek.stubserver.StubServer.ok;
import static com.iflytek.stubserver.StubServer.str;

/**
 * Stands for the synth server: "tts" speaks text (pause tags [pN]/[ddN]) with the stand-in
 * synthesiser com.iflytek.cloud.ToneSynthesizer at speaking_rate (-200..200, 0 normal) and answers
 * "audio": 16 kHz mono 16-bit PCM in base64. The app's synth server address is
 * {@code url() + "tts"}.
 */
final class SynthApi {

	SynthApi(StubServer server) {
		server.register("tts", SynthApi::tts);
	}

	private static JsonObject tts(JsonObject params) {
		String text = str(params, "text");
		if (text.trim().isEmpty()) {
			return fail("请输入文本");
		}
		float speed = 1f;
		try {
			speed += Math.max(-200, Math.min(200, Integer.parseInt(str(params, "speaking_rate")))) / 400f;
		} catch (NumberFormatException e) {
			// no rate: normal pace
		}
		JsonObject answer = ok();
		answer.addProperty("audio", Base64.getEncoder().encodeToString(ToneSynthesizer.synthesize(text, speed)));
		return answer;
	}
}
