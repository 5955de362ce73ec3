package io.cyrerex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.cyrerex.server.ChanceServer.Req;
import io.cyrerex.server.Store.Match;
import io.cyrerex.server.Store.Notice;
import io.cyrerex.server.Store.ProfileView;
import io.cyrerex.server.Store.User;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static io.cyrerex.server.ChanceServer.fail;
import static io.cyrerex.server.ChanceServer.page;

/**
 * Invites and likes: the match rows between candidates and jobs, their lists for both sides, the
 * replies and interview outcomes, the candidates a leader can still invite, profile views and
 * notices.
 */
final class MatchApi {

    private enum Stage { PENDING, ACCEPTED, INTERVIEW, REFUSED }

    private final Store store;
    private final Views views;

    MatchApi(ChanceServer server, Store store, Views views) {
        this.store = store;
        this.views = views;
        list(server, "/candidate/jobs/invite/todo_list", false, true, Stage.PENDING, false);
        list(server, "/candidate/jobs/invite/feedback_list", false, true, Stage.ACCEPTED, false);
        list(server, "/candidate/jobs/invite/receive_interview_list", false, true, Stage.INTERVIEW, false);
        list(server, "/candidate/jobs/invite/inconformity_list", false, true, Stage.REFUSED, false);
        list(server, "/candidate/jobs/liked/feedback_list", false, false, Stage.PENDING, true);
        list(server, "/candidate/jobs/liked/receive_interview_list", false, false, Stage.INTERVIEW, true);
        list(server, "/candidate/jobs/liked/inconformity_list", false, false, Stage.REFUSED, true);
        list(server, "/leader/candidates/invite/feedback_list", true, true, Stage.PENDING, false);
        list(server, "/leader/candidates/invite/todo_list", true, true, Stage.ACCEPTED, false);
        list(server, "/leader/candidates/invite/accept_interview_list", true, true, Stage.INTERVIEW, false);
        list(server, "/leader/candidates/invite/inconformity_list", true, true, Stage.REFUSED, false);
        list(server, "/leader/candidates/liked_job/todo_list", true, false, Stage.PENDING, false);
        list(server, "/leader/candidates/liked_job/accept_interview_list", true, false, Stage.INTERVIEW, false);
        list(server, "/leader/candidates/liked_job/refuse_interview_list", true, false, Stage.REFUSED, false);

        server.api("GET", "/candidate/jobs/stat", false,
                r -> Map.of("inviteSize", rows(r.user, false, true, Stage.PENDING).size()));
        server.api("GET", "/leader/candidates/stat", false, r -> Map.of(
                "likeSize", rows(r.user, true, false, Stage.PENDING).size(),
                "acceptSize", rows(r.user, true, true, Stage.ACCEPTED).size()));

        server.api("GET", "/candidate/job/{jobId}/like_info", false, r -> {
            Match m = matchOrNew(r.user.id, r.path("jobId"));
            return m == null ? fail(0, "职位不存在") : views.favDetail(m);
        });
        server.api("GET", "/leader/job/{jobId}/candidate/{candidateId}/info", false, r -> {
            Match m = matchOrNew(r.path("candidateId"), r.path("jobId"));
            return m == null || store.users.get(m.candidateId) == null || !owns(r.user, store.job(m.jobId))
                    ? fail(0, "记录不存在") : views.favDetail(m);
        });

        server.api("POST", "/candidate/job/{jobId}/like", false, this::like);
        server.api("POST", "/candidate/job/{jobId}/unlike", false, r -> {
            Match m = store.match(r.user.id, r.path("jobId"));
            if (m == null || m.invited() || !m.open()) {
                return fail(0, "无法取消");
            }
            store.matches.remove(m);
            return null;
        });
        server.api("POST", "/candidate/jobs/invite/accept", false, r -> reply(r, 2, "CANDIDATE_ACCEPT_LEADER_INVITE", "接受了"));
        server.api("POST", "/candidate/jobs/invite/refuse", false, r -> reply(r, 3, "CANDIDATE_REFUSE_LEADER_INVITE", "拒绝了"));
        server.api("POST", "/leader/invite/send", false, this::invite);
        server.api("POST", "/leader/interview/accept", false, r -> outcome(r, true, true));
        server.api("POST", "/leader/interview/offline", false, r -> outcome(r, true, false));
        server.api("POST", "/leader/interview/refuse", false, r -> outcome(r, false, false));

        server.api("GET", "/leader/candidates/invite/continue_list/jobs", false, r -> {
            JsonArray list = new JsonArray();
            for (JsonObject job : store.jobs.values()) {
                if (owns(r.user, job)) {
                    JsonObject state = new JsonObject();
                    state.add("job", views.jd(job));
                    state.addProperty("total", candidates(job).size());
                    list.add(state);
                }
            }
            return list;
        });
        server.api("GET", "/leader/candidates/invite/continue_list/job/{jobId}", false, r -> {
            JsonObject job = store.job(r.path("jobId"));
            if (!owns(r.user, job)) {
                return fail(0, "职位不存在");
            }
            return page(candidates(job).stream().map(u -> views.user(u, false)).collect(Collectors.toList()), r);
        });
        server.api("GET", "/leader/candidates/invite/continue_list/candidate/{candidateId}", false, this::candidateDetail);
        server.api("GET", "/leader/candidate/{candidateId}/invite_company_by_candidate", false, r -> {
            if (!r.user.leader) {
                return fail(0, "仅招聘方可查看");
            }
            JsonArray list = new JsonArray();
            for (Match m : sorted(store.matches.stream().filter(m -> m.candidateId.equals(r.path("candidateId")) && m.invited()))) {
                JsonObject jd = views.jd(store.job(m.jobId));
                JsonObject o = new JsonObject();
                o.add("companyId", jd.getAsJsonObject("company").get("id"));
                o.add("companyName", jd.get("companyName"));
                o.add("logoUrl", jd.get("companyLogoUrl"));
                o.addProperty("jobId", m.jobId);
                o.add("jobTitle", jd.get("title"));
                o.addProperty("inviteTime", m.inviteTime);
                list.add(o);
            }
            return list;
        });

        server.api("GET", "/user/readme", false, r -> {
            Set<String> names = new LinkedHashSet<>();
            for (JsonObject v : latestViews(r.user)) {
                names.add(v.getAsJsonObject("leader").get("companyName").getAsString());
            }
            return names.isEmpty() ? fail(-2, "暂无公司查看你的资料")
                    : "已有" + names.size() + "家公司查看了你的资料：" + String.join("、", names) + "。完善资料可以获得更多邀约";
        });
        server.api("GET", "/user/readme/leaderList", false, r -> page(latestViews(r.user), r));
        server.api("GET", "/notify/list", false, this::notices);
    }

