// Stand-in for the Mozaiq cloud that carries Osram Lightify (endpoints as the app's api.mozaiq.MozaiqRestClient calls them).
// One server plays both https://setup.mozaiq.io and https://live.mozaiq.io: app-key tokens (x-auth-token), the
// adapter logins that create the provider devices, Osram lights, scenes and daily-plan times, in memory, seeded
// from the "mozaiq" section of /portal_seed.json.
package com.lordemex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class MozaiqServer extends StubHttp {
    private static final Set<String> OPEN = Set.of("GET getAuthToken", "GET loginPage/*");

    private final Map<String, String> tokens = new HashMap<>(); // token -> home id (userid)

    private MozaiqServer() {
        super("mozaiq");
        routes();
    }

    public static MozaiqServer start() {
        MozaiqServer s = new MozaiqServer();
        s.begin();
        return s;
    }

    /** http://127.0.0.1:port, without a trailing slash; use it for both the setup and the live URL. */
    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    /** Issued tokens are forgotten: the next call with x-auth-token gets 401. */
    public synchronized void expireTokens() { tokens.clear(); }

    @Override
    protected Reply authorize(Req r, String spec) {
        if (OPEN.contains(r.method + " " + spec)) return null;
        // Tokens never lapse with time here; only expireTokens removes them.
        String home = tokens.get(String.valueOf(r.header("x-auth-token")));
        if (home == null) return json(401, obj("error", "Unauthorized", "reason", "missing or unknown x-auth-token"));
        r.user = obj("userId", home, "token", r.header("x-auth-token"));
        return null;
    }

    private void routes() {
        route("GET getAuthToken", r -> {
            String appKey = r.query.get("appkey"), home = r.query.get("userid");
            // Any non-blank appkey is accepted: its value is never compared with anything.
            if (appKey == null || appKey.isBlank()) throw fail(401, "appkey required");
            if (home == null || !list(arr("homeIds")).contains(home)) throw fail(401, "unknown userid " + home);
            String t = tokens.entrySet().stream().filter(e -> e.getValue().equals(home)).map(Map.Entry::getKey).findFirst().orElse(null);
            if (t == null) tokens.put(t = token(), home);
            return json(obj("token", t));
        });
        route("GET loginForm/*", r -> {
            String back = String.valueOf(r.query.get("redirect_client_url"));
            return json(obj("Location", baseUrl() + "/loginPage/" + r.p(0) + "?redirect_client_url=" + URLEncoder.encode(back, StandardCharsets.UTF_8)));
        });
        route("GET loginPage/*", r -> { // the provider's login page: signs in at once and sends the browser back
            String back = String.valueOf(r.query.get("redirect_client_url"));
            String target = back + (back.contains("?") ? "&" : "?") + "status=success";
            return new Reply(302, "text/html; charset=utf-8", ("<a href=\"" + target + "\">continue</a>").getBytes(StandardCharsets.UTF_8))
                    .header("Location", target);
        });
        route("POST acceptLogin/*", this::acceptLogin);
        route("GET devices", r -> {
            String providers = r.query.get("cloudproviders"); // names run together ("…OsramAdaptercom.lordemex…"): match by substring
            JsonArray list = new JsonArray();
            for (JsonElement e : arr("devices")) {
                JsonObject d = e.getAsJsonObject();
                String owner = str(d, "userId");
                if ((owner == null || owner.equals(str(r.user, "userId"))) && (providers == null || providers.contains(str(d, "provider"))))
                    list.add(view(d, "userId"));
            }
            return json(obj("list", list));
        });
        route("GET listScenes", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : arr("scenes")) if (str(r.user, "userId").equals(str(e.getAsJsonObject(), "userId"))) out.add(view(e.getAsJsonObject(), "userId"));
            return json(out);
        });
        route("POST scene", r -> {
            JsonObject scene = obj("id", "scene-" + nextId(), "userId", str(r.user, "userId"));
            fillScene(scene, input(r));
            arr("scenes").add(scene);
            return json(view(scene, "userId"));
        });
        for (String m : new String[]{"POST", "PUT"}) {
            route(m + " scene/*", r -> {
                JsonObject scene = scene(r);
                fillScene(scene, input(r));
                return json(view(scene, "userId"));
            });
        }
        route("DELETE scene/*", r -> {
            arr("scenes").remove(scene(r));
            return ok();
        });
        route("POST deviceLabel", r -> {
            Map<String, String> in = input(r);
            JsonObject d = need(arr("devices"), "id", String.valueOf(in.getOrDefault("deviceId", in.get("id"))), "device");
            d.addProperty("label", in.get("label"));
            return ok();
        });
        // No device is driven: the value is only stored on every device whose features hold that
        // id, and the next GET devices returns it.
        route("POST rest", r -> { // live host: {"<featureId>": "<value>"}
            int n = 0;
            for (Map.Entry<String, JsonElement> e : body(r).entrySet()) {
                for (JsonElement d : arr("devices")) {
                    JsonObject f = find(d.getAsJsonObject().getAsJsonArray("features"), "id", e.getKey());
                    if (f != null) {
                        f.add("value", e.getValue());
                        n++;
                    }
                }
            }
            if (n == 0) throw fail(404, "no such feature");
            return ok();
        });
    }

    /** Adapter login: creates (or renews) the provider device the app later finds by its title. */
    private Reply acceptLogin(Req r) {
        Map<String, String> f = input(r);
        if (f.get("authToken") != null && !f.get("authToken").equals(str(r.user, "token"))) throw fail(401, "authToken does not match");
        String adapter = r.p(0), home = str(r.user, "userId"), id = adapter + "-" + home;
        // Devices are always created online with an empty label, and nothing in this stub ever
        // sets one offline.
        JsonObject d = obj("id", id, "provider", adapter, "userId", home, "label", "", "online", true, "features", new JsonArray());
        // Only these four adapter ids are known; the submitted form fields are stored as sent,
        // without checking them.
        switch (adapter) {
            case "com.lordemex.LordemexAdapter" -> d.addProperty("title", "Lordemex Alarm " + f.get("homeId"));
            case "io.mozaiq.CountdownTimerAdapter", "io.mozaiq.StateCacheAdapter" -> d.addProperty("title", f.get("name"));
            case "com.lordemex.DailyPlanAdapter" -> {
                d.addProperty("title", f.get("title"));
                JsonArray features = d.getAsJsonArray("features"); // [1] = sunset (start), [2] = sunrise (stop)
                features.add(obj("id", id + "-address", "value", f.get("address")));
                features.add(obj("id", id + "-start", "value", f.get("start")));
                features.add(obj("id", id + "-stop", "value", f.get("stop")));
                d.addProperty("timeZoneId", f.get("timeZoneId"));
            }
            default -> throw fail(404, "no adapter " + adapter);
        }
        remove(arr("devices"), "id", id);
        arr("devices").add(d);
        return json(obj("success", true, "id", id));
    }

    private JsonObject scene(Req r) {
        JsonObject s = need(arr("scenes"), "id", r.p(0), "scene");
        if (!str(r.user, "userId").equals(str(s, "userId"))) throw fail(404, "no scene " + r.p(0));
        return s;
    }

    private static void fillScene(JsonObject scene, Map<String, String> in) {
        if (in.containsKey("name")) scene.addProperty("name", in.get("name"));
        if (in.containsKey("logicUnitId")) scene.addProperty("logicUnitId", in.get("logicUnitId"));
        if (in.containsKey("deviceIds")) {
            List<String> ids = in.get("deviceIds").isEmpty() ? List.of() : Arrays.asList(in.get("deviceIds").split(","));
            scene.add("devices", GSON.toJsonTree(ids));
        }
        if (!scene.has("name")) throw fail(400, "name required");
    }

    /** The app posts forms (declared as JSON on the wire); a JSON object body is accepted too. */
    private static Map<String, String> input(Req r) {
        String t = r.text().trim();
        if (!t.startsWith("{")) return r.form(StandardCharsets.ISO_8859_1); // UrlEncodedFormEntity default
        Map<String, String> m = new HashMap<>();
        for (Map.Entry<String, JsonElement> e : body(r).entrySet()) {
            JsonElement v = e.getValue();
            m.put(e.getKey(), v.isJsonArray() ? String.join(",", list(v.getAsJsonArray())) : v.isJsonNull() ? null : v.getAsString());
        }
        return m;
    }
}
