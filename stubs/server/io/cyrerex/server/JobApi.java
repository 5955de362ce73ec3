package io.cyrerex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.cyrerex.server.ChanceServer.Req;
import io.cyrerex.server.Store.Match;
import io.cyrerex.server.Store.User;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static io.cyrerex.server.ChanceServer.fail;
import static io.cyrerex.server.ChanceServer.page;

/**
 * Public content: dictionaries, version, banner, home topics, job recommendation and matching,
 * search, companies (nearby too), jobs, news, job/company comments and the reviews of leaders.
 */
final class JobApi {

    private final Store store;
    private final Views views;

    JobApi(ChanceServer server, Store store, Views views) {
        this.store = store;
        this.views = views;
        server.api("GET", "/dict", true, r -> {
            JsonObject dict = store.seed.getAsJsonObject("dict").deepCopy();
            dict.add("profession", store.seed.get("professions"));
            return dict;
        });
        server.api("GET", "/dict/profession", true, r -> leaves(store.seed.getAsJsonArray("professions"), new JsonArray()));
        server.api("GET", "/common/app/check_version", true, r -> store.seed.get("version"));
        server.api("GET", "/activity/validList", true, r -> store.seed.get("activity"));
        server.api("GET", "/homepage/hotSearchList", true, r -> store.seed.get("hotSearch"));
        server.api("GET", "/homepage/topicList", true, r -> {
            List<JsonObject> topics = new ArrayList<>();
            store.seed.getAsJsonArray("topics").forEach(t -> topics.add(t.getAsJsonObject()));
            return page(topics, 1, topics.size());
        });
        server.api("GET", "/homepage/recommendJobList", true, r -> page(details(jobs(r.user, j -> true)
                .sorted(Comparator.comparingInt((JsonObject j) -> -score(j, r.user))).collect(Collectors.toList()), r.user), r));
        server.api("GET", "/homepage/matchJobs", false, r -> page(details(jobs(r.user, j -> score(j, r.user) >= 3)
                .sorted(Comparator.comparingInt((JsonObject j) -> -score(j, r.user))).collect(Collectors.toList()), r.user), r));
        server.api("GET", "/homepage/newsList", true, r -> page(news(null), r));
        server.api("GET", "/news", true, r -> page(news(r.q("companyId")), r));
        server.api("GET", "/homepage/nearCompanyList", true, r -> page(byDistance(store.companies.values().stream(),
                r.q("lon"), r.q("lat"), c -> c).map(c -> c.deepCopy()).collect(Collectors.toList()), r));
        server.api("GET", "/search", true, this::search);
        server.api("GET", "/company/{id}", true,
                r -> store.companies.containsKey(r.path("id")) ? views.company(r.path("id")) : fail(0, "公司不存在"));
        server.api("GET", "/job", true, r -> page(jobs(r.user, j -> is(j, "leaderId", r.q("pid"))
                && is(j, "companyId", r.q("cid"))).map(views::jd).collect(Collectors.toList()), r));
        server.api("GET", "/job/nearby", true, r -> {
            List<JsonObject> near = byDistance(jobs(r.user, j -> !j.get("id").getAsString().equals(r.q("jobId"))),
                    r.q("lon"), r.q("lat"), j -> store.companies.get(j.get("companyId").getAsString()))
                    .limit(10).collect(Collectors.toList());
            return details(near, r.user);
        });
        server.api("GET", "/job/{id}", true, r -> {
            JsonObject job = store.job(r.path("id"));
            if (job == null) {
                return fail(0, "职位不存在");
            }
            job.addProperty("viewCount", job.get("viewCount").getAsInt() + 1);
            return views.jdDetail(job, r.user);
        });
        server.api("GET", "/candidate/job/likedList/{jobId}", true, r -> {
            JsonArray list = new JsonArray();
            for (Match m : store.matches) {
                if (m.jobId.equals(r.path("jobId")) && m.likeTime > 0) {
                    list.add(views.basic(store.users.get(m.candidateId), false));
                }
            }
            return list;
        });
        server.api("GET", "/comment", true, this::comments);
        server.api("POST", "/comment", false, this::postComment);
        server.api("GET", "/comment/hunter_service/list", true, r -> page(store.hunterComments.stream()
                .filter(c -> is(c, "hunterId", r.q("hid")) && is(c, "candidateId", r.q("cid")) && is(c, "jobId", r.q("jid")))
                .sorted(Comparator.comparingLong((JsonObject c) -> -c.get("modifiedTime").getAsLong()))
                .map(JsonObject::deepCopy).collect(Collectors.toList()), r));
        server.api("POST", "/comment/hunter_service", false, this::postReview);
        server.api("PATCH", "/comment/hunter_service/{id}", false, this::modifyReview);
    }

