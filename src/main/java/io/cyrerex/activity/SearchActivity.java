/*
 * Runs a live search screen with two modes that share one list and adapter. With an empty box it
 * shows hot entries from hotSearch (adapter type 1). With text it pages through search results
 * (adapter type 2), and the XListView footer's onLoadMore raises page and asks for the next one.
 * State is shared through query, page and totalPages: each text change resets paging through
 * clearSearch before a request, and every reply first checks that the query it was made for is
 * still current. A tap on an item opens a different screen depending on the adapter type and the
 * tuple's type string.
 */
package io.cyrerex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import io.cyrerex.R;
import io.cyrerex.adapter.SearchAdapter;
import io.cyrerex.api.ChanceClient;
import io.cyrerex.cache.CacheManager;
import io.cyrerex.library.utils.ToastUtils;
import io.cyrerex.library.views.HantiEditText;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.library.views.xlist.XListView;
import io.cyrerex.model.BaseList;
import io.cyrerex.model.SearchTuple;
import io.cyrerex.model.base.Result;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.activity_search)
public class SearchActivity extends BaseActivity implements XListView.IXListViewListener {

    /**
     * Created in onCreate and used for both modes; setType switches it between hot entries (1) and
     * search results (2), and itemClick reads that type back to pick where a tap goes.
     */
    private SearchAdapter adapter;
    private final Interpolator mInterpolator = new AccelerateDecelerateInterpolator();
    private static final int TRANSLATE_DURATION_MILLIS = 800;

    @ViewById
    HantiEditText editSearch;
    @ViewById
    View layoutSearchBar;
    @ViewById
    XListView listSearch;
    @ViewById
    HantiTextView textEmpty;
    @ViewById
    HantiTextView textTips;

    /**
     * Obtained in onCreate and used only by hideSoftInput and showSoftInput.
     */
    InputMethodManager inputManager;

    /**
     * Latest text of the search box, set on every change. Null or empty means hot mode. Callbacks
     * compare against it to discard stale replies.
     */
    private String query;

