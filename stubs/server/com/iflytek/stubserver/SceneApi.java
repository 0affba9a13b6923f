package com.iflytek.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import static com.iflytek.stubserver.StubServer.ok;
import static com.iflytek.stubserver.StubServer.str;
import static com.iflytek.stubserver.StubServer.where;

/**
 * Stands for the server's scene-list calls: the synthesised-voice scenes (section "scenes"), the
 * speaker tags of a type ("tags") and the banners of a position ("banners").
 */
final class SceneApi {

	private final StubServer server;

	SceneApi(StubServer server) {
		this.server = server;
		server.register("scenes_qry", p -> answer("scenes", server.section("scenes")));
		server.register("tags_qry", p -> answer("tags", where(server.section("tags"), "tag_type", str(p, "type"))));
		server.register("banners_qry", p -> answer("banners", where(server.section("banners"), "position", str(p, "position"))));
	}

	private static JsonObject answer(String field, JsonArray items) {
		JsonObject answer = ok();
		answer.add(field, items);
		return answer;
	}
}