    private static JsonArray leaves(JsonArray tree, JsonArray out) {
        for (JsonElement e : tree) {
            JsonObject node = e.getAsJsonObject();
            if (node.has("children")) {
                leaves(node.getAsJsonArray("children"), out);
            } else {
                out.add(node.get("name"));
            }
        }
        return out;
    }

    private static boolean is(JsonObject o, String key, String wanted) {
        return wanted == null || o.has(key) && !o.get(key).isJsonNull() && wanted.equals(o.get(key).getAsString());
    }

    /** Open jobs the viewer may see (none of a masked company), newest first. */
    private Stream<JsonObject> jobs(User viewer, Predicate<JsonObject> filter) {
        return store.jobs.values().stream().filter(j -> store.visibleTo(j, viewer)).filter(filter)
                .sorted(Comparator.comparingLong((JsonObject j) -> -j.get("publishTime").getAsLong()));
    }

    private List<JsonObject> details(List<JsonObject> jobs, User viewer) {
        return jobs.stream().map(j -> views.jdDetail(j, viewer)).collect(Collectors.toList());
    }

    /** How well a job fits the profile: profession 3, then location, seniority, degree and salary 1 each. */
    static int score(JsonObject job, User u) {
        if (u == null) {
            return 0;
        }
        JsonObject b = u.basic;
        int score = 0;
        if (Views.filled(b, "profession")) {
            String p = b.get("profession").getAsString();
            score += p.equals(job.get("category").getAsString()) || job.get("title").getAsString().contains(p) ? 3 : 0;
        }
        if (Views.filled(b, "location") && job.get("location").getAsString().contains(b.get("location").getAsString())) {
            score++;
        }
        if (Views.filled(b, "seniority")) {
            int years = b.get("seniority").getAsInt();
            score += years >= job.get("minSeniority").getAsInt() && years <= job.get("maxSeniority").getAsInt() ? 1 : 0;
        }
        if (Views.filled(b, "degree")) {
            int degree = b.get("degree").getAsInt();
            score += degree < 4 && degree >= job.get("degreeLevel").getAsInt() ? 1 : 0;
        }
        if (Views.filled(b, "currentSalary")) {
            score += job.get("maxSalary").getAsInt() >= b.get("currentSalary").getAsInt() ? 1 : 0;
        }
        return score;
    }

    private List<JsonObject> news(String companyId) {
        return store.news.stream().filter(n -> is(n, "companyId", companyId))
                .sorted(Comparator.comparingLong((JsonObject n) -> -n.get("publishTime").getAsLong()))
                .map(JsonObject::deepCopy).collect(Collectors.toList());
    }

    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static <T> Stream<T> byDistance(Stream<T> items, String lon, String lat,
            Function<T, JsonObject> company) {
        double x = Double.parseDouble(lon);
        double y = Double.parseDouble(lat);
        return items.sorted(Comparator.comparingDouble(t -> {
            JsonObject loc = company.apply(t).getAsJsonObject("loc");
            return distance(y, x, loc.get("lat").getAsDouble(), loc.get("lon").getAsDouble());
        }));
    }

    private Object search(Req r) {
        String query = r.q("query");
        List<JsonObject> found = new ArrayList<>();
        if (query != null) {
            for (JsonObject c : store.companies.values()) {
                if (c.get("name").getAsString().contains(query) || c.get("shortDesc").getAsString().contains(query)) {
                    found.add(tuple(c.get("id").getAsString(), "COMPANY", c.get("name").getAsString(),
                            c.get("shortDesc").getAsString()));
                }
            }
            jobs(r.user, j -> true).forEach(j -> {
                String company = store.companies.get(j.get("companyId").getAsString()).get("name").getAsString();
                if ((j.get("title").getAsString() + j.get("category").getAsString() + company).contains(query)) {
                    found.add(tuple(j.get("id").getAsString(), "JOB", j.get("title").getAsString(),
                            company + " · " + j.get("minSalary").getAsInt() + "-" + j.get("maxSalary").getAsInt() + "K"));
                }
            });
        }
        return page(found, r);
    }

