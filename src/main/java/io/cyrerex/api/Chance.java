/*
 * Declares the REST endpoints the app calls, as a Retrofit interface. Each method maps one HTTP
 * verb and path to an asynchronous call that returns nothing and hands its reply to the last
 * parameter. @Path arguments fill the braces in the path, @Query arguments become query
 * parameters, and @Body objects are serialized as the request body. Most replies come wrapped in
 * Result. Methods typed with ChanceCallback also get its handling of status -6, which refreshes
 * the token through ChanceClient and reports the request as failed; methods with a plain Callback
 * leave that to the caller.
 */
package io.cyrerex.api;

import io.cyrerex.model.Activity;
import io.cyrerex.model.BaseList;
import io.cyrerex.model.Broker;
import io.cyrerex.model.BrokerStatus;
import io.cyrerex.model.CandidateEdu;
import io.cyrerex.model.CandidateWork;
import io.cyrerex.model.Comment;
import io.cyrerex.model.Company;
import io.cyrerex.model.Content;
import io.cyrerex.model.Count;
import io.cyrerex.model.Dict;
import io.cyrerex.model.Fav;
import io.cyrerex.model.FavDetail;
import io.cyrerex.model.Hunter;
import io.cyrerex.model.HunterComment;
import io.cyrerex.model.HunterEduDesc;
import io.cyrerex.model.HunterExpDesc;
import io.cyrerex.model.Interest;
import io.cyrerex.model.InterviewInfo;
import io.cyrerex.model.Invite;
import io.cyrerex.model.JD;
import io.cyrerex.model.JDDetail;
import io.cyrerex.model.JobPending;
import io.cyrerex.model.News;
import io.cyrerex.model.Profile;
import io.cyrerex.model.ProjectList;
import io.cyrerex.model.Readed;
import io.cyrerex.model.ReceiveInvitation;
import io.cyrerex.model.Role;
import io.cyrerex.model.SearchTuple;
import io.cyrerex.model.State;
import io.cyrerex.model.Token;
import io.cyrerex.model.Topic;
import io.cyrerex.model.User;
import io.cyrerex.model.UserBasic;
import io.cyrerex.model.WXResult;
import io.cyrerex.model.base.Result;
import io.cyrerex.push.Notify;
import io.cyrerex.push.PushMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.PATCH;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * No implementation is written by hand: Retrofit builds one at runtime from the annotations, so
 * renaming a path or a query key changes the request on the wire without any compile error.
 */
public interface Chance {

    /**
     * ************************* 注册登录 *****************************
     */

    @POST("/register")
    void register(@Body Profile profile, @Query("mobile") String mobile,
            @Query("code") String code, Callback<Result> callback);

    /**
     * The first argument is sent as query parameter t, not in the path; the second fills {mobile}
     * and the third fills {code}. For arguments (a, b, c) the request is GET
     * /sms/b/c/validate?t=a.
     */
    @GET("/sms/{mobile}/{code}/validate")
    void verifyCode(@Query("t") String mobile, @Path("mobile") String mob, @Path("code") String code
            , Callback<Result> callback);

    /**
     * {id} comes from id, while the data for the reset travels in the Profile body.
     */
    @POST("/reset_password/{id}")
    void resetPwd(@Path("id") String id, @Body Profile profile, Callback<Result> callback);

    /**
     * The reply content is an Invite, the same type refreshToken returns, from which
     * ChanceCallback reads a new token.
     */
    @POST("/auth/login/mobile_code")
    void login(@Body Profile profile, Callback<Result<Invite>> callback);

    /**
     * Same Invite-typed reply as login, posted with the Profile as body to a different path.
     */
    @POST("/auth/login/app_wx")
    void wxLogin(@Body Profile profile, Callback<Result<Invite>> callback);

    /**
     * Declares no parameters. ChanceCallback reaches it through ChanceClient.refreshToken and
     * treats reply status 300007 as an expired login; otherwise it caches the token found in the
     * Invite content.
     */
    @GET("/auth/refresh_token")
    void refreshToken(Callback<Result<Invite>> callback);

    /**
     * The timestamp goes out as query parameter u.
     */
    @GET("/auth/code")
    void token(@Query("u") String timeStamp, Callback<Result<Token>> callback);