    private void list(ChanceServer server, String path, boolean leader, boolean invite, Stage stage, boolean fav) {
        server.api("GET", path, false, r -> page(rows(r.user, leader, invite, stage).stream()
                .map(m -> fav ? views.fav(m) : views.favDetail(m)).collect(Collectors.toList()), r));
    }

    private static boolean at(Match m, Stage stage) {
        switch (stage) {
            case PENDING:
                return m.feedbackState == 0 && m.open();
            case ACCEPTED:
                return m.feedbackState == 2 && m.open();
            case INTERVIEW:
                return m.interview != null;
            default:
                return m.feedbackState == 3 || m.refuseTime > 0;
        }
    }

    /** The caller's matches on one side (candidate, or leader of the job), newest activity first. */
    private List<Match> rows(User me, boolean leader, boolean invite, Stage stage) {
        return sorted(store.matches.stream().filter(m -> m.invited() == invite && at(m, stage)
                && (leader ? owns(me, store.job(m.jobId)) : m.candidateId.equals(me.id))));
    }

    private static List<Match> sorted(Stream<Match> matches) {
        return matches.sorted(Comparator.comparingLong((Match m) -> -m.showTime())).collect(Collectors.toList());
    }

    private static boolean owns(User u, JsonObject job) {
        return job != null && u.id.equals(job.get("leaderId").getAsString());
    }

    /** The stored match, or an empty one for a job with none yet; null for an unknown job. */
    private Match matchOrNew(String candidateId, String jobId) {
        if (store.job(jobId) == null) {
            return null;
        }
        Match m = store.match(candidateId, jobId);
        if (m == null) {
            m = new Match();
            m.candidateId = candidateId;
            m.jobId = jobId;
        }
        return m;
    }

