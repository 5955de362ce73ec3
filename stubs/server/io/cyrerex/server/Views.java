/*
 * Builds the JSON replies from the rows in Store, deep-copying the stored objects so that edits to
 * a reply do not reach the store. expand counts the 8 required and 4 optional basic fields plus
 * whether there is any education or work, out of 14; with 7 filled that gives 7 * 100 / 14 = 50.
 * publisher's likeRate is the percentage of the leader's hunter comments rated 5, rounded down,
 * and 0 when there are none. Company, job and leader lookups expect the referenced rows to exist,
 * since a missing one ends in a NullPointerException.
 */
package io.cyrerex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.cyrerex.server.Store.Match;
import io.cyrerex.server.Store.Notice;
import io.cyrerex.server.Store.User;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Maps the stored rows to the JSON shapes the app reads (UserBasic, User, JD, Publisher, JDDetail,
 * FavDetail, Fav, Notify); the keys are the app's model field names.
 */
final class Views {

    private static final String[] REQUIRED = {"nickName", "sex", "age", "location", "profession", "seniority",
            "currentSalary", "degree"};
    private static final String[] OPTIONAL = {"picUrl", "currentCompany", "description", "tags"};

    private final Store store;

    Views(Store store) {
        this.store = store;
    }

    static boolean filled(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) {
            return false;
        }
        if (e.isJsonArray()) {
            return e.getAsJsonArray().size() > 0;
        }
        return !e.isJsonPrimitive() || !e.getAsString().isEmpty();
    }

    boolean infoComplete(User u) {
        for (String key : REQUIRED) {
            if (!filled(u.basic, key)) {
                return false;
            }
        }
        return true;
    }

    /** Enough of a profile to be shown to leaders. */
    boolean hasProfile(User u) {
        return filled(u.basic, "nickName") && filled(u.basic, "profession");
    }

    JsonObject expand(User u) {
        int count = 0;
        for (String key : REQUIRED) {
            count += filled(u.basic, key) ? 1 : 0;
        }
        for (String key : OPTIONAL) {
            count += filled(u.basic, key) ? 1 : 0;
        }
        count += (u.edu.isEmpty() ? 0 : 1) + (u.work.isEmpty() ? 0 : 1);
        JsonObject o = new JsonObject();
        o.addProperty("infoComplete", infoComplete(u));
        o.addProperty("infoCompletePercent", count * 100 / (REQUIRED.length + OPTIONAL.length + 2));
        return o;
    }

    JsonObject basic(User u, boolean withMobile) {
        JsonObject b = u.basic.deepCopy();
        b.addProperty("id", u.id);
        if (withMobile) {
            b.addProperty("mobilePhone", u.mobile);
        }
        b.addProperty("isLeader", u.leader);
        b.addProperty("source", u.source);
        b.addProperty("manualCompleteInfo", u.manualCompleteInfo);
        b.addProperty("modifiedTime", u.modifiedTime);
        if (u.companyId != null) {
            b.addProperty("companyId", u.companyId);
            if (!b.has("companyName")) {
                b.addProperty("companyName", store.companies.get(u.companyId).get("name").getAsString());
            }
        }
        for (String key : new String[]{"tags", "homePage"}) {
            if (!b.has(key)) {
                b.add(key, new JsonArray());
            }
        }
        return b;
    }

    JsonObject user(User u, boolean withMobile) {
        JsonObject o = new JsonObject();
        o.add("basic", basic(u, withMobile));
        JsonArray edu = new JsonArray();
        u.edu.forEach(e -> edu.add(e.deepCopy()));
        JsonArray work = new JsonArray();
        u.work.forEach(w -> work.add(w.deepCopy()));
        o.add("edu", edu);
        o.add("work", work);
        o.add("expand", expand(u));
        Set<String> names = new LinkedHashSet<>();
        for (Match m : store.matches) {
            if (m.candidateId.equals(u.id) && m.invited()) {
                names.add(company(store.job(m.jobId).get("companyId").getAsString()).get("name").getAsString());
            }
        }
        JsonArray inviteCompany = new JsonArray();
        names.forEach(inviteCompany::add);
        o.add("inviteCompany", inviteCompany);
        o.addProperty("isInvite", 0);
        return o;
    }

    JsonObject company(String id) {
        return store.companies.get(id).deepCopy();
    }

    JsonObject jd(JsonObject job) {
        JsonObject o = job.deepCopy();
        JsonObject company = company(job.get("companyId").getAsString());
        o.addProperty("salary", job.get("minSalary").getAsInt() + "-" + job.get("maxSalary").getAsInt() + "K");
        o.addProperty("companyName", company.get("name").getAsString());
        o.addProperty("companyLogoUrl", company.get("logoUrl").getAsString());
        o.add("company", company);
        String id = job.get("id").getAsString();
        o.addProperty("commentCount", store.comments.stream().filter(c -> c.get("sourceType").getAsInt() == 0
                && id.equals(c.get("sourceId").getAsString())).count());
        o.addProperty("likedCount", store.matches.stream().filter(m -> m.jobId.equals(id) && m.likeTime > 0).count());
        return o;
    }

    JsonObject publisher(User leader) {
        long reviews = 0;
        long good = 0;
        for (JsonObject c : store.hunterComments) {
            if (leader.id.equals(c.get("hunterId").getAsString())) {
                reviews++;
                good += c.get("rate").getAsInt() == 5 ? 1 : 0;
            }
        }
        long jobs = store.jobs.values().stream().filter(j -> leader.id.equals(j.get("leaderId").getAsString())).count();
        JsonObject b = basic(leader, false);
        JsonObject o = new JsonObject();
        for (String key : new String[]{"id", "nickName", "picUrl", "companyName", "title"}) {
            o.add(key, b.get(key));
        }
        o.addProperty("likeRate", String.valueOf(reviews == 0 ? 0 : good * 100 / reviews));
        o.addProperty("jdCount", String.valueOf(jobs));
        return o;
    }

    JsonObject jdDetail(JsonObject job, User viewer) {
        User leader = store.leaderOf(job);
        Match m = viewer == null ? null : store.match(viewer.id, job.get("id").getAsString());
        JsonObject o = new JsonObject();
        o.add("job", jd(job));
        o.add("hunter", publisher(leader));
        o.add("company", company(job.get("companyId").getAsString()));
        o.add("userBasic", basic(leader, false));
        o.addProperty("isLike", m != null && m.likeTime > 0);
        o.addProperty("isMatch", m == null ? 0 : 1);
        o.addProperty("isPush", m != null && m.invited());
        return o;
    }

    JsonObject favDetail(Match m) {
        JsonObject job = store.job(m.jobId);
        JsonObject publisher = publisher(store.leaderOf(job));
        JsonObject o = new JsonObject();
        o.add("hunter", publisher);
        o.add("leader", publisher);
        o.add("job", jd(job));
        o.add("candidate", basic(store.users.get(m.candidateId), m.likeTime > 0 || m.feedbackState == 2));
        o.addProperty("likeTime", m.likeTime);
        o.addProperty("inviteTime", m.inviteTime);
        o.addProperty("showTime", m.showTime());
        o.addProperty("isInvite", m.invited());
        if (m.interview != null) {
            o.add("interviewInfo", m.interview.deepCopy());
        }
        if (m.refuseTime > 0) {
            JsonObject refuse = new JsonObject();
            refuse.addProperty("postscript", m.refusePostscript);
            refuse.addProperty("sendInterviewTime", m.refuseTime);
            o.add("refuseInfo", refuse);
        }
        if (m.feedbackState > 0) {
            JsonObject feedback = new JsonObject();
            feedback.addProperty("feedbackInviteTime", m.feedbackTime);
            feedback.addProperty("feedbackState", m.feedbackState);
            feedback.addProperty("postscript", m.feedbackPostscript);
            o.add("feedbackInfo", feedback);
        }
        o.addProperty("isComment", store.hunterComments.stream().anyMatch(c ->
                m.candidateId.equals(c.get("candidateId").getAsString()) && m.jobId.equals(c.get("jobId").getAsString())));
        return o;
    }

    JsonObject fav(Match m) {
        JsonObject jd = jd(store.job(m.jobId));
        JsonObject o = new JsonObject();
        for (String key : new String[]{"title", "companyName", "companyLogoUrl", "district", "minSalary", "maxSalary",
                "minSeniority", "maxSeniority", "degreeLevel", "modifiedTime"}) {
            o.add(key, jd.get(key));
        }
        o.addProperty("id", m.jobId);
        o.addProperty("likeState", m.interview != null ? 1 : m.refuseTime > 0 ? -1 : 0);
        o.addProperty("isPush", m.invited());
        o.addProperty("showTime", m.showTime());
        return o;
    }

    JsonObject notice(Notice n) {
        JsonObject param = new JsonObject();
        param.addProperty("jobId", n.jobId);
        param.addProperty("candidateId", n.candidateId);
        JsonObject o = new JsonObject();
        o.addProperty("id", n.id);
        o.addProperty("type", n.type);
        o.add("param", param);
        o.addProperty("userId", n.userId);
        o.addProperty("roleType", n.roleType);
        o.addProperty("content", n.content);
        o.addProperty("timeline", n.timeline);
        return o;
    }
}