    /**
     * The reply is a WXResult, not a Result, so it cannot be paired with ChanceCallback and gets
     * no -6 handling. All four strings become query parameters, with getType sent as grant_type.
     */
    @GET("/oauth2/access_token")
    void getAccessToken(@Query("appid") String appId
            , @Query("secret") String secret, @Query("code") String code
            , @Query("grant_type") String getType, Callback<WXResult> callback);

    /**
     * Takes access_token, openid and lang as query parameters and, like getAccessToken, answers
     * with a WXResult rather than a Result.
     */
    @GET("/userinfo")
    void getWXUserInfo(@Query("access_token") String accessToken, @Query("openid") String openId
            , @Query("lang") String lang, Callback<WXResult> callback);

    /**
     * Posts no body; the only data sent is query parameter t.
     */
    @POST("/auth/logout")
    void logout(@Query("t") String timetamp, Callback<Result> callback);

    /**
     * *********************** 应用管理 ****************************
     */
    @GET("/common/app/check_version")
    void getVersion(Callback<Result<Content>> callback);

    /**
     * ************************* 用户验证 *****************************
     */
    @POST("/sms/{mobile}/send_code")
    void regCode(@Path("mobile") String mobile, @Query("t") String timeStamp,
            Callback<Result> callback);

    /**
     * Same shape as regCode, with mobile in the path and the timestamp as t; the two calls differ
     * only in their endpoint.
     */
    @POST("/sms/{mobile}/voice_send_code")
    void sendVoiceCode(@Path("mobile") String mobile, @Query("t") String timeStamp,
            Callback<Result> callback);

    /**
     * The list comes directly as Result content, without the BaseList wrapper that search uses.
     */
    @GET("/homepage/hotSearchList")
    void hotSearch(Callback<Result<ArrayList<SearchTuple>>> callbak);

    /**
     * ************************ 数据字典 **************************
     */

    @GET("/dict")
    void doGetDict(Callback<Result<Dict>> callback);

    /**
     * Content is a plain list of strings rather than a model type.
     */
    @GET("/dict/profession")
    void getDictProfession(Callback<Result<ArrayList<String>>> callback);

    /**
     * ************************ 通知管理 ****************************
     */

    @GET("/notify")
    void notify(Callback<Result<ArrayList<PushMessage>>> callback);

    /**
     * Every argument is boxed, and Retrofit skips null query values, so callers can leave any
     * filter out. timestamps is sent under the key timeline. A ChanceCallback receives the reply,
     * so a -6 status triggers a token refresh.
     */
    @GET("/notify/list")
    void getNotifyList(@Query("size") Integer size, @Query("before") Integer before
            , @Query("roleType") Integer roleType, @Query("timeline") Long timestamps, ChanceCallback<BaseList<Notify>> callback);

    /**
     * ************************ 图片上传 *****************************
     */

    @GET("/qiniu/uptoken")
    void getToken(Callback<Result<String>> callback);

    /**
     * ************************* 用户信息获取 和 通用获取 *****************************
     */

    @GET("/user")
    void queryCandidate(Callback<Result<User>> callback);

    /**
     * Because ChanceCallback<T> implements Callback<Result<T>>, this reply is read as
     * Result<ArrayList<State>>.
     */
    @GET("/leader/candidates/invite/continue_list/jobs")
    void getLeaderStateList(ChanceCallback<ArrayList<State>> callback);
    /**
     * ************************ 候选人邀请 **************************
     */
    @GET("/candidate/jobs/stat")
    void getInviteNum(Callback<Result<HashMap<String, Integer>>> callback);

    /**
     * Shares its path with getCInviteList; this form sends no page or size and expects an unpaged
     * list of Interest.
     */
    @GET("/candidate/jobs/invite/list")
    void getInviteList(Callback<Result<ArrayList<Interest>>> callback);

    /**
     * An overload of getInviteList with a different path and with paging. Java picks the variant
     * by its argument list, so dropping page and size switches to the unpaged endpoint above
     * without any warning.
     */
    @GET("/candidate/jobs/invite/todo_list")
    void getInviteList(@Query("page") int page, @Query("size") int size,
            ChanceCallback<BaseList<FavDetail>> callback);