    private String name(User u) {
        return Views.filled(u.basic, "nickName") ? u.basic.get("nickName").getAsString() : "用户" + u.id;
    }

    private String title(String jobId) {
        return "「" + store.job(jobId).get("title").getAsString() + "」";
    }

    private Object like(Req r) {
        JsonObject job = store.job(r.path("jobId"));
        if (job == null || !store.visibleTo(job, r.user) || owns(r.user, job)) {
            return fail(0, "职位不存在");
        }
        if (!views.infoComplete(r.user)) {
            return fail(100006, "请先完善资料");
        }
        Match m = store.match(r.user.id, r.path("jobId"));
        if (m != null) {
            return m.invited() ? fail(100022, "招聘方已邀请你关注该职位") : fail(0, "已对该职位感兴趣");
        }
        m = new Match();
        m.candidateId = r.user.id;
        m.jobId = r.path("jobId");
        m.likeTime = store.now();
        store.matches.add(m);
        store.notify(job.get("leaderId").getAsString(), 2, "CANDIDATE_LIKE_JOB", m.jobId, m.candidateId,
                name(r.user) + "对你的职位" + title(m.jobId) + "感兴趣");
        return null;
    }

    private Object reply(Req r, int state, String type, String verb) {
        Match m = store.match(r.user.id, r.s("jobId"));
        if (m == null || !m.invited() || !at(m, Stage.PENDING)) {
            return fail(0, "邀约不存在或已处理");
        }
        m.feedbackState = state;
        m.feedbackTime = store.now();
        m.feedbackPostscript = r.s("postscript");
        store.notify(store.job(m.jobId).get("leaderId").getAsString(), 2, type, m.jobId, m.candidateId,
                name(r.user) + verb + "你对职位" + title(m.jobId) + "的邀约");
        return null;
    }

    private Object invite(Req r) {
        JsonObject job = store.job(r.s("jobId"));
        User candidate = store.users.get(r.s("userId"));
        if (!owns(r.user, job) || candidate == null || candidate == r.user) {
            return fail(0, "职位或候选人不存在");
        }
        Match m = store.match(candidate.id, r.s("jobId"));
        if (m != null) {
            return m.likeTime > 0 ? fail(100023, "候选人已对该职位感兴趣") : fail(0, "已邀请过该候选人");
        }
        if (candidate.masked.contains(job.get("companyId").getAsString())) {
            return fail(0, "候选人已屏蔽你的公司");
        }
        m = new Match();
        m.candidateId = candidate.id;
        m.jobId = r.s("jobId");
        m.inviteTime = store.now();
        store.matches.add(m);
        store.notify(candidate.id, 1, "LEADER_SEND_INVITE", m.jobId, candidate.id,
                name(r.user) + "邀请你关注职位" + title(m.jobId));
        return null;
    }

    /** Interview (with the details, or arranged offline) or refusal, decided by the job's leader. */
    private Object outcome(Req r, boolean interview, boolean withDetails) {
        String candidateId = r.s("userId") != null ? r.s("userId") : r.s("candidateId");
        Match m = store.match(candidateId, r.s("jobId"));
        if (m == null || !owns(r.user, store.job(m.jobId))) {
            return fail(0, "记录不存在");
        }
        if (!m.open() || m.feedbackState == 3 || interview && m.invited() && m.feedbackState != 2) {
            return fail(0, "当前状态不能处理");
        }
        long now = store.now();
        JsonObject info = new JsonObject();
        info.addProperty("userId", candidateId);
        info.addProperty("candidateId", candidateId);
        info.addProperty("jobId", m.jobId);
        info.addProperty("sendInterviewTime", now);
        info.addProperty("postscript", r.s("postscript"));
        if (withDetails) {
            info.addProperty("interviewTime", r.l("interviewTime"));
            for (String key : new String[]{"interviewAddress", "interviewContact", "interviewPhone"}) {
                info.addProperty(key, r.s(key));
            }
        }
        if (interview) {
            m.interview = info;
            store.notify(candidateId, 1, "LEADER_SEND_INTERVIEW", m.jobId, candidateId,
                    name(r.user) + "邀请你参加职位" + title(m.jobId) + "的面试");
        } else {
            m.refuseTime = now;
            m.refusePostscript = r.s("postscript");
            store.notify(candidateId, 1, "LEADER_REFUSE_INTERVIEW", m.jobId, candidateId,
                    "很遗憾，你与职位" + title(m.jobId) + "暂不合适");
        }
        return info;
    }

