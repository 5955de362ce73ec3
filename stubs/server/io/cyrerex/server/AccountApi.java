/*
 * Registers every route in the constructor, so the handlers are live once the object is built;
 * each handler reads the request's path, query, body and calling user, changes the shared Store's
 * in-memory User records, and returns a JSON value, null or a fail(...) result. Login by SMS code,
 * WeChat login and token refresh all end in invite, which opens a session and returns its token.
 * The two raw routes mimic WeChat's OAuth calls: the token handed out by the access-token route is
 * recorded in store.wxTokens, and the user-info route answers only for that token and its open id.
 */
package io.cyrerex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.cyrerex.server.ChanceServer.Req;
import io.cyrerex.server.Store.User;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static io.cyrerex.server.ChanceServer.fail;

/**
 * Accounts: SMS codes, login and tokens, WeChat login (and WeChat's OAuth calls), the caller's
 * profile with its education, work and projects, role, mobile, broker service and masked companies.
 */
final class AccountApi {

    private static final Set<String> FIXED_BASIC = Set.of("id", "mobilePhone", "isLeader", "source",
            "manualCompleteInfo", "modifiedTime", "companyId", "approve", "activist");

    private final ChanceServer server;
    private final Store store;
    private final Views views;

    AccountApi(ChanceServer server, Store store, Views views) {
        this.server = server;
        this.store = store;
        this.views = views;
        server.api("POST", "/sms/{mobile}/send_code", true, this::sendCode);
        server.api("POST", "/sms/{mobile}/voice_send_code", true, r -> {
            Object sent = sendCode(r);
            return sent != null ? sent : new ChanceServer.Reply(1, "语音验证码已发送，请注意接听来电", null);
        });
        server.api("POST", "/auth/login/mobile_code", true, this::login);
        server.api("POST", "/auth/login/app_wx", true, this::wxLogin);
        server.api("GET", "/auth/refresh_token", true, this::refreshToken);
        server.api("POST", "/auth/logout", false, r -> {
            store.closeSession(r.token);
            return null;
        });
        server.api("GET", "/user", false, r -> views.user(r.user, true));
        server.api("PATCH", "/user", false, this::updateBasic);
        server.api("GET", "/user/{id}", true, r -> {
            User u = store.users.get(r.path("id"));
            return u == null ? fail(0, "用户不存在") : views.user(u, u == r.user);
        });
        server.api("GET", "/support/manual_complete_info", false, r -> views.basic(r.user, true));
        server.api("POST", "/support/manual_complete_info", false, r -> {
            r.user.manualCompleteInfo = 1;
            return null;
        });
        server.api("POST", "/user/account/change_role", false, this::changeRole);
        server.api("GET", "/user/account/mobile/{mobilePhone}/exists", true,
                r -> store.userByMobile(r.path("mobilePhone")) == null ? fail(100012, "该手机号未注册") : null);
        server.api("POST", "/user/account/mobile/update", false, this::changeMobile);
        server.api("GET", "/chat/user_info", false, this::chatUsers);

        server.api("POST", "/user/edu/create", false, r -> {
            JsonObject edu = r.body.deepCopy();
            edu.addProperty("id", store.newId());
            r.user.edu.add(edu);
            return edu;
        });
        server.api("PATCH", "/user/edu/{id}", false, r -> {
            JsonObject edu = find(r.user.edu, r.path("id"));
            return edu == null ? fail(0, "教育经历不存在") : merge(edu, r.body);
        });
        server.api("DELETE", "/user/edu/{id}", false, r -> {
            JsonObject edu = find(r.user.edu, r.path("id"));
            return edu == null || !r.user.edu.remove(edu) ? fail(0, "教育经历不存在") : edu;
        });
        server.api("POST", "/user/project/add", false, this::addWork);
        server.api("PATCH", "/user/work/{id}", false, r -> {
            JsonObject work = find(r.user.work, r.path("id"));
            return work == null ? fail(0, "工作经历不存在") : withProjectIds(merge(work, r.body));
        });
        server.api("DELETE", "/user/project/delwork/{id}", false, r -> {
            JsonObject work = find(r.user.work, r.path("id"));
            return work == null || !r.user.work.remove(work) ? fail(0, "工作经历不存在") : work;
        });
        server.api("GET", "/user/project/list/{id}", false, r -> {
            JsonObject work = find(r.user.work, r.path("id"));
            return work == null ? fail(0, "工作经历不存在") : work.get("projectList");
        });
        server.api("PATCH", "/user/project/{id}", false, r -> {
            JsonObject project = project(r.user, r.path("id"), false);
            return project == null ? fail(0, "项目不存在") : inner(merge(project, r.body));
        });
        server.api("DELETE", "/user/project/delete/{id}", false, r -> {
            JsonObject project = project(r.user, r.path("id"), true);
            return project == null ? fail(0, "项目不存在") : inner(project);
        });

        server.api("GET", "/broker/showList", true, r -> store.seed.get("brokers"));
        server.api("GET", "/broker/profession", true, this::brokerFor);
        server.api("POST", "/broker/apply", false, r -> {
            r.user.brokerStatus = 1;
            r.user.refuseReason = null;
            return null;
        });
        server.api("GET", "/broker/status", false, this::brokerStatus);
        server.api("POST", "/broker/ask", false, r -> {
            String content = r.s("content");
            if (r.user.brokerStatus != 2) {
                return fail(0, "请先申请专家服务");
            }
            return content == null || content.isBlank() ? fail(0, "内容不能为空") : null;
        });

        server.api("GET", "/search/company", true, r -> {
            JsonArray list = new JsonArray();
            String query = r.q("query");
            for (JsonObject c : store.companies.values()) {
                if (query != null && c.get("name").getAsString().contains(query)) {
                    list.add(tuple(c));
                }
            }
            return list.isEmpty() ? null : list;
        });
        server.api("POST", "/user/maskCompany", false, this::maskCompany);
        server.api("GET", "/user/maskCompanyList", false, r -> {
            JsonArray list = new JsonArray();
            r.user.masked.forEach(id -> list.add(tuple(store.companies.get(id))));
            return list;
        });
        server.api("POST", "/user/removeMaskCompany", false, r -> {
            String id = r.s("companyId");
            return id != null && r.user.masked.remove(id) ? null : fail(0, "未屏蔽该公司");
        });

        server.raw("GET", "/sns/oauth2/access_token", this::wxAccessToken);
        server.raw("GET", "/sns/userinfo", this::wxUserInfo);
    }