    /**
     * Same path as the unpaged getInviteList, here with page and size. It uses a plain Callback,
     * so a -6 reply reaches the caller's success unhandled.
     */
    @GET("/candidate/jobs/invite/list")
    void getCInviteList(@Query("page") int page, @Query("size") int size,
            Callback<Result<BaseList<FavDetail>>> callback);

    /**
     * Feedback list with a plain Callback; the caller has to handle any expired-token status
     * itself.
     */
    @GET("/candidate/jobs/invite/feedback_list")
    void getCInviteRespond(@Query("page") int page, @Query("size") int size,
            Callback<Result<BaseList<FavDetail>>> callback);

    /**
     * page and size are primitive ints, so both are sent on every call.
     */
    @GET("/candidate/jobs/invite/inconformity_list")
    void getInviteRefuseList(@Query("page") int page, @Query("size") int size,
            ChanceCallback<BaseList<FavDetail>> callback);

    /**
     * Paged FavDetail list through ChanceCallback, in the same shape as the other candidate invite
     * lists.
     */
    @GET("/candidate/jobs/invite/receive_interview_list")
    void getInviteInterviewList(@Query("page") int page, @Query("size") int size,
            ChanceCallback<BaseList<FavDetail>> callback);

    /**
     * ************************* 候选人模块 *****************************
     */

    @POST("/candidate/jobs/invite/accept")
    void acceptInterview(@Body JobPending pending,ChanceCallback callback);

    /**
     * Mirrors acceptInterview with the same JobPending body. The callback is a raw ChanceCallback,
     * so no content type is declared for the reply.
     */
    @POST("/candidate/jobs/invite/refuse")
    void refuseInterview(@Body JobPending pending,ChanceCallback callback);

    /**
     * jobId fills the path, and the reply content is a single FavDetail.
     */
    @GET("/candidate/job/{jobId}/like_info")
    void getCFavJdDetail(@Path("jobId") String jobId,ChanceCallback<FavDetail> callback);

    /**
     * Uses ChanceCallback, while the sibling lists at the two paths below use a plain Callback.
     */
    @GET("/candidate/jobs/liked/feedback_list")
    void getLikedList(@Query("page") int page, @Query("size") int size,
            ChanceCallback<BaseList<Fav>> callback);

    /**
     * Plain Callback, so a -6 status here is not intercepted.
     */
    @GET("/candidate/jobs/liked/inconformity_list")
    void getRefuseList(@Query("page") int page, @Query("size") int size,
            Callback<Result<BaseList<Fav>>> callback);

    /**
     * Differs from getInterviewList below only in the case of one letter and in its callback type.
     */
    @GET("/candidate/jobs/liked/receive_interview_list")
    void getInterViewList(@Query("page") int page, @Query("size") int size,
            Callback<Result<BaseList<Fav>>> callback);

    /**
     * Same endpoint as getInterViewList above; this variant routes the reply through
     * ChanceCallback so an expired token is refreshed and the call reported to the caller as
     * failed.
     */
    @GET("/candidate/jobs/liked/receive_interview_list")
    void getInterviewList(@Query("page") int page, @Query("size") int size,
            ChanceCallback<BaseList<Fav>> callback);

    /**
     * All ids travel in the single query value ids. The Result is raw, so its content arrives
     * untyped.
     */
    @GET("/chat/user_info")
    void getUserInfo(@Query("ids") String ids, Callback<Result> callback);

    /**
     * POST with no body; only the path carries jobId.
     */
    @POST("/candidate/job/{jobId}/unlike")
    void unLike(@Path("jobId") String jobId,ChanceCallback callback);

    /**
     * Same shape as unLike on the like path. Both use a raw ChanceCallback.
     */
    @POST("/candidate/job/{jobId}/like")
    void like(@Path("jobId") String jobId, ChanceCallback callback);

    /**
     * Content is an unpaged list of UserBasic for the given jobId.
     */
    @GET("/candidate/job/likedList/{jobId}")
    void likedUserList(@Path("jobId") String jobId,
            Callback<Result<ArrayList<UserBasic>>> callback);

    /**
     * Returns a BaseList even though the call takes no paging arguments.
     */
    @GET("/homepage/topicList")
    void getTopicList(Callback<Result<BaseList<Topic>>> callback);

    /**
     * Paged job list; page and size are always sent because they are primitives.
     */
    @GET("/homepage/recommendJobList")
    void getRecommendJobList(@Query("page") int page, @Query("size") int size,
            Callback<Result<BaseList<JDDetail>>> callback);

