package com.iflytek.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.iflytek.base.audio.AudioConverter;
import com.iflytek.cloud.ToneSynthesizer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.iflytek.stubserver.StubServer.fail;
import static com.iflytek.stubserver.StubServer.find;
import static com.iflytek.stubserver.StubServer.ok;
import static com.iflytek.stubserver.StubServer.page;
import static com.iflytek.stubserver.StubServer.str;
import static com.iflytek.stubserver.StubServer.where;

/**
 * Stands for the server's calls of the create screen: voices ("speakers", with their categories
 * "categs"), their prices ("speaker_prices"), the synthesis servers ("synth_servers": a path on
 * this server), background music ("bgmusics"), sample texts ("text_templates"), the text audit
 * against "sensitive_words" (level 1 = high risk), the user's VIP state (a user's "isVip" field,
 * which only a test sets) and the free works left for VIP voices ("free_works"). The music files
 * (GET bgm/NAME) are made on request: MP3 tones of the music's name, about 5 s long (mp3(text),
 * which WorksApi shares).
 */
final class CreateApi {

	private final StubServer server;

	CreateApi(StubServer server) {
		this.server = server;
		server.register("speakers_qry_by_categ", this::speakers);
		server.register("speaker_qry", p -> one("speaker", find(server.section("speakers"), "speaker_no",
				str(p, "speaker_no"))));
		server.register("speaker_price_list", p -> list("speakerPrices", where(server.section("speaker_prices"), "speaker_id",
				str(p, "speaker_id")), p));
		server.register("app_cfg_synth_server", this::synthServers);
		server.register("bgmusics_qry_by_categ", this::bgmusics);
		server.register("text_templates_qry", p -> list("templates", server.section("text_templates"), p));
		server.register("comm_audit_text", this::audit);
		server.register("user_info_qry", this::userInfo);
		server.register("free_works_qry", this::freeWorks);
		server.registerFiles("bgm", this::musicFile);
	}

	private byte[] musicFile(String name) {
		JsonObject m = find(server.section("bgmusics"), "audio_url", "bgm/" + name);
		return m == null ? null : mp3(String.join("", Collections.nCopies(10, str(m, "music_name"))));
	}

	/** MP3 tones of a text, as the synthesiser speaks it; null if it cannot be made. */
	static byte[] mp3(String text) {
		try {
			File pcm = File.createTempFile("tones", ".pcm");
			File mp3 = new File(pcm.getPath() + ".mp3");
			Files.write(pcm.toPath(), ToneSynthesizer.synthesize(text, 1f));
			AudioConverter.pcmToMp3(pcm.getPath(), mp3.getPath());
			byte[] bytes = Files.readAllBytes(mp3.toPath());
			pcm.delete();
			mp3.delete();
			return bytes;
		} catch (IOException e) {
			return null;
		}
	}

	/** categ_name, recommend, vip, with_local, sex, age, index, size -> speakers. */
	private JsonObject speakers(JsonObject p) {
		List<JsonObject> found = new ArrayList<>();
		for (JsonElement e : server.section("speakers")) {
			JsonObject s = e.getAsJsonObject();
			if (inCateg(s, str(p, "categ_name")) && (!"1".equals(str(p, "vip")) || "1".equals(str(s, "is_vip")))
					&& (!"0".equals(str(p, "with_local")) || !"1".equals(str(s, "using_mode")))
					&& matches(s, p, "sex") && matches(s, p, "age")) {
				found.add(s);
			}
		}
		if ("1".equals(str(p, "recommend"))) {
			found.sort((a, b) -> str(b, "recommend").compareTo(str(a, "recommend")));
		}
		JsonArray items = new JsonArray();
		found.forEach(items::add);
		return list("speakers", items, p);
	}