    private Object sendCode(Req r) {
        String mobile = r.path("mobile");
        if (!mobile.matches("1[3578]\\d{9}")) {
            return fail(0, "手机号格式不正确");
        }
        String code = store.newSmsCode(mobile);
        if (server.smsListener != null) {
            server.smsListener.accept(mobile, code);
        }
        return null;
    }

    private JsonObject invite(User u, boolean isNew) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("token", store.openSession(u));
        o.addProperty("type", 1);
        o.addProperty("isNew", isNew);
        o.addProperty("isLeader", u.leader);
        o.addProperty("leancloudId", u.id);
        o.addProperty("expire", TimeUnit.MILLISECONDS.toSeconds(Store.TOKEN_TTL));
        return o;
    }

    private Object login(Req r) {
        String mobile = r.s("mobilePhone");
        if (!store.useSmsCode(mobile, r.s("code"))) {
            return fail(300004, "验证码错误");
        }
        User u = store.userByMobile(mobile);
        User wxOwner = wxUser(r.s("wxAppOpenId"), r.s("wxUnionId"));
        if (wxOwner != null && wxOwner != u) {
            return fail(0, "该微信已绑定其他手机号");
        }
        boolean isNew = u == null;
        if (isNew) {
            u = store.createUser(mobile);
        }
        if (r.s("wxAppOpenId") != null || r.s("wxUnionId") != null) {
            u.wxOpenId = r.s("wxAppOpenId");
            u.wxUnionId = r.s("wxUnionId");
        }
        u.pushId = r.s("leanCloudPushId");
        return invite(u, isNew);
    }

    private User wxUser(String openId, String unionId) {
        for (User u : store.users.values()) {
            if (unionId != null && unionId.equals(u.wxUnionId) || openId != null && openId.equals(u.wxOpenId)) {
                return u;
            }
        }
        return null;
    }

    private Object wxLogin(Req r) {
        User u = wxUser(r.s("wxAppOpenId"), r.s("wxUnionId"));
        if (u == null) {
            return fail(100000, "微信账号未绑定手机号");
        }
        u.pushId = r.s("leanCloudPushId");
        return invite(u, false);
    }

    private Object refreshToken(Req r) {
        User u = store.ownerOfToken(r.token);
        return u == null ? fail(300007, "登录已过期，请重新登录") : invite(u, false);
    }

    private Object updateBasic(Req r) {
        for (Map.Entry<String, JsonElement> e : r.body.entrySet()) {
            if (!FIXED_BASIC.contains(e.getKey()) && !e.getValue().isJsonNull()) {
                r.user.basic.add(e.getKey(), e.getValue());
            }
        }
        r.user.modifiedTime = store.now();
        return views.basic(r.user, true);
    }

    private Object changeRole(Req r) {
        int role = 0;
        for (JsonElement e : r.body.asMap().values()) {
            if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber()) {
                role = e.getAsInt();
            }
        }
        if (role != 1 && role != 2) {
            return fail(0, "角色不正确");
        }
        if (role == 2 && !r.user.leader) {
            return fail(0, "你还不是招聘方");
        }
        r.user.role = role;
        return null;
    }

    private Object changeMobile(Req r) {
        String mobile = r.s("mobilePhone");
        if (!store.useSmsCode(mobile, r.s("code"))) {
            return fail(300004, "验证码错误");
        }
        User other = store.userByMobile(mobile);
        if (other != null && other != r.user) {
            return fail(0, "该手机号已被其他账号使用");
        }
        r.user.mobile = mobile;
        return null;
    }

    private Object chatUsers(Req r) {
        JsonObject o = new JsonObject();
        String ids = r.q("ids");
        for (String id : ids == null ? new String[0] : ids.split(",")) {
            User u = store.users.get(id.trim());
            if (u != null) {
                JsonObject b = views.basic(u, false);
                JsonObject info = new JsonObject();
                info.add("nickName", b.get("nickName"));
                info.add("picUrl", b.get("picUrl"));
                o.add(u.id, info);
            }
        }
        return o;
    }

    private static JsonObject find(List<JsonObject> list, String id) {
        for (JsonObject o : list) {
            if (o.get("id").getAsString().equals(id)) {
                return o;
            }
        }
        return null;
    }

    private static JsonObject merge(JsonObject target, JsonObject body) {
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            if (!e.getKey().equals("id") && !e.getValue().isJsonNull()) {
                target.add(e.getKey(), e.getValue());
            }
        }
        return target;
    }

    private JsonObject withProjectIds(JsonObject work) {
        JsonArray projects = new JsonArray();
        if (work.has("projectList") && work.get("projectList").isJsonArray()) {
            for (JsonElement p : work.getAsJsonArray("projectList")) {
                projects.add(store.withId(p.getAsJsonObject()));
            }
        }
        work.add("projectList", projects);
        return work;
    }

    /** With the id of an existing work the body's projects are added to it; else a new work. */
    private Object addWork(Req r) {
        JsonObject work = find(r.user.work, r.s("id"));
        if (work == null) {
            work = r.body.deepCopy();
            work.addProperty("id", store.newId());
            r.user.work.add(withProjectIds(work));
            return work;
        }
        for (JsonElement p : withProjectIds(r.body.deepCopy()).getAsJsonArray("projectList")) {
            work.getAsJsonArray("projectList").add(p);
        }
        return work;
    }

    private JsonObject project(User u, String id, boolean remove) {
        for (JsonObject work : u.work) {
            for (Iterator<JsonElement> it = work.getAsJsonArray("projectList").iterator(); it.hasNext(); ) {
                JsonObject p = it.next().getAsJsonObject();
                if (p.get("id").getAsString().equals(id)) {
                    if (remove) {
                        it.remove();
                    }
                    return p;
                }
            }
        }
        return null;
    }

    /** The app reads these replies as a Result nested in the Result. */
    private static JsonObject inner(JsonObject content) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 1);
        o.addProperty("desc", "成功");
        o.add("content", content);
        return o;
    }

    private Object brokerFor(Req r) {
        JsonArray brokers = store.seed.getAsJsonArray("brokers");
        String profession = r.q("profession");
        for (JsonElement b : brokers) {
            for (JsonElement p : b.getAsJsonObject().getAsJsonArray("professions")) {
                if (p.getAsString().equals(profession)) {
                    return b;
                }
            }
        }
        return brokers.get(0);
    }

    /** A pending application is reviewed when its status is first read: complete profiles pass. */
    private Object brokerStatus(Req r) {
        User u = r.user;
        if (u.brokerStatus == 1) {
            boolean ok = views.infoComplete(u);
            u.brokerStatus = ok ? 2 : 3;
            u.refuseReason = ok ? null : "资料不完整，请完善资料后重新申请";
            store.notify(u.id, 1, ok ? "APPLY_BROKER_SUCCESS" : "APPLY_BROKER_FAIL", null, u.id,
                    ok ? "你的专家服务申请已通过" : "你的专家服务申请未通过：" + u.refuseReason);
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", u.brokerStatus);
        o.addProperty("refuseReason", u.refuseReason);
        return o;
    }

    private static JsonObject tuple(JsonObject company) {
        JsonObject o = new JsonObject();
        o.add("id", company.get("id"));
        o.add("name", company.get("name"));
        o.add("label", company.get("name"));
        return o;
    }

    private Object maskCompany(Req r) {
        String id = r.s("companyId");
        if (id == null || !store.companies.containsKey(id)) {
            return fail(0, "公司不存在");
        }
        if (r.user.masked.contains(id)) {
            return fail(0, "已屏蔽该公司");
        }
        if (r.user.masked.size() >= 5) {
            return fail(0, "最多屏蔽5家公司");
        }
        r.user.masked.add(id);
        return null;
    }

    private Object wxAccessToken(Req r) {
        String code = r.q("code");
        JsonObject o = new JsonObject();
        if (code == null) {
            o.addProperty("errcode", 40029);
            o.addProperty("errmsg", "invalid code");
            return o;
        }
        String[] ids = {"o_" + store.wxUser, "u_" + store.wxUser};
        String token = store.randomToken();
        store.wxTokens.put(token, ids);
        o.addProperty("access_token", token);
        o.addProperty("expires_in", 7200);
        o.addProperty("refresh_token", store.randomToken());
        o.addProperty("openid", ids[0]);
        o.addProperty("scope", "snsapi_userinfo");
        o.addProperty("unionid", ids[1]);
        return o;
    }

    private Object wxUserInfo(Req r) {
        String[] ids = store.wxTokens.get(r.q("access_token"));
        JsonObject o = new JsonObject();
        if (ids == null || !ids[0].equals(r.q("openid"))) {
            o.addProperty("errcode", 40001);
            o.addProperty("errmsg", "invalid credential");
            return o;
        }
        o.addProperty("openid", ids[0]);
        o.addProperty("unionid", ids[1]);
        o.addProperty("nickname", "微信用户" + ids[0].substring(ids[0].length() - 4));
        o.addProperty("sex", 0);
        o.addProperty("headimgurl", "");
        return o;
    }
}