    /**
     * Paged News list, with the same paging shape as getRecommendJobList.
     */
    @GET("/homepage/newsList")
    void hotNews(@Query("page") int page, @Query("size") int size,
            Callback<Result<BaseList<News>>> callback);

    /**
     * hid fills {id} and jobId fills {jobId}.
     */
    @GET("/candidate/{id}/like_jobs/{jobId}")
    void getLikeJobDetail(@Path("id") String hid, @Path("jobId") String jobId,
            Callback<Result<FavDetail>> callback);

    /**
     * The coordinates are doubles, so they are always sent. candidateId and jobId are strings that
     * can be null and are then left out of the query.
     */
    @GET("/job/nearby")
    void getNearBy(@Query("lon") double longitude, @Query("lat") double latitude
            , @Query("candidateId") String candidateId, @Query("jobId") String jobId
            , Callback<Result<ArrayList<JDDetail>>> callback);

    /**
     * Content is a Count object rather than a list.
     */
    @GET("/candidate/leader/read/count")
    void getLookCount(Callback<Result<Count>> callback);

    /**
     * Paged Readed list through ChanceCallback.
     */
    @GET("/user/readme/leaderList")
    void leaderList(@Query("page") int page, @Query("size") int size, ChanceCallback<BaseList<Readed>> callback);

    /**
     * PATCH with a UserBasic body; the reply content is untyped.
     */
    @PATCH("/user")
    void uploadInfo(@Body UserBasic user, Callback<Result> callback);

    /**
     * cid fills {id}.
     */
    @GET("/company/{id}")
    void getCompany(@Path("id") String cid, Callback<Result<Company>> callback);

    /**
     * cid is sent under the key companyId.
     */
    @GET("/news")
    void getCompanyNews(@Query("page") int page, @Query("size") int size,
            @Query("companyId") String cid, Callback<Result<BaseList<News>>> callback);

    /**
     * Every paging argument and sourceType are primitive ints, so all are always sent. pid is sent
     * as sourceId and fid as fromId.
     */
    @GET("/comment")
    void getComment(@Query("page") int page, @Query("size") int size,
            @Query("sourceId") String pid, @Query("fromId") String fid,
            @Query("sourceType") int type, Callback<Result<BaseList<Comment>>> callback);

    /**
     * Same /comment path as getComment, but without page or size and with a boxed type that may be
     * null and then omitted.
     */
    @GET("/comment")
    void getMyCommentToHunter(@Query("sourceId") String sourceId
            , @Query("fromId") String fromId, @Query("sourceType") Integer type
            , Callback<Result<BaseList<Comment>>> callback);

    /**
     * Three id filters plus paging; hid, cid and jid may be null, but page and size are always
     * present.
     */
    @GET("/comment/hunter_service/list")
    void getHunterComment(@Query("hid") String hid, @Query("cid") String cid
            , @Query("jid") String jid, @Query("page") int page, @Query("size") int size
            , Callback<Result<BaseList<HunterComment>>> callback);

    /**
     * The Role object is the whole body.
     */
    @POST("/user/account/change_role")
    void changeRole(@Body Role role, Callback<Result> callback);

    /**
     * The mobile number goes in the path, and the answer arrives as an untyped Result.
     */
    @GET("/user/account/mobile/{mobilePhone}/exists")
    void getPhoneExist(@Path("mobilePhone") String mobilePhone, Callback<Result> callback);

    /**
     * Posts a Profile body to update the mobile number.
     */
    @POST("/user/account/mobile/update")
    void modifyPhone(@Body Profile profile, Callback<Result> callback);

    /**
     * Content is a single Activity.
     */
    @GET("/activity/validList")
    void getActivity(Callback<Result<Activity>> callback);

    /**
     * Paged JDDetail list in the same shape as getRecommendJobList.
     */
    @GET("/homepage/matchJobs")
    void getMatchJobs(@Query("page") int page, @Query("size") int size
            , Callback<Result<BaseList<JDDetail>>> callback);

    /**
     * The four corners are passed as strings: leftX as leftLon, leftY as leftLat, rightX as
     * rightLon and rightY as rightLat. The reply is an unpaged list of Company.
     */
    @GET("/homepage/nearCompanyMap")
    void getNearCompanyMap(@Query("leftLon") String leftX, @Query("leftLat") String leftY
            , @Query("rightLon") String rightX, @Query("rightLat") String rightY
            , Callback<Result<ArrayList<Company>>> callback);