    /**
     * Page numbers start at 1; clearSearch resets page to 1 for each new query.
     */
    private int page = 1;
    /**
     * Fixed page size sent with every search request.
     */
    private int pageSize = 20;
    /**
     * Page count from the latest search reply; still 0 before any reply, so onLoadMore then only
     * stops the footer.
     */
    private int totalPages;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must exist before afterViews attaches it to the list, and the input manager must be
        // ready before afterViews calls showSoftInput.
        adapter = new SearchAdapter(this);
        inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @AfterViews
    void afterViews() {
        // Only footer loading is used; pull-to-refresh stays off, which matches the empty
        // onRefresh.
        listSearch.setPullRefreshEnable(false);
        listSearch.setXListViewListener(this);
        listSearch.setAdapter(adapter);
        // Touching the list dismisses the keyboard. Returning false lets the list still scroll and
        // receive item clicks.
        listSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftInput();
                return false;
            }
        });
        editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // The search key only hides the keyboard, and only when there is text; the request
                // itself was already sent by afterTextChange. Returning true consumes every editor
                // action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!TextUtils.isEmpty(editSearch.getEditableText().toString())) {
                        hideSoftInput();
                    }
                }
                return true;
            }
        });

        // query is still null here, so getHot's guard passes and the hot entries fill the list on
        // first show.
        showSoftInput();
        getHot();
    }

    /**
     * Every text change fires a request; a reply that arrives after the query changed is dropped.
     */
    @AfterTextChange({R.id.editSearch})
    void afterTextChange(Editable editable, TextView tv) {
        // Both branches reset paging first, so any following request asks for page 1. The empty
        // branch also undoes a "no results" state by hiding textEmpty and showing the list again.
        query = editable.toString();
        if (TextUtils.isEmpty(query)) {
            textEmpty.setVisibility(View.GONE);
            listSearch.setVisibility(View.VISIBLE);
            clearSearch();
            getHot();
        } else {
            clearSearch();
            search();
        }
    }

    private void getHot() {
        ChanceClient.hotSearch(new Callback<Result<ArrayList<SearchTuple>>>() {

            @Override
            public void success(Result<ArrayList<SearchTuple>> result,
                                Response response) {
                // Hot entries are for an empty box only; text typed since makes this reply old.
                if (!TextUtils.isEmpty(query)) {
                    return;
                }
                ArrayList<SearchTuple> searchTuples = result.getContent();
                // Hot entries always replace what the list held and switch it to hot mode, even
                // when the reply is empty.
                adapter.clear();
                adapter.setType(1);
                // The tips header is shown only when there is at least one hot entry to sit under
                // it.
                if (searchTuples == null || searchTuples.isEmpty()) {
                    textTips.setVisibility(View.GONE);
                } else {
                    textTips.setVisibility(View.VISIBLE);
                    adapter.addAll(searchTuples);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    /**
     * 搜索
     */
    private void search() {
        // Captures the query at send time so the callbacks can tell whether their reply still
        // matches the box.
        final String asked = query;
        ChanceClient.search(page, pageSize, query,
                new Callback<Result<BaseList<SearchTuple>>>() {

                    @Override
                    public void success(Result<BaseList<SearchTuple>> result,
                                        Response response) {
                        // A reply to an older query is dropped.
                        if (!asked.equals(query)) {
                            return;
                        }
                        BaseList<SearchTuple> baseList = result.getContent();
                        // A page-1 reply replaces hot entries or older results and switches to
                        // result mode. Later pages append to what is already shown.
                        if (page == 1) {
                            textTips.setVisibility(View.GONE);
                            adapter.clear();
                            adapter.setType(2);
                            adapter.notifyDataSetChanged();
                        }
                        if (baseList != null) {
                            ArrayList<SearchTuple> searchTuples = baseList.getList();
                            totalPages = result.getContent().getTotalPages();
                            // The footer stays enabled only while pages remain. For example, page
                            // 2 of 3 keeps it on, while page 3 of 3 or 1 of 1 turns it off.
                            if (page < totalPages) {
                                listSearch.setPullLoadEnable(true);
                            } else {
                                listSearch.setPullLoadEnable(false);
                            }
                            // Ends the footer spinner when this reply answers a load-more.
                            if (listSearch.getPullLoading()) {
                                listSearch.stopLoadMore();
                            }
                            // An empty page hides the list and shows textEmpty; a non-empty one
                            // reverses that.
                            if (searchTuples == null || searchTuples.isEmpty()) {
                                textEmpty.setVisibility(View.VISIBLE);
                                listSearch.setVisibility(View.GONE);
                            } else {
                                adapter.addAll(searchTuples);
                                textEmpty.setVisibility(View.GONE);
                                listSearch.setVisibility(View.VISIBLE);
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            // With no content in the reply, only the spinners are stopped and the
                            // list is left as it was.
                            listSearch.stopRefresh();
                            listSearch.stopLoadMore();
                        }

                    }

                    // A failed load-more gives its page back and stops the footer.
                    @Override
                    public void failure(RetrofitError error) {
                        if (!asked.equals(query)) {
                            return;
                        }
                        // Example: a failed request for page 3 sets page back to 2, so the next
                        // onLoadMore asks for page 3 again.
                        if (listSearch.getPullLoading()) page--;
                        listSearch.stopRefresh();
                        listSearch.stopLoadMore();
                    }
                });
    }

    @ItemClick(R.id.listSearch)
    void itemClick(SearchTuple searchTuple) {
        if (searchTuple != null) {
            // Hot entries carry type strings "1" to "4", which map to index 0 to 3. Any other
            // value leaves index at -1, and the tap does nothing.
            if (adapter.getType() == 1) {
                int index = -1;
                switch (searchTuple.getType()) {
                    case "1":
                        index = 0;
                        break;
                    case "2":
                        index = 1;
                        break;
                    case "3":
                        index = 2;
                        break;
                    case "4":
                        index = 3;
                        break;

                    default:
                        break;
                }
                switch (index) {
                    case 0:
                        // Company, news and template screens get the entry's name as "title".
                        Intent companyIntent = new Intent(this, NearbyCompanyActivity_.class);
                        companyIntent.putExtra("title", searchTuple.getName());
                        startActivity(companyIntent);
                        break;
                    case 1://搜索机会
                        // Opening matching jobs requires a login and a complete profile. Without a
                        // complete profile, a toast is shown and the profile screen opens; without
                        // a login, the verify screen opens instead.
                        if (CacheManager.isLogin()) {
                            if (CacheManager.isInfoComplete()) {
                                Intent chanceIntent = new Intent(this, MatchJobsActivity_.class);
                                chanceIntent.putExtra("title", searchTuple.getName());
                                startActivity(chanceIntent);
                            } else {
                                ToastUtils.toast(R.string.info_not_complete);
                                Intent infonIntent = new Intent(this, CandidateInfoActivity_.class);
                                startActivity(infonIntent);
                            }
                        } else {
                            Intent intent = new Intent(this, VerifyActivity_.class);
                            startActivity(intent);
                        }

                        break;
                    case 2://热点快讯
                        Intent newsIntent = new Intent(this, HotNewsActivity_.class);
                        newsIntent.putExtra("title", searchTuple.getName());
                        startActivity(newsIntent);
                        break;
                    case 3:
                        // Type "4" entries also pass their url to the template screen.
                        Intent taskIntent = new Intent(this, TemplateActivity_.class);
                        taskIntent.putExtra("url", searchTuple.getUrl());
                        taskIntent.putExtra("title", searchTuple.getName());
                        startActivity(taskIntent);
                        break;

                    default:
                        break;
                }
            } else {
                // Result entries route by "COMPANY" or "JOB". The entry id goes out as "companyId"
                // or "id" respectively, and any other type is ignored.
                int index = -1;
                switch (searchTuple.getType()) {
                    case "JOB":
                        index = 1;
                        break;
                    case "COMPANY":
                        index = 0;
                        break;


                    default:
                        break;
                }
                switch (index) {
                    case 0://公司详情
                        Intent companyIntent = new Intent(this, CompanyDetailActivity_.class);
                        companyIntent.putExtra("companyId", searchTuple.getId());
                        startActivity(companyIntent);
                        break;
                    case 1://职位详情
                        Intent jIntent = new Intent(this, JDDetailActivity_.class);
                        jIntent.putExtra("id", searchTuple.getId());
                        startActivity(jIntent);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Click({R.id.textCancel})
    void click(View view) {
        switch (view.getId()) {
            case R.id.textCancel:
                finish();
                // Called after finish so that the fade replaces the default exit animation.
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;

            default:
                break;
        }
    }

    private void hideSoftInput() {
        // Uses the search box's window token, so it works wherever focus currently is.
        inputManager.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
    }

    private void showSoftInput() {
        inputManager.showSoftInput(editSearch, 0);
    }

    /**
     * Resets paging and the footer only; the adapter keeps the old entries until the page-1 reply
     * or a hot reply clears them.
     */
    public void clearSearch() {
        page = 1;
        listSearch.setPullLoadEnable(false);
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // page is raised before search() because search reads it. Once the last page is reached,
        // the footer spinner is just stopped.
        if (page < totalPages) {
            page++;
            search();
        } else {
            listSearch.stopLoadMore();
        }
    }
}
