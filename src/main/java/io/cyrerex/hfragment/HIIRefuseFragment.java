/*
 * Shows one tab of paged invitation records from ChanceClient.getHInviteRefuse in a
 * pull-to-refresh XListView, with an empty-state layout for a page that has no rows. Becoming the
 * visible tab, or a pull-down, calls onRefresh, which restarts at page 1. Pulling up calls
 * onLoadMore, which asks for the next page while page is below totalPages. Both send their reply
 * to the one shared callback. The callback reads the page count, switches the pull-up footer on or
 * off and appends the rows, so it depends on page still holding the number that was requested.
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

@EFragment(R.layout.fragment_h_tab)
public class HIIRefuseFragment extends BaseFragment implements XListView.IXListViewListener {

	@ViewById
	XListView listPending;
	/**
	 * Built in onCreate, before the views exist, so that onAftersView can attach it; it is null
	 * until then.
	 */
	PendingAdapter adapter;
	@ViewById
	ImageView imgInvite;
	@ViewById
	RelativeLayout layoutInvite;
	@ViewById
	HantiTextView textNoInvite;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Each time this tab becomes the visible one the list reloads from page 1; a false hint
		// only reaches the superclass.
		if (isVisibleToUser) {
			onRefresh();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new PendingAdapter(getActivity(), "邀约TA");
	}

	@AfterViews
	public void onAftersView() {
		// Registering this fragment as the list's listener routes pull-down to onRefresh and
		// pull-up to onLoadMore.
		listPending.setAdapter(adapter);
		listPending.setXListViewListener(this);
	}

	/**
	 * Opens the detail screen with the tapped row's job id and candidate id; the row must carry
	 * both a job and a user, because neither is null-checked before getId.
	 */
	@ItemClick(R.id.listPending)
	void itemClick(FavDetail favDetail) {
		if (favDetail != null) {
			Intent intent = new Intent(getActivity(), HFavDetailActivity_.class);
			intent.putExtra("jobId", favDetail.getJob().getId());
			intent.putExtra("candidateId", favDetail.getUserBasic().getId());
			intent.putExtra("title", "我邀约过");
			startActivity(intent);
		}
	}

	/**
	 * page is 1-based and names the last page requested. totalPages stays 0 until a reply with
	 * content arrives, so onLoadMore cannot advance before then.
	 */
	private int page = 1;
	private int pageSize = 20;
	private int totalPages;

	@Override
	public void onRefresh() {
		// The adapter is null if a visibility hint comes before onCreate; the request is sent
		// anyway.
		if (adapter != null) {
			adapter.clear();
			adapter.notifyDataSetChanged();
		}
		page = 1;
		showLoadingDialog();
		ChanceClient.getHInviteRefuse(page, pageSize, callback);
	}

	@Override
	public void onLoadMore() {
		// Example: with totalPages 3, pulls fetch pages 2 and then 3; at page 3 the footer is only
		// stopped.
		if (page < totalPages) {
			page++;
			showLoadingDialog();
			ChanceClient.getHInviteRefuse(page, pageSize, callback);
		} else {
			listPending.stopLoadMore();
		}
	}

	/**
	 * Answers both refresh and load-more requests without knowing which one it is, so it reads
	 * page and the list's pull state to decide what to do.
	 */
	ChanceCallback<BaseList<FavDetail>> callback = new ChanceCallback<BaseList<FavDetail>>() {

		@SuppressWarnings("unchecked")
		@Override
		public void successed(Result<BaseList<FavDetail>> result, Response response) {
			hideLoadingDialog();
			// AA clears the views of a detached page; its reply is dropped.
			if (listPending == null) {
				return;
			}
			if (result.getContent() != null) {
				ArrayList<FavDetail> pendings = result.getContent().getList();
				totalPages = result.getContent().getTotalPages();
				// Example: page 1 of 3 leaves pull-up on; page 3 of 3, or a reply with 0 pages,
				// turns it off.
				if (page < totalPages) {
					listPending.setPullLoadEnable(true);
				} else {
					listPending.setPullLoadEnable(false);
				}
				if (listPending.getPullLoading()) {
					listPending.stopLoadMore();
				}
				// A pull-down refresh clears the rows again here, so only the fresh page 1 remains
				// after the add.
				if (listPending.getPullRefreshing()) {
					listPending.stopRefresh();
					adapter.clear();
				}
				// A non-empty page is appended after the rows already shown; a null or empty list
				// shows the three empty-state views instead and leaves existing rows in place.
				if (pendings != null && !pendings.isEmpty()) {
					layoutInvite.setVisibility(View.GONE);
					adapter.addAll(pendings);
				} else {
					imgInvite.setVisibility(View.VISIBLE);
					layoutInvite.setVisibility(View.VISIBLE);
					textNoInvite.setVisibility(View.VISIBLE);
				}
				adapter.notifyDataSetChanged();

			} else {
				// A reply without content is treated like a failure: a load-more's increment is
				// undone so the same page is asked for next time.
				if (listPending.getPullLoading()) page--;
				listPending.stopRefresh();
				listPending.stopLoadMore();
			}
		}

		@Override
		public void failure(RetrofitError error) {
			// A failed load-more gives back the page it advanced; both indicators stop.
			hideLoadingDialog();
			// As in successed, the dialog is hidden first and nothing else runs once the views are
			// gone.
			if (listPending == null) return;
			if (listPending.getPullLoading()) page--;
			listPending.stopRefresh();
			listPending.stopLoadMore();
		}
	};
}
