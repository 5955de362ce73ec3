/*
 * Builds swipe-card views from full candidate profiles. The constructor fixes the card width at
 * the screen width minus getPx(40), and records the screen density. getView sizes each new card
 * and sets its description line count from the density. It then fills the card from the basic
 * info, the first work entry, the first education entry and the list of inviting companies. Cards
 * are recycled through a ViewHolder stored in each view's tag.
 */
package io.cyrerex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import io.cyrerex.R;
import io.cyrerex.library.adapter.BaseListAdapter;
import io.cyrerex.library.picasso.Picasso;
import io.cyrerex.library.utils.DeviceUtils;
import io.cyrerex.library.utils.IntegerUtils;
import io.cyrerex.library.utils.QiniuUtils;
import io.cyrerex.library.utils.TextUtil;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.model.CandidateEdu;
import io.cyrerex.model.CandidateWork;
import io.cyrerex.model.JD;
import io.cyrerex.model.User;
import io.cyrerex.model.UserBasic;

import java.util.ArrayList;

public final class CandidateCardStackAdapter extends BaseListAdapter<User> {
	/**
	 * Computed once in the constructor and applied to every newly inflated card.
	 */
	int width;
	float density;

	public CandidateCardStackAdapter(Context context) {
		super(context);

		width = DeviceUtils.getWidth(context) - getPx(40);
		density = DeviceUtils.getDensity(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflating against the parent without attaching it gives the root real layout params,
			// so the width can be overridden.
			convertView = inflater.inflate(R.layout.item_candidate_card, parent, false);
			LayoutParams params = convertView.getLayoutParams();
			// This edits the same params object the view already holds, so the new width applies
			// without calling setLayoutParams.
			params.width = width;

			holder = new ViewHolder();
			holder.imageAvatar = (ImageView) convertView.findViewById(R.id.imageAvatar);
			holder.textNickName = (HantiTextView) convertView.findViewById(R.id.textNickName);
			holder.imageVerify = (ImageView) convertView.findViewById(R.id.imageVerify);
			holder.imagePositive = (ImageView) convertView.findViewById(R.id.imagePositive);
			holder.imageRecommend = (ImageView) convertView.findViewById(R.id.imageRecommend);
			holder.textPos = (HantiTextView) convertView.findViewById(R.id.textPos);
			holder.textLocation = (HantiTextView) convertView.findViewById(R.id.textLocation);
			holder.textDesc = (HantiTextView) convertView.findViewById(R.id.textDesc);
			// The line count is chosen by density: 1.5 gives 4 lines, 2.0 gives 5, and 3.0 or more
			// gives 6. It is set only when the card is inflated.
			if (density < 2)
				holder.textDesc.setLines(4);
			else if (density < 3)
				holder.textDesc.setLines(5);
			else if (density >= 3)
				holder.textDesc.setLines(6);
			holder.textWork = (HantiTextView) convertView.findViewById(R.id.textWork);
			holder.textEdu = (HantiTextView) convertView.findViewById(R.id.textEdu);
			holder.textInvite = (HantiTextView) convertView.findViewById(R.id.textInvite);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		User user = getItem(position);
		UserBasic userBasic = user.getBasic();
		ArrayList<String> companies = user.getInviteCompany();
		ArrayList<CandidateEdu> edus = user.getEdu();
		ArrayList<CandidateWork> works = user.getWork();

		Picasso.loadc(QiniuUtils.getUrl1(userBasic.getPicUrl(), getPx(70), getPx(70)), holder.imageAvatar, R.mipmap.default_user_avatar);
		holder.textNickName.setText(userBasic.getNickName());
		// A value of 0 from IntegerUtils.getInt hides the badge, and any other value shows it; the
		// recommend badge is the reverse and shows only when the source equals 5.
		holder.imageVerify.setVisibility(IntegerUtils.getInt(userBasic.getApprove()) == 0 ? View.GONE : View.VISIBLE);
		holder.imagePositive.setVisibility(IntegerUtils.getInt(userBasic.getActivist()) == 0 ? View.GONE : View.VISIBLE);
		holder.imageRecommend.setVisibility(IntegerUtils.getInt(userBasic.getSource()) == 5 ? View.VISIBLE : View.GONE);
		// 职位·经验·薪水
		if (IntegerUtils.getInt(userBasic.getSeniority()) == 100)
			holder.textPos.setText(userBasic.getProfession() + "·10年以上经验·" + userBasic.getCurrentSalary() + "K");
		else
			holder.textPos.setText(userBasic.getProfession() + "·" + userBasic.getSeniority() + "年经验·" + userBasic.getCurrentSalary() + "K");
		// 地点
		holder.textLocation.setText(userBasic.getLocation());
		// 简介
		if (!TextUtils.isEmpty(userBasic.getDescription()))
			holder.textDesc.setText(userBasic.getDescription().trim());
		else
			holder.textDesc.setText("");
		if (works == null || works.isEmpty()) {
			// INVISIBLE keeps the row's space, so the card layout does not shift when there is no
			// work history.
			holder.textWork.setVisibility(View.INVISIBLE);
		} else {
			holder.textWork.setVisibility(View.VISIBLE);
			CandidateWork candidateWork = works.get(0);
			// Only the first work entry is shown; getNotNullString is applied to the company and
			// profession parts.
			holder.textWork.setText(TextUtil.getNotNullString(candidateWork.getCompany()) + " " + TextUtil.getNotNullString(candidateWork.getProfession()));
		}
		if (edus == null || edus.isEmpty()) {
			holder.textEdu.setVisibility(View.INVISIBLE);
		} else {
			holder.textEdu.setVisibility(View.VISIBLE);
			CandidateEdu candidateEdu = edus.get(0);
			if (candidateEdu != null)
				holder.textEdu.setText(new StringBuilder().append(TextUtil.getNotNullString(candidateEdu.getSchool())).append(" ").append(TextUtil.getNotNullString(candidateEdu.getMajor())).append(" ").append(candidateEdu.getDegree() != null ? JD.Degree.getName(candidateEdu.getDegree().intValue()) : "").toString());
		}
		if (companies == null || companies.isEmpty()) {
			holder.textInvite.setText("还未收到邀约");
		} else {
			// The count comes from the size of the inviteCompany list, while the company names
			// come from user.getCompanies().
			holder.textInvite.setText(companies.size() + "家公司邀约TA:" + user.getCompanies());
		}

		return convertView;
	}

	private class ViewHolder {
		HantiTextView textLocation, textNickName, textPos, textDesc, textWork, textEdu, textInvite;
		ImageView imageRecommend, imagePositive, imageVerify, imageAvatar;
	}
}