	/** speaker_no (optional) -> servers, each {speaker_no, server_url}. */
	private JsonObject synthServers(JsonObject p) {
		JsonArray servers = new JsonArray();
		for (JsonElement e : server.section("synth_servers")) {
			JsonObject s = e.getAsJsonObject();
			String no = str(s, "speaker_no");
			if (str(p, "speaker_no").isEmpty() || no.isEmpty() || no.equals(str(p, "speaker_no"))) {
				JsonObject item = new JsonObject();
				item.addProperty("speaker_no", no);
				item.addProperty("server_url", server.url() + str(s, "path"));
				servers.add(item);
			}
		}
		return list("servers", servers, new JsonObject());
	}

	/** categ_name, hot, index, size -> bgmusics (audio_url made absolute on this server). */
	private JsonObject bgmusics(JsonObject p) {
		JsonArray items = new JsonArray();
		for (JsonElement e : server.section("bgmusics")) {
			JsonObject m = e.getAsJsonObject();
			if (inCateg(m, str(p, "categ_name")) && (!"true".equals(str(p, "hot")) || "1".equals(str(m, "hot")))) {
				JsonObject item = m.deepCopy();
				String url = str(m, "audio_url");
				item.addProperty("audio_url", url.startsWith("http") ? url : server.url() + url);
				items.add(item);
			}
		}
		return list("bgmusics", items, p);
	}

	/** text -> highrisk_words (level 1), mSenstiveWordList [{text}] (other levels), audit_ret 0 when any. */
	private JsonObject audit(JsonObject p) {
		String text = str(p, "text");
		JsonArray high = new JsonArray();
		JsonArray other = new JsonArray();
		for (JsonElement e : server.section("sensitive_words")) {
			JsonObject w = e.getAsJsonObject();
			if (!str(w, "text").isEmpty() && text.contains(str(w, "text"))) {
				if ("1".equals(str(w, "level"))) {
					high.add(str(w, "text"));
				} else {
					JsonObject word = new JsonObject();
					word.addProperty("text", str(w, "text"));
					other.add(word);
				}
			}
		}
		JsonObject answer = ok();
		answer.addProperty("audit_ret", high.size() + other.size() > 0 ? 0 : 1);
		answer.add("highrisk_words", high);
		answer.add("mSenstiveWordList", other);
		return answer;
	}

	/** user_id -> user_info (no password) with isVip; vipUser {end_at} for a VIP. */
	private JsonObject userInfo(JsonObject p) {
		JsonObject user = find(server.section("users"), "user_id", str(p, "user_id"));
		if (user == null) {
			return fail("请先登录");
		}
		JsonObject info = user.deepCopy();
		info.remove("password");
		info.addProperty("isVip", "true".equals(str(user, "isVip")));
		JsonObject answer = one("user_info", info);
		if (info.get("isVip").getAsBoolean()) {
			JsonObject vip = new JsonObject();
			vip.addProperty("end_at", str(user, "vip_end_at"));
			answer.add("vipUser", vip);
		}
		return answer;
	}

	/** user_id -> count. */
	private JsonObject freeWorks(JsonObject p) {
		if (find(server.section("users"), "user_id", str(p, "user_id")) == null) {
			return fail("请先登录");
		}
		JsonObject left = find(server.section("free_works"), "user_id", str(p, "user_id"));
		JsonObject answer = ok();
		answer.addProperty("count", left == null ? 0 : left.get("count").getAsInt());
		return answer;
	}

	private static boolean inCateg(JsonObject item, String categ) {
		if (categ.isEmpty()) {
			return true;
		}
		JsonArray categs = item.has("categs") ? item.getAsJsonArray("categs") : new JsonArray();
		for (JsonElement c : categs) {
			if (categ.equals(c.getAsString())) {
				return true;
			}
		}
		return false;
	}

	/** A filter param of 0 or none matches all. */
	private static boolean matches(JsonObject item, JsonObject p, String key) {
		String want = str(p, key);
		return want.isEmpty() || "0".equals(want) || want.equals(str(item, key));
	}

	private static JsonObject one(String field, JsonObject item) {
		if (item == null) {
			return fail("不存在");
		}
		JsonObject answer = ok();
		answer.add(field, item);
		return answer;
	}

	private static JsonObject list(String field, JsonArray items, JsonObject p) {
		JsonObject answer = ok();
		answer.add(field, page(items, p));
		return answer;
	}
}
