package com.iflytek.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Iterator;

import static com.iflytek.stubserver.StubServer.fail;
import static com.iflytek.stubserver.StubServer.find;
import static com.iflytek.stubserver.StubServer.ok;
import static com.iflytek.stubserver.StubServer.str;

/**
 * Stands for the server's account calls (sections "users" and "favorites"). Sign-in stand-in: any
 * non-empty phone number signs in; the first password given for a number becomes its password,
 * which user_pwd_modify can change.
 */
final class UserApi {

	private final StubServer server;

	UserApi(StubServer server) {
		this.server = server;
		server.register("user_login", this::login);
		server.register("user_pwd_modify", this::modifyPassword);
		server.register("qry_user_favorites_list", this::favorites);
		server.register("user_favorites_delete", this::deleteFavorites);
	}

	/** caller, password -> user_info (no password), new_user. */
	private JsonObject login(JsonObject params) {
		String caller = str(params, "caller");
		String password = str(params, "password");
		if (caller.isEmpty()) {
			return fail("请输入手机号");
		}
		if (password.isEmpty()) {
			return fail("请输入密码");
		}
		JsonArray users = server.section("users");
		JsonObject user = find(users, "caller", caller);
		boolean created = user == null;
		if (created) {
			user = new JsonObject();
			user.addProperty("user_id", "u" + (users.size() + 1));
			user.addProperty("caller", caller);
			user.addProperty("password", password);
			user.addProperty("coins", 0);
			users.add(user);
		} else if (!password.equals(str(user, "password"))) {
			return fail("密码错误");
		}
		JsonObject info = user.deepCopy();
		info.remove("password");
		JsonObject answer = ok();
		answer.add("user_info", info);
		answer.addProperty("new_user", created);
		return answer;
	}

	/** user_id, old_password, new_password. */
	private JsonObject modifyPassword(JsonObject params) {
		JsonObject user = find(server.section("users"), "user_id", str(params, "user_id"));
		if (user == null) {
			return fail("请先登录");
		}
		if (!str(params, "old_password").equals(str(user, "password"))) {
			return fail("原密码错误");
		}
		String password = str(params, "new_password");
		if (password.isEmpty()) {
			return fail("新密码不能为空");
		}
		user.addProperty("password", password);
		JsonObject answer = ok();
		answer.addProperty("returnDesc", "密码修改成功");
		return answer;
	}

	/** user_id [, index, size] -> favorites. */
	private JsonObject favorites(JsonObject params) {
		String userId = str(params, "user_id");
		JsonArray mine = new JsonArray();
		for (JsonElement e : server.section("favorites")) {
			if (userId.equals(str(e.getAsJsonObject(), "user_id"))) {
				mine.add(e);
			}
		}
		JsonObject answer = ok();
		answer.add("favorites", StubServer.page(mine, params));
		return answer;
	}

	/** user_id, ids: removes those of the user's favourites. */
	private JsonObject deleteFavorites(JsonObject params) {
		String userId = str(params, "user_id");
		JsonArray ids = params.has("ids") ? params.getAsJsonArray("ids") : new JsonArray();
		int removed = 0;
		for (Iterator<JsonElement> it = server.section("favorites").iterator(); it.hasNext(); ) {
			JsonObject f = it.next().getAsJsonObject();
			if (userId.equals(str(f, "user_id")) && ids.contains(f.get("id"))) {
				it.remove();
				removed++;
			}
		}
		return removed > 0 ? ok() : fail("收藏不存在");
	}
}
