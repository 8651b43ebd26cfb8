// Stand-in for the Triggi cloud (https://connect.triggi.com; endpoints as the app's api.triggi.TriggiRestClient calls them):
// partner-key accounts with x-access-token tokens, Philips Hue / Eneco Toon channel accounts and units, and the
// app's rules ("triggsets"), in memory, seeded from the "triggi" section of /portal_seed.json.
package com.lordemex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Set;

public final class TriggiServer extends StubHttp {
    private static final Set<String> OPEN = Set.of("POST api/v1/user/account", "GET api/v1/user/account", "GET link/*");

    private TriggiServer() {
        super("triggi");
        routes();
    }

    public static TriggiServer start() {
        TriggiServer s = new TriggiServer();
        s.begin();
        return s;
    }

    /** http://127.0.0.1:port, without a trailing slash, like TriggiRestClient.BASE_URL. */
    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    /** Every account gets a new token, so the app's stored x-access-token is refused with 401. */
    public synchronized void expireTokens() {
        for (JsonElement a : arr("accounts")) a.getAsJsonObject().addProperty("token", token());
    }

    /** What finishing the partner's login page does: links channel ("philips-hue" / "eneco-toon") to the home's account. */
    public synchronized void linkChannel(String userId, String channel) {
        link(need(arr("accounts"), "userId", userId, "Triggi account"), channel);
    }

    private void link(JsonObject account, String channel) {
        String userId = str(account, "userId");
        for (JsonElement e : arr("channelAccounts")) {
            JsonObject c = e.getAsJsonObject();
            if (userId.equals(str(c, "userId")) && channel.equals(str(c, "channel"))) return;
        }
        arr("channelAccounts").add(obj("_id", "ca-" + token().substring(0, 12), "channel", channel, "userId", userId));
        account.addProperty("confirmed", true);
    }

    @Override
    protected Reply authorize(Req r, String spec) {
        if (OPEN.contains(r.method + " " + spec)) return null;
        String t = r.header("x-access-token");
        r.user = t == null ? null : find(arr("accounts"), "token", t);
        return r.user == null ? json(401, obj("error", "Unauthorized", "reason", "missing or unknown x-access-token")) : null;
    }

