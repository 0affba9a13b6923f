package com.iflytek.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands for the app's server, which is not part of this program: a small HTTP server on loopback
 * that answers POST /{api name} with a JSON body of the request's params. Its data lives in memory,
 * seeded from stubs/data.json (system property stubserver.data names another file); reset()
 * reloads the seed. Each area's calls live in their own class that registers them by api name.
 */
public class StubServer {

	/** One call: params is the request's JSON body; the answer is ok() plus fields, or fail(why). */
	public interface Api {
		JsonObject call(JsonObject params);
	}

	private final HttpServer http;
	private final Map<String, Api> apis = new HashMap<>();
	private final Map<String, java.util.function.Function<String, byte[]>> files = new HashMap<>();
	private JsonObject data;

	private StubServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		// One line per area.
		new UserApi(this);
		new SceneApi(this);
		new AdvancedApi(this);
		new SynthApi(this);
		new CreateApi(this);
		new WorksApi(this);
		new MineApi(this);
		new HomeApi(this);
		reset();
	}

	/** Starts a server on 127.0.0.1:port; port 0 takes a free port. */
	public static StubServer start(int port) {
		try {
			StubServer server = new StubServer(port);
			server.http.start();
			return server;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	/** Throws away every change and reloads the seed data. */
	public synchronized void reset() {
		String file = System.getProperty("stubserver.data", "stubs/data.json");
		try (Reader in = Files.newBufferedReader(Paths.get(file), StandardCharsets.UTF_8)) {
			data = JsonParser.parseReader(in).getAsJsonObject();
		} catch (IOException e) {
			throw new IllegalStateException("cannot read " + file, e);
		}
	}

	public void stop() {
		http.stop(0);
	}

	public void register(String apiName, Api api) {
		apis.put(apiName, api);
	}

	/** Serves GET /folder/name with the bytes maker makes for name (null: 404). */
	public void registerFiles(String folder, java.util.function.Function<String, byte[]> maker) {
		files.put(folder, maker);
	}

	/** The live array of a data.json section (items may be changed in place); empty if missing. */
	public synchronized JsonArray section(String name) {
		if (!data.has(name)) {
			data.add(name, new JsonArray());
		}
		return data.getAsJsonArray(name);
	}

	public static JsonObject ok() {
		return answer("0000", "成功");
	}

	public static JsonObject fail(String why) {
		return answer("0001", why);
	}

	/** A param or field as a string, "" when missing or null. */
	public static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	/** The first item of a section whose field key equals value, or null. */
	public static JsonObject find(JsonArray items, String key, String value) {
		for (JsonElement e : items) {
			if (value.equals(str(e.getAsJsonObject(), key))) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The items whose field key equals value. */
	public static JsonArray where(JsonArray items, String key, String value) {
		JsonArray found = new JsonArray();
		for (JsonElement e : items) {
			if (value.equals(str(e.getAsJsonObject(), key))) {
				found.add(e);
			}
		}
		return found;
	}

	/** Page "index" (from 0) of "size" items when params give a size, else all items. */
	public static JsonArray page(JsonArray items, JsonObject params) {
		int size = params.has("size") ? params.get("size").getAsInt() : 0;
		if (size <= 0) {
			return items;
		}
		int from = (params.has("index") ? params.get("index").getAsInt() : 0) * size;
		JsonArray page = new JsonArray();
		for (int i = from; i < Math.min(from + size, items.size()); i++) {
			page.add(items.get(i));
		}
		return page;
	}

	private static JsonObject answer(String code, String desc) {
		JsonObject o = new JsonObject();
		o.addProperty("returnCode", code);
		o.addProperty("returnDesc", desc);
		return o;
	}

	private void handle(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring(1);
		int slash = name.indexOf('/');
		if (slash > 0 && files.containsKey(name.substring(0, slash))) {
			byte[] bytes;
			synchronized (this) {
				bytes = files.get(name.substring(0, slash)).apply(name.substring(slash + 1));
			}
			ex.sendResponseHeaders(bytes == null ? 404 : 200, bytes == null ? -1 : bytes.length);
			try (OutputStream out = ex.getResponseBody()) {
				if (bytes != null) {
					out.write(bytes);
				}
			}
			return;
		}
		Api api = apis.get(name);
		int status = 200;
		JsonObject answer;
		try (Reader in = new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)) {
			JsonElement body = JsonParser.parseReader(in);
			JsonObject params = body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
			if (api == null) {
				status = 404;
				answer = fail("no api " + name);
			} else {
				synchronized (this) {
					answer = api.call(params);
				}
			}
		} catch (RuntimeException e) {
			status = 500;
			answer = fail(String.valueOf(e));
		}
		byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** Runs the server until killed: args[0] is the port, 8090 by default. */
	public static void main(String[] args) {
		StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
		System.out.println("Stub server at " + server.url());
	}
}
