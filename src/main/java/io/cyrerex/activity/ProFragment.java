/*
 * Shows the professions from the cached dictionary as a single-choice list and announces each pick
 * on the event bus. The fragment's mOpenItem list is shared with the inner adapter. Clicks rewrite
 * it through itemStatusReset, and getView reads it so that recycled rows get the right background.
 * Position 0 starts out checked, and bus registration follows the resume/pause cycle.
 */
package io.cyrerex.activity;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import io.cyrerex.R;
import io.cyrerex.library.adapter.BaseListAdapter;
import io.cyrerex.library.otto.OttoBus;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.model.Dict;
import io.cyrerex.model.Profession;
import io.cyrerex.otto.ProCheckedEvent;

import java.util.ArrayList;
import java.util.List;

import org.afinal.simplecache.ACache;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_pro)
public class ProFragment extends Fragment {

    @ViewById
    ListView listPro;
    ProAdapter adapter;

    @Bean
    OttoBus bus;

    ACache cache;
    Profession profession;
    // Positions of the items currently shown as checked
    private List<Integer> mOpenItem = new ArrayList<>();

    @AfterViews
    void afterViews() {
        adapter = new ProAdapter(getActivity());
        listPro.setAdapter(adapter);

        cache = ACache.get(getActivity());
        // A missing "dict" entry leaves the list empty rather than failing.
        Dict dict = (Dict) cache.getAsObject("dict");
        if (dict != null) {
            adapter.addAll(dict.getProfession());
            adapter.notifyDataSetChanged();
        }
        // Marks the first row as checked before any click, so getView paints it; the first click
        // clears it through itemStatusReset.
        mOpenItem.add(0);

        listPro.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Old checked rows are cleared before the clicked view is painted, so only the
                // clicked row keeps the checked background, even when it was already checked.
                itemStatusReset(position);
                view.setBackgroundResource(R.mipmap.bg_pro_checked);
                // Subscribers receive the Profession object at the clicked position, not its
                // index.
                bus.post(new ProCheckedEvent(adapter.getItem(position)));
            }
        });
    }

    /**
     * Only rows on screen are repainted here, because an adapter position maps to child index
     * position minus the first visible position. For example, checked position 5 with first
     * visible 3 gives child 2, and off-screen positions give null from getChildAt. Off-screen rows
     * are repainted later, when getView rebinds them against the new mOpenItem.
     */
    private void itemStatusReset(int pos) {
        for (int i = 0; i < mOpenItem.size(); i++) {
            int itemPos = mOpenItem.get(i);
            View childItem = listPro.getChildAt(itemPos - listPro.getFirstVisiblePosition());
            if (childItem != null) {
                childItem.setBackgroundResource(0);
            }
        }
        mOpenItem.clear();
        mOpenItem.add(pos);
    }

    public class ProAdapter extends BaseListAdapter<Profession> {

        int last_item = 0;
        LayoutInflater inflater;
        ACache cache;

        public ProAdapter(Context context) {
            super(context);
            this.inflater = LayoutInflater.from(context);
            this.cache = ACache.get(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_pro, null);
                holder = new ViewHolder();
                holder.textPro = (HantiTextView) convertView.findViewById(R.id.textPro);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Profession profession = getItem(position);

            // Recycled views keep the previous row's background, so both branches set it
            // explicitly.
            if (!getItemStatus(position)) {
                convertView.setBackgroundResource(0);
            } else {
                convertView.setBackgroundResource(R.mipmap.bg_pro_checked);
            }
            holder.textPro.setText(profession.getName());
            return convertView;
        }

        /**
         * Linear scan of mOpenItem, which holds exactly one position from afterViews onward.
         */
        private boolean getItemStatus(int pos) {
            boolean isSelect = false;
            for (int i = 0; i < mOpenItem.size(); i++) {
                int ipos = mOpenItem.get(i);
                if (ipos == pos) {
                    isSelect = true;
                    break;
                }
            }
            return isSelect;
        }

        private class ViewHolder {
            HantiTextView textPro;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed; onPause undoes it.
        bus.register(this);
    }


    @Override
    public void onPause() {
        super.onPause();
        bus.unregister(this);
    }

}
