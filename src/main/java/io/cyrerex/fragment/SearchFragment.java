/*
 * Shows a search bar over a list that holds either hot items or paged search results for the typed
 * text. Hot items load when the fragment is created and whenever the query becomes empty. A
 * non-empty query asks ChanceClient.search for page 1, and the list's load-more footer asks for
 * the pages after it. The fields query and page are shared with the network callbacks, which drop
 * replies for a query or page that is no longer current. The adapter's type decides where a tapped
 * item leads.
 */
package io.cyrerex.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import io.cyrerex.R;
import io.cyrerex.activity.App;
import io.cyrerex.activity.CandidateDetailActivity_;
import io.cyrerex.activity.CompanyDetailActivity_;
import io.cyrerex.activity.HotNewsActivity_;
import io.cyrerex.activity.JDDetailActivity_;
import io.cyrerex.activity.MainActivity;
import io.cyrerex.activity.MatchJobsActivity_;
import io.cyrerex.activity.NearbyCompanyActivity_;
import io.cyrerex.activity.VerifyActivity_;
import io.cyrerex.activity.TemplateActivity_;
import io.cyrerex.adapter.SearchAdapter;
import io.cyrerex.api.ChanceClient;
import io.cyrerex.cache.CacheManager;
import io.cyrerex.library.utils.ToastUtils;
import io.cyrerex.library.views.HantiEditText;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.library.views.xlist.XListView;
import io.cyrerex.model.BaseList;
import io.cyrerex.model.Expand;
import io.cyrerex.model.SearchTuple;
import io.cyrerex.model.base.Result;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EFragment(R.layout.fragment_search)
public class SearchFragment extends BaseFragment implements XListView.IXListViewListener {
	
	@ViewById
	XListView listSearch;
	@ViewById
	HantiEditText editSearch;
	@ViewById
	HantiTextView textTips;
	@ViewById
	View layoutSearchBar;
	
	/**
	 * Pages start at 1: page 1 replaces the list contents and higher pages are appended.
	 */
	private int page = 1;
	/**
	 * Page count from the last search reply; onLoadMore stops asking once page reaches it.
	 */
	private int totalPages;
	private int pageSize = 20;
	
	/**
	 * Text of the search box, set on each edit and read by both callbacks to tell whether their
	 * reply is still wanted.
	 */
	private String query;
	private SearchAdapter adapter;
	

    private static final int TRANSLATE_DURATION_MILLIS = 100;
    private final Interpolator mInterpolator = new AccelerateDecelerateInterpolator();
	
