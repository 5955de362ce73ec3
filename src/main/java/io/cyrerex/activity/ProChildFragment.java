/*
 * Lists professions two levels below a parent for picking. On start it shows the grandchildren of
 * the first root profession from the cached dict, and each ProCheckedEvent replaces them with the
 * grandchildren of the chosen profession. Tapping one posts a ProChildCheckedEvent and closes the
 * host activity. The bus subscription is active only between onResume and onPause.
 */
package io.cyrerex.activity;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.squareup.otto.Subscribe;

import io.cyrerex.R;
import io.cyrerex.adapter.ProChildAdapter;
import io.cyrerex.library.otto.OttoBus;
import io.cyrerex.model.Dict;
import io.cyrerex.model.Profession;
import io.cyrerex.otto.ProCheckedEvent;
import io.cyrerex.otto.ProChildCheckedEvent;

import java.util.ArrayList;

import org.afinal.simplecache.ACache;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_prochild)
public class ProChildFragment extends Fragment {

    @Bean
    OttoBus bus;
    @ViewById
    ListView listProChild;

    ProChildAdapter adapter;

    ACache cache;

    @AfterViews
    void afterViews() {

        adapter = new ProChildAdapter(getActivity());
        listProChild.setAdapter(adapter);

        cache = ACache.get(getActivity());
        // Nothing is listed when no dict is cached; when one is, its profession list must be
        // non-empty, because element 0 is read.
        Dict dict = (Dict) cache.getAsObject("dict");
        if (dict != null) {
            ArrayList<Profession> profession = dict.getProfession();
            Profession rootProfession = profession.get(0);
            ArrayList<Profession> children = rootProfession.getChildren();
            // Each child's own children are appended in child order, so the list holds the root's
            // grandchildren flattened into one list.
            for (int i = 0; i < children.size(); i++) {
                Profession child = children.get(i);
                adapter.addAll(child.getChildren());
            }
            adapter.notifyDataSetChanged();
        }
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

    @ItemClick(R.id.listProChild)
    void proChildItemClicked(Profession profession) {
        // Posted before finish, so subscribers registered elsewhere receive the choice while this
        // screen closes.
        bus.post(new ProChildCheckedEvent(profession));
        getActivity().finish();
    }

    @Subscribe
    public void onProfessionChecked(ProCheckedEvent event) {
        // Cleared first so that a new selection replaces the list rather than extending it.
        adapter.clear();
        Profession profession = event.getProfession();
        ArrayList<Profession> children = profession.getChildren();
        for (int i = 0; i < children.size(); i++) {
            Profession child = children.get(i);
            adapter.addAll(child.getChildren());
        }
        adapter.notifyDataSetChanged();
    }
}
