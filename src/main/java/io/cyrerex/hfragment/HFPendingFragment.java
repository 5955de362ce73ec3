/*
 * Shows the paged list of FavDetail rows from ChanceClient.getHJDPending and opens
 * HFavDetailActivity_ for a tapped row. onRefresh restarts at page 1 when the tab becomes visible,
 * on a pull-down, and on each InviteEvent from the bus. onLoadMore requests the next page while
 * page is below totalPages. The shared callback handles both kinds of reply: it posts the reply's
 * total as an HFPendingNumChangedEvent for the badge, stores totalPages, sets the load-more
 * footer, stops the indicators, and either appends rows or shows the empty-state views. A
 * load-more that returns nothing or fails steps page back.
 */
package io.cyrerex.hfragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.otto.Subscribe;

import io.cyrerex.R;
import io.cyrerex.adapter.PendingAdapter;
import io.cyrerex.api.ChanceCallback;
import io.cyrerex.api.ChanceClient;
import io.cyrerex.fragment.BaseFragment;
import io.cyrerex.hactivity.HFavDetailActivity_;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.library.views.xlist.XListView;
import io.cyrerex.model.BaseList;
import io.cyrerex.model.FavDetail;
import io.cyrerex.model.base.Result;
import io.cyrerex.otto.HFPendingNumChangedEvent;
import io.cyrerex.otto.InviteEvent;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 候选人列表
 * 
 */
@EFragment(R.layout.fragment_h_tab)
public class HFPendingFragment extends BaseFragment implements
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
	 * Current page counted from 1; raised in onLoadMore before its request and reset to 1 in
	 * onRefresh.
	 */
	private int page = 1;
	private int pageSize = 20;
	/**
	 * Stays 0 before any reply with content, so a load-more at that point only stops the footer.
	 */
	private int totalPages;

	/**
	 * Each time the pager shows this tab, the list is fetched again from page 1.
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
		// setUserVisibleHint may reach here before onCreate, while adapter is still null.
		if (adapter != null) {
			adapter.clear();
			adapter.notifyDataSetChanged();
		}
		page = 1;
		showLoadingDialog();
		ChanceClient.getHJDPending(page, pageSize, callback);
	}

	@Override
	public void onLoadMore() {
		// With totalPages 2, the first pull asks for page 2; the next finds 2 < 2 false and just
		// stops the footer.
		if (page < totalPages) {
			page++;
			showLoadingDialog();
			ChanceClient.getHJDPending(page, pageSize, callback);
		} else {
			listPending.stopLoadMore();
		}
	}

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
				
				BaseList<FavDetail> favArrayList = result.getContent();
				ArrayList<FavDetail> pendings = favArrayList.getList();
				//更新小红点数字
				HFPendingNumChangedEvent event = new HFPendingNumChangedEvent(
						favArrayList.getTotal());
				bus.post(event);

				totalPages = result.getContent().getTotalPages();
				

				// Example: page 2 of 5 enables the load-more footer, and page 5 of 5 disables it.
				if (page < totalPages) {
					listPending.setPullLoadEnable(true);
				} else {
					listPending.setPullLoadEnable(false);
				}
				if (listPending.getPullLoading()) {
					listPending.stopLoadMore();
				}
				// A reply to a pull-refresh replaces the rows rather than extending them.
				if (listPending.getPullRefreshing()) {
					listPending.stopRefresh();
					adapter.clear();
				}
				// With a null or empty list the empty-state view appears; a list with rows hides it.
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
				
			}else{
				// Without content, a load-more in progress undoes its increment, so page 4 goes
				// back to 3 and page 4 is asked for again on the next pull.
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
	
	//收到邀请事件，刷新列表
	@Subscribe
	public void inviteEventChecked(InviteEvent inviteEvent) {
		onRefresh();
	}
}
