/*
 * Shows the status of one job the candidate marked as interesting. onResume fetches the detail for
 * the jobId from the launching intent, fills the publisher header and a
 * salary/location/seniority/degree summary, then has initTimeline rebuild the status timeline from
 * the refusal, interview, feedback, like and invitation data. The loaded favDetail, hid, nikeName,
 * avatar and isComment fields are shared with onClick, which opens the job, publisher, evaluation
 * or chat screens, unlikes the job, or refuses or accepts the interview. A successful unlike or
 * accept posts an InviteEvent on the bus and closes the screen.
 */
package io.cyrerex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.avoscloud.leanchat.model.UserInfo;

import io.cyrerex.R;
import io.cyrerex.api.ChanceCallback;
import io.cyrerex.api.ChanceClient;
import io.cyrerex.cache.CacheManager;
import io.cyrerex.library.picasso.Picasso;
import io.cyrerex.library.utils.QiniuUtils;
import io.cyrerex.library.utils.TimeUtils;
import io.cyrerex.library.utils.ToastUtils;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.method.ShowDialog;
import io.cyrerex.model.FavDetail;
import io.cyrerex.model.FeedbackInfo;
import io.cyrerex.model.InterviewInfo;
import io.cyrerex.model.JD;
import io.cyrerex.model.JobPending;
import io.cyrerex.model.Publisher;
import io.cyrerex.model.RefuseInfo;
import io.cyrerex.model.base.Result;
import io.cyrerex.otto.InviteEvent;
import io.cyrerex.view.ItemExpandAnimation;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.activity_favdetail)
public class FavDetailActivity extends BaseActivity {
	@ViewById
	HantiTextView textCancelFav;
	@ViewById
	HantiTextView textName, textPos, textJobTitle, textJobDesc, textSource,
			textEva;
	@ViewById
	ImageView imageAvatar, imgEva;
	@ViewById
	LinearLayout layoutEva,layoutMsg;
    @ViewById
    View layoutBtns;

	@ViewById
	LinearLayout layoutTimeline;
	/**
	 * Copied from the publisher when the detail loads; onClick uses them for the publisher screen
	 * and the chat peer, so they stay null until the first response arrives.
	 */
	private String nikeName;
	private String avatar;
	private String hid;

	/**
	 * isComment comes from the loaded detail and picks between the comment-view and comment-write
	 * screens; isExpanded tracks whether the interview item's detail block is open.
	 */
	boolean isComment, isExpanded;

	/**
	 * jobId, title and candidateId come from intent extras in onCreate; topTitle is set by
	 * initTimeline to the header text.
	 */
	String jobId, title, candidateId, topTitle;

	FavDetail favDetail;

	/**
	 * Request body for acceptInterview, reused on every tap; only its job id is filled in before
	 * sending.
	 */
	JobPending jobPending;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Extras are read once; title is later compared with "等待回应" to keep the action buttons
		// hidden and to block writing an evaluation.
		jobId = getIntent().getStringExtra("jobId");
		title = getIntent().getStringExtra("title");
		candidateId = getIntent().getStringExtra("candidateId");

