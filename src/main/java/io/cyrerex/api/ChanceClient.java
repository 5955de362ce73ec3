/*
 * Builds one Retrofit proxy of the Chance interface, backed by an OkHttp client with a disk cache.
 * Static methods forward each app request to that proxy together with the caller's callback. Every
 * request passes through requestInterceptor, which adds the stored token, client identification
 * headers and a Cache-Control header that depends on whether the network is up. Failures go
 * through RetrofitErrorHandler, which posts a message to a Handler that shows a network-error
 * toast, then returns the error unchanged so the caller's callback still receives it. Static setup
 * runs in textual order: the interceptor field, then the static block, then the handler field.
 */
package io.cyrerex.api;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;

import io.cyrerex.activity.App;
import io.cyrerex.cache.CacheManager;
import io.cyrerex.library.api.Client;
import io.cyrerex.library.utils.DeviceUtils;
import io.cyrerex.library.utils.LogUtils;
import io.cyrerex.library.utils.ToastUtils;
import io.cyrerex.model.Activity;
import io.cyrerex.model.BaseList;
import io.cyrerex.model.Broker;
import io.cyrerex.model.BrokerStatus;
import io.cyrerex.model.CandidateEdu;
import io.cyrerex.model.CandidateWork;
import io.cyrerex.model.Comment;
import io.cyrerex.model.Company;
import io.cyrerex.model.Content;
import io.cyrerex.model.Dict;
import io.cyrerex.model.Fav;
import io.cyrerex.model.FavDetail;
import io.cyrerex.model.Hunter;
import io.cyrerex.model.HunterComment;
import io.cyrerex.model.HunterEduDesc;
import io.cyrerex.model.HunterExpDesc;
import io.cyrerex.model.InterviewInfo;
import io.cyrerex.model.Invite;
import io.cyrerex.model.JD;
import io.cyrerex.model.JDDetail;
import io.cyrerex.model.JobPending;
import io.cyrerex.model.Loc;
import io.cyrerex.model.News;
import io.cyrerex.model.Profile;
import io.cyrerex.model.ProjectList;
import io.cyrerex.model.Readed;
import io.cyrerex.model.ReceiveInvitation;
import io.cyrerex.model.Role;
import io.cyrerex.model.SearchTuple;
import io.cyrerex.model.State;
import io.cyrerex.model.Topic;
import io.cyrerex.model.User;
import io.cyrerex.model.UserBasic;
import io.cyrerex.model.base.Result;
import io.cyrerex.push.Notify;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit.ErrorHandler;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;

public class ChanceClient extends Client {

    /**
     * Runs for each outgoing request, so header values are read fresh every time: a token stored
     * after login is used by the next call without rebuilding the adapter.
     */
    private static RequestInterceptor requestInterceptor = new RequestInterceptor() {
        @Override
        public void intercept(RequestFacade request) {
            // TextUtils.isEmpty treats null and "" alike, so when no token is stored the
            // authorization header is left off entirely rather than sent as "Basic ".
            String token = CacheManager.getToken();
            if(!TextUtils.isEmpty(token)) {
                request.addHeader("X-UFish-Authorization", "Basic " + token);
            }

            // Produces a value such as "Android,App/<version name>,(<channel>)"; both parts are
            // read from App.ctx, which must already exist when the first request goes out.
            request.addHeader("X-UFish-Source", "Android,App/"+DeviceUtils.getVersion(App.ctx)+",("+ App.ctx.getChannel()+")");

            request.addHeader("Content-Encoding", "gzip");

            request.addHeader("App-Version", "Android/" + DeviceUtils.getVersion(App.ctx));

            // When online, a cached response may be reused for up to 60 seconds before the network
            // is asked again.
            if(DeviceUtils.isNetworkAvaliable(App.ctx)) {
                int maxAge = 60;
                request.addHeader("Cache-Control", "public, max-age=" + maxAge);
            } else {
                // 60*60*24*28 = 2,419,200 seconds, i.e. 28 days. only-if-cached stops OkHttp from
                // using the network; with nothing stored it answers 504, which Retrofit reports as
                // an HTTP error, so the toast below appears.
                int maxStale = 60 * 60 * 24 * 28;
                request.addHeader("Cache-Control", "public, only-if-cached, max-stale=" + maxStale);
            }
        }
    };

