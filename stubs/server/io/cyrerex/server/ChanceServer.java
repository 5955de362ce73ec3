package io.cyrerex.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import javax.imageio.ImageIO;

/**
 * Backend stand-in for the app's API: an in-memory HTTP server on 127.0.0.1 that answers every
 * call with HTTP 200 and a {status, desc, content} envelope, routing on the path after a prefix
 * ("/api/v1"). It also answers WeChat's two OAuth calls under "/sns", and serves the
 * images ("/img/...") and web pages ("/web/...") that the seeded data links to.
 */
public class ChanceServer {

    static final Gson GSON = new Gson();

    interface Handler {
        Object handle(Req r);
    }

    /** An explicit envelope; handlers return it for any status other than plain success. */
    static final class Reply {
        final int status;
        final String desc;
        final Object content;

        Reply(int status, String desc, Object content) {
            this.status = status;
            this.desc = desc;
            this.content = content;
        }
    }

    static Reply fail(int status, String desc) {
        return new Reply(status, desc, null);
    }

    static final class Req {
        final String method;
        final Map<String, String> path = new HashMap<>();
        final Map<String, List<String>> query = new HashMap<>();
        final JsonObject body;
        final String token;
        Store.User user;

        Req(String method, String rawQuery, String body, String token) {
            this.method = method;
            this.token = token;
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        query.computeIfAbsent(decode(pair.substring(0, eq)), k -> new ArrayList<>())
                                .add(decode(pair.substring(eq + 1)));
                    }
                }
            }
            JsonElement parsed = body.isBlank() ? null : JsonParser.parseString(body);
            this.body = parsed != null && parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
        }

        String path(String name) {
            return path.get(name);
        }

        String q(String name) {
            List<String> values = query.get(name);
            return values == null || values.isEmpty() || values.get(0).isEmpty() ? null : values.get(0);
        }

        int qi(String name, int def) {
            String v = q(name);
            return v == null ? def : (int) Double.parseDouble(v);
        }

        String s(String key) {
            JsonElement e = body.get(key);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }

        long l(String key) {
            JsonElement e = body.get(key);
            return e == null || e.isJsonNull() ? 0 : e.getAsLong();
        }
    }

    private static final class Route {
        final String method;
        final String[] parts;
        final boolean open;
        final boolean fixed;
        final Handler handler;

        Route(String method, String pattern, boolean open, Handler handler) {
            this.method = method;
            this.parts = pattern.substring(1).split("/");
            this.open = open;
            this.fixed = !pattern.contains("{");
            this.handler = handler;
        }

        boolean matches(String method, String[] segments, Map<String, String> params) {
            if (!this.method.equals(method) || segments.length != parts.length) {
                return false;
            }
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].startsWith("{")) {
                    params.put(parts[i].substring(1, parts[i].length() - 1), segments[i]);
                } else if (!parts[i].equals(segments[i])) {
                    return false;
                }
            }
            return true;
        }
    }

    private static final String PREFIX = "/api/v1";

    private final List<Route> apiRoutes = new ArrayList<>();
    private final List<Route> rawRoutes = new ArrayList<>();
    private HttpServer http;
    Store store;
    BiConsumer<String, String> smsListener;
    volatile BiConsumer<String, String> pushListener;
    private final List<String> failing = new ArrayList<>();

    void api(String method, String pattern, boolean open, Handler handler) {
        apiRoutes.add(new Route(method, pattern, open, handler));
    }

    void raw(String method, String pattern, Handler handler) {
        rawRoutes.add(new Route(method, pattern, true, handler));
    }

    public synchronized ChanceServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        store = new Store(host());
        apiRoutes.clear();
        rawRoutes.clear();
        Views views = new Views(store);
        store.noticeListener = n -> push(views, n);
        new AccountApi(this, store, views);
        new JobApi(this, store, views);
        new MatchApi(this, store, views);
        http.createContext("/", this::exchange);
        http.start();
        return this;
    }

    public String host() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The value for the chance.api.url property. */
    public String url() {
        return host() + PREFIX;
    }

    /** The value for the weixin.api.url property. */
    public String wxUrl() {
        return host() + "/sns";
    }

    /** The SMS code last sent to the number and not used yet, or null. */
    public String codeFor(String mobile) {
        synchronized (this) {
            return store.smsCodes.get(mobile);
        }
    }

    /** Adds open copies of a job (for lists longer than one page) and returns their ids. */
    public synchronized List<String> copyJob(String jobId, int count) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            JsonObject job = store.job(jobId).deepCopy();
            job.addProperty("id", jobId + "-" + store.newId());
            store.jobs.put(job.get("id").getAsString(), job);
            ids.add(job.get("id").getAsString());
        }
        return ids;
    }

    public synchronized void removeJobs(List<String> ids) {
        ids.forEach(store.jobs::remove);
    }

    /** Lets the token's time run out. */
    public synchronized void expireToken(String token) {
        store.expire(token);
    }

    /** Signs another account in to the WeChat that grants the OAuth codes. */
    public synchronized void setWeChatUser(String name) {
        store.wxUser = name;
    }

    /** Publishes the app versions that GET /common/app/check_version reports. */
    public synchronized void publishVersion(int minVersion, int currentVersion) {
        JsonObject android = store.seed.getAsJsonObject("version").getAsJsonObject("android");
        android.addProperty("minVersion", minVersion);
        android.addProperty("currentVersion", currentVersion);
    }

    /** The role (1 candidate, 2 leader) the user last switched to. */
    public synchronized int roleOf(String userId) {
        return store.users.get(userId).role;
    }

    /** Called with (installation id, push data) for each notice made for a user signed in with a push id. */
    public void setPushListener(BiConsumer<String, String> listener) {
        pushListener = listener;
    }

    /** A notice as LeanCloud push data; its action names the broadcast the app's receiver handles. */
    private void push(Views views, Store.Notice n) {
        Store.User u = store.users.get(n.userId);
        BiConsumer<String, String> listener = pushListener;
        if (listener != null && u != null && u.pushId != null) {
            JsonObject data = new JsonObject();
            data.addProperty("action", "io.cyrerex.action.PUSH");
            data.addProperty("alert", n.content);
            data.add("notify", views.notice(n));
            listener.accept(u.pushId, GSON.toJson(data));
        }
    }

    /** The next API call whose path (after the prefix) starts with this one gets HTTP 500, as when the backend is down. */
    public synchronized void failNext(String path) {
        failing.add(path);
    }

    private synchronized boolean failing(String path) {
        return failing.stream().filter(path::startsWith).findFirst().map(failing::remove).orElse(false);
    }

    /** Called with (mobile, code) whenever a code is "sent". */
    public void setSmsListener(BiConsumer<String, String> listener) {
        smsListener = listener;
    }

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String rawPath = ex.getRequestURI().getRawPath();
            if (rawPath.startsWith("/img/")) {
                send(ex, "image/png", image(rawPath));
                return;
            }
            if (rawPath.startsWith("/web/")) {
                send(ex, "text/html; charset=utf-8", page(decode(rawPath.substring(5))).getBytes(StandardCharsets.UTF_8));
                return;
            }
            String body;
            try (InputStream in = ex.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            String auth = ex.getRequestHeaders().getFirst("X-UFish-Authorization");
            String token = auth != null && auth.startsWith("Basic ") ? auth.substring(6).trim() : null;
            Req req = new Req(ex.getRequestMethod(), ex.getRequestURI().getRawQuery(), body, token);
            boolean api = rawPath.startsWith(PREFIX + "/");
            if (api && failing(rawPath.substring(PREFIX.length()))) {
                ex.sendResponseHeaders(500, -1);
                ex.close();
                return;
            }
            JsonElement out;
            synchronized (this) {
                out = api ? callApi(req, rawPath.substring(PREFIX.length())) : callRaw(req, rawPath);
            }
            send(ex, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, "application/json; charset=utf-8",
                    GSON.toJson(envelope(0, "服务器错误: " + e, null)).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonElement callApi(Req req, String path) {
        Route route = find(apiRoutes, req, path);
        if (route == null) {
            System.err.println("ChanceServer: no endpoint " + req.method + " " + path);
            return envelope(0, "接口不存在", null);
        }
        req.user = store.userForToken(req.token);
        if (!route.open && req.user == null) {
            return envelope(-6, "登录已过期", null);
        }
        Object result = route.handler.handle(req);
        if (result instanceof Reply) {
            Reply reply = (Reply) result;
            return envelope(reply.status, reply.desc, reply.content);
        }
        return envelope(1, "成功", result);
    }

    private JsonElement callRaw(Req req, String path) {
        Route route = find(rawRoutes, req, path);
        if (route == null) {
            JsonObject error = new JsonObject();
            error.addProperty("errcode", 404);
            error.addProperty("errmsg", "not found");
            return error;
        }
        return GSON.toJsonTree(route.handler.handle(req));
    }

    /** Fixed paths win over patterns, so /user/readme is not taken for /user/{id}. */
    private static Route find(List<Route> routes, Req req, String path) {
        String[] segments = path.substring(1).split("/");
        for (int i = 0; i < segments.length; i++) {
            segments[i] = decode(segments[i]);
        }
        for (int pass = 0; pass < 2; pass++) {
            for (Route route : routes) {
                req.path.clear();
                if (route.fixed == (pass == 0) && route.matches(req.method, segments, req.path)) {
                    return route;
                }
            }
        }
        return null;
    }

    private static JsonObject envelope(int status, String desc, Object content) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("desc", desc);
        o.add("content", content == null ? JsonNull.INSTANCE
                : content instanceof JsonElement ? (JsonElement) content : GSON.toJsonTree(content));
        return o;
    }

    /** BaseList {list, total, totalPages} of one 1-based page. */
    static JsonObject page(List<? extends JsonElement> all, int page, int size) {
        size = size > 0 ? size : 20;
        int from = Math.min(all.size(), (Math.max(page, 1) - 1) * size);
        JsonArray list = new JsonArray();
        all.subList(from, Math.min(all.size(), from + size)).forEach(list::add);
        JsonObject o = new JsonObject();
        o.add("list", list);
        o.addProperty("total", all.size());
        o.addProperty("totalPages", (all.size() + size - 1) / size);
        return o;
    }

    static JsonObject page(List<? extends JsonElement> all, Req r) {
        return page(all, r.qi("page", 1), r.qi("size", 20));
    }

    private static void send(HttpExchange ex, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A placeholder picture whose colours follow from its name. */
    private static byte[] image(String path) throws IOException {
        int hash = path.hashCode();
        BufferedImage img = new BufferedImage(160, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x808080 | (hash & 0x7f7f7f)));
        g.fillRect(0, 0, 160, 160);
        g.setColor(new Color(0xffffff & ~hash | 0x404040));
        g.fillOval(40, 40, 80, 80);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private String page(String name) {
        JsonObject pages = store.seed.getAsJsonObject("pages");
        JsonElement html = pages.get(name);
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>"
                + (html == null ? "<p>页面不存在</p>" : html.getAsString()) + "</body></html>";
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }
}
