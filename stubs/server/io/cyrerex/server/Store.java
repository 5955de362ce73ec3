/*
 * Keeps all entities in memory: the constructor reads seed.json from the classpath, puts the given
 * host wherever {{host}} appears, then loads the companies, the users (giving an id to each
 * education, work and project entry that has none) and the jobs and news, turning each one's
 * daysAgo into a publishTime before the current time. New ids count up from 1000, and now() never
 * hands out the same millisecond twice. Sessions map random 40-hex-digit tokens to users for seven
 * days; expire keeps the session, so ownerOfToken still finds it. SMS codes are four random
 * digits, removed once matched, and notify both stores a notice and passes it to noticeListener
 * when one is set.
 */
package io.cyrerex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * In-memory entities of the backend stand-in (users, companies, jobs, matches, notices, views,
 * comments, tokens, SMS codes), seeded from seed.json on the classpath.
 */
final class Store {

    static final long TOKEN_TTL = TimeUnit.DAYS.toMillis(7);

    static final class User {
        String id;
        String mobile;
        String wxOpenId;
        String wxUnionId;
        String pushId;
        boolean leader;
        int role = 1;
        String companyId;
        int source;
        int manualCompleteInfo;
        int brokerStatus;
        String refuseReason;
        long modifiedTime;
        JsonObject basic = new JsonObject();
        List<JsonObject> edu = new ArrayList<>();
        List<JsonObject> work = new ArrayList<>();
        Set<String> masked = new LinkedHashSet<>();
    }

    /** One row per (candidate, job): an invite from the job's leader or a like from the candidate. */
    static final class Match {
        String candidateId;
        String jobId;
        long likeTime;
        long inviteTime;
        int feedbackState;
        long feedbackTime;
        String feedbackPostscript;
        JsonObject interview;
        long refuseTime;
        String refusePostscript;

        boolean invited() {
            return inviteTime > 0;
        }

        boolean open() {
            return interview == null && refuseTime == 0;
        }

        long showTime() {
            return Math.max(Math.max(likeTime, inviteTime), Math.max(feedbackTime, Math.max(refuseTime,
                    interview == null ? 0 : interview.get("sendInterviewTime").getAsLong())));
        }
    }

    static final class Notice {
        String id;
        String userId;
        int roleType;
        String type;
        String jobId;
        String candidateId;
        String content;
        long timeline;
    }

    static final class ProfileView {
        String leaderId;
        String candidateId;
        long time;
    }

    private static final class Session {
        String userId;
        long expires;
    }

    final JsonObject seed;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, JsonObject> companies = new LinkedHashMap<>();
    final Map<String, JsonObject> jobs = new LinkedHashMap<>();
    final List<JsonObject> news = new ArrayList<>();
    final List<Match> matches = new ArrayList<>();
    final List<Notice> notices = new ArrayList<>();
    final List<ProfileView> views = new ArrayList<>();
    final List<JsonObject> comments = new ArrayList<>();
    final List<JsonObject> hunterComments = new ArrayList<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final Map<String, String[]> wxTokens = new HashMap<>();
    /** The WeChat account signed in on the device: it grants every OAuth code. */
    String wxUser = "wechat";
    private final Map<String, Session> sessions = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    Consumer<Notice> noticeListener;
    private long nextId = 1000;
    private long lastTime;

