// Shared plumbing of the stand-in servers in stubs/ (PortalServer, TriggiServer, MozaiqServer): a JDK
// com.sun.net.httpserver bound to 127.0.0.1 on a free port, one routing table per server, JSON through Gson,
// state seeded from the class-path resource /portal_seed.json (one section per server).
package com.lordemex.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each request goes through dispatch, which builds a Req, logs it and picks a reply while holding
 * the server's lock, so handlers and the static JSON helpers can edit the shared state object
 * without further locking. Routes are tried in the order they were registered: the first one whose
 * method matches and whose pattern matches the whole decoded path wins, and its wildcard segments
 * become Req.params. Each matched request then passes through the subclass's authorize, then the
 * queued failNext entries (the first entry whose text the path contains is removed and answered
 * instead), and only then reaches the handler. A thrown Bad becomes its own status, JSON and type
 * errors become 400, and anything else becomes 500. A subclass registers its routes and then calls
 * begin() to start serving.
 */
abstract class StubHttp {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** Live state; every handler runs while holding this server's lock. */
    protected final JsonObject state;
    private final HttpServer http;
    private final ExecutorService pool;
    private final List<Route> routes = new ArrayList<>();
    private final List<String> log = new ArrayList<>();
    private final List<Object[]> failures = new ArrayList<>(); // {pathPart, status, reason}

