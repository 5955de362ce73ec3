/*
 * Searches for companies as the user types and adds the tapped result to the shield list through
 * ChanceClient. Each non-empty trimmed query sends a new getSearchShield request, and its success
 * handler replaces the adapter contents; an empty query clears the list and hides the no-result
 * text. Tapping a result copies its label into the field and posts its id and label with
 * addShieldCompany, and status 1 closes the screen.
 */
package io.cyrerex.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

import io.cyrerex.R;
import io.cyrerex.adapter.ShieldAdapter;
import io.cyrerex.api.ChanceClient;
import io.cyrerex.library.utils.ToastUtils;
import io.cyrerex.library.views.HantiEditText;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.library.views.xlist.XListView;
import io.cyrerex.model.SearchTuple;
import io.cyrerex.model.base.Result;

import java.util.ArrayList;
import java.util.HashMap;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.activity_add_shield_company)
public class AddShieldCompanyActivity extends BaseActivity {
    @ViewById
    HantiEditText editSearch;
    @ViewById
    HantiTextView textSearch;
    @ViewById
    XListView listCompany;

    private ShieldAdapter adapter;
    private String query;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is built in onCreate, before the views are injected, so onAfterViews can
        // attach it to listCompany.
        adapter = new ShieldAdapter(this, true);
    }

    @AfterViews
    public void onAfterViews() {
        initTop("添加屏蔽公司", true, false, null, false);
        listCompany.setPullRefreshEnable(false);
        listCompany.setAdapter(adapter);
    }

    @AfterTextChange(R.id.editSearch)
    public void afterTextChange(Editable editable) {
        query = editable.toString().trim();
        if (!TextUtils.isEmpty(query)) {
            search();
        } else {
            adapter.clear();
            adapter.notifyDataSetChanged();
            textSearch.setVisibility(View.GONE);
        }
    }

    private void search() {
        ChanceClient.getSearchShield(query, new Callback<Result<ArrayList<SearchTuple>>>() {
            @Override
            public void success(Result<ArrayList<SearchTuple>> result, Response response) {
                // A null content or an empty list shows the no-result text.
                ArrayList<SearchTuple> baseList = result.getContent();
                if (baseList != null && !baseList.isEmpty()) {
                    if (baseList != null && !baseList.isEmpty()) {
                        listCompany.setVisibility(View.VISIBLE);
                        textSearch.setVisibility(View.GONE);
                        // Clearing before addAll makes each response replace the earlier results
                        // instead of adding to them.
                        adapter.clear();
                        adapter.addAll(baseList);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    textSearch.setVisibility(View.VISIBLE);
                    listCompany.setVisibility(View.GONE);
                }
            }

            // Network failures are ignored, so the list keeps whatever it showed last.
            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    @Click(R.id.btnLeft)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                finish();
                break;
        }
    }

    @ItemClick(R.id.listCompany)
    public void itemClick(SearchTuple searchTuple) {
        if (searchTuple != null) {
            // Setting the label also fires afterTextChange, which starts one more search while the
            // add request is still running.
            editSearch.setText(searchTuple.getLabel());
            // The request body has exactly two keys, companyId and companyName, both taken from
            // the tapped tuple.
            HashMap<String, String> map = new HashMap<>();
            map.put("companyId", searchTuple.getId());
            map.put("companyName", searchTuple.getLabel());
            ChanceClient.addShieldCompany(map, new Callback<Result>() {
                @Override
                public void success(Result result, Response response) {
                    int status = result.getStatus();
                    // Status 1 shows a toast and closes; status 0 shows the server's desc and
                    // stays open; other statuses and failures change nothing on screen.
                    if (status == 1) {
                        ToastUtils.toast("添加屏蔽公司" + result.getDesc());
                        finish();
                    } else if (status == 0) {
                        ToastUtils.toast(result.getDesc());
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                }
            });
        }
    }

}
