/*
 * Shows one paged list of FavDetail rows loaded through ChanceClient.getHFInterview and opens
 * HFavDetailActivity_ for a tapped row. Becoming visible or a pull-down calls onRefresh, which
 * empties the adapter and asks for page 1. A pull at the bottom calls onLoadMore for the next
 * page. Both requests answer to the shared callback, which stores totalPages, switches the
 * load-more footer, stops the XListView indicators, and either appends rows or shows the
 * empty-state views. The page field is advanced before a load-more request and stepped back when
 * that request yields nothing.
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
 * 已安排面试列表
 */
@EFragment(R.layout.fragment_h_tab)
public class HFInterviewFragment extends BaseFragment implements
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
	 * Page counted from 1; onRefresh resets it and onLoadMore raises it before sending its
	 * request.
	 */
	private int page = 1;
	private int pageSize = 20;
	/**
	 * Zero until the first reply with content arrives, so an earlier load-more only stops the
	 * footer.
	 */
	private int totalPages;

	/**
	 * Reloads from page 1 every time the pager makes this tab current.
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
		// This can run from setUserVisibleHint before onCreate has built the adapter, hence the
		// null check.
		if (adapter != null) {
			adapter.clear();
			adapter.notifyDataSetChanged();
		}
		page = 1;
		showLoadingDialog();
		ChanceClient.getHFInterview(page, pageSize, callback);
	}

	@Override
	public void onLoadMore() {
		// Example: with totalPages 3 and page 1, the next two pulls request pages 2 and 3; a third
		// pull only stops the footer.
		if (page < totalPages) {
			page++;
			showLoadingDialog();
			ChanceClient.getHFInterview(page, pageSize, callback);
		} else {
			listPending.stopLoadMore();
		}
	}

	/**
	 * Refresh and load-more share this callback; it tells them apart by the list's refreshing and
	 * loading states, not by the request.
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

				// Page 1 of 3 keeps the load-more footer on; page 3 of 3 turns it off.
				if (page < totalPages) {
					listPending.setPullLoadEnable(true);
				} else {
					listPending.setPullLoadEnable(false);
				}
				if (listPending.getPullLoading()) {
					listPending.stopLoadMore();
				}
				if (listPending.getPullRefreshing()) {
					listPending.stopRefresh();
					adapter.clear();
				}
				// An empty page shows the empty-state view; a page with rows hides it again.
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
				// With no content, a running load-more hands back its page, e.g. 3 falls to 2, so
				// the next pull asks for page 3 again.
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
