/*
 * Lists Fav entries under sticky headers grouped by like state (-1, 0 or 1), with each header
 * showing a count stored by setStatusNum. getHeaderId returns the like state, so entries with the
 * same state share one header. A Fav whose id is null is a placeholder that shows an empty-state
 * tip for its group instead of the content row. Header counts are read when a header is bound, so
 * setStatusNum has to be called before the list redraws for new counts to show.
 */
package io.cyrerex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import io.cyrerex.R;
import io.cyrerex.library.adapter.BaseListAdapter;
import io.cyrerex.library.picasso.Picasso;
import io.cyrerex.library.utils.TimeUtils;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.model.Fav;
import io.cyrerex.model.JD;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class MyFavAdapter extends BaseListAdapter<Fav> implements
    StickyListHeadersAdapter {

  /**
   * Counts per like state: status0 for state 0, status1 for state 1 and status2 for state -1.
   */
  private int status0;
  private int status1;
  private int status2;

  public MyFavAdapter(Context context) {
    super(context);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    ViewHolder holder;

    if (convertView == null) {
      holder = new ViewHolder();
      convertView = inflater.inflate(R.layout.item_fav, null);
      holder.textTip = (HantiTextView) convertView.findViewById(R.id.textTip);
      holder.layoutContent = convertView.findViewById(R.id.layoutContent);
      holder.imageLogo = (ImageView) convertView.findViewById(R.id.imageLogo);
      holder.textCompany = (HantiTextView) convertView.findViewById(R.id.textCompany);
      holder.textCompany.getPaint().setFakeBoldText(true);
      holder.textTitle = (HantiTextView) convertView.findViewById(R.id.textTitle);
      holder.textTime = (HantiTextView) convertView.findViewById(R.id.textTime);
      holder.imageFav = (ImageView) convertView.findViewById(R.id.imageFav);

      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();

    }

    Fav fav = getItem(position);

    // A null id marks an empty group: the content is hidden and the tip names the group's state.
    if (fav.getId() == null) {
      holder.textTip.setVisibility(View.VISIBLE);
      holder.layoutContent.setVisibility(View.GONE);
      switch (fav.getLikeState()) {
        case -1:
          holder.textTip.setText("暂无未获得面试的机会");
          break;
        case 0:
          holder.textTip.setText("暂无等待反馈的机会");
          break;
        case 1:
          holder.textTip.setText("暂无获得面试的机会");
          break;
      }
    } else {

      // The push marker shows only for pushed entries still in state 0.
      if (fav.getLikeState() == 0 && fav.isPush()) {
        holder.imageFav.setVisibility(View.VISIBLE);
      } else {
        holder.imageFav.setVisibility(View.GONE);
      }

      holder.textTip.setVisibility(View.GONE);
      holder.layoutContent.setVisibility(View.VISIBLE);
      // A resize query with getPx(40) as the width is appended to the logo URL, with
      // default_user_avatar passed as the fallback.
      Picasso.loadc(fav.getCompanyLogoUrl() + "?imageView2/2/w/" + getPx(40), getPx(40), getPx(40),
          holder.imageLogo, R.mipmap.default_user_avatar);
      // Salary is in thousands, e.g. 15 and 25 append "15-25K" after the company name.
      holder.textCompany.setText(fav.getCompanyName() + "   "
          + fav.getMinSalary() + "-" + fav.getMaxSalary() + "K");
      holder.textTitle.setText(fav.getTitle()
          + "  " + JD.Degree.getName(fav.getDegreeLevel()) + "  "
          + fav.getMinSeniority() + "-" + fav.getMaxSeniority() + "年");
      holder.textTime.setText(TimeUtils.toYDateTime(fav.getModifiedTime()));
    }
    return convertView;
  }

  @Override
  public View getHeaderView(int position, View convertView, ViewGroup parent) {

    HeaderViewHolder holder;

    if (convertView == null) {
      holder = new HeaderViewHolder();
      convertView = inflater.inflate(R.layout.item_header, null);
      holder.textHeader = (HantiTextView) convertView.findViewById(R.id.textHeader);
      convertView.setTag(holder);
    } else {
      holder = (HeaderViewHolder) convertView.getTag();
    }

    Fav fav = getItem(position);

    // The header text includes its group's stored count, e.g. status0 = 3 gives "我感兴趣的（3）".
    switch (fav.getLikeState()) {
      case -1:
        holder.textHeader.setText("未获得面试（" + status2 + "）");
        break;
      case 0:
        holder.textHeader.setText("我感兴趣的（" + status0 + "）");
        break;
      case 1:
        holder.textHeader.setText("获得面试（" + status1 + "）");
        break;
    }
    return convertView;

  }

  @Override
  public long getHeaderId(int position) {
    Fav fav = getItem(position);
    return fav.getLikeState();
  }

  /**
   * The like state picks which counter is set; any value other than -1, 0 or 1 changes nothing.
   */
  public void setStatusNum(int likeStatus, int num) {
    switch (likeStatus) {
      case -1:
        status2 = num;
        break;
      case 0:
        status0 = num;
        break;
      case 1:
        status1 = num;
        break;
    }
  }

  class ViewHolder {
    HantiTextView textTip;
    View layoutContent;
    ImageView imageLogo;
    HantiTextView textCompany;
    HantiTextView textTitle;
    HantiTextView textTime;
    ImageView imageFav;
  }

  class HeaderViewHolder {
    HantiTextView textHeader;
  }
}