    /**
     * Paged list around one point. page and size are boxed here, so passing null omits them.
     */
    @GET("/homepage/nearCompanyList")
    void getNearCompanyList(@Query("page") Integer page, @Query("size") Integer size
            , @Query("lon") String x, @Query("lat") String y
            , Callback<Result<BaseList<Company>>> callback);

    /**
     * 搜索模块
     * @param page
     * @param size
     * @param query
     * @param callback
     */

    @GET("/search")
    void search(@Query("page") int page, @Query("size") int size,
            @Query("query") String query, Callback<Result<BaseList<SearchTuple>>> callback);

    /**
     * GET and POST share this path: this call reads a UserBasic, and applyService posts with no
     * body.
     */
    @GET("/support/manual_complete_info")
    void getServiceInfoInfo(Callback<Result<UserBasic>> callback);

    @POST("/support/manual_complete_info")
    void applyService(Callback<Result> callback);

    /**
     * Eleven query parameters. Null strings and a null boxed maxSalary, minSalary or state are
     * dropped, while page and size are always present. cid is sent as cid and cid2 as candidateId,
     * so swapping the two arguments sends the wrong filter.
     */
    @GET("/job")
    void getJobDesc(@Query("page") int page, @Query("size") int size, @Query("pid") String pid,
            @Query("cid") String cid, @Query("location") String location,
            @Query("title") String title, @Query("category") String category,
            @Query("maxSalary") Integer maxSalary, @Query("minSalary") Integer minSalary,
            @Query("state") Integer state, @Query("candidateId") String cid2,
            Callback<Result<BaseList<JD>>> callback);

    /**
     * id fills the path, and the content is one JDDetail.
     */
    @GET("/job/{id}")
    void getJDDetail(@Path("id") String id, Callback<Result<JDDetail>> callback);

    /**
     * Reads /user/{id} into a User, while queryCandidate reads /user without an id.
     */
    @GET("/user/{id}")
    void queryHunter(@Path("id") String id, Callback<Result<User>> callback);

    @GET("/user/readme")
    void getCheckedCompany(Callback<Result> callback);

    /**
     * Updates go to /user/work/{workId}, while addCandidateExperience posts to /user/project/add,
     * so adding and editing use different path families.
     */
    @PATCH("/user/work/{workId}")
    void updateCandidateExperience(@Body CandidateWork candidateWork,
            @Path("workId") String experienceId, Callback<Result> callback);

    @POST("/user/project/add")
    void addCandidateExperience(@Body CandidateWork candidateWork, Callback<Result> callback);

    /**
     * Creates an education entry from the CandidateEdu body.
     */
    @POST("/user/edu/create")
    void addCandidateEducation(@Body CandidateEdu candidateEdu, Callback<Result> callback);

    /**
     * PATCH of one education entry, identified by eduId in the path.
     */
    @PATCH("/user/edu/{eduId}")
    void updateCandidateEducation(@Body CandidateEdu candidateEdus,
            @Path("eduId") String eduId, Callback<Result> callback);

    /**
     * Reads education under /edu, while deleteHunterEdu removes entries under /user/edu.
     */
    @GET("/edu/pid/{profileId}")
    void queryHunterEdu(@Path("profileId") String pid,
            Callback<Result<ArrayList<HunterEduDesc>>> callback);

    @PATCH("/edu/{id}")
    void updateHunterEducation(@Body HunterEduDesc education, @Path("id") String id,
            Callback<Result> callback);

    /**
     * DELETE of the education entry named by eduId.
     */
    @DELETE("/user/edu/{eduId}")
    void deleteHunterEdu(@Path("eduId") String eduId, Callback<Result> callback);

    /**
     * pid fills {profileId}, and the entry travels as body.
     */
    @POST("/edu/pid/{profileId}")
    void addHunterEducation(@Body HunterEduDesc education,
            @Path("profileId") String pid, Callback<Result> callback);

    /**
     * Content is an unpaged list of HunterExpDesc.
     */
    @GET("/work_exp/pid/{profileId}")
    void queryHunterExp(@Path("profileId") String profileId,
            Callback<Result<ArrayList<HunterExpDesc>>> callback);

