/*
 * Shows a feed of topic cards followed by recommended job cards, with an optional
 * profile-completion card mixed in. A refresh first fetches the topic list; its callback clears
 * the adapter, adds the topics and then requests the current page of recommended jobs, whose
 * callback appends job items and enables load-more while pages remain. A scroll-distance listener
 * stores delta and total, and the up/down scroll callbacks use total to slide the top bar and swap
 * the floating search button. The adapter lives as long as the fragment, so when views are rebuilt
 * the saved list state is restored instead of reloading. A login event reloads the profile data
 * and refreshes.
 */
package io.cyrerex.fragment;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melnykov.fab.FloatingActionButton;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.squareup.otto.Subscribe;

import io.cyrerex.R;
import io.cyrerex.activity.App;
import io.cyrerex.activity.CandidateDetailActivity_;
import io.cyrerex.activity.CandidateInfoActivity_;
import io.cyrerex.activity.HotNewsActivity_;
import io.cyrerex.activity.JDDetailActivity_;
import io.cyrerex.activity.MatchJobsActivity_;
import io.cyrerex.activity.NearbyCompanyActivity_;
import io.cyrerex.activity.SearchActivity_;
import io.cyrerex.activity.TemplateActivity_;
import io.cyrerex.activity.VerifyActivity_;
import io.cyrerex.adapter.TopicAndJDAdapter;
import io.cyrerex.api.ChanceClient;
import io.cyrerex.cache.CacheManager;
import io.cyrerex.library.utils.ToastUtils;
import io.cyrerex.library.views.HantiButton;
import io.cyrerex.library.views.xlist.XListView;
import io.cyrerex.model.BaseList;
import io.cyrerex.model.Expand;
import io.cyrerex.model.JDDetail;
import io.cyrerex.model.Topic;
import io.cyrerex.model.TopicAndJD;
import io.cyrerex.model.base.Result;
import io.cyrerex.otto.LoginEvent;
import io.cyrerex.view.ListScrollDistanceCalculator;
import io.cyrerex.view.OnDetectScrollListener;
import io.cyrerex.view.SXListView;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EFragment(R.layout.fragment_main)
public class MainFragment extends BaseFragment implements XListView.IXListViewListener {
    /**
     * Duration shared by the slide and the fade in toggle.
     */
    private static final int TRANSLATE_DURATION_MILLIS = 200;
    private final Interpolator mInterpolator = new AccelerateDecelerateInterpolator();
    /**
     * Last show value passed to toggle; toggle does nothing when asked for the same value again
     * unless forced.
     */
    private boolean mVisible;
    @ViewById
    View layoutTop;
    @ViewById
    SXListView listMain;
    @ViewById
    LinearLayout layoutFailure;
    @ViewById
    HantiButton btnRefresh;

    @ViewById
    FloatingActionButton fab;

