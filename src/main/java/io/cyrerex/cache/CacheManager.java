/*
 * Static wrapper over one ACache store taken from App.ctx, used as a key-value store for session
 * flags, the token, the Dict and per-user entries whose keys callers build themselves. Boolean
 * getters read the stored object and report false when the key is absent, so an unset flag and a
 * stored false look the same. The cache field is set when the class loads, so App.ctx must already
 * hold its cache before any member here is first used.
 */
package io.cyrerex.cache;

import io.cyrerex.activity.App;
import io.cyrerex.model.Broker;
import io.cyrerex.model.BrokerStatus;
import io.cyrerex.model.Dict;

import org.afinal.simplecache.ACache;

public class CacheManager {

    public static final String ID = "id";
    private static final String IS_LOGIN = "isLogin";
    private static final String TOKEN = "token";
    private static final String INFO_COMPLETE = "infoComplete";
    private static final String HAS_LEADER = "hasLeader";
    private static final String ROLE = "role";
    private static final String IS_CLOSE = "isClose";
    private static final String DICT = "dict";

    /**
     * Static and resolved once, so a later change to what App.ctx returns is not seen here.
     */
    private static ACache cache = App.ctx.getCache();
    private static Broker broker;

    public static String getId() {
        return cache.getAsString(ID);
    }

    public static void setId(String id) {
        cache.put(ID, id);
    }

    public static boolean isLogin() {
        Object isLogin = cache.getAsObject(IS_LOGIN);
        return isLogin != null && (Boolean) isLogin;
    }

    public static void setIsLogin(boolean isLogin) {
        cache.put(IS_LOGIN, isLogin);
    }

    public static String getToken() {
        return cache.getAsString(TOKEN);
    }

    public static void setToken(String token) {
        cache.put(TOKEN, token);
    }

    public static boolean isInfoComplete() {
        Object isInfoComplete = cache.getAsObject(INFO_COMPLETE);
        return isInfoComplete != null && (Boolean) isInfoComplete;
    }

    public static void setInfoComplete(boolean infoComplete) {
        cache.put(INFO_COMPLETE, infoComplete);
    }

    public static boolean hasLeader() {
        Object hasLeader = cache.getAsObject(HAS_LEADER);
        return hasLeader != null && (Boolean) hasLeader;
    }

    public static void setHasLeader(Boolean hasLeader) {
        cache.put(HAS_LEADER, hasLeader);
    }

    public static boolean isLeader() {
        Object role = cache.getAsObject(ROLE);
        // Only a stored role of exactly 2 counts: setRole(1) makes this false, and no stored role
        // also gives false.
        return role != null && (Integer) role == 2;
    }

    public static void setRole(int role) {
        cache.put(ROLE, role);
    }


    public static boolean isClose() {
        Object isClose = cache.getAsObject(IS_CLOSE);
        return isClose != null && (Boolean) isClose;
    }

    public static void setIsClose(boolean isClose) {
        cache.put(IS_CLOSE, isClose);
    }


    public static void setDict(Dict dict) {
        cache.put(DICT, dict);
    }

    public static Dict getDict() {
        Object object = cache.getAsObject(DICT);
        // When nothing is stored, each call returns a fresh empty Dict that is not written back,
        // so changes to it are lost unless it is passed to setDict.
        return object != null ? (Dict) object : new Dict();
    }

    public static void remove(String key) {
        cache.remove(key);
    }

    public static void clear() {
        cache.clear();
    }


    /**
     * The key is the caller's own; BrokerFragment, for example, passes the user id plus "refuse".
     * A missing key reads as false.
     */
    public static boolean isRefuseNotice(String id) {
        Object object = cache.getAsObject(id);
        return object != null && (Boolean) object;
    }

    public static void setIsRefuseNotice(String id, boolean isRefuseNotice) {
        cache.put(id, isRefuseNotice);
    }


    /**
     * A null status is ignored, leaving both the stored entry and App.broker as they were;
     * otherwise both are replaced.
     */
    public static void setBrokerStatus(String id, BrokerStatus broker) {
        if (broker != null) {
            cache.put(id, broker);
            App.broker = broker;
        }

    }

    /**
     * Returns null when nothing is stored under id.
     */
    public static BrokerStatus getBrokerStatus(String id) {
        Object broker = cache.getAsObject(id);
        return (BrokerStatus) broker;
    }

}
