package com.iflytek.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.iflytek.cloud.ToneSynthesizer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import static com.iflytek.stubserver.StubServer.fail;
import static com.iflytek.stubserver.StubServer.find;
import static com.iflytek.stubserver.StubServer.ok;
import static com.iflytek.stubserver.StubServer.str;

/**
 * Stands for the server's calls of the advanced setup screen: the work synth and the orders
 * (sections "temp_works" and "pay_orders"), billing, and the site's web pages (GET h5/NAME serves
 * the file stubs/h5/NAME). Billing stand-in: an order is made unpaid and paying it changes
 * nothing; only a test's own call to markPaid marks it paid.
 */
public final class AdvancedApi {

	private final StubServer server;

	AdvancedApi(StubServer server) {
		this.server = server;
		server.register("works_synth_add", this::synthAdd);
		server.register("pay_order_gen", this::orderGen);
		server.register("pay_order_pay", this::pay);
		server.registerFiles("h5", AdvancedApi::page);
	}

	private static byte[] page(String name) {
		try {
			return name.contains("..") ? null : Files.readAllBytes(Paths.get("stubs/h5", name));
		} catch (IOException e) {
			return null;
		}
	}

	/** The test's own call: marks the order paid and gives its work an address. */
	public static void markPaid(StubServer server, String orderId) {
		synchronized (server) {
			JsonObject order = find(server.section("pay_orders"), "order_id", orderId);
			order.addProperty("pay_status", "1");
			if (!str(order, "works_id").isEmpty()) {
				order.addProperty("url", server.url() + "works/" + str(order, "works_id") + ".mp3");
			}
		}
	}

	/**
	 * user_id, works [{speaker_no, speaking_text (with [dd<ms>] pauses), speaking_rate}] -> temp_works_id.
	 * The work keeps its texts and the length (ms) of their speech, pauses included.
	 */
	private JsonObject synthAdd(JsonObject params) {
		String userId = str(params, "user_id");
		if (find(server.section("users"), "user_id", userId) == null) {
			return fail("请先登录");
		}
		JsonArray works = params.has("works") ? params.getAsJsonArray("works") : new JsonArray();
		if (works.size() == 0) {
			return fail("没有要合成的内容");
		}
		long duration = 0;
		for (JsonElement e : works) {
			JsonObject w = e.getAsJsonObject();
			if (str(w, "speaker_no").isEmpty() || str(w, "speaking_text").isEmpty()) {
				return fail("合成内容不完整");
			}
			duration += ToneSynthesizer.synthesize(str(w, "speaking_text"), speed(str(w, "speaking_rate"))).length / 32;
		}
		JsonArray temps = server.section("temp_works");
		JsonObject work = new JsonObject();
		String id = "tw" + (temps.size() + 1);
		work.addProperty("temp_works_id", id);
		work.addProperty("user_id", userId);
		work.add("works", works);
		work.addProperty("duration", duration);
		work.addProperty("scene_no", str(params, "scene_no"));
		temps.add(work);
		JsonObject answer = ok();
		answer.addProperty("temp_works_id", id);
		return answer;
	}

	/** user_id, works_id, order_name, speakers -> the unpaid order. */
	private JsonObject orderGen(JsonObject params) {
		String userId = str(params, "user_id");
		JsonObject work = find(server.section("temp_works"), "temp_works_id", str(params, "works_id"));
		if (work == null || !userId.equals(str(work, "user_id"))) {
			return fail("作品不存在");
		}
		JsonArray orders = server.section("pay_orders");
		JsonObject order = new JsonObject();
		order.addProperty("order_id", "o" + (orders.size() + 1));
		order.addProperty("user_id", userId);
		order.addProperty("works_id", str(work, "temp_works_id"));
		order.addProperty("order_name", str(params, "order_name"));
		order.addProperty("amount", amount(params));
		order.addProperty("pay_status", "0");
		orders.add(order);
		return answer(order);
	}

	/** user_id, order_id -> the order as billing left it. */
	private JsonObject pay(JsonObject params) {
		JsonObject order = find(server.section("pay_orders"), "order_id", str(params, "order_id"));
		if (order == null || !str(params, "user_id").equals(str(order, "user_id"))) {
			return fail("订单不存在");
		}
		return answer(order);
	}

	private JsonObject answer(JsonObject order) {
		JsonObject answer = ok();
		for (String key : order.keySet()) {
			answer.add(key, order.get(key));
		}
		answer.remove("user_id");
		return answer;
	}

	/** The synthesiser's pace for a speaking rate of 0..100 (50 normal). */
	private static float speed(String rate) {
		try {
			int v = Integer.parseInt(rate);
			return v > 0 && v <= 100 ? v / 50f : 1f;
		} catch (NumberFormatException e) {
			return 1f;
		}
	}

	/** The sum of the speakers' prices in fen. */
	private int amount(JsonObject params) {
		int sum = 0;
		JsonArray speakers = params.has("speakers") ? params.getAsJsonArray("speakers") : new JsonArray();
		for (JsonElement e : speakers) {
			JsonObject price = find(server.section("speaker_prices"), "speaker_id", str(e.getAsJsonObject(), "speaker_id"));
			sum += price == null ? 0 : price.get("price").getAsInt();
		}
		return sum;
	}
}
