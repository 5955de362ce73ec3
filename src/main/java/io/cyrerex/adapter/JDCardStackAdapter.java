/*
 * Binds JDDetail entries to swipeable job cards, each with a company section, a job section, a
 * hunter section and an optional distance line. The constructor sizes cards from the screen, as
 * the width minus getPx(40), and that width is forced onto every new card and used when requesting
 * the gallery image. Every section is either filled from the entry or reset to empty text and
 * default images, so a recycled card never keeps the previous entry's data. The distance shows
 * only once setLoc has supplied a location and the card is bound again.
 */
package io.cyrerex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import io.cyrerex.R;
import io.cyrerex.library.adapter.BaseListAdapter;
import io.cyrerex.library.picasso.Picasso;
import io.cyrerex.library.utils.QiniuUtils;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.model.Company;
import io.cyrerex.model.JD;
import io.cyrerex.model.JDDetail;
import io.cyrerex.model.Loc;
import io.cyrerex.model.Publisher;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Card adapter for JDDetail; company, job and hunter may each be null, and their views are then
 * cleared.
 */
public final class JDCardStackAdapter extends BaseListAdapter<JDDetail> {

  int width;
  int height;
  private LatLng loc;
  private DecimalFormat df1;

  public JDCardStackAdapter(Context context) {
    super(context);
    // width is read again in getView for the card width and for the background image request, so
    // both always match.
    width = context.getResources().getDisplayMetrics().widthPixels - getPx(40);
    height = context.getResources().getDisplayMetrics().heightPixels - getPx(250);
    // At least one integer digit and exactly one decimal, e.g. 2.34 formats as "2.3".
    df1 = new DecimalFormat("####0.0");
  }

