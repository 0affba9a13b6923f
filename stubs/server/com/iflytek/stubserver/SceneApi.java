package com.iflytek.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static com.iflytek.stubserver.StubServer.ok;
import static com.iflytek.stubserver.StubServer.str;

/**
 * Stands for the server's scene-list calls: the synthesised-voice scenes (section "scenes"), the
 * speaker tags of a type ("tags") and the banners of a position ("banners").
 */
final class SceneApi {

	private final StubServer server;

	SceneApi(StubServer server) {
		this.server = server;
		server.register("scenes_qry", p -> answer("scenes", server.section("scenes")));
		server.register("tags_qry", p -> answer("tags", where("tags", "tag_type", str(p, "type"))));
		server.register("banners_qry", p -> answer("banners", where("banners", "position", str(p, "position"))));
	}

	/** The items of a section whose field key equals value. */
	private JsonArray where(String section, String key, String value) {
		JsonArray items = new JsonArray();
		for (JsonElement e : server.section(section)) {
			if (value.equals(str(e.getAsJsonObject(), key))) {
				items.add(e);
			}
		}
		return items;
	}

	private static JsonObject answer(String field, JsonArray items) {
		JsonObject answer = ok();
		answer.add(field, items);
		return answer;
	}
}
