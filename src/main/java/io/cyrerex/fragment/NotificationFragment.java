package io.cyrerex.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.squareup.otto.Subscribe;

import io.cyrerex.R;
import io.cyrerex.activity.FavDetailActivity_;
import io.cyrerex.activity.MainActivity_;
import io.cyrerex.activity.MatchJobsActivity_;
import io.cyrerex.activity.ReadedMyProfileActivity_;
import io.cyrerex.adapter.NotifyAdapter;
import io.cyrerex.api.ChanceCallback;
import io.cyrerex.api.ChanceClient;
import io.cyrerex.cache.CacheManager;
import io.cyrerex.hactivity.HFavDetailActivity_;
import io.cyrerex.hactivity.HMainActivity_;
import io.cyrerex.library.views.xlist.XListView;
import io.cyrerex.model.BaseList;
import io.cyrerex.model.OnOpenEvent;
import io.cyrerex.model.base.Result;
import io.cyrerex.otto.LoginEvent;
import io.cyrerex.otto.NotiDotEvent;
import io.cyrerex.push.Notify;

import java.util.ArrayList;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

import retrofit.client.Response;

@EFragment(R.layout.fragment_nofication)
public class NotificationFragment extends BaseFragment implements XListView.IXListViewListener {
    @ViewById
    XListView listNotify;
    /**
     * Created in onCreate rather than afterViews so the same adapter survives the view being
     * rebuilt and is never null when a bus event arrives.
     */
    NotifyAdapter adapter;

    /**
     * Page size sent with every notification request, for both refresh and load more.
     */
    int size = 20;

    /**
     * Paging cursor: set to the current time on refresh, then moved to the timeline of the last
     * item received, so each load more asks for items older than what is already shown.
     */
    long timeline;

