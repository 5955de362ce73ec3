/*
 * Shows the profession list from the cached Dict as a single-selection list and reports the chosen
 * row on the Otto bus. A row tap highlights that row, records its position in mOpenItem and posts
 * a ProCheckedEvent. When an InitFinishEvent arrives, the first item is posted the same way.
 * PosCheckedEvent and MinusCheckedEvent raise or lower a per-profession counter in size, post the
 * new value as a PosSelectedEvent and redraw the list so the adapter can show it as a badge.
 * Events are only received between onResume and onPause.
 */
package io.cyrerex.activity;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.squareup.otto.Subscribe;

import io.cyrerex.R;
import io.cyrerex.cache.CacheManager;
import io.cyrerex.library.adapter.BaseListAdapter;
import io.cyrerex.library.otto.OttoBus;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.model.Dict;
import io.cyrerex.model.Profession;
import io.cyrerex.otto.InitFinishEvent;
import io.cyrerex.otto.MinusCheckedEvent;
import io.cyrerex.otto.PosCheckedEvent;
import io.cyrerex.otto.PosSelectedEvent;
import io.cyrerex.otto.ProCheckedEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.afinal.simplecache.ACache;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_pos)
public class PosFragment extends Fragment {

    @Bean
    OttoBus bus;
    /**
     * Created in afterViews, so every bus handler that reads it assumes the views are already
     * bound.
     */
    PosAdapter adapter;
    ACache cache;
    @ViewById
    ListView listPos;

    private ArrayList<Profession> fatherName;
    private ArrayList<Integer> fatherNumber;
    /**
     * Positions to draw as selected. After afterViews it always holds exactly one entry, because
     * itemStatusReset clears the list before adding.
     */
    private List<Integer> mOpenItem = new ArrayList<Integer>();
    /**
     * Per-profession count of checked sub-items, keyed through Profession's equals/hashCode. A
     * missing key counts as zero.
     */
    private HashMap<Profession,Integer> size=new HashMap<>();

    @AfterViews
    void afterViews() {
        adapter = new PosAdapter(getActivity());
        listPos.setAdapter(adapter);

        cache=ACache.get(getActivity());
        Dict dict= CacheManager.getDict();
        if(dict!=null){
            // Without a cached Dict the list stays empty.
            adapter.addAll(dict.getProfession());
            adapter.notifyDataSetChanged();
        }
        // Row 0 starts selected, which matches onChildInitFinished posting item 0 as the initial
        // choice.
        mOpenItem.add(0);

        listPos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped view is highlighted at once. itemStatusReset then clears only views
                // at the previously stored positions.
                view.setBackgroundResource(R.mipmap.bg_pro_checked);
                itemStatusReset(position);
                bus.post(new ProCheckedEvent(adapter.getItem(position)));
            }
        });
    }

    private void itemStatusReset(int pos) {
        View childItem;
        for (int i = 0; i < mOpenItem.size(); i++) {
            // getChildAt indexes visible children only, so the adapter position is shifted by the
            // first visible position. For example, stored position 5 with first visible 3 gives
            // child 2. Off-screen rows return null and are skipped; getView fixes their background
            // when they are rebound.
            childItem = listPos.getChildAt(mOpenItem.get(i) - listPos.getFirstVisiblePosition());
            if (childItem != null) {
                childItem.setBackgroundResource(0);
            }
        }
        mOpenItem.clear();
        mOpenItem.add(pos);
    }

    @Override
    public void onResume() {
        super.onResume();
        bus.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        bus.unregister(this);
    }

    @Subscribe
    public void onChildInitFinished(InitFinishEvent event) {
        // Posts the first profession as the default selection once the child list reports it is
        // ready.
        bus.post(new ProCheckedEvent(adapter.getItem(0)));//传递第一个元素；
    }

    @Subscribe
    public void onPostionChecked(PosCheckedEvent event) {
        // A profession seen for the first time starts at 0, so its first check stores and posts 1.
        Integer count =size.get(event.getFather());
        if (count == null) {
            count = 0;
        }
        size.put(event.getFather(),count+1);

        bus.post(new PosSelectedEvent(event.getFather(), count + 1));
        // Redraws the list so getView picks up the new count for the badge.
        adapter.notifyDataSetChanged();
    }
    @Subscribe
    public void onMinusChecked(MinusCheckedEvent event) {
        Integer count =size.get(event.getFather());
        if(count==null){
            count=0;
        }
        // No lower bound is applied: a first minus on an unseen profession stores -1. getView
        // shows no badge for zero or negative counts.
        size.put(event.getFather(),count-1);
        bus.post(new PosSelectedEvent(event.getFather(), count - 1));
        adapter.notifyDataSetChanged();
    }


    public class PosAdapter extends BaseListAdapter<Profession> {

        LayoutInflater inflater;

        public PosAdapter(Context context) {
            super(context);
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // The view-holder pattern: findViewById runs only when a row is inflated, and recycled
            // rows reuse the holder stored in the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_pos, null);
                holder = new ViewHolder();
                holder.textPos = (HantiTextView) convertView.findViewById(R.id.textPos);
                holder.textPosNum = (HantiTextView) convertView.findViewById(R.id.textPosNum);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Profession profession = this.getItem(position);
            // Both branches set the background explicitly because a recycled view still carries
            // the previous row's highlight.
            if(getItemStatus(position)==false){
                convertView.setBackgroundResource(0);
            }else{
                convertView.setBackgroundResource(R.mipmap.bg_pro_checked);
            }
            holder.textPos.setText(profession.getName());
            //统计父类下小类别记录
            Integer count =size.get(profession);
            if(count!=null&&count>0){
                holder.textPosNum.setText(String.valueOf(count));
            }else{
                holder.textPosNum.setText("");
            }
            return convertView;
        }

        /**
         * Linear scan over mOpenItem, which holds one position, so this is true only for the
         * selected row.
         */
        private boolean getItemStatus(int pos) {
            for (int i = 0; i < mOpenItem.size(); i++) {
                int ipos= mOpenItem.get(i);
                if (ipos == pos) {
                    return true;
                }
            }
            return false;
        }

        private class ViewHolder {
            HantiTextView textPos;
            HantiTextView textPosNum;
        }
    }
}
