package com.iflytek.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Iterator;
import java.util.function.Predicate;

import static com.iflytek.stubserver.StubServer.fail;
import static com.iflytek.stubserver.StubServer.ok;
import static com.iflytek.stubserver.StubServer.str;

/**
 * Stands for the server's calls on the user's works (section "user_works") and for the ring
 * platform's link maker. A work seeded with "synth_ms" is synthesised from the moment a call
 * first sees it and is done that many ms later (it fails when it has no text). A ring link asked
 * for with ring_h5url_gen can be fetched with ring_h5url_get from RING_MS ms later.
 */
final class WorksApi {

	private static final long RING_MS = 2000;

	private final StubServer server;

	WorksApi(StubServer server) {
		this.server = server;
		// user_id, type, order_state, index, size -> userWorksList (newest first), pageInfo {index, total}
		server.register("qry_user_works_list", p -> {
			JsonArray mine = works(p, w -> str(w, "type").equals(str(p, "type"))
					&& (!p.has("order_state") || str(w, "order_state").equals(str(p, "order_state"))));
			JsonObject page = new JsonObject();
			page.addProperty("index", p.has("index") ? p.get("index").getAsInt() : 0);
			page.addProperty("total", mine.size());
			JsonObject answer = answer("userWorksList", StubServer.page(mine, p));
			answer.add("pageInfo", page);
			return answer;
		});
		// user_id -> userWorksList: the works still being synthesised, with their percent
		server.register("qry_user_works_synth", p -> answer("userWorksList",
				works(p, w -> w.get("synth_stauts").getAsInt() == 2)));
		// user_id, works_id -> user_works
		server.register("user_works_qry_single", p -> {
			JsonArray one = works(p, w -> str(w, "id").equals(str(p, "works_id")));
			return one.size() == 0 ? fail("作品不存在") : answer("user_works", one.get(0));
		});
		server.register("user_works_delete", this::delete);
		server.register("ring_h5url_gen", this::ringGen);
		// gen_id -> url, once the link is made
		server.register("ring_h5url_get", p -> {
			JsonObject link = StubServer.find(server.section("ring_links"), "gen_id", str(p, "gen_id"));
			if (link == null || System.currentTimeMillis() < link.get("ready_at").getAsLong()) {
				return fail(link == null ? "链接不存在" : "链接生成中");
			}
			JsonObject answer = ok();
			answer.addProperty("url", server.url() + "h5/ring.html?works_id=" + str(link, "works_id"));
			return answer;
		});
		// a finished work's audio (GET works/ID.mp3): MP3 tones of its text
		server.registerFiles("works", name -> {
			JsonObject w = name.endsWith(".mp3")
					? StubServer.find(server.section("user_works"), "id", name.substring(0, name.length() - 4)) : null;
			if (w == null) {
				return null;
			}
			fill(w);
			return w.has("audio_url") ? CreateApi.mp3(str(w, "works_text")) : null;
		});
	}

	/** user_id, ids, type: removes those of the user's works of that type. */
	private JsonObject delete(JsonObject p) {
		JsonArray ids = p.has("ids") ? p.getAsJsonArray("ids") : new JsonArray();
		int removed = 0;
		for (Iterator<JsonElement> it = server.section("user_works").iterator(); it.hasNext(); ) {
			JsonObject w = it.next().getAsJsonObject();
			if (str(w, "user_id").equals(str(p, "user_id")) && str(w, "type").equals(str(p, "type"))
					&& ids.contains(w.get("id"))) {
				it.remove();
				removed++;
			}
		}
		return removed > 0 && removed == ids.size() ? ok() : fail("作品不存在");
	}

	/** user_id, works_id (synthesised) -> gen_id. */
	private JsonObject ringGen(JsonObject p) {
		JsonArray one = works(p, w -> str(w, "id").equals(str(p, "works_id")) && str(w, "synth_stauts").equals("1"));
		if (one.size() == 0) {
			return fail("作品还不能设为彩铃");
		}
		JsonArray links = server.section("ring_links");
		JsonObject link = new JsonObject();
		link.addProperty("gen_id", "g" + (links.size() + 1));
		link.addProperty("works_id", str(p, "works_id"));
		link.addProperty("ready_at", System.currentTimeMillis() + RING_MS);
		links.add(link);
		return answer("gen_id", link.get("gen_id"));
	}

	private static JsonObject answer(String key, JsonElement value) {
		JsonObject answer = ok();
		answer.add(key, value);
		return answer;
	}

	/** The user's works that pass, with the defaults filled in and the synthesis brought up to now. */
	private JsonArray works(JsonObject p, Predicate<JsonObject> test) {
		JsonArray found = new JsonArray();
		for (JsonElement e : server.section("user_works")) {
			JsonObject w = e.getAsJsonObject();
			if (str(w, "user_id").equals(str(p, "user_id"))) {
				fill(w);
				if (test.test(w)) {
					found.add(w);
				}
			}
		}
		return found;
	}

	private void fill(JsonObject w) {
		if (w.has("synth_ms")) {
			long now = System.currentTimeMillis();
			if (!w.has("synth_start")) {
				w.addProperty("synth_start", now);
			}
			long done = now - w.get("synth_start").getAsLong();
			long ms = w.get("synth_ms").getAsLong();
			w.addProperty("synth_stauts", done < ms ? 2 : str(w, "works_text").isEmpty() ? 0 : 1);
			w.addProperty("percent", (int) Math.min(100, done * 100 / ms));
			if (done >= ms) {
				w.remove("synth_ms");
			}
		}
		for (String[] d : new String[][] {{"type", "1"}, {"order_state", "1"}, {"synth_stauts", "1"}, {"percent", "100"}}) {
			if (!w.has(d[0])) {
				w.addProperty(d[0], d[1]);
			}
		}
		if (str(w, "synth_stauts").equals("1") && !w.has("audio_url")) {
			w.addProperty("audio_url", server.url() + "works/" + str(w, "id") + ".mp3");
		}
	}
}