    /**
     * On any message, replays the slide-in that afterViews runs on the search bar.
     */
    private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			AnimatorSet set = new AnimatorSet();  
	        set.playTogether(  
	             ObjectAnimator.ofFloat(layoutSearchBar, "translationY", -getPx(54), 0),
	             ObjectAnimator.ofFloat(layoutSearchBar, "alpha", 0, 1)  
	        );
	        set.setDuration(TRANSLATE_DURATION_MILLIS).start();
		}
	};
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Made here, before the views exist, so getHot's reply can fill it even if it arrives
		// before afterViews attaches it to the list.
		adapter = new SearchAdapter(getActivity());
		
		getHot();
		
	}
	
	@AfterViews
	void afterViews() {
		
		// Only load-more is used: onRefresh does nothing, and only search replies turn load-more
		// on.
		listSearch.setPullRefreshEnable(false);
		listSearch.setXListViewListener(this);
		listSearch.setAdapter(adapter);
		
		// The bar starts getPx(54) above its place and fully transparent, then moves down and
		// fades in together over 100 ms.
		AnimatorSet set = new AnimatorSet();  
        set.playTogether(  
             ObjectAnimator.ofFloat(layoutSearchBar, "translationY", -getPx(54), 0),
             ObjectAnimator.ofFloat(layoutSearchBar, "alpha", 0, 1)  
        );
        set.setDuration(TRANSLATE_DURATION_MILLIS).start();  
        
        // Focus and the soft keyboard go to the search box so the user can type at once.
        editSearch.setFocusable(true); 
        editSearch.setFocusableInTouchMode(true); 
        editSearch.requestFocus();  
        InputMethodManager inputManager =  (InputMethodManager) editSearch.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
        inputManager.showSoftInput(editSearch, 0);
        
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@AfterTextChange(R.id.editSearch)
	void afterTextChange(Editable editable, TextView textView) {
		query = editable.toString();
		// a changed query always starts again from the first page
		page = 1;
		// An empty query, including the one set by clearSearch, switches the list back to hot
		// items, which have no further pages, instead of calling search with an empty string.
		if (TextUtils.isEmpty(query)) {
			// Turns off the load-more footer that an earlier result list may have left on.
			listSearch.setPullLoadEnable(false);
			getHot();
		} else {
			search();
		}
	}
	
	private void getHot() {
		ChanceClient.hotSearch(new Callback<Result<ArrayList<SearchTuple>>>() {

			// A failed hot request leaves the list as it was.
			@Override
			public void failure(RetrofitError error) {
				
			}

			@Override
			public void success(Result<ArrayList<SearchTuple>> arrayListResult,
					Response response) {
				// A query typed since the request was sent has results of its own to show.
				if (!TextUtils.isEmpty(query)) {
					return;
				}
				ArrayList<SearchTuple> searchTuples = arrayListResult.getContent();
				
				// The reply can arrive before the views are filled in, because getHot is first
				// called from onCreate, so textTips may still be null here.
				if (textTips != null) {
					textTips.setVisibility(View.VISIBLE);
				}
				
				adapter.clear();
				// Type 1 marks the list as hot items for itemClick.
				adapter.setType(1);
				if (searchTuples != null) {
					adapter.addAll(searchTuples);
				}
				adapter.notifyDataSetChanged();
				
			}
			
		});
	}
	
	private void search() {
		// The query and page this request is for; a reply to an older one is dropped.
		final String sent = query;
		final int sentPage = page;
		ChanceClient.search(page, pageSize, query, new Callback<Result<BaseList<SearchTuple>>>() {

			@Override
			public void failure(RetrofitError error) {
				if (!TextUtils.equals(sent, query) || sentPage != page) {
					return;
				}
				// During a pull-load, onLoadMore has already raised page, so a failure puts it
				// back and the next pull asks for the same page again; for example page 2 becomes
				// 3 and, on failure, 2 again.
				if (listSearch.getPullLoading()) page--;
				listSearch.stopRefresh();
				listSearch.stopLoadMore();
			}

			@Override
			public void success(Result<BaseList<SearchTuple>> result,
					Response response) {
				if (!TextUtils.equals(sent, query) || sentPage != page) {
					return;
				}
				BaseList<SearchTuple> baseList = result.getContent();
				
				// Page 1 starts a new result list: the tips and any hot items or older results are
				// cleared, and type 2 marks the list as search results.
				if (page == 1) {
					textTips.setVisibility(View.GONE);
					adapter.clear();
					adapter.setType(2);
					adapter.notifyDataSetChanged();
				}
				
				if (baseList != null) {
					ArrayList<SearchTuple> searchTuples = baseList.getList();
					totalPages = result.getContent().getTotalPages();
					// Load-more stays on only while pages remain; with totalPages 3, page 2
					// enables it and page 3 disables it.
					if (page < totalPages) {
						listSearch.setPullLoadEnable(true);
					} else {
						listSearch.setPullLoadEnable(false);
					}
					
					// Hides the footer spinner once the requested page has been added.
					if (listSearch.getPullLoading()) {
						listSearch.stopLoadMore();
					}
					
					if (searchTuples != null && !searchTuples.isEmpty()) {
		                adapter.addAll(searchTuples);
		            }
		            adapter.notifyDataSetChanged();
				} else {
                    // With no content the indicators still stop; on page 1 the list stays empty.
                    listSearch.stopRefresh();
                    listSearch.stopLoadMore();
                }
				
			}
			
		});
	}
	
	@ItemClick(R.id.listSearch)
	void itemClick(SearchTuple searchTuple) {
		// Hot items carry type "1" to "4", mapped to index 0 to 3; any other type gives -1 and the
		// tap does nothing.
		if (adapter.getType() == 1) {
			String type = searchTuple.getType();
			int index = -1;
			switch (type) {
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
				Intent intentNearby = new Intent(getActivity(), NearbyCompanyActivity_.class);
				startActivity(intentNearby);
				break;
			case 1:
				// A logged-out user goes to VerifyActivity_. A logged-in user whose profile is
				// under 80 percent complete gets a toast and CandidateDetailActivity_. Otherwise,
				// including when no Expand is cached, the user goes to MatchJobsActivity_.
				if (CacheManager.isLogin()) {
					Expand expand = App.getExpand();
					if (expand != null && expand.getInfoCompletePercent() < 80) {
						ToastUtils.toast("您的资料完善度小于80%,请您完善资料后再继续操作");
						Intent intent = new Intent(getActivity(), CandidateDetailActivity_.class);
						startActivity(intent);
					} else {
						Intent intentMatch = new Intent(getActivity(), MatchJobsActivity_.class);
						startActivity(intentMatch);
					}
				} else {
					Intent intentLogin = new Intent(getActivity(), VerifyActivity_.class);
					startActivity(intentLogin);
				}
				break;
			case 2:
				Intent intentTrend = new Intent(getActivity(), HotNewsActivity_.class);
				startActivity(intentTrend);
				break;
			case 3:
				Intent intentHot = new Intent(getActivity(), TemplateActivity_.class);
				// The page to open is the tuple's own url, shown under its label.
				intentHot.putExtra("url", searchTuple.getUrl());
				intentHot.putExtra("title", searchTuple.getLabel());
				startActivity(intentHot);
				break;			
			default:
				break;
			}
			
		} else {
			// Search results carry "COMPANY" or "JOB", and other types are ignored; the tuple's id
			// goes to the detail screen as companyId or id.
			String type = searchTuple.getType();
			int index = -1;
			switch (type) {
			case "COMPANY":
				index = 0;
				break;
			case "JOB":
				index = 1;
				break;
			default:
				break;
			}
			
			switch (index) {
			case 0:
				Intent intent = new Intent(getActivity(), CompanyDetailActivity_.class);
				intent.putExtra("companyId", searchTuple.getId());
				startActivity(intent);
				break;
			case 1:
				Intent intentJd = new Intent(getActivity(), JDDetailActivity_.class);
				intentJd.putExtra("id", searchTuple.getId());
				startActivity(intentJd);
				break;

			default:
				break;
			}
		}
	}
	
	@Click({ R.id.textCancel })
	void click(View v) {
		switch (v.getId()) {
		case R.id.textCancel:
			// Clearing the text runs afterTextChange, which reloads hot items, before the keyboard
			// is hidden and the host, which must be a MainActivity, goes back to its main view.
			clearSearch();
			InputMethodManager inputManager =  (InputMethodManager) editSearch.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
	        inputManager.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
	        ((MainActivity)getActivity()).toMain();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Emptying the text triggers afterTextChange, which resets page and reloads hot items;
	 * load-more is turned off first so no footer stays from the old results.
	 */
	public void clearSearch() {
		page = 1;
		listSearch.setPullLoadEnable(false);
		editSearch.setText("");
	}

	/**
	 * Empty because pull-to-refresh is turned off in afterViews.
	 */
	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		// Asks for the next page while one remains: at page 1 of 3 it sends page 2, and the reply
		// appends. At the last page it only hides the footer.
		if (page < totalPages) {
			page++;
			search();
		} else {
			listSearch.stopLoadMore();
		}
	}

}