    /**
     * PATCH of one experience, identified by id.
     */
    @PATCH("/work_exp/{id}")
    void updateHunterExperience(@Body HunterExpDesc exp,
            @Path("id") String id, Callback<Result> callback);

    /**
     * DELETE under /user/project/delwork, not under /work_exp.
     */
    @DELETE("/user/project/delwork/{workId}")
    void deleteHunterExp(@Path("workId") String workId, Callback<Result> callback);


    /**
     * page and size are query parameters while jobId fills the path.
     */
    @GET("/leader/candidates/invite/continue_list/job/{jobId}")
    void getHCandidateList(@Query("page") int page, @Query("size") int size
            , @Path("jobId") String jobId, Callback<Result<BaseList<User>>> callback);

    /**
     * candidateId goes in the path and jobId in the query, the reverse of getHCandidateList.
     */
    @GET("/leader/candidates/invite/continue_list/candidate/{candidateId}")
    void getHCandidateDetailList(@Path("candidateId") String candidateId
            , @Query("jobId") String jobId, Callback<Result<User>> callback);

    /**
     * hunterId fills {id}.
     */
    @GET("/hunter/{id}/candidates")
    void candidateList(@Path("id") String hunterId,
            Callback<Result<ArrayList<UserBasic>>> callback);


    /**
     * Paged JDDetail list through a plain Callback.
     */
    @GET("/candidate/jobs/match_card")
    void getMatchCard(@Query("page") int page, @Query("size") int size,
            Callback<Result<BaseList<JDDetail>>> callback);



    /**
     * This and the three leader invite lists that follow share the same paging and the same
     * ChanceCallback<BaseList<FavDetail>> reply.
     */
    @GET("/leader/candidates/invite/accept_interview_list")
    void getHInterview(@Query("page") int page, @Query("size") int size
            , ChanceCallback<BaseList<FavDetail>> callback);

    @GET("/leader/candidates/invite/feedback_list")
    void getHInviteRespond(@Query("page") int page, @Query("size") int size
            , ChanceCallback<BaseList<FavDetail>> callback);

    @GET("/leader/candidates/invite/inconformity_list")
    void getHInviteRefuse(@Query("page") int page, @Query("size") int size
            , ChanceCallback<BaseList<FavDetail>> callback);

    @GET("/leader/candidates/invite/todo_list")
    void getHInvitePending(@Query("page") int page, @Query("size") int size
            , ChanceCallback<BaseList<FavDetail>> callback);

    /**
     * The same InterviewInfo goes out as body and comes back as content. hRefuse and
     * hOtherInterview below repeat this shape on the refuse and offline paths.
     */
    @POST("/leader/interview/accept")
    void hInterview(@Body InterviewInfo info, Callback<Result<InterviewInfo>> callback);

    @POST("/leader/interview/refuse")
    void hRefuse(@Body InterviewInfo info, Callback<Result<InterviewInfo>> callback);

    @POST("/leader/interview/offline")
    void hOtherInterview(@Body InterviewInfo info, Callback<Result<InterviewInfo>> callback);

    /**
     * Content is a map from string keys to integers, like getInviteNum.
     */
    @GET("/leader/candidates/stat")
    void getLikeAndAcceptNum(Callback<Result<HashMap<String, Integer>>> callback);

    /**
     * A Hunter body patches the record named by id.
     */
    @PATCH("/hunter/{id}")
    void updateHunterInfo(@Body Hunter hunter, @Path("id") String id, Callback<Result> callback);

    /**
     * The argument named jobId fills {candidateId}, so what reaches the server is a candidate id.
     */
    @GET("/leader/candidate/{candidateId}/invite_company_by_candidate")
    void getCReceiveInvitationList(@Path("candidateId") String jobId,
            Callback<Result<ArrayList<ReceiveInvitation>>> callback);

    /**
     * Both ids go in the path, jobId first and candidateId second.
     */
    @GET("/leader/job/{jobId}/candidate/{candidateId}/info")
    void getFavJdDetail(@Path("jobId") String jobId, @Path("candidateId") String candidateId,
            ChanceCallback<FavDetail> callback);

    /**
     * workId fills the path, and the content is an unpaged ProjectList list.
     */
    @GET("/user/project/list/{workId}")
    void searchProject(@Path("workId") String workId,
            Callback<Result<ArrayList<ProjectList>>> callback);

