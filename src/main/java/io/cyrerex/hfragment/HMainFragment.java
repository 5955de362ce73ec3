/*
 * Shows a swipeable stack of candidate cards grouped by job. onCreate requests the job state list,
 * stateCallback picks the first job and requests page 1 of its candidates, and callback appends
 * each page to the card adapter. When the last card leaves, the fragment asks for the next page of
 * the same job, or moves index to the next job at page 1. The fields page, totalPages, index and
 * topCandidate are shared by the callbacks, the fling listener and the click handlers, and the
 * reload, login and catalog-pick paths each clear the stack and reset them.
 */
package io.cyrerex.hfragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lorentzos.flingswipe.SwipeFlingAdapterView;
import com.squareup.otto.Subscribe;

import io.cyrerex.R;
import io.cyrerex.activity.App;
import io.cyrerex.activity.VerifyActivity_;
import io.cyrerex.activity.TemplateActivity_;
import io.cyrerex.adapter.CandidateCardStackAdapter;
import io.cyrerex.adapter.CatalogAdater;
import io.cyrerex.api.ChanceCallback;
import io.cyrerex.api.ChanceClient;
import io.cyrerex.cache.CacheManager;
import io.cyrerex.fragment.BaseFragment;
import io.cyrerex.hactivity.HCandidateDetailActivity_;
import io.cyrerex.library.utils.IntegerUtils;
import io.cyrerex.library.utils.ToastUtils;
import io.cyrerex.library.views.HantiButton;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.method.ShowDialog;
import io.cyrerex.model.BaseList;
import io.cyrerex.model.State;
import io.cyrerex.model.User;
import io.cyrerex.model.base.Result;
import io.cyrerex.otto.LoginEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EFragment(R.layout.fragment_hmain)
public class HMainFragment extends BaseFragment {

	@ViewById
	View layoutDefault, layoutTitle;

	@ViewById
	ImageView imageArrow;

	@ViewById
	View layoutFault, layoutBtns;

	@ViewById
	SwipeFlingAdapterView flingContainer;

	@ViewById
	HantiButton btnLogin, btnReload, btnAgain;

	@ViewById
	HantiButton btnDislike, btnInvite;

	@ViewById
	HantiTextView textCatalog;

	private CandidateCardStackAdapter adapter;

	private CatalogAdater catalogAdater;
	/**
	 * Defaults to 1, so before any page response arrives an emptied stack counts as the last page
	 * and moves on to the next job.
	 */
	private int totalPages = 1;
	/**
	 * Page of the job at index, starting at 1; reset to 1 whenever a job is picked or the next job
	 * is started.
	 */
	private int page = 1;
	private int pageSize = 20;
	private PopupWindow popupWindow;

	/**
	 * Position in catalogAdater of the job whose candidates are on the stack; the next-job step
	 * and item clicks read the job from here.
	 */
	private int index = 0;
	/**
	 * Card currently on top; the invite button reads its source to choose between the dialog and a
	 * direct fling.
	 */
	private User topCandidate;