    /**
     * Base URL that every Chance path is resolved against; assigned only in the static block.
     */
    private static String API_URL;

    /**
     * Single shared proxy behind every public method; it is built during class initialization,
     * before any of those methods can run.
     */
    private static Chance chance;

    static {
        // App.DEBUG selects one of two base URLs, which differ in host, scheme and version path.
        if(App.DEBUG) {
            API_URL = "http://api.dev-service.example/api/v1";
        } else {
            API_URL = "https://api.service.example/v2";
        }
        // A JVM system property chance.api.url, when set, replaces whichever URL was selected
        // above; when absent the selection stands.
        API_URL = System.getProperty("chance.api.url", API_URL);


        OkHttpClient okHttpClient = new OkHttpClient();

        // If creating the cache throws, the error is only logged and the client runs uncached, so
        // the Cache-Control headers have no stored responses to fall back on.
        try {
            // 10MB disk cache
            int cacheSize = 10 * 1024 * 1024;
            // The cache lives in the app's cache directory, which Android may clear when storage
            // runs low.
            Cache cache = new Cache(App.ctx.getCacheDir(), cacheSize);
            okHttpClient.setCache(cache);
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        // Full request and response logging is switched on only when App.DEBUG is true.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(API_URL)
                .setClient(new OkClient(okHttpClient))
                .setRequestInterceptor(requestInterceptor)
                .setErrorHandler(new RetrofitErrorHandler())
                .setLogLevel(App.DEBUG ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
                .build();

        // Each Chance method that takes a Callback runs asynchronously; Retrofit delivers the
        // outcome to that callback, on Android's main thread by default.
        chance = restAdapter.create(Chance.class);

    }


    /**
     * Network failures (no connection, timeouts) and HTTP failures (non-2xx status) both trigger
     * the toast; conversion and unexpected errors do not. Returning cause unchanged hands the
     * original error to the caller's failure callback.
     */
    private static class RetrofitErrorHandler implements ErrorHandler {
        @Override
        public Throwable handleError(RetrofitError cause) {
            if(cause.getKind() == RetrofitError.Kind.NETWORK) {
                // handleError can run on a background request thread, so the toast is handed to
                // the Handler rather than shown here. handleMessage never reads the message code
                // 1.
                handler.sendEmptyMessage(1);
            } else if(cause.getKind() == RetrofitError.Kind.HTTP) {
                handler.sendEmptyMessage(1);
            }
            return cause;
        }
    }

    /**
     * Built with no Looper argument, so it binds to the Looper of the thread that first loads this
     * class. It is read only when a request fails, after class initialization is complete. Each
     * failing request posts its own message, so several failures show several toasts.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Chinese text telling the user a network error occurred and asking them to check the
            // network.
            ToastUtils.toast("网络错误，请检查网络");
        }
    };

    public static void refreshToken(Profile profile,retrofit.Callback<Result<Invite>> callback) {
        chance.refreshToken( callback);
    }


    /**
     * login and wxLogin differ only in the Chance method they call; both send a Profile and expect
     * a Result<Invite>.
     */
    public static void login(Profile profile,retrofit.Callback<Result<Invite>> callback) {
        chance.login(profile, callback);
    }

    public static void wxLogin(Profile profile,retrofit.Callback<Result<Invite>> callback) {
        chance.wxLogin(profile, callback);
    }



    public static void logout(retrofit.Callback<Result> callback) {
        // The fixed string "2" is sent on every logout; callers cannot choose it.
        chance.logout("2", callback);
    }

    public static void getDict(retrofit.Callback<Result<Dict>> callback) {
        chance.doGetDict(callback);
    }

    public static void getRegCode(String mobile, String type, retrofit.Callback<Result> callback) {
        chance.regCode(mobile, type, callback);
    }

    /**
     * The mobile number and code travel as separate arguments next to the profile.
     */
    public static void register(Profile profile, String mobile, String code, retrofit.Callback<Result> callback) {
        chance.register(profile, mobile, code, callback);
    }

    public static void getCandidate(String id, retrofit.Callback<Result<ArrayList<UserBasic>>> callback){
        chance.candidateList(id, callback);
    }

    public static void getHunterDetail(String id, retrofit.Callback<Result<User>> callback) {
        chance.queryHunter(id, callback);
    }

    public static void getHunterEducation(String id, retrofit.Callback<Result<ArrayList<HunterEduDesc>>> callback) {
        chance.queryHunterEdu(id, callback);
    }

    public static void getHunterExperience(String id, retrofit.Callback<Result<ArrayList<HunterExpDesc>>> callback) {
        chance.queryHunterExp(id, callback);
    }

    public static void deleteCandidateExperience(String id, retrofit.Callback<Result> callback) {
        chance.deleteHunterExp(id, callback);
    }

    public static void deleteCandidateEducation(String id, retrofit.Callback<Result> callback) {
        chance.deleteHunterEdu(id, callback);
    }

    public static void updateHunter(Hunter hunter,String id, retrofit.Callback<Result> callback) {
        chance.updateHunterInfo(hunter,id,callback);
    }

    public static void updateCandidate(UserBasic userBasic, String id, retrofit.Callback<Result> callback) {
        chance.uploadInfo(userBasic, callback);
    }

    public static void addCandidateEdu(CandidateEdu education, retrofit.Callback<Result> callback) {
        chance.addCandidateEducation(education, callback);
    }

    public static void addCandidateExp(CandidateWork experience, retrofit.Callback<Result> callback) {
        chance.addCandidateExperience(experience, callback);
    }

    public static void updateCandidateExp(CandidateWork experience, String id,retrofit.Callback<Result> callback) {
        chance.updateCandidateExperience(experience,id,callback);
    }

    public static void updateCandidateEdu(CandidateEdu education, String id,retrofit.Callback<Result> callback) {
        chance.updateCandidateEducation(education,id,callback);
    }

    public static void queryCandidateInfo(String id, retrofit.Callback<Result<User>> callback) {
        chance.queryCandidate( callback);
    }

    public static void getJDDetaiInfo(String id, retrofit.Callback<Result<JDDetail>> callback) {
        chance.getJDDetail(id, callback);
    }

    public static void getUploadToken(retrofit.Callback<Result<String>> callback) {
        chance.getToken(callback);
    }

    public static void getJobDescTimeline(int page, int pageSize, String candidateId, retrofit.Callback<Result<BaseList<JDDetail>>> callback) {
        chance.getMatchCard(page, pageSize, callback);
    }

    /**
     * Every paged method here forwards page and pageSize unchanged with no bounds check, so zero
     * or negative values reach the server as given.
     */
    public static void getMatchJobs(int page, int pageSize, retrofit.Callback<Result<BaseList<JDDetail>>> callback) {
        chance.getMatchJobs(page, pageSize, callback);
    }

    /**
     * Both job-listing helpers call the same getJobDesc: the company id goes in the fourth
     * argument here, and the hunter id in the third in getOwnJobDesc. The remaining optional slots
     * are null, except the fixed 1 in the tenth.
     */
    public static void getCompanyJobDesc(int page, int pageSize, String cid, retrofit.Callback<Result<BaseList<JD>>> callback) {
        chance.getJobDesc(page, pageSize, null, cid, null, null, null, null, null, 1, null, callback);
    }

    public static void getOwnJobDesc(int page, int pageSize, String hid, retrofit.Callback<Result<BaseList<JD>>> callback) {
        chance.getJobDesc(page, pageSize, hid, null, null, null, null, null, null, 1, null, callback);
    }

    public static void getCompany(String companyId, retrofit.Callback<Result<Company>> callback) {
        chance.getCompany(companyId, callback);
    }

    public static void getCompanyNews(int page, int pageSize, String companyId, retrofit.Callback<Result<BaseList<News>>> callback) {
        chance.getCompanyNews(page, pageSize, companyId, callback);
    }

    /**
     * Company and JD comments share getComment; the two calls differ only in the last integer, 2
     * here and 0 in getJDComment, with the fourth argument null in both.
     */
    public static void getCompanyComment(int page, int pageSize, String id, retrofit.Callback<Result<BaseList<Comment>>> callback) {
        chance.getComment(page, pageSize, id, null, 2, callback);
    }

    public static void getJDComment(int page, int pageSize, String id, retrofit.Callback<Result<BaseList<Comment>>> callback) {
        chance.getComment(page, pageSize, id, null, 0, callback);
    }

    /**
     * like and unLike take the ids as one string and a raw ChanceCallback, so the payload type is
     * not checked at compile time.
     */
    public static void like(String ids, ChanceCallback callback) {
        chance.like(ids, callback);
    }

    public static void unLike(String ids, ChanceCallback callback) {
        chance.unLike(ids, callback);
    }

    public static void getLikedList(int page, int pageSize, ChanceCallback<BaseList<Fav>> callback) {
        chance.getLikedList(page, pageSize, callback);
    }

    public static void getInterviewList(int page, int pageSize, ChanceCallback<BaseList<Fav>> callback) {
        chance.getInterviewList(page, pageSize, callback);
    }

    public static void getRefuseList(int page, int pageSize, ChanceCallback<BaseList<Fav>> callback) {
        chance.getRefuseList(page, pageSize, callback);
    }

    public static void getInviteList(int page, int pageSize, ChanceCallback<BaseList<FavDetail>> callback) {
        chance.getInviteList(page, pageSize, callback);
    }

    public static void postComment(Comment comment,ChanceCallback callback) {
        chance.postComment(comment, callback);
    }

    public static void postHunterComment(HunterComment comment, ChanceCallback callback) {
        chance.postHunterComment(comment, callback);
    }

    public static void getHunterComment(String hid, String cid,  String jid, int page, int size, retrofit.Callback<Result<BaseList<HunterComment>>> callback) {
        chance.getHunterComment(hid, cid,jid, page, size, callback);
    }

    public static void modifyHunterComment(String id, HunterComment comment, ChanceCallback<HunterComment> callback) {
        chance.modifyHunterComment(id, comment, callback);
    }

    public static void getLikeJobDetail(String id, String jobId, retrofit.Callback<Result<FavDetail>> callback) {
        chance.getLikeJobDetail(id,  jobId, callback);
    }

    public static void getDictProfession(retrofit.Callback<Result<ArrayList<String>>> callback) {
        chance.getDictProfession(callback);
    }

    public static void getPhoneExist(String phone,retrofit.Callback<Result> callback) {
        chance.getPhoneExist(phone, callback);
    }

    public static void modifyPhone(Profile profile, retrofit.Callback<Result> callback) {
        chance.modifyPhone(profile, callback);
    }

    /**
     * loc is split into longitude then latitude here, so a null loc throws NullPointerException on
     * the caller's thread before any request is made.
     */
    public static void getNearBy(Loc loc, String candidateId, String jobId, retrofit.Callback<Result<ArrayList<JDDetail>>> callback) {
        chance.getNearBy(loc.getLon(),loc.getLat(),candidateId, jobId, callback);
    }

    public static void getVersion(retrofit.Callback<Result<Content>> callback) {
        chance.getVersion(callback);
    }

    public static void getUserInfo(String ids, retrofit.Callback<Result> callback){
        chance.getUserInfo(ids,callback);
    }

    public static void getHJDPending(int page, int pageSize, ChanceCallback<BaseList<FavDetail>> callback) {
        chance.getHJDPending(page, pageSize, callback);
    }

    public static void getHFInterview(int page, int pageSize, ChanceCallback<BaseList<FavDetail>> callback) {
        chance.getHFInterview(page, pageSize, callback);
    }

    public static void getHFRefused(int page, int pageSize, ChanceCallback<BaseList<FavDetail>> callback) {
        chance.getHFRefused(page, pageSize, callback);
    }

    /**
     * Unlike getCFavJdDetail, which sends only the job id, this variant also sends a candidate id.
     */
    public static void getFavJdDetail(String jobId, String candidateId, ChanceCallback<FavDetail> callback) {
        chance.getFavJdDetail(jobId, candidateId, callback);
    }

    public static void getCFavJdDetail(String jobId, ChanceCallback<FavDetail> callback) {
        chance.getCFavJdDetail(jobId, callback);
    }

    /**
     * hInterviews, hOtherInterview and hRefuse all send an InterviewInfo and expect one back; only
     * the Chance method they call differs.
     */
    public static void hInterviews(InterviewInfo interviewInfo, retrofit.Callback<Result<InterviewInfo>> callback) {
        chance.hInterview(interviewInfo, callback);
    }

    public static void hOtherInterview(InterviewInfo interviewInfo,retrofit.Callback<Result<InterviewInfo>> callback) {
        chance.hOtherInterview(interviewInfo, callback);
    }

    public static void hRefuse(InterviewInfo interviewInfo, retrofit.Callback<Result<InterviewInfo>> callback) {
        chance.hRefuse(interviewInfo,callback);
    }

    public static void getInviteInterviewList(int page, int pageSize, ChanceCallback<BaseList<FavDetail>> callback) {
        chance.getInviteInterviewList(page, pageSize, callback);
    }

    public static void getInviteRefuseList(int page, int pageSize, ChanceCallback<BaseList<FavDetail>> callback) {
        chance.getInviteRefuseList(page, pageSize, callback);
    }

    public static void getHInterview(int page, int pageSize, ChanceCallback<BaseList<FavDetail>> callback) {
        chance.getHInterview(page, pageSize, callback);
    }

    public static void getHInviteRefuse(int page, int pageSize, ChanceCallback<BaseList<FavDetail>> callback) {
        chance.getHInviteRefuse(page, pageSize, callback);
    }

    public static void getHInviteRespond(int page, int pageSize, ChanceCallback<BaseList<FavDetail>> callback) {
        chance.getHInviteRespond(page, pageSize, callback);
    }

    public static void getHInvitePending(int page, int pageSize, ChanceCallback<BaseList<FavDetail>> callback) {
        chance.getHInvitePending(page, pageSize, callback);
    }

    public static void getLeaderStateList( ChanceCallback<ArrayList<State>> callback) {
        chance.getLeaderStateList(callback);
    }


    /**
     * acceptInterview and refuseInterview send the same JobPending object type and differ only in
     * the method they call.
     */
    public static void acceptInterview(JobPending jobPending, ChanceCallback callback) {
        chance.acceptInterview(jobPending, callback);
    }


    public static void refuseInterview(JobPending jobPending, ChanceCallback callback) {
        chance.refuseInterview(jobPending, callback);
    }

    public static void getCInviteRespond(int page, int pageSize, retrofit.Callback<Result<BaseList<FavDetail>>> callback) {
        chance.getCInviteRespond(page, pageSize, callback);
    }

    public static void getHCandidateList(int page, int pageSize, String jobId, retrofit.Callback<Result<BaseList<User>>> callback) {
        chance.getHCandidateList(page, pageSize, jobId, callback);
    }

    public static void getHCandidateDetailList(String candidate, String jobId, retrofit.Callback<Result<User>> callback) {
        chance.getHCandidateDetailList(candidate, jobId, callback);
    }

    public static void getCReceiveInvitationList(String candidate, retrofit.Callback<Result<ArrayList<ReceiveInvitation>>> callback) {
        chance.getCReceiveInvitationList(candidate, callback);
    }

    public static void getCheckedCompany( retrofit.Callback<Result> callback) {
        chance.getCheckedCompany(callback);
    }

    public static void getActivity( retrofit.Callback<Result<Activity>> callback) {
        chance.getActivity(callback);
    }

    public static void changeRole(Role role, retrofit.Callback<Result> callback) {
        chance.changeRole(role, callback);
    }

    public static void applyService(retrofit.Callback<Result> callback) {
        chance.applyService(callback);
    }

    public static void getServiceInfoInfo(retrofit.Callback<Result<UserBasic>> callback) {
        chance.getServiceInfoInfo(callback);
    }

    /**
     * The map is passed through untouched, so callers set the exact keys and values the Chance
     * method sends.
     */
    public static void sendInvite(Map<String, String> map, retrofit.Callback<Result> callback) {
        chance.sendInvite(map, callback);
    }

    public static void getInviteNum(retrofit.Callback<Result<HashMap<String, Integer>>> callback) {
        chance.getInviteNum(callback);
    }

    public static void getLikeAndAcceptNum(retrofit.Callback<Result<HashMap<String,Integer>>> callback) {
        chance.getLikeAndAcceptNum(callback);
    }

    /**
     * Boxed Integer and Long parameters let callers pass null for size, before, roleType or
     * timeline; any nulls are forwarded as they are.
     */
    public static void getNotifyList(Integer size, Integer before, Integer roleType, Long timeline, ChanceCallback<BaseList<Notify>> callback) {
        chance.getNotifyList(size, before, roleType, timeline, callback);
    }

    public static void getTopicList(retrofit.Callback<Result<BaseList<Topic>>> callback) {
        chance.getTopicList(callback);
    }

    public static void getRecommendJobList(int page,int pageSize,retrofit.Callback<Result<BaseList<JDDetail>>> callback){
        chance.getRecommendJobList(page,pageSize,callback);
    }

    /**
     * Coordinates arrive as strings in longitude, latitude order and are forwarded unchanged,
     * unlike getNearBy, which extracts them from a Loc.
     */
    public static void getNearCompanyList(Integer page,Integer pageSize,String longitude,String latitude,retrofit.Callback<Result<BaseList<Company>>> callback ){
        chance.getNearCompanyList(page,pageSize,longitude,latitude,callback);
    }


    public static void search(int page, int pageSize, String key, retrofit.Callback<Result<BaseList<SearchTuple>>> callback) {
        chance.search(page, pageSize,key, callback);
    }

    public static void hotSearch(retrofit.Callback<Result<ArrayList<SearchTuple>>> callback) {
        chance.hotSearch(callback);
    }

    public static void hotNews(int page,int size,retrofit.Callback<Result<BaseList<News>>> callback){
        chance.hotNews(page, size, callback);
    }

    /**
     * The four strings are forwarded in a fixed order: the left corner's longitude and latitude,
     * then the right corner's.
     */
    public static void getNearCompanyMap(String leftLon,String leftLat,String rightLon,String rightLat,retrofit.Callback<Result<ArrayList<Company>>> callback){
        chance.getNearCompanyMap(leftLon,leftLat,rightLon,rightLat,callback);
    }

    public static void getSearchShield(String key, retrofit.Callback<Result<ArrayList<SearchTuple>>> callback){
        chance.searchShield(key, callback);
    }

    /**
     * addShieldCompany and removeShieldCompany take a raw Map, so key and value types are not
     * checked at compile time.
     */
    public static void addShieldCompany(Map map,retrofit.Callback<Result> callback){
        chance.addShieldCompany(map,callback);
    }

    public static void searchShieldCompanyList(retrofit.Callback<Result<ArrayList<SearchTuple>>> callback){
        chance.searchShieldCompanyList(callback);
    }

    public static void removeShieldCompany(Map map,retrofit.Callback<Result> callback){
        chance.removeShieldCompany(map, callback);
    }

    public static void searchProject(String id, retrofit.Callback<Result<ArrayList<ProjectList>>> callback) {
        chance.searchProject(id, callback);
    }

    /**
     * Here the ChanceCallback type argument is itself a Result, whereas the other ChanceCallback
     * methods in this class use the payload type directly.
     */
    public static void updateProject(String id, ProjectList projectList, ChanceCallback<Result<ProjectList>> callback) {
        chance.updateProject(id, projectList, callback);
    }

    public static void deleteProject(String id,ChanceCallback<Result> callback){
        chance.deleteProject(id, callback);
    }
    
    public static void leaderList(int page, int pageSize, ChanceCallback<BaseList<Readed>> callback){
        chance.leaderList(page, pageSize, callback);
    }

    /**
     * Takes a phone number and type string in the same order as getRegCode takes mobile and type.
     */
    public static void sendVoiceCode (String phone,String type,retrofit.Callback<Result> callback){
        chance.sendVoiceCode(phone, type, callback);
    }

    public static void likedUserList(String jdId,retrofit.Callback<Result<ArrayList<UserBasic>>> callback){
        chance.likedUserList(jdId,callback);
    }

    public static void searchBroker(String profession ,retrofit.Callback<Result<Broker>> callback){
        chance.searchBroker(profession,callback);
    }

    public static void brokerShow(retrofit.Callback<Result<ArrayList<Broker>>> callback){
        chance.brokerShow(callback);
    }

    public static void applyBroker(retrofit.Callback<Result> callback){
        chance.applyBroker(callback);
    }

    public static void askBroker(Map<String,String> map,retrofit.Callback<Result> callback){
        chance.askBroker(map,callback);
    }

    /**
     * brokerStatus returns a single BrokerStatus, while brokerShow returns a list of Broker and
     * searchBroker a single Broker.
     */
    public static void brokerStatus(retrofit.Callback<Result<BrokerStatus>> callback){
        chance.brokerStatus(callback);
    }
}
