/*
 * Lets the user pick or type a company name, filtering the company list from the cached dictionary
 * by substring as they type and showing the matches in a list. Tapping a match copies it into the
 * field, and confirming posts a CompanyCheckedEvent carrying the field's text before closing. The
 * "from" intent extra picks between two header layouts. The bus is registered only between
 * onResume and onPause.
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
import io.cyrerex.library.activity.BaseActivity;
import io.cyrerex.library.otto.OttoBus;
import io.cyrerex.library.views.HantiEditText;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.model.Dict;
import io.cyrerex.model.base.Result;
import io.cyrerex.otto.CompanyCheckedEvent;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * @desc workexp choose company
 */
@EActivity(R.layout.activity_addcompany)
public class AddCompanyActivity extends BaseActivity {

    @ViewById
    HantiTextView textCancel, topTitle, finish;

    @ViewById
    ImageButton btnLeft;

    @ViewById
    HantiEditText editTextInfoCompany;

    @ViewById
    ListView companyList;

    @Bean
    OttoBus bus;

    /**
     * Starts as the "company" intent extra, then is overwritten by a list tap or by the field's
     * text on confirm.
     */
    private String companyName;
    private Dict dict;
    ArrayAdapter adapter;
    /**
     * Only the value "addExp" switches the header to the cancel/confirm layout; any other value
     * just sets the title.
     */
    private String fromName;

    /**
     * oldlist holds every candidate name, copied from the cached dictionary in onCreate; newlist
     * holds the current matches and is cleared and refilled in place, so the adapter and
     * getNewData share the same object.
     */
    ArrayList<String> oldlist = new ArrayList<String>();
    ArrayList<String> newlist = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        companyName = getIntent().getStringExtra("company");
        fromName = getIntent().getStringExtra("from");
        dict = CacheManager.getDict();
        oldlist.addAll(dict.getCompany());
    }

    @AfterViews
    void afterViews() {
        // In the "addExp" layout the back arrow is hidden, a cancel text is shown, and confirm
        // starts unclickable and gray until textChange sees input.
        if (fromName.equals("addExp")) {
            btnLeft.setVisibility(View.GONE);
            textCancel.setText("取消");
            textCancel.setVisibility(View.VISIBLE);
            topTitle.setText("添加工作经历");
            finish.setText("确定");
            finish.setClickable(false);
            finish.setTextColor(getResources().getColor(R.color.gray));
        } else {
            topTitle.setText("公司");
        }

        if (!TextUtils.isEmpty(companyName)) {
            editTextInfoCompany.setText(companyName);
            editTextInfoCompany.setSelection(companyName.length());
        }
    }

    @TextChange(R.id.editTextInfoCompany)
    void textChange() {
        // Each non-empty change builds a new adapter over the refiltered newlist and makes confirm
        // clickable. An empty field clears the list but leaves confirm's state as it was.
        if (editTextInfoCompany.getText().length() != 0) {
            String input = editTextInfoCompany.getText().toString();
            newlist = getNewData(input);
            adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, newlist);
            adapter.notifyDataSetChanged();
            companyList.setAdapter(adapter);
            finish.setClickable(true);
            finish.setTextColor(getResources().getColor(R.color.bg_enable));
        } else {
            newlist.clear();
            adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, newlist);
            adapter.notifyDataSetChanged();
            companyList.setAdapter(adapter);
        }
    }

    @ItemClick(R.id.companyList)
    void itemClick(int position) {
        // The position indexes newlist, the list the adapter shows. setText fires textChange,
        // which refilters newlist, and the clear afterwards empties that same backing list.
        companyName = newlist.get(position);
        editTextInfoCompany.setText(companyName);
        editTextInfoCompany.setSelection(companyName.length());
        newlist.clear();
    }

    @Click({R.id.textCancel, R.id.btnLeft, R.id.finish})
    void click(View view) {
        switch (view.getId()) {
            case R.id.textCancel:
                this.finish();
                break;
            case R.id.btnLeft:
                this.finish();
                break;
            case R.id.finish:
                // The posted name is whatever is in the field, so free text that matches no list
                // entry is accepted.
                companyName = editTextInfoCompany.getText().toString();
                bus.post(new CompanyCheckedEvent(companyName));
                this.finish();
                break;
        }
    }


    /**
     * @desc 匹配内容
     */
    private ArrayList<String> getNewData(String input_info) {
        // The match is a case-sensitive substring test that keeps oldlist's order. For example,
        // with oldlist ["North Co", "Southco"] and input "co", only "Southco" is kept.
        newlist.clear();
        for (int i = 0; i < oldlist.size(); i++) {
            String company = oldlist.get(i);
            if (company.contains(input_info)) {
                newlist.add(company);
            }
        }
        return newlist;
    }


    /**
     * On success, appends the response dictionary's companies to oldlist when content is present;
     * failures are ignored.
     */
    Callback<Result<Dict>> callback = new Callback<Result<Dict>>() {
        @Override
        public void success(Result<Dict> dictResult, Response response) {
            Dict dict = dictResult.getContent();
            if (dict != null) {
                oldlist.addAll(dict.getCompany());
            }
        }

        @Override
        public void failure(RetrofitError retrofitError) {

        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so events are received only while this screen is
        // in the foreground.
        bus.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        bus.unregister(this);
    }
}
