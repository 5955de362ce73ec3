/*
 * Lists SearchTuple rows, each an icon and a title, reusing row views through a ViewHolder stored
 * as the view's tag. Tapping a row's icon sends that row's id as "companyId" to
 * ChanceClient.removeShieldCompany. When the reply has status 1, the adapter shows a toast with
 * the server's description, drops the item from the list behind it, redraws, and calls the
 * OnRefreshView listener. setRefreshView must therefore be called before any removal can succeed.
 */
package io.cyrerex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import io.cyrerex.R;
import io.cyrerex.api.ChanceClient;
import io.cyrerex.library.adapter.BaseListAdapter;
import io.cyrerex.library.utils.ToastUtils;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.model.SearchTuple;
import io.cyrerex.model.base.Result;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ShieldAdapter extends BaseListAdapter<SearchTuple> {

    /**
     * Fixed at construction; it picks which field fills the title and whether the delete icon is
     * forced visible. It is unboxed in getView, so it must not be null.
     */
    private Boolean isSearch;

    public ShieldAdapter(Context context, Boolean isSearch) {
        super(context);
        this.isSearch=isSearch;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Final so that the click listener and the network callback below capture this row's item.
        final SearchTuple searchTuple;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_shield, null);
            holder = new ViewHolder();
            holder.imageIcon = (ImageView) convertView.findViewById(R.id.imageIcon);
            holder.textTitle = (HantiTextView) convertView.findViewById(R.id.textTitle);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        searchTuple = getItem(position);
        // When isSearch is false, the row shows the name and a delete icon. When it is true, it shows
        // the label and leaves the icon's visibility unchanged.
        if (!isSearch){
            holder.imageIcon.setVisibility(View.VISIBLE);
            holder.imageIcon.setImageResource(R.mipmap.ic_list_delete);
            holder.textTitle.setText(searchTuple.getName());
        }else {
            holder.textTitle.setText(searchTuple.getLabel());
        }

        // A fresh listener is set on every bind, so a recycled row removes the item it shows now
        // and not the one it was first built for.
        holder.imageIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String,String>map=new HashMap<>();
                map.put("companyId",searchTuple.getId());
                ChanceClient.removeShieldCompany(map, new Callback<Result>() {
                    @Override
                    public void success(Result result, Response response) {
                        // Only status 1 counts as success; any other status, and every network
                        // failure, leaves the list as it was and shows nothing.
                        if (result.getStatus()==1){
                            ToastUtils.toast("删除屏蔽公司"+result.getDesc());
                            // Removing from the backing list and then calling notifyDataSetChanged
                            // makes the ListView ask for getCount again and rebind its rows.
                            list.remove(searchTuple);
                            ShieldAdapter.this.notifyDataSetChanged();
                            onRefreshView.onRefreshView();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }
                });
            }
        });
        return convertView;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    public interface OnRefreshView{
        void onRefreshView();
    }

    OnRefreshView onRefreshView;
    public void setRefreshView(OnRefreshView onRefreshView){
        this.onRefreshView=onRefreshView;
    }


    /**
     * Static, so a holder keeps no reference to the adapter.
     */
    private static class ViewHolder {
        ImageView imageIcon;
        HantiTextView textTitle;
    }
}