	/**
	 * Handles one page of candidates for the job set in catalogAdater. totalPages is taken from
	 * any non-null content, even when the status is not 1, while cards are appended only on status
	 * 1.
	 */
	private Callback<Result<BaseList<User>>> callback = new Callback<Result<BaseList<User>>>() {

		@Override
		public void success(Result<BaseList<User>> result, Response response) {
			hideLoadingDialog();
			BaseList<User> candidateBaseList = result.getContent();
			if (candidateBaseList != null) {
				totalPages = candidateBaseList.getTotalPages();
			}
			if (result.getStatus() == 1 && candidateBaseList != null) {
				ArrayList<User> candidates = candidateBaseList.getList();
				if (candidates != null && candidates.size() > 0) {
					// Appending keeps the cards already on the stack, so when cards remain,
					// position 0 is still the current top card rather than the first card of the
					// new page.
					adapter.addAll(candidates);
					topCandidate = adapter.getItem(0);
					// AA clears the views while another page replaces this one; the cards wait in
					// the adapter.
					if (layoutBtns != null) {
						layoutFault.setVisibility(View.GONE);
						layoutBtns.setVisibility(View.VISIBLE);
						btnAgain.setVisibility(View.VISIBLE);
					}
				} else if (layoutBtns != null) {
					btnAgain.setVisibility(View.GONE);
					layoutBtns.setVisibility(View.INVISIBLE);
				}
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void failure(RetrofitError error) {
			// The fault layout is shown only when the first page fails, until cards arrive. A later
			// page failing leaves the remaining cards in place.
			if (page == 1 && layoutFault != null) {
				layoutFault.setVisibility(View.VISIBLE);
			}
			hideLoadingDialog();
		}
	};

	/**
	 * Rebuilds the job catalog from the state list. With at least one state it selects the first
	 * job and requests page 1; with none it shows the empty layout and hides the arrow and catalog
	 * label.
	 */
	private ChanceCallback stateCallback = new ChanceCallback<ArrayList<State>>() {

		@Override
		public void successed(Result<ArrayList<State>> result, Response response) {
			hideLoadingDialog();
			ArrayList<State> states = result.getContent();
			// Cleared before the null check, so a null or empty result also leaves the catalog
			// empty.
			catalogAdater.clear();
			if (states != null && !states.isEmpty()) {
				State state = states.get(0);
				page = 1;
				showLoadingDialog();
				ChanceClient.getHCandidateList(page, pageSize, state.getJob().getId(), callback);
				catalogAdater.addAll(states);
				catalogAdater.setJobId(state.getJob().getId());
				// AA clears the views while another page replaces this one.
				if (imageArrow != null) {
					imageArrow.setVisibility(View.VISIBLE);
					textCatalog.setVisibility(View.VISIBLE);
					// The label is the title, a space, the total and a fixed suffix; a job titled
					// Java with total 12 reads "Java 12 人".
					textCatalog.setText(state.getJob().getTitle() + " " + state.getTotal() + " 人");
				}
			} else if (imageArrow != null) {
				/* 展示空白页面操作 */
				layoutDefault.setVisibility(View.VISIBLE);
				btnAgain.setVisibility(View.GONE);
				imageArrow.setVisibility(View.GONE);
				textCatalog.setVisibility(View.GONE);
			}
			catalogAdater.notifyDataSetChanged();
		}

		@Override
		public void failure(RetrofitError error) {
			hideLoadingDialog();
			// The empty layout offers the reload. AA clears the views while another page replaces
			// this one.
			if (layoutDefault != null) {
				layoutDefault.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showLoadingDialog();
		index = 0;
		ChanceClient.getLeaderStateList(stateCallback);
		adapter = new CandidateCardStackAdapter(getActivity());
		catalogAdater = new CatalogAdater(getActivity());

	}

	@AfterViews
	void afterViews() {
		initTop("人才", true, true, null, false);
		flingContainer.setAdapter(adapter);
		flingContainer.setDxY(getPx(24));
		flingContainer.setFlingListener(new SwipeFlingAdapterView.onFlingListener() {

			@Override
			public void removeFirstObjectInAdapter() {
				if (adapter.getCount() > 0) {
					adapter.remove(0);
					adapter.notifyDataSetChanged();
				}
				if (adapter.getCount() > 0) {
					topCandidate = adapter.getItem(0);
					layoutBtns.setVisibility(View.VISIBLE);
				} else {
					layoutBtns.setVisibility(View.INVISIBLE);
				}

				if (adapter.getCount() < 1) {
					if (page < totalPages) {
						page++;
						// index is unchanged on this branch, so this re-reads the current job in
						// order to request its next page.
						State state = catalogAdater.getItem(index);
						catalogAdater.setJobId(state.getJob().getId());
						textCatalog.setText(state.getJob().getTitle() + " " + state.getTotal() + " 人");
						showLoadingDialog();
						ChanceClient.getHCandidateList(page, pageSize, state.getJob().getId(), callback);
					} else {
						if (index < catalogAdater.getCount() - 1) {
							// The pre-increment moves index to the next job before reading it; the
							// bound check above keeps it inside the catalog.
							State state = catalogAdater.getItem(++index);
							textCatalog.setText(state.getJob().getTitle() + " " + state.getTotal() + " 人");
							page = 1;
							catalogAdater.setJobId(state.getJob().getId());
							showLoadingDialog();
							ChanceClient.getHCandidateList(page, pageSize, state.getJob().getId(), callback);
						} else {
							/* 展示空白页面操作 */
							layoutDefault.setVisibility(View.VISIBLE);
						}
					}
				}
			}

			@Override
			public void onLeftCardExit(Object dataObject, boolean isTouch) {
				if (!isTouch) {
					if (CacheManager.isLogin()) {

					}
				}
			}

			@Override
			public void onRightCardExit(Object dataObject, boolean isTouch) {
				if (!isTouch) {
					if (CacheManager.isLogin()) {
						User user = (User) dataObject;
						Map<String, String> map = new HashMap<String, String>();
						map.put("jobId", catalogAdater.getJobId());
						map.put("userId", user.getBasic().getId());
						ChanceClient.sendInvite(map, new Callback<Result>() {

							@Override
							public void failure(RetrofitError error) {
								ToastUtils.toast("发送邀约失败");
							}

							@Override
							public void success(Result result, Response response) {
								if (result.getStatus() == 1) {
									ToastUtils.toast("发送邀约" + result.getDesc());
								} else if (result.getStatus() == 100023) {
									final Dialog dialog = ShowDialog.showNoTitleDialog(getActivity(),
											"候选人已经对职位感兴趣，请到“对我职位感兴趣”列表查看。", "确定");
									HantiTextView go = (HantiTextView) dialog.findViewById(R.id.textYesFav);
									go.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											dialog.dismiss();
										}
									});
									dialog.show();
								} else {
									ToastUtils.toast(result.getDesc());
								}
							}
						});
					} else {
						Intent intent = new Intent(getActivity(), VerifyActivity_.class);
						startActivity(intent);
					}
				}
			}

			@Override
			public void onAdapterAboutToEmpty(int itemsInAdapter) {

			}

			@Override
			public void onScroll(float scrollProgressPercent) {

			}
		});

		flingContainer.setOnItemClickListener(new SwipeFlingAdapterView.OnItemClickListener() {
			@Override
			public void onItemClicked(int itemPosition, Object dataObject) {
				Intent intent = new Intent(getActivity(), HCandidateDetailActivity_.class);
				intent.putExtra("candidateId", ((User) dataObject).getBasic().getId());
				// The job id comes from the catalog entry at index, the same entry the label and
				// the load steps use.
				intent.putExtra("jobId", catalogAdater.getItem(index).getJob().getId());
				startActivity(intent);
			}
		});

	}

	@Click({ R.id.btnInvite, R.id.btnDislike, R.id.btnLogin, R.id.layoutTitle, R.id.btnReload, R.id.btnAgain })
	void click(View v) {
		switch (v.getId()) {
		case R.id.btnInvite:
			// Inviting needs a non-empty stack and a login; without a login the verify screen
			// opens instead.
			if (adapter.getCount() > 0) {
				if (CacheManager.isLogin()) {
					if (topCandidate != null) {
						flipOrDialog(IntegerUtils.getInt(topCandidate.getBasic().getSource()));
					}
				} else {
					Intent intent = new Intent(getActivity(), VerifyActivity_.class);
					startActivity(intent);
				}
			}
			break;
		case R.id.btnDislike:
			if (adapter.getCount() > 0) {
				// Flings the top card left through the card listener, passing false as the touch
				// flag.
				flingContainer.getTopCardListener().selectLeft(false);
			}
			break;
		case R.id.btnLogin:
			Intent intent = new Intent(getActivity(), VerifyActivity_.class);
			startActivity(intent);
			break;
		case R.id.layoutTitle:
			// togglePopupWindow dismisses and nulls a showing popup, and otherwise builds a new
			// one, so the null check lets only a freshly built popup be shown.
			togglePopupWindow();
			if (popupWindow != null) {
				popupWindow.showAtLocation(getView(), Gravity.NO_GRAVITY, 0, getPx(1));
				popupWindow.setAnimationStyle(android.R.anim.fade_in);
			}
			break;
		case R.id.btnAgain:
		case R.id.btnReload:
			layoutDefault.setVisibility(View.GONE);
			showLoadingDialog();
			// index is reset and the stack cleared because stateCallback always starts again from
			// the first job.
			index = 0;
			adapter.clear();
			adapter.notifyDataSetChanged();
			ChanceClient.getLeaderStateList(stateCallback);
			break;
		default:
			break;
		}
	}

	/**
	 * source is the candidate's source value. Only 5 shows the dialog.
	 * Sending flings right, which fires onRightCardExit and the invite request.
	 */
	public void flipOrDialog(int source) {
		// On the dialog path, cancel only dismisses, send dismisses and then flings right, and the
		// underlined text opens the agreement page, with the page address chosen by App.DEBUG.
		if (source == 5) {
			final Dialog dialog = new Dialog(getActivity(), R.style.dealDialog);
			dialog.setContentView(R.layout.dialog_recommend);
			HantiTextView textDeal = (HantiTextView) dialog.findViewById(R.id.textDeal);
			HantiButton btnCancel = (HantiButton) dialog.findViewById(R.id.btnCancel);
			HantiButton btnSend = (HantiButton) dialog.findViewById(R.id.btnSend);
			// setFlags replaces every paint flag with underline alone, so antialiasing has to be
			// turned back on afterwards.
			textDeal.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			textDeal.getPaint().setAntiAlias(true);
			btnCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			btnSend.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					flingContainer.getTopCardListener().selectRight(false);
				}
			});
			textDeal.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), TemplateActivity_.class);
					if (App.DEBUG) {
						intent.putExtra("url", "http://debug.example/declaration/hunter_agreement.html");
						intent.putExtra("title", "服务协议");
						startActivity(intent);
					} else {
						intent.putExtra("url", "http://app.example/declaration/hunter_agreement.html");
						intent.putExtra("title", "服务协议");
						startActivity(intent);
					}
				}
			});
			dialog.show();
		} else {
			flingContainer.getTopCardListener().selectRight(false);
		}
	}

	@Subscribe
	public void onLoginEvent(LoginEvent event) {
		showLoadingDialog();
		// The stack is cleared and index reset so cards fetched before login are not mixed with the
		// refreshed list, which starts from the first job.
		index = 0;
		adapter.clear();
		adapter.notifyDataSetChanged();
		ChanceClient.getLeaderStateList(stateCallback);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Builds a new popup that lists catalogAdater. Picking a job sets index, resets page to 1,
	 * clears the stack and requests that job's first page, then closes the popup.
	 */
	private void initPop() {
		// 加载popupWindow的布局文件
		View popupWindow_view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_pop, null, false);
		ListView listCatalog = (ListView) popupWindow_view.findViewById(R.id.listCatalog);
		listCatalog.setAdapter(catalogAdater);
		listCatalog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				State state = catalogAdater.getItem(position);
				textCatalog.setText(state.getJob().getTitle() + " " + state.getTotal() + " 人");
				page = 1;
				index = position;
				adapter.clear();
				adapter.notifyDataSetChanged();
				catalogAdater.setJobId(state.getJob().getId());
				ChanceClient.getHCandidateList(page, pageSize, state.getJob().getId(), callback);
				// The popup is showing when an item is picked, so this dismisses it and nulls the
				// field.
				togglePopupWindow();
			}
		});

		// The true flag makes the popup focusable; together with outside touch and the background
		// drawable, a tap outside dismisses it.
		popupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);

		// 点击外部消失
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Touches that reach the popup's root view dismiss it and null the field, so the next
		// toggle builds a fresh popup; returning false leaves the event unconsumed.
		popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					popupWindow = null;
				}
				return false;
			}
		});
	}

	/**
	 * Dismisses and drops a showing popup, or else builds a new one without showing it; the caller
	 * is left to show it.
	 */
	private void togglePopupWindow() {
		if (null != popupWindow && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
			return;
		} else {
			initPop();
		}
	}
}