    private void routes() {
        route("POST api/v1/user/account", r -> { // create the account, or sign in again: {token, userId}
            JsonObject b = body(r);
            JsonObject account = account(str(b, "partnerKey"), str(b, "userId"));
            if (account == null) {
                String userId = str(b, "userId");
                account = obj("userId", userId, "id", userId, "_id", "tr-" + userId, "token", token(), "confirmed", false,
                        "internalScreenName", "home-" + userId, "externalEmail", "home-" + userId + "@triggi.example");
                arr("accounts").add(account);
            }
            return json(obj("token", str(account, "token"), "userId", str(account, "userId")));
        });
        route("GET api/v1/user/account", r -> {
            JsonObject account = account(r.query.get("partnerKey"), r.query.get("userId"));
            if (account == null) throw fail(404, "no account for user " + r.query.get("userId"));
            return json(account);
        });
        route("DELETE api/v1/user/account", r -> {
            String userId = str(r.user, "userId");
            arr("accounts").remove(r.user);
            arr("channelAccounts").asList().removeIf(e -> userId.equals(str(e.getAsJsonObject(), "userId")));
            arr("triggsets").asList().removeIf(e -> userId.equals(str(e.getAsJsonObject(), "userId")));
            return ok();
        });
        route("PUT api/v1/user/activity", r -> {
            r.user.addProperty("lastActivity", now());
            return ok();
        });
        route("GET api/v1/units", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : arr("units")) {
                JsonObject u = e.getAsJsonObject();
                JsonObject ca = channelAccount(r, str(u, "channel"));
                if (ca != null && str(u, "type").equals(r.query.get("type")) && str(u, "channel").equals(r.query.get("channel"))) {
                    JsonObject v = u.deepCopy();
                    v.add("channelAccount", ca.get("_id"));
                    out.add(v);
                }
            }
            return json(out);
        });
        route("GET channel/eneco-toon/thermostatDetails", r -> {
            if (channelAccount(r, "eneco-toon") == null) throw fail(400, "eneco-toon is not linked");
            JsonElement d = state.getAsJsonObject("thermostatDetails").get(String.valueOf(r.query.get("endpoint")));
            if (d == null) throw fail(404, "no thermostat " + r.query.get("endpoint"));
            JsonArray out = new JsonArray();
            out.add(d);
            return json(out);
        });
        route("GET api/v1/triggsets", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : mine(r, "triggsets")) out.add(view(e.getAsJsonObject(), "userId"));
            return json(out);
        });
        route("POST api/v1/triggsets/*", r -> {
            JsonObject params = body(r);
            removeMine(r, "triggsets", "name", r.p(0));
            JsonObject rule = obj("name", r.p(0), "params", params, "userId", str(r.user, "userId"));
            arr("triggsets").add(rule);
            return json(view(rule, "userId"));
        });
        route("DELETE api/v1/triggsets/*", r -> json(obj("success", true, "deleted", removeMine(r, "triggsets", "name", r.p(0)))));
        route("GET api/v1/channelaccounts", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : mine(r, "channelAccounts"))
                if (str(e.getAsJsonObject(), "channel").equals(r.query.get("channel"))) out.add(view(e.getAsJsonObject(), "userId"));
            return json(out);
        });
        route("DELETE api/v1/channelaccounts", r -> json(obj("success", true, "deleted", removeMine(r, "channelAccounts", "channel", r.query.get("channel")))));
        route("DELETE api/v1/channelaccounts/*", r -> {
            if (!removeMine(r, "channelAccounts", "_id", r.p(0))) throw fail(404, "no channel account " + r.p(0));
            return ok();
        });
        // The partner's login page (the app opens philips_hue_link_url / eneco_toon_link_url in a browser):
        // {base}/link/{philips-hue|eneco-toon}?token={token}
        route("GET link/*", r -> {
            JsonObject account = find(arr("accounts"), "token", String.valueOf(r.query.get("token")));
            if (account == null) throw fail(401, "unknown token");
            // The channel is linked as soon as this page is fetched with a known token; unlike a
            // partner login page, no sign-in form is shown and no credentials are checked, so the
            // link happens on the first GET.
            link(account, r.p(0));
            // then the browser goes back to the partner's return address (the app's redirect screen), as Triggi's page does
            JsonElement back = state.getAsJsonObject("returnUrls").get(r.p(0));
            byte[] page = ("<html><body>" + r.p(0) + " is linked.</body></html>").getBytes(StandardCharsets.UTF_8);
            return back == null ? bytes("text/html; charset=utf-8", page) : new Reply(302, "text/html; charset=utf-8", page).header("Location", back.getAsString());
        });
    }

    /** The home's account, after checking the partner key; null when there is none yet. */
    private JsonObject account(String partnerKey, String userId) {
        if (partnerKey == null || !list(arr("partnerKeys")).contains(partnerKey)) throw fail(401, "unknown partnerKey " + partnerKey);
        if (userId == null || !list(arr("homeIds")).contains(userId)) throw fail(400, "unknown userId " + userId);
        return find(arr("accounts"), "userId", userId);
    }

    private JsonObject channelAccount(Req r, String channel) {
        for (JsonElement e : mine(r, "channelAccounts")) if (channel.equals(str(e.getAsJsonObject(), "channel"))) return e.getAsJsonObject();
        return null;
    }

    private JsonArray mine(Req r, String key) {
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(key)) if (str(r.user, "userId").equals(str(e.getAsJsonObject(), "userId"))) out.add(e);
        return out;
    }

    private boolean removeMine(Req r, String key, String field, String value) {
        String userId = str(r.user, "userId");
        return arr(key).asList().removeIf(e -> userId.equals(str(e.getAsJsonObject(), "userId")) && String.valueOf(value).equals(str(e.getAsJsonObject(), field)));
    }
}
