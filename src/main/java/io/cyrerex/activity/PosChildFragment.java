/*
 * Lists the child positions of the parent profession last announced on the bus and lets the user
 * toggle them. Checked rows are stored as row indices in a per-parent list inside hashMap, so
 * switching parents and back restores the checks. The host PositionActivity is told each added or
 * removed name, and its add result decides whether a check is accepted. Toggles are broadcast as
 * PosCheckedEvent or MinusCheckedEvent, and every row render broadcasts PosOpptunityEvent or
 * PosOpptMinusEvent so subscribers can mirror the checked names. Bus events are received only
 * between onResume and onPause.
 */
package io.cyrerex.activity;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.squareup.otto.Subscribe;

import io.cyrerex.R;
import io.cyrerex.library.adapter.BaseListAdapter;
import io.cyrerex.library.otto.OttoBus;
import io.cyrerex.library.utils.ToastUtils;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.model.Profession;
import io.cyrerex.otto.InitFinishEvent;
import io.cyrerex.otto.MinusCheckedEvent;
import io.cyrerex.otto.PosCheckedEvent;
import io.cyrerex.otto.PosOpptMinusEvent;
import io.cyrerex.otto.PosOpptunityEvent;
import io.cyrerex.otto.ProCheckedEvent;

import java.util.HashMap;
import java.util.LinkedList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_poschild)
public class PosChildFragment extends Fragment {
    @ViewById ListView listPosChild;
    @Bean OttoBus bus;

    PosChildAdapter adapter;

    Profession father;
    private boolean fits;
    private boolean isAdd;
    private LinkedList<Integer> postList;
    private HashMap<Profession, LinkedList<Integer>> hashMap = new HashMap<Profession, LinkedList<Integer>>();


    @AfterViews void afterViews(){
        adapter = new PosChildAdapter(getActivity());
        listPosChild.setAdapter(adapter);
        listPosChild.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
                // fits comes from the host's add for this name. removePosition runs next; for an
                // already checked row it unchecks it and returns false.
                fits = ((PositionActivity)getActivity()).add(adapter.getItem(position).getName());
                Boolean isNew = removePosition(position);
                if (fits && isNew){
                    isAdd = addPosition(position);
                }
                // isAdd is a field, so the toast branch sees the value left by the last successful
                // add. A refused add therefore toasts only once some earlier add has happened and
                // the row was not already checked.
                if (fits && isAdd && isNew) {
                    bus.post(new PosCheckedEvent(father,adapter.getItem(position)));
                }else if (!fits && isAdd && isNew){
                    ToastUtils.toast("职位最多选择3个！");
                }
                adapter.notifyDataSetChanged();
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        bus.register(this);
        // Posted only after registering, so this fragment is already subscribed if a
        // ProCheckedEvent is posted in response.
        bus.post(new InitFinishEvent());
    }

    @Override
    public void onPause() {
        super.onPause();
        bus.unregister(this);
    }

    @Subscribe public void onProChecked(ProCheckedEvent event) {
        // The adapter is refilled with the new parent's children, and postList switches to that
        // parent's saved index list, created empty on first visit.
        adapter.clear();
        father = event.getProfession();
        postList = hashMap.get(father);
        if (postList==null){
            postList = new LinkedList<Integer>();
            hashMap.put(father, postList);
        }
        adapter.addAll(father.getChildren());
        adapter.notifyDataSetChanged();
    }

    public Boolean addPosition(Integer position){
        postList.add(position);
        return true;
    }

    public Boolean removePosition(Integer position){
        Boolean isNew;
        if (postList.contains(position)){
            // position is an Integer, so this calls remove(Object) and drops the stored index
            // value rather than the element at that index. For example, with [4, 0], removing 0
            // leaves [4].
            postList.remove(position);
            ((PositionActivity)getActivity()).remove(adapter.getItem(position).getName());
            bus.post(new MinusCheckedEvent(father,adapter.getItem(position)));
            isNew = false;
        }else {
            isNew = true;
        }
        return isNew;
    }

    public class PosChildAdapter extends BaseListAdapter<Profession> {
        LayoutInflater inflater;

        public PosChildAdapter(Context context) {
            super(context);
            inflater = LayoutInflater.from(context);
        }

        @Override public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_pos, null);
                holder = new ViewHolder();
                holder.textPos = (HantiTextView) convertView.findViewById(R.id.textPos);
                holder.checkImg = (ImageView) convertView.findViewById(R.id.checkImg);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Profession profession = getItem(position);
            holder.textPos.setText(profession.getName());
            // Checks come from the current parent's index list. Because an event is posted on
            // every bind, these events repeat each time the list redraws.
            if (postList !=null && postList.contains(position)){
                holder.checkImg.setVisibility(View.VISIBLE);
                holder.checkImg.setImageResource(R.mipmap.check);
                bus.post(new PosOpptunityEvent(adapter.getItem(position)));
            }else {
                holder.checkImg.setVisibility(View.GONE);
                bus.post(new PosOpptMinusEvent(adapter.getItem(position)));
            }
            return convertView;
        }

        private class ViewHolder {
            HantiTextView textPos;
            ImageView checkImg;
        }
    }

}
