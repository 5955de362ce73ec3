/*
 * Binds Company items into list rows: a background image scaled to screen width at 16:9, a logo,
 * the name, a short description and a travel panel. The travel panel is hidden while the distance
 * is zero or less. Otherwise getWay picks either a driving icon with a km figure or a walking icon
 * with a metre figure. After setMyLocation supplies a location, any company whose distance is
 * still negative gets a CalTimeRunnable, and its callback refreshes the list so the row is bound
 * again with the new figures.
 */
package io.cyrerex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baidu.mapapi.model.LatLng;
import com.squareup.picasso.Picasso;

import io.cyrerex.R;
import io.cyrerex.library.adapter.BaseListAdapter;
import io.cyrerex.library.utils.QiniuUtils;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.model.Company;

public class NearbyCompanyAdapter extends BaseListAdapter<Company> {
    /**
     * Screen width in pixels, read once in the constructor and used as the size for the background
     * image and the row.
     */
    private int width;
    /**
     * Integer 16:9 height for that width; for example, 1080 * 9 / 16 = 9720 / 16 = 607 after
     * truncation.
     */
    private int height;
    private Context context;
    /**
     * Stays null until setMyLocation is called, and while it is null no travel calculation is
     * started.
     */
    private LatLng myLocation;

    public NearbyCompanyAdapter(Context context) {
        super(context);
        this.context=context;
        width = context.getResources().getDisplayMetrics().widthPixels;
        height = width * 9 / 16;
    }

    class ViewHolder {
        ImageView imageBg;
        ImageView imageLogo;
        HantiTextView textCompanyName;
        HantiTextView textCompanyShortDesc;
        RelativeLayout layoutCompany;
        ImageView imageWay;
        HantiTextView textMins;
        HantiTextView textKm;
        View layoutMap;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_nearby_company, null);
            holder.textCompanyName = (HantiTextView) convertView.findViewById(R.id.textCompanyName);
            holder.textCompanyShortDesc = (HantiTextView) convertView
                    .findViewById(R.id.textCompanyShortDesc);
            holder.imageBg = (ImageView) convertView.findViewById(R.id.imageBg);
            holder.imageLogo = (ImageView) convertView.findViewById(R.id.imageLogo);
            holder.layoutCompany = (RelativeLayout) convertView.findViewById(R.id.layoutCompany);
            holder.imageWay = (ImageView) convertView.findViewById(R.id.imageWay);
            holder.textMins = (HantiTextView) convertView.findViewById(R.id.textMins);
            holder.textKm = (HantiTextView) convertView.findViewById(R.id.textKm);
            holder.layoutMap = convertView.findViewById(R.id.layoutMap);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Company company = getItem(position);
        // The URL asks for an image at row size, and Picasso resizes to the same size. RGB_565
        // uses 2 bytes per pixel instead of 4, which halves the memory each full-width bitmap
        // needs.
        String backgroundUrl = QiniuUtils.getUrl1(company.getBackgroundImage(),width,height);
        Picasso.with(context)
                .load(backgroundUrl)
                .resize(width,height)
                .config(Bitmap.Config.RGB_565)
                .into(holder.imageBg);
        String logoUrl = QiniuUtils.getUrl1(company.getLogoUrl(), getPx(50), getPx(50));
        io.cyrerex.library.picasso.Picasso.loadc(logoUrl, holder.imageLogo, R.mipmap.default_logo);

        holder.textCompanyName.setText(company.getName());
        String shortDesc = company.getShortDesc();
        holder.textCompanyShortDesc.setText(shortDesc);
        // Forces the company block to the 16:9 height so it matches the background image whatever
        // the inflated layout says.
        LinearLayout.LayoutParams lclp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                height);
        holder.layoutCompany.setLayoutParams(lclp);
        // A distance of exactly 0 also hides the panel. That is the value set just below while a
        // calculation is pending.
        if(company.getDistance()<=0){
            holder.layoutMap.setVisibility(View.GONE);
        }else {
            holder.layoutMap.setVisibility(View.VISIBLE);
            holder.textMins.setText(company.getDuration());
            // Way 0 shows the driving icon and the distance as stored followed by "km". Any other
            // value shows walking, with the distance truncated to an int and "m" appended; for
            // example, 350.7 shows as "350m".
            if(company.getWay()==0){
                holder.imageWay.setImageResource(R.mipmap.ic_driving_light);
                holder.textKm.setText(company.getDistance() + "km");
            }else{
                holder.imageWay.setImageResource(R.mipmap.ic_walking_dark);
                holder.textKm.setText((int)company.getDistance() + "m");
            }
        }
        if(myLocation!=null) {
            // Only negative distances start a calculation. Setting the distance to 0 first marks
            // the company, so the later redraws and the getView calls that notifyDataSetChanged
            // triggers do not start it again.
            if (company.getDistance() < 0) {
                company.setDistance(0);
                CalTimeRunnable r = new CalTimeRunnable(company, myLocation);
                r.setOnDataLoaded(new CalTimeRunnable.OnDataLoaded() {
                    @Override
                    public void onDataLoaded() {
                        notifyDataSetChanged();
                    }
                });
                // run() is called directly, so it runs on the thread that is calling getView, not
                // on a new thread.
                r.run();
            }
        }
        return convertView;
    }

    /**
     * Does not refresh the list itself, so the new location is used only when rows are next bound.
     */
    public void setMyLocation(LatLng latLng){
        this.myLocation = latLng;
    }

}
