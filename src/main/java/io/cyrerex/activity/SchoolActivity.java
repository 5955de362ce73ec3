/*
 * A school-name picker with live suggestions. onCreate copies the school list from the cached Dict
 * into oldlist. Each edit of the input filters oldlist by substring into newlist and shows it
 * through a fresh ArrayAdapter. Tapping a suggestion copies it into the input. The confirm button
 * posts the input text as a SchoolCheckedEvent and closes, while cancel just closes. Confirm
 * starts disabled and grey when no initial name was passed in, and the first non-empty edit
 * enables it.
 */
package io.cyrerex.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import io.cyrerex.R;
import io.cyrerex.cache.CacheManager;
import io.cyrerex.library.otto.OttoBus;
import io.cyrerex.library.views.HantiEditText;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.model.Dict;
import io.cyrerex.model.base.Result;
import io.cyrerex.otto.SchoolCheckedEvent;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;

import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.activity_school)
public class SchoolActivity extends io.cyrerex.library.activity.BaseActivity {


    @Bean
    OttoBus bus;

    @ViewById
    HantiEditText editTextInfoSchool;
    @ViewById
    ListView listView;
    @ViewById
    HantiTextView topTitle;
    @ViewById
    HantiTextView finish;
    @ViewById
    HantiTextView textCancel;
    @ViewById
    ImageButton btnLeft;

    ArrayAdapter adapter;
    private Dict dict;
    /**
     * All school names loaded from the dictionary; the source for filtering.
     */
    ArrayList<String> oldlist = new ArrayList<String>();
    /**
     * Current suggestions. getNewData refills this same object, so it is always the list backing
     * the adapter.
     */
    ArrayList<String> newlist = new ArrayList<String>();
    /**
     * The preselected name from the intent extra "schoolName", later the chosen or typed name.
     */
    private String schoolName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        schoolName = this.getIntent().getStringExtra("schoolName");
        dict = CacheManager.getDict();
        if (dict != null) {
            oldlist.addAll(dict.getSchool());
        }
    }

    @AfterViews
    void afterViews() {
        topTitle.setText("院校");
        finish.setText("确定");
        textCancel.setVisibility(View.VISIBLE);
        btnLeft.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(schoolName)) {
            editTextInfoSchool.setText(schoolName);
            // Puts the cursor after the prefilled name.
            editTextInfoSchool.setSelection(schoolName.length());
        } else {
            // With no starting name, confirm is greyed out and cannot be clicked until text is
            // entered.
            finish.setClickable(false);
            finish.setTextColor(this.getResources().getColor(R.color.gray));
        }
    }

    @TextChange(R.id.editTextInfoSchool)
    void textChange() {
        if (editTextInfoSchool.getText().length() != 0) {
            String input = editTextInfoSchool.getText().toString();
            newlist = getNewData(input);
            // A new adapter is built on each edit rather than refreshing the old one.
            adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, newlist);
            adapter.notifyDataSetChanged();
            listView.setAdapter(adapter);
            finish.setClickable(true);
            finish.setTextColor(this.getResources().getColor(R.color.bg_enable));

        } else {
            // Emptied input shows an empty list; the confirm button's enabled state is left
            // unchanged.
            newlist.clear();
            adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, newlist);
            adapter.notifyDataSetChanged();
            listView.setAdapter(adapter);
        }
    }

    @ItemClick(R.id.listView)
    void itemClick(int position) {
        schoolName = newlist.get(position);
        // setText fires textChange synchronously, which refilters newlist for the chosen name
        // before the clear below empties it.
        editTextInfoSchool.setText(schoolName);
        editTextInfoSchool.setSelection(schoolName.length());
        newlist.clear();
    }

    @Click({R.id.textCancel, R.id.finish})
    void click(View v) {
        switch (v.getId()) {
            case R.id.textCancel:
                this.finish();
                break;
            case R.id.finish:
                // Confirm sends whatever the box holds, whether or not it matches a listed school.
                schoolName = editTextInfoSchool.getText().toString();
                bus.post(new SchoolCheckedEvent(schoolName));
                this.finish();
                break;
        }
    }

    /**
     * Appends the schools from a Dict result to oldlist; a null content or a failure leaves the
     * list unchanged.
     */
    retrofit.Callback<Result<Dict>> callback = new retrofit.Callback<Result<Dict>>() {

        @Override
        public void success(Result<Dict> result, Response response) {
            Dict dict = result.getContent();
            if (dict != null) {
                oldlist.addAll(dict.getSchool());
            }
        }

        @Override
        public void failure(RetrofitError error) {

        }
    };

    /**
     * Case-sensitive substring match via String.contains, kept in dictionary order. For example,
     * input "art" keeps every name containing "art". It clears and refills the shared newlist and
     * returns that same object.
     */
    private ArrayList<String> getNewData(String input_info) {
        int i;
        newlist.clear();
        for (i = 0; i < oldlist.size(); i++) {
            if (oldlist.get(i).contains(input_info)) {
                newlist.add(oldlist.get(i));
            }
        }
        return newlist;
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
}
