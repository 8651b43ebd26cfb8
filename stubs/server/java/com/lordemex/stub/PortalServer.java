// Stand-in for the home-alarm backend portal (LordemexRestClient.BASE_URL, https://api.homealarm.example/):
// OAuth at homeOauth/oauth/token and every homeOauth/secure/... endpoint as the app's api.LordemexRestClient calls them,
// answering from an in-memory sample home seeded from /portal_seed.json ("portal" section).
package com.lordemex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PortalServer extends StubHttp {
    private static final String S1 = "homeOauth/secure/v1/";
    /** Models the app plays with its MJPEG player (DashboardFragment.openCameraPlayer); the rest use RTSP/VLC. */
    private static final Set<String> MJPEG_MODELS = Set.of("CAM-01", "CAM-03");
    private static final Set<String> RESIDENT_KEYS = Set.of("userName", "title", "firstName", "lastName", "emailAddress",
            "mobileNumber", "pinCode", "secretQuestion", "secretAnswer", "imgUrl", "keyFobId");
    private static final String[] CAMERA_INTERNAL = {"advancedSensitivity", "ipV4Address"};
    private static final String[] ACCESSORY_INTERNAL = {"settings", "bell16", "bellbox31"};
    private static final String[] GATEWAY_INTERNAL = {"siren", "fullArmSound", "delay", "weekSchedule"};
    private static final String[] SENSOR_FLAGS = {"activeWhenArmed", "activeWhenPartially", "activeWhenDisarmed", "delayedWhenArmed", "delayedWhenPartially"};
    private static final String[] DAYS = {"MON", "TUE", "WED", "THU", "FRI", "SAT", "SUN"};

    private record Session(String userName, long expiresAt) { }

    private final Map<String, Session> accessTokens = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();
    /**
     * Read by grant each time a session is made, so setTokenLifetimeSeconds affects only tokens
     * issued afterwards; with 3600, a token issued at t ms expires at t + 3600000 by
     * System.currentTimeMillis.
     */
    private long tokenLifetimeSeconds = 3600;

    private PortalServer() {
        super("portal");
        routes();
    }

    public static PortalServer start() {
        PortalServer s = new PortalServer();
        s.begin();
        return s;
    }

    /** http://127.0.0.1:port/ (with the trailing slash, like BASE_URL). */
    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    /** Every issued access token expires now: the next secure call gets 401 (refresh tokens stay valid). */
    public synchronized void expireTokens() {
        accessTokens.replaceAll((t, s) -> new Session(s.userName, 0));
    }

    /** Access and refresh tokens are forgotten: a refresh then fails with 400 and the app has to log out. */
    public synchronized void revokeTokens() {
        accessTokens.clear();
        refreshTokens.clear();
    }

    public synchronized void setTokenLifetimeSeconds(long seconds) { tokenLifetimeSeconds = seconds; }

    /** Issues tokens as a successful password grant would (for tests that start from a logged-in state). */
    public synchronized JsonObject issueTokens(String userName) {
        return grant(need(arr("accounts"), "userName", userName, "account"), token());
    }

    public synchronized JsonObject alarm() { return state.getAsJsonObject("alarm"); }

    public synchronized JsonObject camera(String id) { return find(arr("cameras"), "id", id); }

    /**
     * The camera reports a step of the firmware upgrade it is installing (the portal then pushes it to the app):
     * CAM_FW_100_SUCCESS ends it with the latest version installed, CAM_FW_080_FAIL ends it with the old one.
     */
    public synchronized void firmwareStep(String cameraId, String step) {
        // The step is only stored for the next camera read; this stub pushes nothing to the app,
        // and any step other than CAM_FW_100_SUCCESS leaves the versions as they are.
        JsonObject fw = need(arr("cameras"), "id", cameraId, "camera").getAsJsonObject("firmwareInformation");
        fw.addProperty("updateStep", step);
        if (step.equals("CAM_FW_100_SUCCESS")) {
            fw.add("currentFirmwareVersion", fw.get("latestFirmwareVersion"));
            fw.addProperty("updateRequired", false);
        }
    }

    public synchronized JsonObject resident(int id) { return find(arr("residents"), "residentId", String.valueOf(id)); }

    // ---- auth ----------------------------------------------------------------------------------------------

    @Override
    protected Reply authorize(Req r, String spec) {
        if (!spec.startsWith("homeOauth/secure")) return null;
        String h = r.header("Authorization");
        Session s = h != null && h.startsWith("Bearer ") ? accessTokens.get(h.substring(7).trim()) : null;
        JsonObject account = s == null ? null : find(arr("accounts"), "userName", s.userName);
        if (s == null || account == null) return oauthError(401, "invalid_token", "missing or unknown access token");
        if (System.currentTimeMillis() >= s.expiresAt) return oauthError(401, "invalid_token", "access token expired");
        r.user = account;
        return null;
    }

    private static Reply oauthError(int status, String error, String description) {
        return json(status, obj("error", error, "error_description", description, "reason", description));
    }

    private JsonObject grant(JsonObject account, String refresh) {
        String access = token();
        String user = account.get("userName").getAsString();
        accessTokens.put(access, new Session(user, System.currentTimeMillis() + tokenLifetimeSeconds * 1000));
        refreshTokens.put(refresh, user);
        return obj("access_token", access, "token_type", "bearer", "refresh_token", refresh,
                "expires_in", tokenLifetimeSeconds, "scope", "read write");
    }

    private Reply token(Req r) {
        // The password grant is an ISO-8859-1 form (its "Content-Encoding: ISO-8859-1" header is not a real
        // coding); the refresh grant is sent unencoded, which is harmless for our URL-safe tokens.
        Map<String, String> f = r.form(StandardCharsets.ISO_8859_1);
        if (!"androidClient".equals(f.get("client_id"))) return oauthError(401, "invalid_client", "unknown client");
        String grantType = String.valueOf(f.get("grant_type"));
        if (grantType.equals("password")) {
            JsonObject account = find(arr("accounts"), "userName", String.valueOf(f.get("username")).trim());
            // Passwords are compared as the plain strings held in the seeded accounts; the user
            // name is trimmed before the lookup but the password is not.
            if (account == null || !account.get("password").getAsString().equals(f.get("password")))
                return oauthError(400, "invalid_grant", "Bad credentials");
            return json(grant(account, token()));
        }
        if (grantType.equals("refresh_token")) {
            String refresh = f.get("refresh_token");
            String user = refresh == null ? null : refreshTokens.get(refresh);
            JsonObject account = user == null ? null : find(arr("accounts"), "userName", user);
            if (account == null) return oauthError(400, "invalid_grant", "Invalid refresh token");
            // A refresh gives a new access token but hands back the same refresh token, so refresh
            // tokens never rotate here and stay usable until revokeTokens.
            return json(grant(account, refresh));
        }
        return oauthError(400, "unsupported_grant_type", "Unsupported grant type: " + grantType);
    }

    // ---- the routing table ----------------------------------------------------------------------------------

    private void routes() {
        route("POST homeOauth/oauth/token", this::token);
        route("GET homeOauth/secure", r -> json(obj("success", true, "userName", str(r.user, "userName"))));

        // alarm system, account and home
        route("GET " + S1 + "alarmsystem", r -> json(alarm()));
        route("PUT " + S1 + "alarmsystem", this::setAlarm);
        route("GET " + S1 + "alarmsystem/account-type", r -> json(obj("accountType", r.user.get("accountType"))));
        route("GET " + S1 + "alarmsystem/account", r -> json(obj("freemium", home().get("freemium"), "expirationDate", home().get("expirationDate"))));
        route("GET " + S1 + "alarmsystem/general-home-details", r -> json(houseDetails()));
        route("GET " + S1 + "alarmsystem/home-details", r -> json(houseDetails()));
        route("POST " + S1 + "alarmsystem/home-details", this::updateHouse);
        route("POST " + S1 + "alarmsystem/auto-arm", r -> {
            home().addProperty("autoArm", firstBool(body(r), "enabled")); // AutoArmDto's key is not fixed by the code
            return ok();
        });
        route("GET " + S1 + "alarmsystem/accessories", r -> json(obj("accessories", views(arr("accessories"), ACCESSORY_INTERNAL))));

        // gateway
        route("GET " + S1 + "gateway", r -> json(view(gateway(), GATEWAY_INTERNAL)));
        // No upgrade runs: the gateway's updateRequired flag is cleared at once and its firmware
        // fields are left unchanged.
        route("POST " + S1 + "firmwareUpgrade", r -> {
            gateway().addProperty("updateRequired", false);
            return ok();
        });
        for (String part : new String[]{"siren", "fullArmSound", "delay"}) {
            route("GET " + S1 + "gateway/" + part, r -> json(gateway().getAsJsonObject(part)));
            route("PUT " + S1 + "gateway/" + part, r -> {
                merge(gateway().getAsJsonObject(part), body(r));
                return ok();
            });
        }
        route("GET " + S1 + "gateway/schedule", r -> json(obj("weekSchedule", gateway().get("weekSchedule"))));
        route("PUT " + S1 + "gateway/schedule", r -> {
            gateway().add("weekSchedule", week(body(r)));
            return ok();
        });
        route("GET " + S1 + "gateway/schedule/preferences", r -> json(obj("enabled", gateway().get("schedulerEnabled"))));
        route("PUT " + S1 + "gateway/schedule/preferences", r -> {
            gateway().addProperty("schedulerEnabled", body(r).get("enabled").getAsBoolean());
            return ok();
        });

        // residents
        route("GET " + S1 + "resident/basic/current", r -> json(view(ownResident(r), "password")));
        route("GET " + S1 + "resident/basic", r -> json(obj("residentList", residents(true))));
        route("GET " + S1 + "resident/auth", r -> json(obj("residentList", residents(false))));
        route("POST " + S1 + "resident", this::addResident);
        route("PUT " + S1 + "resident", this::updateResident);
        route("POST " + S1 + "resident/basic/*", r -> {
            JsonObject res = need(arr("residents"), "residentId", r.p(0), "resident");
            copyResidentFields(res, body(r));
            return ok();
        });
        route("DELETE " + S1 + "resident/*", r -> {
            need(arr("residents"), "residentId", r.p(0), "resident");
            remove(arr("residents"), "residentId", r.p(0));
            arr("accounts").asList().removeIf(a -> r.p(0).equals(str(a.getAsJsonObject(), "residentId")));
            return ok();
        });
        route("POST " + S1 + "resident/location", r -> {
            JsonObject res = ownResident(r);
            String where = str(body(r), "atHome");
            if (!Set.of("AT_HOME", "NOT_AT_HOME", "UNKNOWN").contains(where)) throw fail(400, "unknown location state " + where);
            res.addProperty("state", where);
            res.addProperty("locationChangeTime", System.currentTimeMillis());
            return ok();
        });

        // contacts
        route("GET " + S1 + "addressbook/contact", r -> json(obj("contactPersons", arr("contacts"))));
        route("PUT " + S1 + "addressbook/contact", this::putContacts);
        route("DELETE " + S1 + "addressbook/contact/*", r -> {
            need(arr("contacts"), "personId", r.p(0), "contact");
            remove(arr("contacts"), "personId", r.p(0));
            return ok();
        });

        // alarm log
        route("GET " + S1 + "alarmlog/log/total", r -> json(obj("totalLogAmount", arr("alarmLog").size())));
        route("GET " + S1 + "alarmlog/log/start/*/amount/*", this::alarmLog);
        route("GET " + S1 + "alarmlog/log/*", r -> json(need(arr("alarmLog"), "id", r.p(0), "log entry").get("details")));

        // push clients
        route("POST " + S1 + "push/client", r -> {
            JsonObject b = body(r);
            String id = str(b, "clientId");
            if (id == null || id.isEmpty()) throw fail(400, "clientId required");
            JsonObject c = pushClient(id);
            merge(c, b);
            return ok();
        });
        route("DELETE " + S1 + "push/client/*", r -> {
            need(arr("pushClients"), "clientId", r.p(0), "push client");
            remove(arr("pushClients"), "clientId", r.p(0));
            return ok();
        });
        route("GET " + S1 + "push/client/*/message", r -> json(obj("pushMessages", pushMessages(r.p(0)))));
        route("POST " + S1 + "push/client/*/message", r -> {
            JsonArray prefs = pushMessages(r.p(0));
            for (JsonElement e : body(r).getAsJsonArray("pushMessagePreferences")) {
                JsonObject p = e.getAsJsonObject();
                JsonObject old = find(prefs, "type", str(p, "type"));
                if (old != null) merge(old, p); else prefs.add(p.deepCopy());
            }
            return ok();
        });

        // cameras (the snapshot route comes before camera/*/... so "download" is not taken for an id)
        route("GET homeOauth/secure/v4/camera/list", r -> json(obj("cameras", views(arr("cameras"), CAMERA_INTERNAL))));
        route("GET homeOauth/secure/v4/camera/list/*", r -> json(view(cam(r), CAMERA_INTERNAL)));
        route("GET " + S1 + "camera/download/snapshot/*", r -> snapshot(r.p(0)));
        route("GET " + S1 + "camera/*/stream", this::streamInfo);
        // Nothing is recorded: startRecording only adds an entry at once, whose download and play
        // URLs both serve the fixed FakeMedia.MP4 bytes and whose one snapshot id equals its video
        // id.
        route("GET " + S1 + "camera/*/video/start", this::startRecording);
        route("GET " + S1 + "camera/*/video/*", r -> json(obj("videos", recordings(cam(r).get("id").getAsString(), r.p(1)))));
        route("POST " + S1 + "camera/*/video/date", this::deleteRecordingsByDate);
        route("POST " + S1 + "camera/*/video", this::deleteRecordings);
        // Every recording downloads as the same bytes, whatever its key.
        route("GET " + S1 + "camera/*/download/*", r -> {
            cam(r);
            need(arr("recordings"), "authKey", r.p(1), "recording");
            return bytes("video/3gpp", FakeMedia.MP4); // the camera's recordings are 3GPP (VideoRecordingHelper accepts only that)
        });
        route("GET " + S1 + "camera/*/wifi-connection", r -> {
            JsonObject c = cam(r);
            return json(obj("connected", "online".equals(str(c, "cameraStatus")), "wifiEssid", str(c, "ssid"), "ipV4Address", str(c, "ipV4Address")));
        });
        // Every camera sees the same seeded list of networks; no scan takes place.
        route("GET " + S1 + "camera/*/scan-wifi", r -> {
            cam(r);
            return json(obj("accessPoints", arr("wifiNetworks")));
        });
        route("PUT " + S1 + "camera/*/settings", this::setCameraNetwork);
        route("POST " + S1 + "camera/*/infrared/*", r -> {
            if (!Set.of("0", "1").contains(r.p(1))) throw fail(400, "infrared mode must be 0 or 1");
            cam(r).addProperty("nightVision", r.p(1));
            return ok();
        });
        // The upgrade never advances by itself: the step stays at CAM_FW_010_START until a test
        // calls firmwareStep.
        route("POST " + S1 + "camera/*/firmware", r -> {
            JsonObject fw = cam(r).getAsJsonObject("firmwareInformation");
            fw.addProperty("updateStartedAt", String.valueOf(System.currentTimeMillis() / 1000)); // epoch seconds, as the app parses it
            fw.addProperty("updateStep", "CAM_FW_010_START"); // the camera reports the later steps: firmwareStep
            return ok();
        });
        route("GET " + S1 + "camera/*/advancedsensitivity", r -> json(cam(r).get("advancedSensitivity")));
        route("POST " + S1 + "camera/*/advancedsensitivity", r -> {
            merge(cam(r).getAsJsonObject("advancedSensitivity"), body(r));
            return ok();
        });
        route("PUT " + S1 + "camera/*/human-detection/*", r -> {
            cam(r).getAsJsonObject("features").addProperty("humanDetectionEnabled", flag(r.p(1)));
            return ok();
        });
        route("PUT " + S1 + "camera/*/*/push/*", r -> { // motion | livestream | recording
            String key = Map.of("motion", "motion", "livestream", "livestream", "recording", "recordings").get(r.p(1));
            if (key == null) throw fail(404, "no push setting " + r.p(1));
            cam(r).getAsJsonObject("pushMessages").addProperty(key, flag(r.p(2)));
            return ok();
        });
        route("PUT " + S1 + "camera/*/name", r -> {
            String name = firstString(body(r), "name", "cameraName");
            if (name == null || name.isBlank()) throw fail(400, "name required");
            JsonObject c = cam(r);
            c.addProperty("name", name);
            c.getAsJsonObject("firmwareInformation").addProperty("cameraCommonName", name);
            return ok();
        });
        route("PUT " + S1 + "camera/*/resolution", r -> {
            JsonObject c = cam(r);
            String res = str(body(r), "resolution");
            if (!list(c.getAsJsonArray("supportedResolutions")).contains(res)) throw fail(400, "unsupported resolution " + res);
            c.addProperty("selectedResolution", res);
            return ok();
        });
        route("PUT " + S1 + "camera/*/alarm-state", r -> {
            JsonObject b = body(r), st = cam(r).getAsJsonObject("alarmState");
            for (String k : new String[]{"activeWhenAway", "activeWhenHome", "activeWhenAsleep"}) if (b.has(k)) st.add(k, b.get(k));
            return ok();
        });

        // smart plugs (plug/*/schedule before plug/*/* state changes)
        route("GET homeOauth/secure/v2/plug", r -> json(obj("smartPlugs", views(arr("plugs"), "weekSchedule"))));
        route("GET " + S1 + "plug/*", r -> json(view(plug(r), "weekSchedule")));
        route("PUT " + S1 + "plug/*", this::savePlug);
        route("GET " + S1 + "plug/*/schedule", r -> json(obj("weekSchedule", plug(r).get("weekSchedule"))));
        route("PUT " + S1 + "plug/*/schedule", r -> {
            plug(r).add("weekSchedule", week(body(r)));
            return ok();
        });
        // Only the stored state changes; no plug is switched, and the path words alarm, clear and
        // unknown are mapped to ON, OFF and UNKNOWN.
        route("PUT " + S1 + "plug/*/*", r -> {
            String st = Map.of("alarm", "ON", "clear", "OFF", "unknown", "UNKNOWN").get(r.p(1));
            if (st == null) throw fail(400, "unknown plug state " + r.p(1));
            plug(r).addProperty("currentState", st);
            return ok();
        });

        // thermostats
        route("GET homeOauth/secure/v2/thermostat", r -> json(obj("thermostats", arr("thermostats"))));
        route("PUT " + S1 + "thermostat/*/temperature/*", r -> {
            float t = Float.parseFloat(r.p(1));
            if (t < 4 || t > 28) throw fail(400, "temperature out of range");
            JsonObject th = need(arr("thermostats"), "id", r.p(0), "thermostat");
            th.addProperty("setpointTemperature", t);
            th.addProperty("mode", "setpointTemperature");
            return ok();
        });
        route("PUT " + S1 + "thermostat/*/*", r -> {
            if (!Set.of("setpointTemperature", "comfortTemperature", "ecoTemperature").contains(r.p(1))) throw fail(400, "unknown mode " + r.p(1));
            need(arr("thermostats"), "id", r.p(0), "thermostat").addProperty("mode", r.p(1));
            return ok();
        });

        // accessories
        route("GET " + S1 + "device/sensor/*", r -> json(sensorSettings(accessory(r))));
        route("PUT " + S1 + "device/sensor/*", r -> {
            JsonObject a = accessory(r), b = body(r), s = sensorSettings(a), kept = new JsonObject();
            if (b.has("location")) a.add("location", b.get("location"));
            for (String k : SENSOR_FLAGS) kept.add(k, b.has(k) ? b.get(k) : s.get(k));
            a.add("settings", kept);
            return ok();
        });
        route("GET " + S1 + "device/bellbox/*", r -> json(bellbox31(accessory(r))));
        route("POST " + S1 + "device/bellbox/*", r -> {
            merge(bellbox31(accessory(r)), body(r));
            return ok();
        });
        route("PUT " + S1 + "device/bellbox-legacy/*", r -> {
            JsonObject a = accessory(r), b = r.json();
            if (b == null) throw fail(400, "unknown bellbox setting");
            if (!a.has("bell16")) a.add("bell16", new JsonObject());
            for (String k : new String[]{"sirenWhenTampered", "confirmationSignal", "walkinSignal"}) if (b.has(k)) a.getAsJsonObject("bell16").add(k, b.get(k));
            return ok();
        });
        route("DELETE " + S1 + "device/*", r -> {
            boolean gone = remove(arr("accessories"), "deviceId", r.p(0)) | remove(arr("plugs"), "id", r.p(0))
                    | remove(arr("thermostats"), "id", r.p(0));
            if (!gone) throw fail(404, "no device " + r.p(0));
            return ok();
        });

        // partner integrations
        route("GET homeOauth/secure/v2/integration/partner", r -> json(obj("partnersDto", arr("partners"))));
        route("GET " + S1 + "integration/partner/*", r -> {
            JsonObject p = need(arr("partners"), "id", r.p(0), "partner");
            return json(obj("id", p.get("id"), "partnerName", p.get("partnerName"), "lordemexToken", p.get("lordemexToken")));
        });
        route("DELETE " + S1 + "integration/partner/*", r -> {
            need(arr("partners"), "id", r.p(0), "partner").addProperty("integrated", false);
            arr("homePartners").asList().removeIf(e -> r.p(0).equals(str(e.getAsJsonObject(), "partnerId")));
            return ok();
        });
        route("POST " + S1 + "integration/homepartner", this::registerPartner);
        route("DELETE " + S1 + "integration/homepartner/*", r -> {
            JsonObject rec = need(arr("homePartners"), "id", r.p(0), "integration");
            arr("homePartners").remove(rec);
            String type = str(rec, "partnerId");
            if (find(arr("homePartners"), "partnerId", type) == null) need(arr("partners"), "id", type, "partner").addProperty("integrated", false);
            return ok();
        });

        // media of this same server (no token: players open these URLs directly, like a camera's own URL)
        route("GET media/camera/*/live.mjpg", r -> {
            JsonObject c = need(arr("cameras"), "id", r.p(0), "camera");
            Reply reply = new Reply(200, "multipart/x-mixed-replace; boundary=" + FakeMedia.BOUNDARY, null);
            // two frames a second until the player closes the connection, ten minutes at most
            reply.stream = FakeMedia.mjpeg(FakeMedia.colour(c.get("id").getAsString()), 1200, 500);
            return reply.header("Cache-Control", "no-cache");
        });
        // Always the same image per camera: its colour with the number 0, however often it is
        // fetched.
        route("GET media/camera/*/snapshot.jpg", r -> bytes("image/jpeg",
                FakeMedia.jpeg(FakeMedia.colour(need(arr("cameras"), "id", r.p(0), "camera").get("id").getAsString()), 0)));
        route("GET media/video/play", r -> {
            need(arr("recordings"), "authKey", String.valueOf(r.query.get("key")), "recording");
            return bytes("video/mp4", FakeMedia.MP4);
        });
    }

    // ---- handlers -------------------------------------------------------------------------------------------

    private JsonObject home() { return state.getAsJsonObject("home"); }

    private JsonObject gateway() { return state.getAsJsonObject("gateway"); }

    private JsonObject cam(Req r) { return need(arr("cameras"), "id", r.p(0), "camera"); }

    private JsonObject plug(Req r) { return need(arr("plugs"), "id", r.p(0), "smart plug"); }

    private JsonObject accessory(Req r) { return need(arr("accessories"), "deviceId", r.p(0), "accessory"); }

    private static boolean flag(String v) {
        if (!Set.of("0", "1").contains(v)) throw fail(400, "expected 0 or 1, got " + v);
        return v.equals("1");
    }

    private static JsonArray views(JsonArray a, String... drop) {
        JsonArray out = new JsonArray();
        for (JsonElement e : a) out.add(view(e.getAsJsonObject(), drop));
        return out;
    }

    private static String firstString(JsonObject b, String... keys) {
        for (String k : keys) if (str(b, k) != null) return str(b, k);
        for (Map.Entry<String, JsonElement> e : b.entrySet()) if (e.getValue().isJsonPrimitive() && e.getValue().getAsJsonPrimitive().isString()) return e.getValue().getAsString();
        return null;
    }

    private static boolean firstBool(JsonObject b, String key) {
        if (b.has(key)) return b.get(key).getAsBoolean();
        for (JsonElement e : b.asMap().values()) if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isBoolean()) return e.getAsBoolean();
        throw fail(400, key + " required");
    }

    /** {weekSchedule:{MON..SUN}} with every day present (days the app leaves out become empty). */
    private static JsonObject week(JsonObject b) {
        JsonObject in = b.has("weekSchedule") ? b.getAsJsonObject("weekSchedule") : b, out = new JsonObject();
        for (String d : DAYS) out.add(d, in.has(d) && in.get(d).isJsonArray() ? in.get(d) : new JsonArray());
        return out;
    }

    /**
     * Arming takes effect at once: nothing here checks sensors, runs a delay or sounds the siren;
     * the change is only stored and logged with the location App.
     */
    private Reply setAlarm(Req r) {
        JsonObject b = body(r);
        boolean on = bool(b, "on", bool(b, "isOn", false)), atHome = on && bool(b, "atHome", bool(b, "isAtHome", false));
        JsonObject alarm = alarm();
        alarm.addProperty("on", on);
        alarm.addProperty("atHome", atHome);
        alarm.addProperty("alarmName", str(b, "alarmName") == null ? "" : str(b, "alarmName"));
        JsonObject res = residentOf(r.user);
        String who = res == null ? str(r.user, "userName") : str(res, "firstName") + " " + str(res, "lastName");
        String what = !on ? "Disarmed" : atHome ? "Partially armed" : "Armed";
        long id = nextId();
        String date = now();
        // The log entry names the signed-in resident, or the account's user name when the account
        // has no resident, and is inserted at index 0 so the newest entry comes first.
        JsonObject details = obj("noticeDetailsList", List.of(obj("name", what + " by " + who, "date", homeNow())), "videoDetailsList", List.of());
        arr("alarmLog").asList().add(0, obj("id", id, "name", who, "date", date, "location", "App",
                "objectType", !on ? 2004 : atHome ? 2011 : 2003, "details", details));
        return ok();
    }

    private JsonObject houseDetails() {
        JsonObject h = home();
        return obj("homeId", h.get("homeId"), "address", h.get("address"), "zipCode", h.get("zipCode"), "city", h.get("city"),
                "country", h.get("country"), "autoArm", h.get("autoArm"));
    }

    private Reply updateHouse(Req r) {
        JsonObject b = body(r);
        for (String k : new String[]{"address", "zipCode", "city", "country"}) {
            String v = str(b, k);
            if (v == null || v.isBlank()) return error(400, k + " required");
        }
        for (String k : new String[]{"address", "zipCode", "city", "country"}) home().add(k, b.get(k));
        return ok();
    }

    private JsonObject residentOf(JsonObject account) {
        String id = str(account, "residentId");
        return id == null ? null : find(arr("residents"), "residentId", id);
    }

    private JsonObject ownResident(Req r) {
        JsonObject res = residentOf(r.user);
        if (res == null) throw fail(404, "no resident for " + str(r.user, "userName"));
        return res;
    }

    private JsonArray residents(boolean basic) {
        JsonArray out = new JsonArray();
        for (JsonElement e : arr("residents")) {
            JsonObject res = e.getAsJsonObject();
            out.add(basic ? view(res, "pinCode", "secretQuestion", "secretAnswer", "mobileNumber", "emailAddress")
                    : obj("residentId", res.get("residentId"), "userName", res.get("userName"), "mobileNumber", res.get("mobileNumber"),
                    "emailAddress", res.get("emailAddress"), "pinCode", res.get("pinCode")));
        }
        return out;
    }

    private static JsonObject residentBody(Req r) {
        JsonObject b = body(r);
        return b.has("resident") && b.get("resident").isJsonObject() ? b.getAsJsonObject("resident") : b;
    }

    private static void copyResidentFields(JsonObject res, JsonObject b) {
        for (String k : RESIDENT_KEYS) if (b.has(k) && !b.get(k).isJsonNull()) res.add(k, b.get(k)); // null: kept, as the app expects
    }

    private Reply addResident(Req r) {
        JsonObject b = residentBody(r);
        String user = str(b, "userName");
        if (user == null || user.isBlank()) return error(400, "userName required");
        if (find(arr("accounts"), "userName", user) != null || find(arr("residents"), "userName", user) != null)
            return error(409, "duplicateUserName"); // the reason the app puts on the user name field
        JsonObject res = obj("residentId", nextId(), "state", "UNKNOWN", "locationChangeTime", null);
        copyResidentFields(res, b);
        arr("residents").add(res);
        String password = str(b, "password");
        // A login account is made only when a non-empty password is sent, and then always with
        // accountType 1.
        if (password != null && !password.isEmpty())
            arr("accounts").add(obj("userName", user, "password", password, "accountType", 1, "residentId", res.get("residentId")));
        return json(obj("success", true, "resident", res));
    }

    private Reply updateResident(Req r) {
        JsonObject b = residentBody(r);
        JsonObject res = need(arr("residents"), "residentId", String.valueOf(str(b, "residentId")), "resident");
        String oldUser = str(res, "userName");
        copyResidentFields(res, b);
        JsonObject account = oldUser == null ? null : find(arr("accounts"), "userName", oldUser);
        if (account != null) {
            account.add("userName", res.get("userName"));
            String password = str(b, "password");
            if (password != null && !password.isEmpty()) account.addProperty("password", password);
        }
        return json(obj("success", true, "resident", res));
    }

    private Reply putContacts(Req r) {
        JsonArray list = body(r).getAsJsonArray("contactPersons");
        if (list == null) return error(400, "contactPersons required");
        JsonArray contacts = new JsonArray();
        for (int i = 0; i < list.size(); i++) {
            JsonObject c = list.get(i).getAsJsonObject().deepCopy();
            if (str(c, "personId") == null) c.addProperty("personId", nextId());
            if (str(c, "position") == null) c.addProperty("position", i);
            contacts.add(c);
        }
        state.add("contacts", contacts);
        return ok();
    }

    private Reply alarmLog(Req r) {
        int start = Integer.parseInt(r.p(0)), amount = Integer.parseInt(r.p(1));
        String type = r.query.get("objectType");
        List<JsonElement> hits = new ArrayList<>();
        for (JsonElement e : arr("alarmLog")) if (type == null || type.equals(str(e.getAsJsonObject(), "objectType"))) hits.add(e);
        JsonArray page = new JsonArray();
        for (int i = start; i < Math.min(hits.size(), start + amount); i++) page.add(view(hits.get(i).getAsJsonObject(), "details"));
        return json(obj("alarmLogInformations", page));
    }

    private JsonObject pushClient(String id) {
        JsonObject c = find(arr("pushClients"), "clientId", id);
        if (c == null) arr("pushClients").add(c = obj("clientId", id));
        return c;
    }

    private JsonArray pushMessages(String clientId) {
        JsonObject c = pushClient(clientId);
        if (!c.has("pushMessages")) c.add("pushMessages", arr("pushMessageDefaults").deepCopy());
        return c.getAsJsonArray("pushMessages");
    }

    /** Stream URLs point at this server. The MJPEG player prefixes "http://" itself, so its url has no scheme. */
    private Reply streamInfo(Req r) {
        JsonObject c = cam(r);
        // Offline cameras get 409; online ones never reach a real camera, since every URL below
        // points at this server's generated MJPEG route.
        if (!"online".equals(str(c, "cameraStatus"))) return error(409, "camera offline");
        String hostPath = "127.0.0.1:" + port() + "/media/camera/" + str(c, "id") + "/live.mjpg";
        boolean mjpeg = MJPEG_MODELS.contains(str(c, "modelName"));
        // Models outside MJPEG_MODELS, which the app plays over RTSP/VLC, get the same
        // MJPEG-over-HTTP URL here rather than an RTSP one.
        return json(obj("url", mjpeg ? hostPath : "http://" + hostPath, "urlHls", "http://" + hostPath, "urlAndroid", "http://" + hostPath));
    }

    private JsonObject recordingView(JsonObject v) {
        return obj("videoId", v.get("videoId"), "name", v.get("name"), "date", v.get("date"),
                "url", baseUrl() + "media/video/play?key=" + str(v, "authKey"), "snapshotIds", v.get("snapshotIds"));
    }

    private JsonArray recordings(String cameraId, String since) {
        List<JsonObject> hits = new ArrayList<>();
        for (JsonElement e : arr("recordings")) {
            JsonObject v = e.getAsJsonObject();
            if (cameraId.equals(str(v, "cameraId")) && str(v, "date").compareTo(since) >= 0) hits.add(v);
        }
        hits.sort((a, b) -> str(b, "date").compareTo(str(a, "date")));
        JsonArray out = new JsonArray();
        hits.forEach(v -> out.add(recordingView(v)));
        return out;
    }

    private Reply startRecording(Req r) {
        JsonObject c = cam(r);
        if (!"online".equals(str(c, "cameraStatus"))) return error(409, "camera offline");
        long id = nextId();
        arr("recordings").add(obj("videoId", id, "cameraId", str(c, "id"), "name", str(c, "name"), "date", now(),
                "authKey", "rec" + id, "snapshotIds", List.of(id)));
        return json(obj("success", true, "videoId", id));
    }

    private Reply deleteRecordings(Req r) {
        String camId = str(cam(r), "id");
        Set<String> ids = new java.util.HashSet<>(list(body(r).getAsJsonArray("videoIds")));
        arr("recordings").asList().removeIf(e -> camId.equals(str(e.getAsJsonObject(), "cameraId")) && ids.contains(str(e.getAsJsonObject(), "videoId")));
        return ok();
    }

    private Reply deleteRecordingsByDate(Req r) {
        String camId = str(cam(r), "id");
        for (JsonElement i : body(r).getAsJsonArray("timeIntervals")) {
            String from = str(i.getAsJsonObject(), "startTime"), to = str(i.getAsJsonObject(), "endTime");
            arr("recordings").asList().removeIf(e -> {
                JsonObject v = e.getAsJsonObject();
                String d = str(v, "date");
                return camId.equals(str(v, "cameraId")) && d.compareTo(from) >= 0 && d.compareTo(to) <= 0;
            });
        }
        return ok();
    }

    private Reply snapshot(String snapshotId) {
        for (JsonElement e : arr("recordings")) {
            JsonObject v = e.getAsJsonObject();
            if (list(v.getAsJsonArray("snapshotIds")).contains(snapshotId))
                return bytes("image/jpeg", FakeMedia.jpeg(FakeMedia.colour(str(v, "cameraId")), Long.parseLong(snapshotId)));
        }
        throw fail(404, "no snapshot " + snapshotId);
    }

    private Reply setCameraNetwork(Req r) {
        JsonObject c = cam(r), b = body(r);
        JsonObject net = find(arr("wifiNetworks"), "essid", String.valueOf(str(b, "ssid")));
        if (net == null) return error(400, "unknown network " + str(b, "ssid"));
        // For networks whose auth is 3 only the presence of a passphrase is checked; the
        // passphrase is neither compared nor stored, and the camera's ssid switches at once with
        // no connection attempt.
        if (net.get("auth").getAsInt() == 3 && (str(b, "passphrase") == null || str(b, "passphrase").isEmpty()))
            return error(400, "passphrase required");
        c.add("ssid", net.get("essid"));
        String name = str(b, "cameraName");
        if (name != null && !name.isBlank()) c.addProperty("name", name);
        return ok();
    }

    private Reply savePlug(Req r) {
        JsonObject p = plug(r), b = body(r);
        String st = str(b, "currentState");
        if (st != null && !Set.of("ON", "OFF", "UNKNOWN").contains(st)) return error(400, "unknown state " + st);
        if (b.has("name")) p.add("name", b.get("name"));
        if (st != null) p.addProperty("currentState", st);
        if (b.has("settings") && b.get("settings").isJsonObject()) merge(p.getAsJsonObject("settings"), b.getAsJsonObject("settings"));
        return ok();
    }

    private static JsonObject sensorSettings(JsonObject a) {
        JsonObject s = obj("id", a.get("deviceId"), "typeId", a.get("typeId"), "location", a.get("location"),
                "activeWhenArmed", true, "activeWhenPartially", false, "activeWhenDisarmed", false, "delayedWhenArmed", false, "delayedWhenPartially", false);
        merge(s, a.getAsJsonObject("settings"));
        return s;
    }

    private static JsonObject bellbox31(JsonObject a) {
        if (!a.has("bellbox31")) throw fail(404, "not a bellbox 3.1: " + str(a, "deviceId"));
        return a.getAsJsonObject("bellbox31");
    }

    /** Body of dto.integration.HomePartnerDto {id, homeId, partnerId, partnerToken} (other key names are tolerated). */
    private Reply registerPartner(Req r) {
        JsonObject b = body(r);
        Integer type = b.has("partnerId") && !b.get("partnerId").isJsonNull() ? b.get("partnerId").getAsInt() : null;
        // The partner token is stored as sent; nothing here checks it with the partner.
        String token = str(b, "partnerToken");
        for (Map.Entry<String, JsonElement> e : b.entrySet()) {
            if (!e.getValue().isJsonPrimitive() || e.getKey().equals("id") || e.getKey().equals("homeId")) continue;
            if (e.getValue().getAsJsonPrimitive().isNumber() && type == null) type = e.getValue().getAsInt();
            else if (e.getValue().getAsJsonPrimitive().isString() && token == null) token = e.getValue().getAsString();
        }
        if (type == null) return error(400, "partner type required");
        JsonObject partner = need(arr("partners"), "id", String.valueOf(type), "partner");
        partner.addProperty("integrated", true);
        final String partnerId = String.valueOf(type);
        arr("homePartners").asList().removeIf(e -> partnerId.equals(str(e.getAsJsonObject(), "partnerId"))); // one per partner: a new registration replaces it
        JsonObject rec = obj("id", nextId(), "homeId", home().get("homeId"), "partnerId", type, "partnerToken", token);
        arr("homePartners").add(rec);
        return json(rec);
    }
}