    /**
     * This and the two liked-job lists that follow share the same paging and FavDetail reply type.
     */
    @GET("/leader/candidates/liked_job/todo_list")
    void getHJDPending(@Query("page") int page, @Query("size") int size
            , ChanceCallback<BaseList<FavDetail>> callback);

    @GET("/leader/candidates/liked_job/accept_interview_list")
    void getHFInterview(@Query("page") int page, @Query("size") int size
            , ChanceCallback<BaseList<FavDetail>> callback);

    @GET("/leader/candidates/liked_job/refuse_interview_list")
    void getHFRefused(@Query("page") int page, @Query("size") int size
            , ChanceCallback<BaseList<FavDetail>> callback);

    /**
     * A single category query value; the content is a BaseList even though no paging is sent.
     */
    @GET("/leader/candidates/filter")
    void filterCandidate(@Query("category") String category,
            Callback<Result<BaseList<UserBasic>>> callback);


    /**
     * The body is a string-to-string map, so every value must already be text.
     */
    @POST("/leader/invite/send")
    void sendInvite(@Body Map<String, String> data, Callback<Result> callback);

    /**
     * Raw ChanceCallback, so the reply content is untyped.
     */
    @POST("/comment")
    void postComment(@Body Comment comment, ChanceCallback callback);

    /**
     * Same shape as postComment, with a HunterComment body.
     */
    @POST("/comment/hunter_service")
    void postHunterComment(@Body HunterComment comment, ChanceCallback callback);

    /**
     * The reply content is read as a HunterComment.
     */
    @PATCH("/comment/hunter_service/{id}")
    void modifyHunterComment(@Path("id") String id, @Body HunterComment comment,
            ChanceCallback<HunterComment> callback);

    /**
     * Since ChanceCallback<T> maps to Result<T>, the type argument Result<ProjectList> makes the
     * expected reply Result<Result<ProjectList>>.
     */
    @PATCH("/user/project/{projectId}")
    void updateProject(@Path("projectId") String projectId,
            @Body ProjectList projectList, ChanceCallback<Result<ProjectList>> callback);

    /**
     * As in updateProject, the type argument Result makes the expected reply a Result nested
     * inside a Result.
     */
    @DELETE("/user/project/delete/{projectId}")
    void deleteProject(@Path("projectId") String projectId, ChanceCallback<Result> callback);

    /**
     * Content is an unpaged list of Broker.
     */
    @GET("/broker/showList")
    void brokerShow(Callback<Result<ArrayList<Broker>>> callback);

    /**
     * POST with no body and no parameters.
     */
    @POST("/broker/apply")
    void applyBroker(Callback<Result> callback);

    /**
     * Content is a BrokerStatus.
     */
    @GET("/broker/status")
    void brokerStatus(Callback<Result<BrokerStatus>> callback);

    /**
     * Content is a single Broker, not a list.
     */
    @GET("/broker/profession")
    void searchBroker(@Query("profession") String profession,
            Callback<Result<Broker>> callback);

    /**
     * Free-form string map as body.
     */
    @POST("/broker/ask")
    void askBroker(@Body Map<String,String> map,
            Callback<Result> callback);

    /**
     * userId fills {id}, and the content is an Invite.
     */
    @GET("/alpha/{id}")
    void getAlpha(@Path("id") String userId
            , Callback<Result<Invite>> callback);

    /**
     * Company search that returns a plain list of SearchTuple, the same element type as the mask
     * list below.
     */
    @GET("/search/company")
    void searchShield(@Query("query") String query,
            Callback<Result<ArrayList<SearchTuple>>> callback);

    /**
     * The body is a raw Map, so key and value types are not checked at compile time.
     */
    @POST("/user/maskCompany")
    void addShieldCompany(@Body Map map,
            Callback<Result> callback);

    /**
     * Unpaged SearchTuple list.
     */
    @GET("/user/maskCompanyList")
    void searchShieldCompanyList(Callback<Result<ArrayList<SearchTuple>>> callback);

    /**
     * Takes a raw Map body like addShieldCompany.
     */
    @POST("/user/removeMaskCompany")
    void removeShieldCompany(@Body Map map,
            Callback<Result> callback);
}