    protected StubHttp(String seedSection) {
        state = loadSeed(seedSection);
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind a local port", e);
        }
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, getClass().getSimpleName());
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::dispatch);
    }

    protected void begin() { http.start(); }

    public int port() { return http.getAddress().getPort(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The live state object (a deep copy of the seed section, changed by the app's calls). */
    public synchronized JsonObject state() { return state; }

    /** "METHOD path" of every request received, in order. */
    public synchronized List<String> requestLog() { return new ArrayList<>(log); }

    /** The next request whose path contains pathPart is answered with status and {"reason":reason}. */
    public synchronized void failNext(String pathPart, int status, String reason) {
        failures.add(new Object[]{pathPart, status, reason});
    }

    // ---- routing -----------------------------------------------------------------------------------------

    interface Handler { Reply handle(Req r) throws Exception; }

    private record Route(String method, String spec, Pattern pattern, Handler handler) { }

    /** spec: "METHOD path/with/*" where * is one path segment; trailing slashes do not matter. */
    protected void route(String spec, Handler h) {
        String[] mp = spec.split(" ", 2);
        StringBuilder re = new StringBuilder();
        for (String seg : trim(mp[1]).split("/")) {
            if (re.length() > 0) re.append('/');
            re.append(seg.equals("*") ? "([^/]+)" : Pattern.quote(seg));
        }
        routes.add(new Route(mp[0], trim(mp[1]), Pattern.compile(re.toString()), h));
    }

    /** Returns null when the request may pass, else the refusal (e.g. 401). */
    protected abstract Reply authorize(Req r, String spec);

    private void dispatch(HttpExchange ex) {
        Reply reply;
        try {
            Req r = new Req(ex);
            synchronized (this) {
                log.add(r.method + " " + r.path + (r.rawQuery == null ? "" : "?" + r.rawQuery));
                reply = handle(r);
            }
        } catch (Bad e) {
            reply = error(e.status, e.getMessage());
        } catch (com.google.gson.JsonParseException | IllegalArgumentException | IllegalStateException
                 | UnsupportedOperationException | ClassCastException e) { // malformed body or wrong value types
            reply = error(400, "bad request: " + e.getMessage());
        } catch (Exception e) {
            reply = error(500, String.valueOf(e));
        }
        try (ex) {
            send(ex, reply);
        } catch (IOException ignored) {
            // client went away (e.g. a player closing an MJPEG stream)
        }
    }

    private Reply handle(Req r) throws Exception {
        for (Route rt : routes) {
            Matcher m = rt.pattern.matcher(r.path);
            if (!rt.method.equals(r.method) || !m.matches()) continue;
            for (int i = 1; i <= m.groupCount(); i++) r.params.add(m.group(i));
            Reply denied = authorize(r, rt.spec);
            if (denied != null) return denied;
            for (Object[] f : failures) {
                if (r.path.contains((String) f[0])) {
                    failures.remove(f);
                    return error((Integer) f[1], (String) f[2]);
                }
            }
            return rt.handler.handle(r);
        }
        return error(404, "no such endpoint: " + r.method + " " + r.path);
    }

    private static void send(HttpExchange ex, Reply reply) throws IOException {
        reply.headers.forEach((k, v) -> ex.getResponseHeaders().add(k, v));
        if (reply.type != null) ex.getResponseHeaders().set("Content-Type", reply.type);
        if (reply.stream != null) {
            ex.sendResponseHeaders(reply.status, 0);
            try (OutputStream out = ex.getResponseBody()) {
                reply.stream.write(out);
            }
        } else if (reply.body == null || reply.status == 204) {
            ex.sendResponseHeaders(reply.status, -1);
        } else {
            ex.sendResponseHeaders(reply.status, reply.body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        }
    }

    static String trim(String path) {
        String p = path.replaceAll("/{2,}", "/");
        if (p.startsWith("/")) p = p.substring(1);
        if (p.endsWith("/")) p = p.substring(0, p.length() - 1);
        return p;
    }

    // ---- request / reply -----------------------------------------------------------------------------------

    static final class Req {
        final String method, path, rawQuery;
        final Map<String, String> query;
        final byte[] body;
        final HttpExchange ex;
        final List<String> params = new ArrayList<>();
        JsonObject user; // the account behind the token, set by authorize

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod().toUpperCase();
            // Not URI.getPath(): a request line "GET //homeOauth/..." would make "homeOauth" the URI's authority.
            String raw = ex.getRequestURI().toString().replaceFirst("^[a-zA-Z]+://[^/]*", "");
            int q = raw.indexOf('?');
            path = trim(URLDecoder.decode((q < 0 ? raw : raw.substring(0, q)).replace("+", "%2B"), StandardCharsets.UTF_8));
            rawQuery = q < 0 ? null : raw.substring(q + 1);
            query = StubHttp.form(rawQuery, StandardCharsets.UTF_8);
            try (InputStream in = ex.getRequestBody()) { // Content-Encoding is never applied (the app sends "ISO-8859-1")
                body = in.readAllBytes();
            }
        }

        String p(int i) { return params.get(i); }

        String header(String name) { return ex.getRequestHeaders().getFirst(name); }

        String text() { return new String(body, StandardCharsets.UTF_8); }

        /** The body as a JSON object; an empty or "null" body gives null. */
        JsonObject json() {
            String t = text().trim();
            if (t.isEmpty() || t.equals("null")) return null;
            JsonElement e = JsonParser.parseString(t);
            if (!e.isJsonObject()) throw new IllegalArgumentException("JSON object expected");
            return e.getAsJsonObject();
        }

        /** The body as a form (also accepted when the content type says JSON, as the Mozaiq client sends). */
        Map<String, String> form(Charset cs) { return StubHttp.form(new String(body, cs), cs); }
    }

    static Map<String, String> form(String text, Charset cs) {
        Map<String, String> m = new LinkedHashMap<>();
        if (text == null || text.isBlank()) return m;
        for (String pair : text.trim().split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, cs), URLDecoder.decode(v, cs));
        }
        return m;
    }

    /** Thrown by handlers to answer status with {"reason":message}. */
    static final class Bad extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        Bad(int status, String reason) {
            super(reason);
            this.status = status;
        }
    }

    static Bad fail(int status, String reason) { return new Bad(status, reason); }

    /** The JSON object body, or 400 when there is none. */
    static JsonObject body(Req r) {
        JsonObject b = r.json();
        if (b == null) throw fail(400, "JSON object body expected");
        return b;
    }

    interface Streamer { void write(OutputStream out) throws IOException; }

    static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        Streamer stream;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        Reply header(String k, String v) { headers.put(k, v); return this; }
    }

    static Reply json(int status, JsonElement body) {
        return new Reply(status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    static Reply json(JsonElement body) { return json(200, body); }

    static Reply ok() { return json(obj("success", true)); }

    static Reply error(int status, String reason) { return json(status, obj("success", false, "reason", reason)); }

    static Reply bytes(String type, byte[] body) { return new Reply(200, type, body); }

    // ---- JSON helpers --------------------------------------------------------------------------------------

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    /** A copy of o without the given (server-internal) keys. */
    static JsonObject view(JsonObject o, String... drop) {
        JsonObject c = o.deepCopy();
        for (String k : drop) c.remove(k);
        return c;
    }

    /** Copies every key of from into to (objects are merged one level deep). */
    static void merge(JsonObject to, JsonObject from) {
        if (from == null) return;
        for (Map.Entry<String, JsonElement> e : from.entrySet()) {
            JsonElement old = to.get(e.getKey());
            if (old != null && old.isJsonObject() && e.getValue().isJsonObject()) {
                for (Map.Entry<String, JsonElement> i : e.getValue().getAsJsonObject().entrySet()) old.getAsJsonObject().add(i.getKey(), i.getValue());
            } else {
                to.add(e.getKey(), e.getValue());
            }
        }
    }

    /** The element of array whose key equals id (compared as text), or null. */
    static JsonObject find(JsonArray array, String key, String id) {
        for (JsonElement e : array) {
            JsonElement v = e.getAsJsonObject().get(key);
            if (v != null && !v.isJsonNull() && v.getAsString().equalsIgnoreCase(id)) return e.getAsJsonObject();
        }
        return null;
    }

    static boolean remove(JsonArray array, String key, String id) {
        JsonObject o = find(array, key, id);
        return o != null && array.remove(o);
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static boolean bool(JsonObject o, String key, boolean dflt) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? dflt : e.getAsBoolean();
    }

    JsonArray arr(String key) { return state.getAsJsonArray(key); }

    /** A fresh numeric id from the state's "nextId" counter. */
    long nextId() {
        long id = state.get("nextId").getAsLong();
        state.addProperty("nextId", id + 1);
        return id;
    }

    /** URL-safe random token (the refresh grant body is sent without percent-encoding). */
    static String token() {
        byte[] b = new byte[24];
        RANDOM.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    static String now() { return ZonedDateTime.now(ZoneOffset.UTC).format(DATE); }
    /** The home's wall-clock time (Europe/Amsterdam): the portal gives the event dates inside a log entry's details so. */
    static String homeNow() { return ZonedDateTime.now(ZoneId.of("Europe/Amsterdam")).format(DATE); }

    static JsonObject loadSeed(String section) {
        try (InputStream in = StubHttp.class.getResourceAsStream("/portal_seed.json")) {
            if (in == null) throw new IllegalStateException("class-path resource /portal_seed.json not found");
            JsonObject all = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            return all.getAsJsonObject(section).deepCopy();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static List<String> list(JsonArray a) {
        List<String> l = new ArrayList<>();
        for (JsonElement e : a == null ? new JsonArray() : a) l.add(e.getAsString());
        return Collections.unmodifiableList(l);
    }

    /** The object of array with key == id, or a 404. */
    static JsonObject need(JsonArray array, String key, String id, String what) {
        JsonObject o = find(array, key, id);
        if (o == null) throw fail(404, "no " + what + " " + id);
        return o;
    }
}