    Store(String host) throws IOException {
        try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
            seed = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{{host}}", host))
                    .getAsJsonObject();
        }
        long now = now();
        for (JsonElement e : seed.getAsJsonArray("companies")) {
            companies.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.id = o.get("id").getAsString();
            u.mobile = o.get("mobile").getAsString();
            u.leader = o.has("leader") && o.get("leader").getAsBoolean();
            u.companyId = o.has("companyId") ? o.get("companyId").getAsString() : null;
            u.source = o.has("source") ? o.get("source").getAsInt() : 0;
            u.basic = o.getAsJsonObject("basic");
            for (JsonElement x : array(o, "edu")) {
                u.edu.add(withId(x.getAsJsonObject()));
            }
            for (JsonElement x : array(o, "work")) {
                JsonObject w = withId(x.getAsJsonObject());
                JsonArray projects = new JsonArray();
                for (JsonElement p : array(w, "projectList")) {
                    projects.add(withId(p.getAsJsonObject()));
                }
                w.add("projectList", projects);
                u.work.add(w);
            }
            u.modifiedTime = now;
            users.put(u.id, u);
        }
        for (JsonElement e : seed.getAsJsonArray("jobs")) {
            JsonObject job = e.getAsJsonObject();
            long time = now - TimeUnit.DAYS.toMillis(job.remove("daysAgo").getAsLong());
            job.addProperty("publishTime", time);
            job.addProperty("modifiedTime", time);
            job.addProperty("viewCount", 0);
            jobs.put(job.get("id").getAsString(), job);
        }
        for (JsonElement e : seed.getAsJsonArray("news")) {
            JsonObject n = e.getAsJsonObject();
            n.addProperty("publishTime", now - TimeUnit.DAYS.toMillis(n.remove("daysAgo").getAsLong()));
            news.add(n);
        }
    }

    private static JsonArray array(JsonObject o, String key) {
        return o.has(key) ? o.getAsJsonArray(key) : new JsonArray();
    }

    JsonObject withId(JsonObject o) {
        if (!o.has("id") || o.get("id").isJsonNull()) {
            o.addProperty("id", newId());
        }
        return o;
    }

    String newId() {
        return String.valueOf(++nextId);
    }

    /** Strictly increasing milliseconds, so notices and events keep their order. */
    long now() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    String randomToken() {
        byte[] b = new byte[20];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    String newSmsCode(String mobile) {
        String code = String.format("%04d", random.nextInt(10000));
        smsCodes.put(mobile, code);
        return code;
    }

    /** Checks and consumes the SMS code last sent to the number. */
    boolean useSmsCode(String mobile, String code) {
        if (mobile == null || code == null || !code.equals(smsCodes.get(mobile))) {
            return false;
        }
        smsCodes.remove(mobile);
        return true;
    }

    String openSession(User u) {
        String token = randomToken();
        Session s = new Session();
        s.userId = u.id;
        s.expires = System.currentTimeMillis() + TOKEN_TTL;
        sessions.put(token, s);
        return token;
    }

    /** The user of a live token, or null when the token is unknown or expired. */
    User userForToken(String token) {
        Session s = token == null ? null : sessions.get(token);
        return s == null || s.expires < System.currentTimeMillis() ? null : users.get(s.userId);
    }

    /** The user of a known token even when it has expired (for refresh), or null. */
    User ownerOfToken(String token) {
        Session s = token == null ? null : sessions.get(token);
        return s == null ? null : users.get(s.userId);
    }

    /** Ends the token's validity, as its time running out would; it can still be refreshed. */
    void expire(String token) {
        Session s = token == null ? null : sessions.get(token);
        if (s != null) {
            s.expires = 0;
        }
    }

    void closeSession(String token) {
        sessions.remove(token);
    }

    User userByMobile(String mobile) {
        for (User u : users.values()) {
            if (u.mobile.equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    User createUser(String mobile) {
        User u = new User();
        u.id = newId();
        u.mobile = mobile;
        u.modifiedTime = now();
        users.put(u.id, u);
        return u;
    }

    JsonObject job(String id) {
        return id == null ? null : jobs.get(id);
    }

    User leaderOf(JsonObject job) {
        return users.get(job.get("leaderId").getAsString());
    }

    Match match(String candidateId, String jobId) {
        for (Match m : matches) {
            if (m.candidateId.equals(candidateId) && m.jobId.equals(jobId)) {
                return m;
            }
        }
        return null;
    }

    /** A job is hidden from a user who masked its company. */
    boolean visibleTo(JsonObject job, User viewer) {
        return viewer == null || !viewer.masked.contains(job.get("companyId").getAsString());
    }

    void notify(String userId, int roleType, String type, String jobId, String candidateId, String content) {
        Notice n = new Notice();
        n.id = newId();
        n.userId = userId;
        n.roleType = roleType;
        n.type = type;
        n.jobId = jobId;
        n.candidateId = candidateId;
        n.content = content;
        n.timeline = now();
        notices.add(n);
        if (noticeListener != null) {
            noticeListener.accept(n);
        }
    }
}