		jobPending = new JobPending();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The fetch runs on every resume rather than once in onCreate, so returning from the
		// refuse, evaluation or chat screens shows the latest status.
		ChanceClient.getCFavJdDetail(jobId,
				new ChanceCallback<FavDetail>(this) {

					@Override
					public void successed(Result<FavDetail> result,
							Response response) {
						if (result != null) {
							favDetail = result.getContent();
							Publisher publisher = favDetail.getLeader();
							JD jd = favDetail.getJob();
							nikeName = publisher.getNickName();
							avatar = publisher.getPicUrl();
							textName.setText(nikeName);
							textPos.setText(publisher.getCompanyName() + " "
									+ publisher.getTitle());
							Picasso.loadc(
									QiniuUtils.getUrl1(avatar, getPx(40),
											getPx(40)), imageAvatar,
									R.mipmap.default_user_avatar);
							textJobTitle.setText(jd.getTitle());
							
							// Parts are joined by getBaseString, and an empty location is left
							// out. For example salary 10 to 20, no location, seniority 1 to 3
							// gives "10-20K·1-3年·" followed by the degree name.
							ArrayList<String> descParts = new ArrayList<String>();
							int minSal = jd.getMinSalary();
							int maxSal = jd.getMaxSalary();
							int degree = jd.getDegreeLevel();
							String location = jd.getLocation();
							int minSen = jd.getMinSeniority();
							int maxSen = jd.getMaxSeniority();
							descParts.add(minSal + "-" + maxSal + "K");
							if (!TextUtils.isEmpty(location)) {
								descParts.add(location);
							}
							descParts.add(minSen + "-" + maxSen + "年");
							descParts.add(JD.Degree.getName(degree));
									

							textJobDesc.setText(getBaseString(descParts));
							hid = publisher.getId();
							isComment = favDetail.isComment();
							// initTimeline also sets the evaluation row, the buttons, the cancel
							// link and the header, so it runs after the fields it reads are
							// stored.
							initTimeline(layoutTimeline, favDetail);

							// A comment switches the evaluation row to its view mode; isComment
							// also makes the row's tap open the comment detail screen.
							if (isComment) {
								imgEva.setImageResource(R.mipmap.ic_evaluate);
								textEva.setText("查看评价");
								layoutEva.setClickable(true);
							}
						}
					}

					// Nothing is done on failure here, so the screen keeps whatever the previous
					// load showed.
					@Override
					public void failure(RetrofitError error) {

					}
				});
	}

	@AfterViews
	void afterViews() {
		// The evaluation row starts disabled; loaded data enables it only when there is a comment,
		// refusal, interview or feedback.
		layoutEva.setClickable(false);
	}

	/**
	 * Puts "·" only between items, never at the ends; a null or empty list gives "". For example
	 * ["10-20K", "1-3年"] gives "10-20K·1-3年".
	 */
	public String getBaseString(ArrayList<String> list) {
		StringBuilder sBuilder = new StringBuilder();
		if (list != null && list.isEmpty() == false) {
			for (int i = 0; i < list.size(); i++) {
				sBuilder.append(list.get(i));
				if (i + 1 < list.size())
					sBuilder.append("·");
			}
		}

		return sBuilder.toString();
	}

	/**
	 * One handler serves every clickable row and button, dispatched by view id.
	 */
	@Click({ R.id.layoutJD, R.id.layoutLeader, R.id.layoutEva,
			R.id.layoutMsg, R.id.textCancelFav ,R.id.btnRefuse,R.id.btnInterview})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layoutJD:
			Intent intent = new Intent(FavDetailActivity.this,
					JDDetailActivity_.class);
			intent.putExtra("id", jobId);
			startActivity(intent);
			break;
		case R.id.textCancelFav:
			// The unlike request is sent only when the confirm button of this dialog is tapped.
			ShowDialog.showDialog(FavDetailActivity.this, "确定要取消感兴趣?", "不",
					"取消感兴趣", new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							ChanceClient.unLike(jobId, new ChanceCallback() {

								@Override
								public void successed(Result result,
										Response response) {
									// Status 1 is success: the toast is followed by an InviteEvent
									// on the bus and the screen closes; any other status shows the
									// server's description.
									if (result.getStatus() == 1) {
										ToastUtils.toast("已成功取消感兴趣");
										
										//-- After cancel succed ,then finish this activity ;
								        bus.post(new InviteEvent());
								        
										finish();
									} else {
										ToastUtils.toast(result.getDesc());
									}
								}
							});
						}
					});
			break;
		case R.id.btnRefuse:
              // Refusing is handled on its own screen, which only receives the job id.
              Intent it_refuse = new Intent(FavDetailActivity.this,RefuseActivity_.class);
              it_refuse.putExtra("jobId", jobId);
              startActivity(it_refuse);
			break;
		case R.id.btnInterview:
			
			// The result goes to the callback field below, which closes the screen on status 1.
			jobPending.setJobId(jobId);
			ChanceClient.acceptInterview(jobPending, callback);
			
			break;
		case R.id.layoutLeader:
			Intent it_other = new Intent(FavDetailActivity.this,
					HunterDetailActivity_.class);
			// hid is null if the detail has not loaded yet.
			it_other.putExtra("hid", hid);
			startActivity(it_other);
			break;
		case R.id.layoutEva:
			// With a comment this opens the comment detail; without one it opens the write screen
			// unless the title is "等待回应", in which case the tap does nothing.
			if (isComment) {
				Intent it = new Intent(FavDetailActivity.this,
						HunterCommentDetailActivity_.class);
				it.putExtra("favDetail", favDetail);
				startActivity(it);
			} else if (!isComment && !title.equals("等待回应")) {
				Intent it = new Intent(FavDetailActivity.this,
						HunterCommentActivity_.class);
				it.putExtra("favDetail", favDetail);
				startActivity(it);
			}
			break;
		case R.id.layoutMsg:
			//-- check info completed , using avosCloud's chat module .
			boolean isInfoComplete = CacheManager.isInfoComplete();

			// Chat needs a complete profile; otherwise a toast is shown and the profile form is
			// opened instead.
			if(isInfoComplete){
				// The peer is the loaded publisher; the current user is built from the
				// CacheManager id and the cached nickname and avatar.
				UserInfo user = new UserInfo(hid, nikeName, avatar);
		        UserInfo currentUser = new UserInfo(CacheManager.getId(), cache.getAsString("nickname"),
		        		cache.getAsString("avatar"));

		        ChatActivity.chatByUserId(this, user, currentUser, 2, 1);
			}else{
				ToastUtils.toast(R.string.info_not_complete);
				startActivity(new Intent(FavDetailActivity.this, CandidateInfoActivity_.class));
			}
	        
			break;
		}
	}

	/**
	 * Appends items newest first: refusal, interview, like, feedback, invitation. The last
	 * argument of newItem marks the current step: the refusal if present, else the interview, else
	 * the like or feedback item, while the invitation item is marked whenever there is no
	 * feedback. Only refusal and interview items get a divider line below them.
	 */
	private void initTimeline(LinearLayout layoutTimeline, FavDetail favDetail) {
		// Cleared first because onResume rebuilds the timeline on every return to the screen.
		layoutTimeline.removeAllViews();
		RefuseInfo refuseInfo = favDetail.getRefuseInfo();
		InterviewInfo interviewInfo = favDetail.getInterviewInfo();
		FeedbackInfo feedback = favDetail.getFeedbackInfo();
		// --the last item first

		if (refuseInfo != null) {
			// Any refusal, interview or feedback enables the evaluation row and turns its text
			// green.
			imgEva.setImageResource(R.mipmap.ic_evaluate);
			textEva.setTextColor(getResources().getColor(R.color.leadergreen));
			layoutEva.setClickable(true);
			newItem(layoutTimeline, TimeUtils.toYDateTime(refuseInfo
					.getSendInterviewTime()) + " 对方拒绝", refuseInfo
					.getPostscript(), null, true, true);
		}

		if (interviewInfo != null) {
			imgEva.setImageResource(R.mipmap.ic_evaluate);
			textEva.setTextColor(getResources().getColor(R.color.leadergreen));
			layoutEva.setClickable(true);
			// Passing interviewInfo makes newItem build the expandable interview details; the item
			// is current only when there is no refusal.
			newItem(layoutTimeline, TimeUtils.toYDateTime(interviewInfo
					.getSendInterviewTime()) + " 获得面试",
					interviewInfo.getPostscript(), interviewInfo, true,
					refuseInfo == null ? true : false);
		}

		// The like item appears only without an invitation, and then the header reads "我感兴趣".
		if (favDetail.getLikeTime() != 0 && favDetail.getInviteTime() == 0) {
			newItem(layoutTimeline, TimeUtils.toYDateTime(favDetail
					.getLikeTime()) + " 我感兴趣", null, null, false,
					refuseInfo == null && interviewInfo == null ? true : false);
			topTitle = "我感兴趣";
			initTop(topTitle, true, false, null, false);
		}

		if (feedback != null) {
			imgEva.setImageResource(R.mipmap.ic_evaluate);
			textEva.setTextColor(getResources().getColor(R.color.leadergreen));
			layoutEva.setClickable(true);
			// Any feedback hides the accept and refuse buttons; state 2 adds the accept item,
			// state 3 the refuse item, and other states add no item.
			layoutBtns.setVisibility(View.GONE);
			if (feedback.getFeedbackState() == 2) {
				newItem(layoutTimeline, TimeUtils.toYDateTime(feedback
						.getFeedbackInviteTime()) + " 我接受邀约",
						feedback.getPostscript(), null, false,
						refuseInfo == null && interviewInfo == null ? true
								: false);
			} else if (feedback.getFeedbackState() == 3) {
				newItem(layoutTimeline, TimeUtils.toYDateTime(feedback
						.getFeedbackInviteTime()) + " 我拒绝邀约",
						feedback.getPostscript(), null, false,
						refuseInfo == null && interviewInfo == null ? true
								: false);
			}

		}

		// The like block above skips itself when an invitation exists, so this header and source
		// text are never overwritten by it.
		if (favDetail.getInviteTime() != 0) {
			newItem(layoutTimeline, TimeUtils.toYDateTime(favDetail
					.getInviteTime()) + " 收到邀约", null, null, false,
					feedback == null ? true : false);
			topTitle = "收到邀约";
			textSource.setText("邀约您");
			initTop(topTitle, true, false, null, false);
		}

		// -- show btns if not processed yet
		if (refuseInfo == null && interviewInfo == null && feedback == null&&!title.equals("等待回应")) {
			// Shown only with no refusal, interview or feedback and a title other than "等待回应";
			// otherwise this step leaves their visibility unchanged.
			layoutBtns.setVisibility(View.VISIBLE);
		}

		// -- show cancel only if liked, not invited and not answered yet .
		if (favDetail.getInviteTime() == 0 && favDetail.getLikeTime() != 0
				&& refuseInfo == null && interviewInfo == null) {
			// The cancel link is shown only for a liked, not invited job with no refusal or
			// interview.
			textCancelFav.setVisibility(View.VISIBLE);
		}else{
			textCancelFav.setVisibility(View.GONE);
		}

	}

	/**
	 * Builds one timeline row and adds it to parent. A note shows as plain text only without
	 * interviewInfo; with interviewInfo and an address, a collapsible interview block is filled,
	 * and without an address the note is shown instead. endLine adds a divider getPx(1) high,
	 * indented by getPx(41).
	 */
	public void newItem(ViewGroup parent, String status, String note,
			final InterviewInfo interviewInfo, boolean endLine,boolean isFirst) {
		View item = getLayoutInflater().inflate(R.layout.layout_timeline, null);
		ImageView imgCircle = (ImageView) item.findViewById(R.id.imageCircle);
		HantiTextView textStatus = (HantiTextView) item
				.findViewById(R.id.textStatus);
		textStatus.setText(status);
		// isFirst marks the current step with the green text and current-circle icon; other steps
		// use the small description color.
		if(isFirst){
			//-- if is currently status that paint current circle and title 
			textStatus.setTextColor(getResources()
					.getColor(R.color.leadergreen));
			imgCircle.setImageResource(R.mipmap.ic_circle_current);
		}else{  
			//-- else is other status
			textStatus.setTextColor(getResources()
					.getColor(R.color.text_small_desc));
			imgCircle.setImageResource(R.mipmap.ic_circle);
		}
		
		if (note != null && interviewInfo == null) {
			HantiTextView textNote = (HantiTextView) item
					.findViewById(R.id.textNote);
			textNote.setVisibility(View.VISIBLE);
			textNote.setText(note);
		}

		if (interviewInfo != null) {
			// isExpanded is one activity field, reset to true each time an interview item is
			// built, matching its block starting visible.
			isExpanded = true;
			final ImageView imageArrow = (ImageView) item
					.findViewById(R.id.imageArrow);
			final LinearLayout layoutInterview = (LinearLayout) item
					.findViewById(R.id.layoutInterview);
			HantiTextView textInterviewTime = (HantiTextView) item
					.findViewById(R.id.textInterviewTime);
			HantiTextView textInterviewAddress = (HantiTextView) item
					.findViewById(R.id.textInterviewAddress);
			HantiTextView textInterviewContract = (HantiTextView) item
					.findViewById(R.id.textInterviewContract);
			HantiTextView textInterviewPhone = (HantiTextView) item
					.findViewById(R.id.textInterviewPhone);

			HantiTextView textAttention = (HantiTextView) item
					.findViewById(R.id.textAttention);
			HantiTextView textInterviewRemark = (HantiTextView) item
					.findViewById(R.id.textInterviewRemark);

			if (!TextUtils.isEmpty(interviewInfo.getInterviewAddress())) {
				layoutInterview.setVisibility(View.VISIBLE);
				imageArrow.setVisibility(View.VISIBLE);
				textInterviewTime.setText(TimeUtils.toDateTime(interviewInfo
						.getInterviewTime()));
				textInterviewAddress.setText(interviewInfo
						.getInterviewAddress());
				textInterviewContract.setText(interviewInfo
						.getInterviewContact());
				textInterviewPhone.setText(interviewInfo.getInterviewPhone());
				// Without a postscript both the attention label and the remark text are hidden.
				if (TextUtils.isEmpty(interviewInfo.getPostscript())) {
					textAttention.setVisibility(View.GONE);
					textInterviewRemark.setVisibility(View.GONE);
				} else {
					textInterviewRemark.setText(interviewInfo.getPostscript());
				}

				// The whole row toggles the block: each tap flips isExpanded, shows an up arrow
				// when expanded and a down arrow when collapsed, and runs ItemExpandAnimation on
				// the block.
				item.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						isExpanded = !isExpanded;
						if (isExpanded) {
							imageArrow
									.setImageResource(R.mipmap.ic_arrow_up_green);
						} else {
							imageArrow
									.setImageResource(R.mipmap.ic_arrow_down_green);
						}
						layoutInterview.startAnimation(new ItemExpandAnimation(
								layoutInterview));
					}
				});
			} else {
				// An interview with no address shows only its postscript as a plain note.
				HantiTextView textNote = (HantiTextView) item
						.findViewById(R.id.textNote);
				textNote.setVisibility(View.VISIBLE);
				textNote.setText(note);
			}

		}
		parent.addView(item);

		if (endLine) {
			View lineV = new View(this);
			lineV.setBackgroundResource(R.color.background);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					getPx(1));
			param.leftMargin = getPx(41);
			parent.addView(lineV, param);
		}

	}
	
	//-- 面试信息处理
	ChanceCallback callback = new ChanceCallback(this) {

		@Override
		public void successed(Result result, Response response) {
			hideLoadingDialog();

			if (result.getStatus() == 1) {
				ToastUtils.toast("接受邀约"+result.getDesc());
		        bus.post(new InviteEvent());
				finish();
			} else {
				ToastUtils.toast(result.getDesc());
			}
		}

		@Override
		public void failure(RetrofitError error) {
			hideLoadingDialog();
		}
	};
	

}