    private static JsonObject tuple(String id, String type, String name, String label) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("type", type);
        o.addProperty("name", name);
        o.addProperty("label", label);
        return o;
    }

    private Object comments(Req r) {
        String sourceId = r.q("sourceId");
        String type = r.q("sourceType");
        List<JsonObject> list = new ArrayList<>();
        for (int i = store.comments.size() - 1; i >= 0; i--) {
            JsonObject c = store.comments.get(i);
            if (c.get("parentId").isJsonNull() && is(c, "sourceId", sourceId) && is(c, "sourceType", type)) {
                JsonObject view = c.deepCopy();
                JsonArray replies = new JsonArray();
                for (JsonObject reply : store.comments) {
                    if (is(reply, "parentId", c.get("id").getAsString())) {
                        replies.add(reply.deepCopy());
                    }
                }
                view.add("replies", replies);
                list.add(view);
            }
        }
        return page(list, r);
    }

    private JsonObject commentUser(User u, JsonObject given) {
        JsonObject b = views.basic(u, false);
        JsonObject o = new JsonObject();
        o.addProperty("userId", u.id);
        o.add("nickname", b.get("nickName"));
        o.add("picUrl", b.get("picUrl"));
        o.add("profession", b.get("profession"));
        o.add("workYears", b.get("seniority"));
        o.addProperty("anonymous", given != null && given.has("anonymous") ? given.get("anonymous").getAsInt() : 0);
        o.addProperty("type", u.leader && u.role == 2 ? 1 : 0);
        return o;
    }

    private Object postComment(Req r) {
        String sourceId = r.s("sourceId");
        String content = r.s("content");
        int type = (int) r.l("sourceType");
        boolean known = type == 2 ? store.companies.containsKey(sourceId) : store.jobs.containsKey(sourceId);
        if (!known) {
            return fail(0, "评论对象不存在");
        }
        if (content == null || content.isBlank()) {
            return fail(0, "内容不能为空");
        }
        JsonObject parent = null;
        for (JsonObject c : store.comments) {
            if (c.get("id").getAsString().equals(r.s("parentId"))) {
                parent = c;
            }
        }
        if (r.s("parentId") != null && parent == null) {
            return fail(0, "回复的评论不存在");
        }
        long now = store.now();
        JsonObject c = new JsonObject();
        c.addProperty("id", store.newId());
        c.addProperty("sourceId", sourceId);
        c.addProperty("sourceType", type);
        c.addProperty("parentId", parent == null ? null : parent.get("id").getAsString());
        c.addProperty("content", content);
        c.addProperty("rate", (int) r.l("rate"));
        c.add("fromUser", commentUser(r.user, r.body.has("fromUser") ? r.body.getAsJsonObject("fromUser") : null));
        JsonObject toUser = r.body.has("toUser") ? r.body.getAsJsonObject("toUser") : new JsonObject();
        User to = toUser.has("userId") ? store.users.get(toUser.get("userId").getAsString()) : null;
        if (to != null) {
            c.add("toUser", commentUser(to, null));
        }
        c.addProperty("createTime", now);
        c.addProperty("modifiedTime", now);
        store.comments.add(c);
        return c;
    }

    private Object postReview(Req r) {
        JsonObject job = store.job(r.s("jobId"));
        if (job == null || !job.get("leaderId").getAsString().equals(r.s("hunterId"))) {
            return fail(0, "职位或招聘方不正确");
        }
        if (store.match(r.user.id, r.s("jobId")) == null) {
            return fail(0, "没有可评价的服务");
        }
        for (JsonObject c : store.hunterComments) {
            if (is(c, "candidateId", r.user.id) && is(c, "jobId", r.s("jobId"))) {
                return fail(0, "已评价过该服务");
            }
        }
        JsonObject b = views.basic(r.user, false);
        long now = store.now();
        JsonObject c = new JsonObject();
        c.addProperty("id", store.newId());
        c.addProperty("candidateId", r.user.id);
        c.addProperty("hunterId", r.s("hunterId"));
        c.addProperty("jobId", r.s("jobId"));
        c.addProperty("anonymous", (int) r.l("anonymous"));
        c.addProperty("rate", r.l("rate") == 5 ? 5 : 1);
        c.addProperty("content", r.s("content"));
        c.add("candidatePicUrl", b.get("picUrl"));
        c.add("candidateNickname", b.get("nickName"));
        c.add("candidateProfession", b.get("profession"));
        c.add("candidateSeniority", b.get("seniority"));
        c.addProperty("createTime", now);
        c.addProperty("modifiedTime", now);
        store.hunterComments.add(c);
        return c;
    }

    private Object modifyReview(Req r) {
        for (JsonObject c : store.hunterComments) {
            if (c.get("id").getAsString().equals(r.path("id"))) {
                if (!c.get("candidateId").getAsString().equals(r.user.id)) {
                    return fail(0, "只能修改自己的评价");
                }
                c.addProperty("anonymous", (int) r.l("anonymous"));
                c.addProperty("rate", r.l("rate") == 5 ? 5 : 1);
                if (r.s("content") != null) {
                    c.addProperty("content", r.s("content"));
                }
                c.addProperty("modifiedTime", store.now());
                return c;
            }
        }
        return fail(0, "评价不存在");
    }
}
