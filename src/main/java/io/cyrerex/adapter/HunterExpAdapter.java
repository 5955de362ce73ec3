/*
 * Lists HunterExpDesc entries as rows holding the company name and a "profession,seniority年" line,
 * with a right-side arrow added when the adapter is editable. Child views are cached in a
 * ViewHolder on each row's tag.
 */
package io.cyrerex.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.cyrerex.R;
import io.cyrerex.library.adapter.BaseListAdapter;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.model.HunterExpDesc;

import org.afinal.simplecache.ACache;

public class HunterExpAdapter extends BaseListAdapter<HunterExpDesc> {
    LayoutInflater inflater;
    ACache cache;
    /**
     * Boxed flag read by if(editable) in getView, so it must be non-null or unboxing throws.
     */
    Boolean editable;
    /**
     * When editable is true every row gets a trailing arrow drawable on the years text.
     */
    public HunterExpAdapter(Context context,Boolean editable) {
        super(context);
        inflater= LayoutInflater.from(context);
        cache = ACache.get(context);
        this.editable=editable;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder =null;
        if(convertView==null){
            convertView=inflater.inflate(R.layout.item_experience, null);
            holder=new ViewHolder();
            holder.textCompanyName=(HantiTextView)convertView.findViewById(R.id.textCompanyName);
            holder.textYears=(HantiTextView)convertView.findViewById(R.id.textYears);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }
        HunterExpDesc expDesc=this.getItem(position);
        holder.textCompanyName.setText(expDesc.getCompany());
        // Profession P and seniority 5 give "P,5年".
        holder.textYears.setText(expDesc.getProfession()+","+expDesc.getSeniority()+"年");
        // The arrow is only ever added, never removed, so rows stay consistent only because editable
        // is fixed for the adapter's lifetime.
        if(editable){
            // Bounds are set to the drawable's minimum size because setCompoundDrawables draws a
            // drawable only with the bounds already set on it.
            Drawable drawable =context.getResources().getDrawable(R.mipmap.ic_arrow);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());

            holder.textYears.setCompoundDrawables(null,null,drawable,null);
        }
        return convertView;
    }

    private static class ViewHolder {
        HantiTextView textCompanyName,textYears;
    }
}
