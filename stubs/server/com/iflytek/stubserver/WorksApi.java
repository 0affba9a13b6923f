package com.iflytek.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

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
        server.register("qry_user_works_list", this::list);
        server.register("qry_user_works_synth", this::synthList);
        server.register("user_works_qry_single", this::single);
        server.register("user_works_delete", this::delete);
        server.register("ring_h5url_gen", this::ringGen);
        server.register("ring_h5url_get", this::ringGet);
    }

    /** user_id, type, order_state, index, size -> userWorksList (newest first), pageInfo {index, total}. */
    private JsonObject list(JsonObject p) {
        JsonArray mine = new JsonArray();
        for (JsonObject w : works(p)) {
            if (str(w, "type").equals(str(p, "type")) && (!p.has("order_state")
                    || str(w, "order_state").equals(str(p, "order_state")))) {
                mine.add(w);
            }
        }
        JsonObject page = new JsonObject();
        page.addProperty("index", p.has("index") ? p.get("index").getAsInt() : 0);
        page.addProperty("total", mine.size());
        JsonObject answer = ok();
        answer.add("userWorksList", StubServer.page(mine, p));
        answer.add("pageInfo", page);
        return answer;
    }

    /** user_id -> userWorksList: the works still being synthesised, with their percent. */
    private JsonObject synthList(JsonObject p) {
        JsonArray synthing = new JsonArray();
        for (JsonObject w : works(p)) {
            if (w.get("synth_stauts").getAsInt() == 2) {
                synthing.add(w);
            }
        }
        JsonObject answer = ok();
        answer.add("userWorksList", synthing);
        return answer;
    }

    /** user_id, works_id -> user_works. */
    private JsonObject single(JsonObject p) {
        JsonObject w = work(p);
        if (w == null) {
            return fail("作品不存在");
        }
        JsonObject answer = ok();
        answer.add("user_works", w);
        return answer;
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

    /** user_id, works_id -> gen_id. */
    private JsonObject ringGen(JsonObject p) {
        JsonObject w = work(p);
        if (w == null || w.get("synth_stauts").getAsInt() != 1) {
            return fail("作品还不能设为彩铃");
        }
        JsonArray links = server.section("ring_links");
        JsonObject link = new JsonObject();
        link.addProperty("gen_id", "g" + (links.size() + 1));
        link.addProperty("works_id", str(w, "id"));
        link.addProperty("ready_at", System.currentTimeMillis() + RING_MS);
        links.add(link);
        JsonObject answer = ok();
        answer.addProperty("gen_id", str(link, "gen_id"));
        return answer;
    }

    /** gen_id -> url, once the link is made. */
    private JsonObject ringGet(JsonObject p) {
        JsonObject link = StubServer.find(server.section("ring_links"), "gen_id", str(p, "gen_id"));
        if (link == null) {
            return fail("链接不存在");
        }
        if (System.currentTimeMillis() < link.get("ready_at").getAsLong()) {
            return fail("链接生成中");
        }
        JsonObject answer = ok();
        answer.addProperty("url", server.url() + "h5/ring.html?works_id=" + str(link, "works_id"));
        return answer;
    }

    private JsonObject work(JsonObject p) {
        for (JsonObject w : works(p)) {
            if (str(w, "id").equals(str(p, "works_id"))) {
                return w;
            }
        }
        return null;
    }

    /** The user's works, with the defaults filled in and the synthesis brought up to now. */
    private List<JsonObject> works(JsonObject p) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : server.section("user_works")) {
            JsonObject w = e.getAsJsonObject();
            if (str(w, "user_id").equals(str(p, "user_id"))) {
                fill(w);
                mine.add(w);
            }
        }
        return mine;
    }

    private void fill(JsonObject w) {
        defaults(w, "type", "1");
        defaults(w, "order_state", "1");
        defaults(w, "sensitive_exist", "0");
        long now = System.currentTimeMillis();
        if (w.has("synth_ms")) {
            if (!w.has("synth_start")) {
                w.addProperty("synth_start", now);
            }
            long done = now - w.get("synth_start").getAsLong();
            long ms = w.get("synth_ms").getAsLong();
            boolean over = done >= ms;
            w.addProperty("synth_stauts", !over ? 2 : str(w, "works_text").isEmpty() ? 0 : 1);
            w.addProperty("percent", over ? 100 : (int) (done * 100 / ms));
            if (over) {
                w.remove("synth_ms");
            }
        }
        defaults(w, "synth_stauts", "1");
        defaults(w, "percent", "100");
        if (w.get("synth_stauts").getAsInt() == 1 && !w.has("audio_url")) {
            w.addProperty("audio_url", server.url() + "works/" + str(w, "id") + ".mp3");
        }
    }

    private static void defaults(JsonObject w, String key, String value) {
        if (!w.has(key)) {
            w.addProperty(key, value);
        }
    }
}