    /**
     * Guards afterViews so setup runs once per view lifetime; onDestroyView resets it so rebuilt
     * views are set up again.
     */
    private boolean afterviews;
    private TopicAndJDAdapter adapter;
    /**
     * One-based page of the job list last requested: onRefresh resets it to 1, onLoadMore raises
     * it, and a failed pull-load lowers it back.
     */
    private int page = 1;
    private int pageSize = 20;
    /**
     * Page count from the last job reply; load-more only runs while page is below it.
     */
    private int totalPages;
    /**
     * Profile data that decides whether the completion card is shown; reread from App on create
     * and after login.
     */
    private Expand expand;
    /**
     * Latest values from the scroll-distance listener: delta drives translateBg, total is compared
     * with topHeight to hide the top bar.
     */
    private int delta;
    private int total;
    /**
     * 54 converted by getPx; used both as the blank header's height and as the scroll threshold
     * for hiding the top bar.
     */
    private int topHeight;
    /**
     * Saved list state, restored when views are rebuilt while the adapter still holds items.
     */
    private Parcelable stated;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than in afterViews so its items outlive the views and can be shown
        // again without a new request.
        adapter = new TopicAndJDAdapter(getActivity());
        topHeight = getPx(54);
        expand = App.getExpand();
    }

    @AfterViews
    void afterViews() {
        if (!afterviews) {
            afterviews = true;
            initTop("机会", true, true, null, false, true);

            // The blank spacer is added only when the list holds exactly one header, so its items
            // start below the top bar and repeated setup on the same list doesn't stack spacers.
            if (listMain.getHeaderViewsCount() == 1) {
                View view = new View(getActivity());
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, topHeight);
                view.setLayoutParams(params);
                listMain.addHeaderView(view);
            }
            listMain.setAdapter(adapter);
            listMain.setXListViewListener(this);
            // Pull-to-refresh is off; reloads come from onRefresh below, the refresh button and
            // the login event.
            listMain.setPullRefreshEnable(false);
            // Captures an initial state so the restore below never receives null.
            if (stated == null) {
                stated = listMain.onSaveInstanceState();
            }
            fab.setColorNormalResId(R.color.transparent);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), SearchActivity_.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            });
            ListScrollDistanceCalculator calculator = new ListScrollDistanceCalculator();
            calculator.setScrollDistanceListener(new ListScrollDistanceCalculator.ScrollDistanceListener() {
                @Override
                public void onScrollDistanceChanged(int delta, int total) {
                    MainFragment.this.delta = delta;
                    MainFragment.this.total = total;
                }
            });
            listMain.setOnScrollListener(calculator);
            listMain.setOnDetectScrollListener(new OnDetectScrollListener() {
                Matrix imageMatrix;

                @Override
                public void onUpScrolling() {
                    fab.show(true);
                    fab.setVisibility(View.GONE);
                    toggle(false, true, false, layoutTop);
                }

                @Override
                public void onDownScrolling() {
                    // The bar is hidden only once the list has moved farther than topHeight, so it
                    // stays while the spacer header is still on screen; with topHeight 108 px, a
                    // total of -100 leaves it in place and -120 hides it.
                    if (Math.abs(total) > topHeight) {
                        fab.hide(true);
                        fab.setVisibility(View.VISIBLE);
                        toggle(true, true, false, layoutTop);
                    }
                }
            });
            // An adapter that already has items means the views were rebuilt, so the scroll
            // position is restored instead of fetching again.
            if (adapter.getCount() > 0) {
                listMain.onRestoreInstanceState(stated);
            } else {
                onRefresh();
            }
        }
    }

    /**
     * Shifts the background image of each topic or job card vertically by the scroll delta, scaled
     * by the visible span and the holder's own delta; e.g. delta 30, three rows of height 200 and
     * holder delta 40 give 30 / 600 * 40 = 2 px.
     */
    public void translateBg(Matrix matrix) {
        int first = listMain.getFirstVisiblePosition();
        int last = listMain.getLastVisiblePosition();
        for (int i = 0; i < last - first; i++) {
            Object object = listMain.getChildAt(i).getTag();
            if (object instanceof TopicAndJDAdapter.ViewHolderTopic) {
                TopicAndJDAdapter.ViewHolderTopic holder = (TopicAndJDAdapter.ViewHolderTopic) object;
                if (holder != null) {
                    ImageView imageView = holder.imageBg;
                    Matrix imageMatrix = imageView.getImageMatrix();
                    imageMatrix.postTranslate(0, delta / ((last - first) * adapter.height * 1.0f) * holder.delta);
                    imageView.setImageMatrix(imageMatrix);
                    imageView.invalidate();
                }
            } else if (object instanceof TopicAndJDAdapter.ViewHolderJD) {
                TopicAndJDAdapter.ViewHolderJD holder = (TopicAndJDAdapter.ViewHolderJD) object;
                if (holder != null) {
                    ImageView imageView = holder.imageBg;
                    Matrix imageMatrix = imageView.getImageMatrix();
                    imageMatrix.postTranslate(0, delta / ((last - first) * adapter.height * 1.0f) * holder.delta);
                    imageView.setImageMatrix(imageMatrix);
                    imageView.invalidate();
                }
            }
        }
    }

    Callback<Result<BaseList<Topic>>> callback = new Callback<Result<BaseList<Topic>>>() {

        @Override
        public void success(Result<BaseList<Topic>> result, Response response) {
            hideLoadingDialog();
            // Like jdcallback: with the views gone the list is emptied, to be loaded again.
            if (listMain == null) {
                adapter.clear();
                return;
            }
            // A null content shows the failure layout, yet the job request at the end is still
            // made in both cases.
            BaseList<Topic> topicBaseList = result.getContent();
            if (topicBaseList != null) {
                ArrayList<Topic> topics = result.getContent().getList();
                // A reply after a failed one shows the list again.
                layoutFailure.setVisibility(View.GONE);
                listMain.setVisibility(View.VISIBLE);

                // The adapter is cleared for every topic reply, an empty topic list included, so
                // the jobs that follow replace the old items.
                adapter.clear();
                if (topics != null && !topics.isEmpty()) {
                    for (Topic topic : topics) {
                        TopicAndJD topicAndJD = new TopicAndJD();
                        topicAndJD.setTopic(topic);
                        adapter.addItem(topicAndJD);
                    }
                }
                adapter.notifyDataSetChanged();
            } else {
                layoutFailure.setVisibility(View.VISIBLE);
                listMain.setVisibility(View.GONE);
            }
            // Chaining the job request here makes jobs always land after the topics in the
            // adapter; it uses the current page value.
            ChanceClient.getRecommendJobList(page, pageSize, jdcallback);
        }

        @Override
        public void failure(RetrofitError error) {
            hideLoadingDialog();
            if (listMain == null) {
                return;
            }
            // On a topic failure the list is swapped for the failure layout with its refresh
            // button, and no job request is made.
            layoutFailure.setVisibility(View.VISIBLE);
            listMain.setVisibility(View.GONE);
        }
    };

    Callback jdcallback = new Callback<Result<BaseList<JDDetail>>>() {

        @Override
        public void failure(RetrofitError error) {
            hideLoadingDialog();
            if (listMain == null) {
                return;
            }
            // A failed pull-load rolls page back so the next load-more asks for the same page
            // again; e.g. a failed request for page 3 leaves page at 2.
            if (listMain.getPullLoading()) page--;
            listMain.stopRefresh();
            listMain.stopLoadMore();
        }

        @Override
        public void success(Result<BaseList<JDDetail>> baseListResult, Response response) {
            hideLoadingDialog();
            if (listMain == null) {
                adapter.clear();
                return;
            }
            if (baseListResult.getContent() != null) {
                ArrayList<JDDetail> jdDetails = baseListResult.getContent().getList();
                totalPages = baseListResult.getContent().getTotalPages();
                // Example: page 2 of 3 keeps load-more on; page 3 of 3 turns it off.
                if (page < totalPages) {
                    listMain.setPullLoadEnable(true);
                } else {
                    listMain.setPullLoadEnable(false);
                }
                // The card goes before the job at index 5, so it sits after the fifth job, only
                // when logged in, on page 1 and with completion under 80.
                if (jdDetails != null && !jdDetails.isEmpty()) {
                    for (int i = 0; i < jdDetails.size(); i++) {
                        // Insert the profile-completion card after the fifth job on the first page
                        if (CacheManager.isLogin() && page == 1 && i == 5 && expand != null && expand.getInfoCompletePercent() < 80) {
                            TopicAndJD topicAndJD = new TopicAndJD();
                            topicAndJD.setExpand(expand);
                            adapter.addItem(topicAndJD);
                        }
                        TopicAndJD topicAndJD = new TopicAndJD();
                        topicAndJD.setJob(jdDetails.get(i));
                        adapter.addItem(topicAndJD);
                    }
                    // With fewer than five jobs on page 1 the card goes at the end instead; this
                    // branch checks no login state. With exactly five jobs neither branch adds the
                    // card.
                    if (page == 1 && jdDetails.size() < 5 && expand != null && expand.getInfoCompletePercent() < 80) {
                        TopicAndJD topicAndJD = new TopicAndJD();
                        topicAndJD.setExpand(expand);
                        adapter.addItem(topicAndJD);
                    }
                }
                adapter.notifyDataSetChanged();
                // The load-more footer is stopped only when the reply came from a pull-load; a
                // null content stops both refresh and load-more.
                if (listMain.getPullLoading()) {
                    listMain.stopLoadMore();
                }
            } else {
                listMain.stopRefresh();
                listMain.stopLoadMore();
            }
        }

    };

    /**
     * show true slides the view up by its own height and fades it to transparent; false returns it
     * to zero offset and full opacity. force skips the same-value check and the wait for layout.
     */
    private void toggle(boolean show, boolean animate, boolean force, View view) {
        if (mVisible != show || force) {
            mVisible = show;
            int height = view.getHeight();
            // A height of 0 means the view has not been laid out, so the move is retried from a
            // one-shot pre-draw listener.
            if (height == 0 && !force) {
                ViewTreeObserver vto = view.getViewTreeObserver();
                if (vto.isAlive()) {
                    final boolean finalShow = show;
                    final boolean finalAnimate = animate;
                    final View finalView = view;
                    // Not laid out yet: retry once the view is about to be drawn
                    vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            ViewTreeObserver vto = finalView.getViewTreeObserver();
                            if (vto.isAlive()) {
                                // Removing the listener first keeps it from firing on every frame;
                                // the retry passes force because mVisible already holds the new
                                // value.
                                vto.removeOnPreDrawListener(this);
                            }
                            toggle(finalShow, finalAnimate, true, finalView);
                            return true;
                        }
                    });
                    return;
                }
            }
            int anchorHeight = show ? -height : 0;
            if (animate) {
                ViewPropertyAnimator.animate(view)
                        .setInterpolator(mInterpolator)
                        .setDuration(TRANSLATE_DURATION_MILLIS)
                        .translationY(anchorHeight);
            } else {
                ViewHelper.setTranslationY(view, anchorHeight);
            }
            float alpha = show ? 0f : 1f;
            ViewPropertyAnimator.animate(view)
                    .setInterpolator(mInterpolator)
                    .setDuration(TRANSLATE_DURATION_MILLIS)
                    .alpha(alpha);
            // Below Honeycomb the view's clickable flag follows show.
            if (!hasHoneycombApi()) {
                view.setClickable(show);
            }
        }
    }

    private boolean hasHoneycombApi() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    @ItemClick(R.id.listMain)
    void itemClick(TopicAndJD topicAndJD) {
        // The item's kind is chosen by which field is set, checked in the order topic, job,
        // profile card.
        if (topicAndJD != null) {
            Topic topic = topicAndJD.getTopic();
            JDDetail jdDetail = topicAndJD.getJob();
            Expand e = topicAndJD.getExpand();
            if (topic != null) {
                // Topic types: 1 opens nearby companies, 2 opens matched jobs but first requires
                // login and a complete profile, 3 opens hot news, 4 opens a template page with the
                // topic's url; any other type does nothing.
                switch (topic.getType()) {
                    case 1:
                        Intent intent = new Intent(getActivity(), NearbyCompanyActivity_.class);
                        intent.putExtra("title", topic.getTitle());
                        startActivity(intent);
                        break;
                    case 2:
                        if (CacheManager.isLogin()) {
                            if (CacheManager.isInfoComplete()) {
                                Intent intentJD = new Intent(getActivity(), MatchJobsActivity_.class);
                                intentJD.putExtra("title", topic.getTitle());
                                startActivity(intentJD);
                            } else {
                                ToastUtils.toast(R.string.info_not_complete);
                                Intent i = new Intent(getActivity(), CandidateInfoActivity_.class);
                                startActivity(i);
                            }
                        } else {

                            Intent i = new Intent(getActivity(), VerifyActivity_.class);
                            startActivity(i);
                        }
                        break;
                    case 3:
                        Intent i = new Intent(getActivity(), HotNewsActivity_.class);
                        i.putExtra("title", topic.getTitle());
                        startActivity(i);
                        break;
                    case 4:
                        Intent intentTemplate = new Intent(getActivity(), TemplateActivity_.class);
                        intentTemplate.putExtra("url", topic.getUrl());
                        intentTemplate.putExtra("title", topic.getTitle());
                        startActivity(intentTemplate);
                        break;
                    default:
                        break;
                }
            } else if (jdDetail != null) {
                Intent i = new Intent(getActivity(), JDDetailActivity_.class);
                // The job detail screen receives the job's id under the key "id".
                i.putExtra("id", jdDetail.getJob().getId());
                startActivity(i);
            } else if (e != null) {
                Intent i = new Intent(getActivity(), CandidateDetailActivity_.class);
                startActivity(i);
            }
        }
    }

    @Click(R.id.btnRefresh)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRefresh:
                // Retries the topic request, which chains the job request, without resetting page.
                ChanceClient.getTopicList(callback);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Page is reset before the topic request because its callback requests jobs with this
        // value.
        page = 1;
        ChanceClient.getTopicList(callback);
    }

    @Override
    public void onLoadMore() {
        // Asking past the last page only stops the load-more footer.
        if (page < totalPages) {
            page++;
            showLoadingDialog();
            ChanceClient.getRecommendJobList(page, pageSize, jdcallback);
        } else {
            listMain.stopLoadMore();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        afterviews = false;
        // Saves the scroll position for the next afterViews, which restores it if the adapter
        // still has items.
        stated = listMain.onSaveInstanceState();
    }

    @Subscribe
    public void onLoginEvent(LoginEvent event) {
        // Reloads profile data so the completion card reflects the logged-in user, then refreshes
        // from page 1.
        expand = App.getExpand();
        onRefresh();
    }
}
