/*
 * Shows the paged FavDetail list from ChanceClient.getHFRefused and opens HFavDetailActivity_ with
 * the row's job and candidate ids on tap. Visibility or a pull-down runs onRefresh, which empties
 * the adapter and fetches page 1, and a bottom pull runs onLoadMore for the next page. Replies
 * from both go to the shared callback. It keeps totalPages, toggles pull-to-load, stops the
 * indicators, and either appends the page or shows the empty-state views. page is advanced before
 * a load-more request and restored if that request yields nothing.
 */
package io.cyrerex.hfragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import io.cyrerex.R;
import io.cyrerex.adapter.PendingAdapter;
import io.cyrerex.api.ChanceCallback;
import io.cyrerex.api.ChanceClient;
import io.cyrerex.hactivity.HFavDetailActivity_;
import io.cyrerex.library.activity.BaseFragment;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.library.views.xlist.XListView;
import io.cyrerex.model.BaseList;
import io.cyrerex.model.FavDetail;
import io.cyrerex.model.base.Result;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 已拒绝列表
 * 
 */
@EFragment(R.layout.fragment_h_tab)
public class HFRefusedFragment extends BaseFragment implements
		XListView.IXListViewListener {

	@ViewById
	XListView listPending;
	@ViewById
	RelativeLayout layoutInvite;
	@ViewById
	ImageView imgInvite;
	@ViewById
	HantiTextView textNoInvite;
	PendingAdapter adapter;

	/**
	 * 1-based page of the last request; onRefresh sets it to 1 and onLoadMore adds one first.
	 */
	private int page = 1;
	private int pageSize = 20;
	/**
	 * 0 until a reply with content arrives; while it is 0, onLoadMore only stops the footer.
	 */
	private int totalPages;

	/**
	 * Every time this tab becomes the visible page, the list restarts from page 1.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			onRefresh();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new PendingAdapter(getActivity(),"TA感兴趣");
	}

	@AfterViews
	public void onAftersView() {
		listPending.setAdapter(adapter);
		listPending.setXListViewListener(this);
	}

	@ItemClick(R.id.listPending)
	void itemClick(FavDetail favDetail) {
		if (favDetail != null) {
			Intent intent = new Intent(getActivity(), HFavDetailActivity_.class);
			intent.putExtra("jobId", favDetail.getJob().getId());
			intent.putExtra("candidateId", favDetail.getUserBasic().getId());
			intent.putExtra("title","对我职位感兴趣");
			startActivity(intent);
		}
	}

	@Override
	public void onRefresh() {
		// Guarded because the visibility hint can arrive before onCreate builds the adapter.
		if (adapter != null) {
			adapter.clear();
			adapter.notifyDataSetChanged();
		}
		page = 1;
		showLoadingDialog();
		ChanceClient.getHFRefused(page, pageSize, callback);
	}

	@Override
	public void onLoadMore() {
		// For page 2 of 2 this is false, so no request is sent and the footer spins down.
		if (page < totalPages) {
			page++;
			showLoadingDialog();
			ChanceClient.getHFRefused(page, pageSize, callback);
		} else {
			listPending.stopLoadMore();
		}
	}

	/**
	 * Shared by refresh and load-more; the list's loading and refreshing flags tell which one this
	 * reply answers.
	 */
	ChanceCallback<BaseList<FavDetail>> callback = new ChanceCallback<BaseList<FavDetail>>() {

		@Override
		public void successed(Result<BaseList<FavDetail>> result,
				Response response) {
			hideLoadingDialog();
			// AA clears the views of a detached page; its reply is dropped.
			if (listPending == null) {
				return;
			}
			if (result.getContent() != null) {
				ArrayList<FavDetail> pendings = result.getContent().getList();
				totalPages = result.getContent().getTotalPages();

				// Load-more stays possible only while pages remain, e.g. yes for page 1 of 2, no
				// for page 2 of 2.
				if (page < totalPages) {
					listPending.setPullLoadEnable(true);
				} else {
					listPending.setPullLoadEnable(false);
				}
				if (listPending.getPullLoading()) {
					listPending.stopLoadMore();
				}
				// A refresh reply drops the old rows so the new first page is not added after
				// them.
				if (listPending.getPullRefreshing()) {
					listPending.stopRefresh();
					adapter.clear();
				}
				// The empty-state view is shown for an empty page and hidden for a page with rows.
				if (pendings == null || pendings.isEmpty()) {
					layoutInvite.setVisibility(View.VISIBLE);
					imgInvite.setImageResource(R.mipmap.ic_favor_empty);
					imgInvite.setVisibility(View.VISIBLE);
					textNoInvite.setText("暂无候选人");
					textNoInvite.setVisibility(View.VISIBLE);
				} else {
					layoutInvite.setVisibility(View.GONE);
					adapter.addAll(pendings);
				}
				adapter.notifyDataSetChanged();
			} else {
				// For a reply without content, a load-more gives back its page, 2 becoming 1, so a
				// retry fetches page 2 again.
				if (listPending.getPullLoading()) page--;
				listPending.stopRefresh();
				listPending.stopLoadMore();
			}
		}

		@Override
		public void failure(RetrofitError error) {
			// A failed load-more gives back the page it advanced; both indicators stop.
			hideLoadingDialog();
			if (listPending == null) return;
			if (listPending.getPullLoading()) page--;
			listPending.stopRefresh();
			listPending.stopLoadMore();
		}
	};

}
