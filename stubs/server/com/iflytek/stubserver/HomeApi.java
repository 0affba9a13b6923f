package com.iflytek.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.iflytek.cloud.ToneSynthesizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import static com.iflytek.stubserver.StubServer.find;
import static com.iflytek.stubserver.StubServer.ok;
import static com.iflytek.stubserver.StubServer.page;
import static com.iflytek.stubserver.StubServer.str;

/**
 * Stands for the server's home-page calls: sample works of a type and position ("sample_works";
 * type 1 synthesised, 2 real voice) and video templates ("video_templates"), each paged by index
 * and size. A sample's audio (GET samples/ID.wav) is made on request: WAV tones of its name.
 */
final class HomeApi {

	private final StubServer server;

	HomeApi(StubServer server) {
		this.server = server;
		server.register("works_qry", p -> {
			JsonArray works = new JsonArray();
			for (JsonElement w : where("sample_works", p, "type", "position")) {
				JsonObject copy = w.getAsJsonObject().deepCopy();
				copy.addProperty("audio_url", server.url() + "samples/" + str(copy, "works_id") + ".wav");
				works.add(copy);
			}
			return answer("works", page(works, p));
		});
		server.register("video_templates_qry", p -> answer("videoTemplates",
				page(where("video_templates", p, "categ", "position"), p)));
		server.registerFiles("samples", this::sample);
	}

	/** The items of a section whose fields equal the params of the same names that are given. */
	private JsonArray where(String section, JsonObject p, String... keys) {
		JsonArray found = new JsonArray();
		for (JsonElement e : server.section(section)) {
			JsonObject item = e.getAsJsonObject();
			boolean match = true;
			for (String key : keys) {
				match &= str(p, key).isEmpty() || str(p, key).equals(str(item, key));
			}
			if (match) {
				found.add(item);
			}
		}
		return found;
	}

	private static JsonObject answer(String field, JsonArray items) {
		JsonObject answer = ok();
		answer.add(field, items);
		return answer;
	}

	private byte[] sample(String name) {
		JsonObject w = name.endsWith(".wav")
				? find(server.section("sample_works"), "works_id", name.substring(0, name.length() - 4)) : null;
		if (w == null) {
			return null;
		}
		byte[] pcm = ToneSynthesizer.synthesize(str(w, "works_name"), 1f);
		ByteBuffer wav = ByteBuffer.allocate(44 + pcm.length).order(ByteOrder.LITTLE_ENDIAN);
		wav.put("RIFF".getBytes()).putInt(36 + pcm.length).put("WAVEfmt ".getBytes()).putInt(16)
				.putShort((short) 1).putShort((short) 1).putInt(ToneSynthesizer.SAMPLE_RATE)
				.putInt(ToneSynthesizer.SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16)
				.put("data".getBytes()).putInt(pcm.length).put(pcm);
		return wav.array();
	}
}