    /** Candidates with no match for the job yet, minus those masking its company, best fit first. */
    private List<User> candidates(JsonObject job) {
        String jobId = job.get("id").getAsString();
        List<User> list = new ArrayList<>();
        for (User u : store.users.values()) {
            if (!u.id.equals(job.get("leaderId").getAsString()) && views.hasProfile(u)
                    && !u.masked.contains(job.get("companyId").getAsString()) && store.match(u.id, jobId) == null) {
                list.add(u);
            }
        }
        list.sort(Comparator.comparingInt((User u) -> -JobApi.score(job, u)).thenComparingLong(u -> -u.modifiedTime));
        return list;
    }

    private Object candidateDetail(Req r) {
        User candidate = store.users.get(r.path("candidateId"));
        if (!r.user.leader || candidate == null) {
            return fail(0, "候选人不存在");
        }
        JsonObject job = store.job(r.q("jobId"));
        if (!owns(r.user, job)) {
            job = store.jobs.values().stream().filter(j -> owns(r.user, j))
                    .max(Comparator.comparingInt(j -> JobApi.score(j, candidate))).orElse(null);
        }
        JsonObject o = views.user(candidate, false);
        Match m = job == null ? null : store.match(candidate.id, job.get("id").getAsString());
        if (job != null) {
            o.add("job", views.jd(job));
        }
        o.addProperty("isInvite", m != null && m.invited() ? 1 : 0);
        boolean seen = store.views.stream().anyMatch(v -> v.leaderId.equals(r.user.id) && v.candidateId.equals(candidate.id));
        ProfileView v = new ProfileView();
        v.leaderId = r.user.id;
        v.candidateId = candidate.id;
        v.time = store.now();
        store.views.add(v);
        if (!seen && candidate != r.user) {
            store.notify(candidate.id, 1, "LEADER_LOOKED_CANDIDATE", job == null ? null : job.get("id").getAsString(),
                    candidate.id, views.basic(r.user, false).get("companyName").getAsString() + "的" + name(r.user) + "查看了你的资料");
        }
        return o;
    }

    /** Readed rows: the last view of my profile by each leader, newest first. */
    private List<JsonObject> latestViews(User me) {
        Map<String, Long> last = new LinkedHashMap<>();
        for (int i = store.views.size() - 1; i >= 0; i--) {
            ProfileView v = store.views.get(i);
            if (v.candidateId.equals(me.id) && !v.leaderId.equals(me.id)) {
                last.putIfAbsent(v.leaderId, v.time);
            }
        }
        List<JsonObject> list = new ArrayList<>();
        last.forEach((leaderId, time) -> {
            JsonObject o = new JsonObject();
            o.add("leader", views.basic(store.users.get(leaderId), false));
            o.addProperty("readTime", time);
            list.add(o);
        });
        return list;
    }

    /** before=1: older than timeline, newest first; before=0: newer than timeline. total counts all. */
    private Object notices(Req r) {
        Integer role = r.q("roleType") == null ? null : r.qi("roleType", 1);
        long timeline = r.q("timeline") == null ? 0 : Long.parseLong(r.q("timeline"));
        boolean before = r.qi("before", 1) == 1;
        List<Notice> mine = store.notices.stream()
                .filter(n -> n.userId.equals(r.user.id) && (role == null || n.roleType == role))
                .sorted(Comparator.comparingLong((Notice n) -> -n.timeline)).collect(Collectors.toList());
        int size = Math.max(r.qi("size", 20), 1);
        JsonArray list = new JsonArray();
        mine.stream().filter(n -> timeline <= 0 || (before ? n.timeline < timeline : n.timeline > timeline))
                .limit(size).forEach(n -> list.add(views.notice(n)));
        JsonObject o = new JsonObject();
        o.add("list", list);
        o.addProperty("total", mine.size());
        o.addProperty("totalPages", (mine.size() + size - 1) / size);
        return o;
    }
}
