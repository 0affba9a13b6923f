package com.iflytek.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import static com.iflytek.stubserver.StubServer.fail;
import static com.iflytek.stubserver.StubServer.find;
import static com.iflytek.stubserver.StubServer.ok;
import static com.iflytek.stubserver.StubServer.str;

/**
 * Stands for the server's calls of the Mine tab. Section "mine" holds per user the recommend code,
 * the new-item marks (new_works, new_favorites, new_store) and the coin records; "feedback" keeps
 * what users send. Coins and names live on the user ("users"); works and favourites are counted in
 * "user_works" and "favorites". VIP and coins are bought through billing: the order goes to
 * "pay_orders" unpaid. VIP stand-in: a user is VIP only after a test's own call to makeVip.
 */
public final class MineApi {

	/** Products: price in fen and order name. */
	private static final Map<String, Integer> PRICES = Map.of("vip", 3000, "coins_100", 1000, "coins_500", 5000);
	private static final Map<String, String> NAMES = Map.of("vip", "VIP会员（一个月）", "coins_100", "100声币",
			"coins_500", "500声币");

	private final StubServer server;

	MineApi(StubServer server) {
		this.server = server;
		server.register("qry_user_coins", this::coins);
		server.register("qry_user_favorites_works_count", this::counts);
		server.register("qry_consume_records", p -> withUser(p, (u, a) -> a.add("records", mine(u).get("records"))));
		server.register("qry_recommend_code", p -> withUser(p, (u, a) -> a.add("recommend_code",
				mine(u).get("recommend_code"))));
		server.register("user_name_modify", this::rename);
		server.register("user_feedback", this::feedback);
		server.register("recharge_order_gen", this::order);
	}

	/** The test's own call: makes the user VIP until endAt ("yyyy-MM-dd"). */
	public static void makeVip(StubServer server, String userId, String endAt) {
		synchronized (server) {
			JsonObject user = find(server.section("users"), "user_id", userId);
			user.addProperty("isVip", "true");
			user.addProperty("vip_end_at", endAt);
		}
	}

	private interface Fill {
		void fill(JsonObject user, JsonObject answer);
	}

	/** Answers ok() filled from the user of the params' user_id, or fails when there is none. */
	private JsonObject withUser(JsonObject p, Fill fill) {
		JsonObject user = find(server.section("users"), "user_id", str(p, "user_id"));
		if (user == null) {
			return fail("请先登录");
		}
		JsonObject answer = ok();
		fill.fill(user, answer);
		return answer;
	}

	/** The user's entry in "mine", made (with a recommend code and no records) when missing. */
	private JsonObject mine(JsonObject user) {
		JsonArray all = server.section("mine");
		JsonObject mine = find(all, "user_id", str(user, "user_id"));
		if (mine == null) {
			mine = new JsonObject();
			mine.addProperty("user_id", str(user, "user_id"));
			mine.addProperty("recommend_code", "UV" + str(user, "user_id").toUpperCase() + (all.size() + 1));
			mine.add("records", new JsonArray());
			all.add(mine);
		}
		return mine;
	}

	/** user_id -> coins, new_works, new_favorites, new_store. */
	private JsonObject coins(JsonObject p) {
		return withUser(p, (u, a) -> {
			JsonObject mine = mine(u);
			a.addProperty("coins", u.has("coins") ? u.get("coins").getAsInt() : 0);
			for (String mark : new String[] {"new_works", "new_favorites", "new_store"}) {
				a.addProperty(mark, "true".equals(str(mine, mark)));
			}
		});
	}

	/** user_id -> workscount, favoritescount. */
	private JsonObject counts(JsonObject p) {
		return withUser(p, (u, a) -> {
			a.addProperty("workscount", count("user_works", str(u, "user_id")));
			a.addProperty("favoritescount", count("favorites", str(u, "user_id")));
		});
	}

	private int count(String section, String userId) {
		int n = 0;
		for (JsonElement e : server.section(section)) {
			n += userId.equals(str(e.getAsJsonObject(), "user_id")) ? 1 : 0;
		}
		return n;
	}

	/** user_id, nickname. */
	private JsonObject rename(JsonObject p) {
		String name = str(p, "nickname").trim();
		if (name.isEmpty()) {
			return fail("昵称不能为空");
		}
		return withUser(p, (u, a) -> u.addProperty("nickname", name));
	}

	/** [user_id], text: kept in "feedback". */
	private JsonObject feedback(JsonObject p) {
		if (str(p, "text").trim().isEmpty()) {
			return fail("请输入反馈内容");
		}
		JsonObject item = new JsonObject();
		item.addProperty("user_id", str(p, "user_id"));
		item.addProperty("text", str(p, "text"));
		server.section("feedback").add(item);
		return ok();
	}

	/** user_id, product -> the unpaid order (order_id, order_name, amount, pay_status). */
	private JsonObject order(JsonObject p) {
		String product = str(p, "product");
		if (!PRICES.containsKey(product)) {
			return fail("商品不存在");
		}
		return withUser(p, (u, a) -> {
			JsonArray orders = server.section("pay_orders");
			JsonObject order = new JsonObject();
			order.addProperty("order_id", "o" + (orders.size() + 1));
			order.addProperty("user_id", str(u, "user_id"));
			order.addProperty("works_id", "");
			order.addProperty("order_name", NAMES.get(product));
			order.addProperty("amount", PRICES.get(product));
			order.addProperty("pay_status", "0");
			orders.add(order);
			for (String key : new String[] {"order_id", "order_name", "amount", "pay_status"}) {
				a.add(key, order.get(key));
			}
		});
	}
}
