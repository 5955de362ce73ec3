/*
 * Lets the user type or pick a major name and returns it through the event bus. The full list of
 * majors comes from the cached dictionary in onCreate. Every text change filters that list by
 * substring into newlist and shows the matches in a fresh adapter. Tapping a match fills the
 * input, and the confirm button posts MajorCheckedEvent with the field's text before closing.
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
import io.cyrerex.otto.MajorCheckedEvent;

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

@EActivity(R.layout.activity_major)
public class MajorActivity extends io.cyrerex.library.activity.BaseActivity {

    @ViewById
    ListView listView;
    @ViewById
    HantiTextView topTitle;
    @ViewById
    HantiTextView finish;
    @ViewById
    HantiEditText editTextInfoMajor;
    @ViewById
    ImageButton btnLeft;
    @ViewById
    HantiTextView textCancel;

    /**
     * All majors to search; newlist holds the current matches and is the same object the adapter
     * shows.
     */
    ArrayList<String> oldlist = new ArrayList<String>();

    ArrayList<String> newlist = new ArrayList<String>();

    ArrayAdapter adapter;

    private String majorName;

    private Dict dict;

    @Bean
    OttoBus bus;

    /**
     * Appends the majors of a fetched dictionary to oldlist after the cached ones; null content is
     * ignored and failures are dropped.
     */
    retrofit.Callback<Result<Dict>> callback = new retrofit.Callback<Result<Dict>>() {
        @Override
        public void success(Result<Dict> result, Response response) {
            Dict dict = result.getContent();
            if (dict != null) {
                oldlist.addAll(dict.getMajor());
            }
        }

        @Override
        public void failure(RetrofitError error) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        majorName = getIntent().getStringExtra("majorName");
        dict = CacheManager.getDict();
        // CacheManager.getDict() must return a dictionary here, because its major list is read at
        // once.
        oldlist.addAll(dict.getMajor());
    }

    @AfterViews
    void afterViews(){
        topTitle.setText("专业");
        finish.setText("确定");
        textCancel.setVisibility(View.VISIBLE);
        btnLeft.setVisibility(View.GONE);
        // Given a starting name, the field is prefilled with the cursor at its end; otherwise
        // confirm starts disabled and gray until text is typed.
        if(!TextUtils.isEmpty(majorName)){
            editTextInfoMajor.setText(majorName);
            editTextInfoMajor.setSelection(majorName.length());
        }else{
            finish.setClickable(false);
            finish.setTextColor(getResources().getColor(R.color.gray));
        }
    }

    @TextChange(R.id.editTextInfoMajor)
    void textChange(){
        // Non-empty text enables confirm; clearing the field empties the list but leaves confirm
        // as it was.
        if (editTextInfoMajor.getText().length() != 0) {
            String input = editTextInfoMajor.getText().toString();
            newlist = getNewData(input);
            adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_list_item_1, newlist);
            adapter.notifyDataSetChanged();
            listView.setAdapter(adapter);
            finish.setClickable(true);
            finish.setTextColor(getResources().getColor(R.color.bg_enable));
        } else {
            newlist.clear();
            adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_list_item_1, newlist);
            adapter.notifyDataSetChanged();
            listView.setAdapter(adapter);
        }
    }

    @ItemClick(R.id.listView)
    void itemClick(int position){
        // setText fires textChange, which refilters newlist against the chosen name; the clear
        // that follows empties that same list behind the adapter.
        majorName = newlist.get(position);
        editTextInfoMajor.setText(majorName);
        editTextInfoMajor.setSelection(majorName.length());
        newlist.clear();
    }

    @Click({R.id.textCancel,R.id.finish})
    void click(View view){
        switch (view.getId()){
            case R.id.textCancel:
                finish();
                break;
            case R.id.finish:
                // The posted name is the field's text, which need not be one of the listed majors.
                majorName = editTextInfoMajor.getText().toString();
                bus.post(new MajorCheckedEvent(majorName));
                finish();
                break;
        }
    }

    /**
     * Case-sensitive substring match in list order that refills newlist in place and returns it.
     * Example: with oldlist [Applied Physics, Physics, Math], input Physics yields [Applied
     * Physics, Physics] and physics yields an empty list.
     */
    private ArrayList<String> getNewData(String input_info) {
        newlist.clear();
        for (int i = 0; i < oldlist.size(); i++) {
            if (oldlist.get(i).contains(input_info)) {
                newlist.add(oldlist.get(i));
            }
        }

        return newlist;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The bus is registered only while the activity is in front.
        bus.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        bus.unregister(this);
    }
}