  /**
   * The user's position for the distance line; null hides the distance on the next bind.
   */
  public void setLoc(LatLng loc) {
    this.loc = loc;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    ViewHolder holder;

    if (convertView == null) {
      // Inflating against parent without attaching creates layout params, which the next line
      // needs; inflating with a null root would leave getLayoutParams null.
      convertView = inflater.inflate(R.layout.item_jd_card, parent, false);

      convertView.getLayoutParams().width = width;

      holder = new ViewHolder();
      holder.textInvite = (HantiTextView) convertView.findViewById(R.id.textInvite);
      holder.textCompany = (HantiTextView) convertView.findViewById(R.id.textCompanyName);
      // Fake bold is set on the paint once at creation and lasts across every later rebind of this
      // card.
      holder.textCompany.getPaint().setFakeBoldText(true);
      holder.textCompanyDesc = (HantiTextView) convertView.findViewById(R.id.textCompanyDesc);
      holder.textTitle = (HantiTextView) convertView.findViewById(R.id.textTitle);
      holder.textTitle.getPaint().setFakeBoldText(true);
      holder.textSalary = (HantiTextView) convertView.findViewById(R.id.textSalary);
      holder.textDetail = (HantiTextView) convertView.findViewById(R.id.textDetail);
      holder.textView = (HantiTextView) convertView.findViewById(R.id.textView);
      holder.textDistance = (HantiTextView) convertView.findViewById(R.id.textDistance);
      holder.textComment = (HantiTextView) convertView.findViewById(R.id.textComment);
      holder.textHunterName = (HantiTextView) convertView.findViewById(R.id.textHunterName);
      holder.textHunterName.getPaint().setFakeBoldText(true);
      holder.textHasJob = (HantiTextView) convertView.findViewById(R.id.textHasJob);
      holder.textFavourable = (HantiTextView) convertView.findViewById(R.id.textFavourable);

      holder.imgCompany = (ImageView) convertView.findViewById(R.id.imgCompany);
      holder.imgHunter = (ImageView) convertView.findViewById(R.id.imgHunter);
      holder.bgCompany = (ImageView) convertView.findViewById(R.id.bgCompany);
      holder.imageStampFavor = (ImageView) convertView.findViewById(R.id.imageStampFavor);
      holder.imageStampIgnore = (ImageView) convertView.findViewById(R.id.imageStampIgnore);

      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    JDDetail jdDetail = getItem(position);
    JD jd = jdDetail.getJob();
    Publisher hunter = jdDetail.getHunter();
    Company company = jdDetail.getCompany();
    // companyLoc stays null when there is no company, which also hides the distance below.
    Loc companyLoc = company != null ? company.getLoc() : null;

    // The invite label shows only for pushed entries and is hidden again when a card is reused for
    // an entry that is not pushed.
    if (jdDetail.isPush()) {
      holder.textInvite.setVisibility(View.VISIBLE);
    } else {
      holder.textInvite.setVisibility(View.GONE);
    }

    if (company != null) {
      holder.textCompany.setText(company.getName());
      holder.textCompanyDesc.setText(company.getShortDesc());
      Picasso.loadc(company.getLogoUrl(), getPx(50), getPx(50), holder.imgCompany,
          R.mipmap.default_logo);
      ArrayList<String> urls = company.getGalleryUrls();
      // The first gallery URL, passed through QiniuUtils.getUrl1 with the card width and
      // getPx(168), becomes the background; a null or empty list falls back to default_bg.
      if (urls != null && !urls.isEmpty()) {
        Picasso.load(QiniuUtils.getUrl1(urls.get(0), width, getPx(168)), holder.bgCompany);
      } else {
        Picasso.load("", width, getPx(168), holder.bgCompany, R.mipmap.default_bg);
      }
    } else {
      // Without a company, the text is cleared and the images are loaded from an empty path with
      // their default resources.
      holder.textCompany.setText("");
      holder.textCompanyDesc.setText("");
      Picasso.loadc("", getPx(50), getPx(50), holder.imgCompany, R.mipmap.default_logo);
      Picasso.load("", width, getPx(168), holder.bgCompany, R.mipmap.default_bg);
    }
    if (jd != null) {
      holder.textTitle.setText(jd.getTitle());
      // Salary is shown in thousands, e.g. min 10 and max 20 give "10-20K".
      holder.textSalary.setText(jd.getMinSalary() + "-" + jd.getMaxSalary() + "K");
      holder.textDetail.setText(jd.getDescription());
      holder.textView.setText(jd.getViewCount() + " 浏览");
      holder.textComment.setText(jd.getCommentCount() + " 评论");
    } else {
      holder.textTitle.setText("");
      holder.textSalary.setText("");
      holder.textDetail.setText("");
      holder.textView.setText("");
      holder.textComment.setText("");
    }
    if (hunter != null) {
      holder.textHunterName.setText(hunter.getNickName());
      holder.textHasJob.setText(hunter.getCompanyName() + "   " + hunter.getTitle());
      // A like rate of exactly "0" is hidden; any other value, e.g. "95", shows as "95％好评".
      if ("0".equals(hunter.getLikeRate())) {
        holder.textFavourable.setText("");
      } else {
        holder.textFavourable.setText(hunter.getLikeRate() + "％好评");
      }
      // A resize query with getPx(40) as the width is appended to the avatar URL.
      Picasso.loadc(hunter.getPicUrl() + "?imageView2/2/w/" + getPx(40), getPx(40), getPx(40),
          holder.imgHunter, R.mipmap.default_user_avatar);
    } else {
      holder.textHunterName.setText("");
      holder.textHasJob.setText("");
      holder.textFavourable.setText("");
      Picasso.loadc("", getPx(40), getPx(40), holder.imgHunter, R.mipmap.default_user_avatar);
    }
    // DistanceUtil gives meters, which are divided by 1000 for kilometres, e.g. 2340 m gives
    // "2.3km ".
    if (loc != null && companyLoc != null) {
      holder.textDistance.setVisibility(View.VISIBLE);
      double distance =
          DistanceUtil.getDistance(loc, new LatLng(companyLoc.getLat(), companyLoc.getLon()));
      holder.textDistance.setText(df1.format(distance / 1000) + "km ");
    } else {
      holder.textDistance.setVisibility(View.GONE);
    }

    return convertView;
  }

  private class ViewHolder {
    HantiTextView textCompany;
    HantiTextView textCompanyDesc;
    HantiTextView textTitle;
    HantiTextView textSalary;
    HantiTextView textDetail;
    HantiTextView textView;
    HantiTextView textDistance;
    HantiTextView textComment;
    HantiTextView textHunterName;
    HantiTextView textHasJob;
    HantiTextView textFavourable;
    ImageView imgCompany;
    ImageView imgHunter;
    ImageView bgCompany;
    ImageView imageStampFavor;
    ImageView imageStampIgnore;
    HantiTextView textInvite;
  }
}