    @ViewById
    ImageView imageEmpty;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new NotifyAdapter(getActivity());
    }

    @AfterViews
    void afterViews() {
        listNotify.setAdapter(adapter);
        listNotify.setXListViewListener(this);
        listNotify.setEmptyView(imageEmpty);

        // A logged-out user gets no request; the list is emptied and the badge is cleared instead.
        if(CacheManager.isLogin()){
            onRefresh();
        }else{
            adapter.clear();
            adapter.notifyDataSetChanged();
            // Count 0 hides the notification dot in RightNotificationFragment.
            bus.post(new NotiDotEvent(0));
        }
    }

    @ItemClick(R.id.listNotify)
    void itemClick(Notify notify) {
        Intent intent = null;
        String notiType = notify.getType();
        Map<String, String> notiParam = notify.getParam() ;
    // Types in this list open a screen that reads no parameters, so they pass even when the param
    // map is null; every other type needs a non-null map because its case reads jobId and
    // candidateId from it.
    if(notiParam!=null||"FIND_NEW_JOBS".equals(notiType)
      ||"FIND_NEW_CANDIDATES".equals(notiType)
      ||"LEADER_LOOKED_CANDIDATE".equals(notiType)
      ||"APPLY_BROKER_SUCCESS".equals(notiType)
      ||"APPLY_BROKER_FAIL".equals(notiType)){
    Context mContext = getActivity();
        // A null type that passes the check above makes this string switch throw a
        // NullPointerException.
        switch (notiType) {
            case "LEADER_SEND_INVITE":
                intent = new Intent(mContext, FavDetailActivity_.class);
                intent.putExtra("jobId", notiParam.get("jobId"));
                intent.putExtra("candidateId", notiParam.get("candidateId"));
                intent.putExtra("title","收到邀约");
                break;

            case "LEADER_REFUSE_INTERVIEW":
                intent = new Intent(mContext, FavDetailActivity_.class);
                intent.putExtra("jobId", notiParam.get("jobId"));
                intent.putExtra("candidateId", notiParam.get("candidateId"));
                intent.putExtra("title","未获得面试");
                break;

            case "LEADER_SEND_INTERVIEW":
                intent = new Intent(mContext, FavDetailActivity_.class);
                intent.putExtra("jobId", notiParam.get("jobId"));
                intent.putExtra("candidateId", notiParam.get("candidateId"));
                intent.putExtra("title","获得面试");
                break;

            case "FIND_NEW_JOBS":
                intent = new Intent(mContext, MatchJobsActivity_.class);
                break;

            case "CANDIDATE_ACCEPT_LEADER_INVITE":
                intent = new Intent(mContext, HFavDetailActivity_.class);
                intent.putExtra("jobId", notiParam.get("jobId"));
                intent.putExtra("candidateId", notiParam.get("candidateId"));
                intent.putExtra("title","接受邀请");
                break;

            case "CANDIDATE_LIKE_JOB":
                intent = new Intent(mContext, HFavDetailActivity_.class);
                intent.putExtra("jobId", notiParam.get("jobId"));
                intent.putExtra("candidateId", notiParam.get("candidateId"));
                intent.putExtra("title","对我职位感兴趣");
                break;

            case "CANDIDATE_REFUSE_LEADER_INVITE":
                intent = new Intent(mContext, HFavDetailActivity_.class);
                intent.putExtra("jobId", notiParam.get("jobId"));
                intent.putExtra("candidateId", notiParam.get("candidateId"));
                intent.putExtra("title","拒绝邀请");
                break;

            case "FIND_NEW_CANDIDATES":
                intent = new Intent(mContext, HMainActivity_.class);
                intent.putExtra("toMain",true);
                break;

            case "LEADER_LOOKED_CANDIDATE":
                intent = new Intent(mContext, ReadedMyProfileActivity_.class);
                break;
            case "APPLY_BROKER_SUCCESS":
                intent = new Intent(mContext, MainActivity_.class);
                intent.putExtra("toBroker",true);
                break;
            case "APPLY_BROKER_FAIL":
                intent = new Intent(mContext, MainActivity_.class);
                intent.putExtra("toBroker",true);
                break;
        }
        // unknown notification types have no target screen
        if (intent != null) {
            startActivity(intent);
        }
    }
    }

    @Override
    public void onRefresh() {
        listNotify.pullRefreshing();
        // Resetting the cursor to now makes the request start from the newest notifications rather
        // than continuing from an old page.
        timeline = System.currentTimeMillis();

        // The role argument is 2 for a leader and 1 otherwise; the same rule builds the cache key
        // below, so the two must change together.
        ChanceClient.getNotifyList(size, 1, CacheManager.isLeader() ? 2 : 1, timeline, new ChanceCallback<BaseList<Notify>>() {
            @Override
            public void successed(Result<BaseList<Notify>> result, Response response) {
                listNotify.stopRefresh();
                if (result.getStatus() == 1) {

                    // A successful refresh counts as having seen the notifications, so the dot is
                    // cleared even when the list is empty.
                    bus.post(new NotiDotEvent(0));

                    BaseList<Notify> notificationList = result.getContent();

                    ArrayList<Notify> list = notificationList.getList();
                    // Cleared only after a successful response, so a failed refresh keeps the old
                    // items on screen.
                    adapter.clear();
                    if (list != null && list.size() > 0) {
                        // Key is user id followed by role, for example id 42 as a leader gives
                        // "422"; the value is the timeline of the first, newest item.
                        cache.put(CacheManager.getId() + "" + (CacheManager.isLeader() ? 2 : 1), (list.get(0).getTimeline()));//记住最新的通知时间线
                        timeline = list.get(list.size() - 1).getTimeline();

                        adapter.addAll(list);
                        // Load more stays enabled while fewer items are shown than the server
                        // total, for example 20 shown of 45.
                        if ((adapter.getCount()) < notificationList.getTotal()) {
                            listNotify.setPullLoadEnable(true);
                        } else {
                            listNotify.setPullLoadEnable(false);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onLoadMore() {
        // Reuses the cursor left by the last response; the second argument stays 1 because paging
        // is driven by timeline, not by page number.
        ChanceClient.getNotifyList(size, 1, CacheManager.isLeader() ? 2 : 1, timeline, new ChanceCallback<BaseList<Notify>>() {
            @Override
            public void successed(Result<BaseList<Notify>> result, Response response) {
                listNotify.stopLoadMore();
                if (result.getStatus() == 1) {
                    BaseList<Notify> notificationList = result.getContent();

                    ArrayList<Notify> list = notificationList.getList();
                    if (list != null && list.size() > 0) {
                        timeline = list.get(list.size() - 1).getTimeline();
                        adapter.addAll(list);
                        if ((adapter.getCount()) < notificationList.getTotal()) {
                            listNotify.setPullLoadEnable(true);
                        } else {
                            listNotify.setPullLoadEnable(false);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * A login or logout event reloads or empties the list the same way afterViews does.
     */
    @Subscribe
    public void onLoginEvent(LoginEvent event){
        if(CacheManager.isLogin()){
            onRefresh();
        }else{
            adapter.clear();
            adapter.notifyDataSetChanged();
            bus.post(new NotiDotEvent(0));
        }
    }

    /**
     * Opening this screen reloads or empties it depending on login state.
     */
    @Subscribe
    public void onOpenEvent(OnOpenEvent event) {
        if(CacheManager.isLogin()){
            onRefresh();
        }else{
            adapter.clear();
            adapter.notifyDataSetChanged();
            bus.post(new NotiDotEvent(0));
        }
    }
}
