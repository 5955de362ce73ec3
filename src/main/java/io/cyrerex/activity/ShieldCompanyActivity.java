/*
 * Lists the companies the user has shielded and links to a screen for adding more. The list is
 * fetched again in every onResume, so entries added elsewhere show on return. The add entry is
 * hidden when the fetched list holds exactly five companies, and it reappears when the adapter
 * reports a change that leaves fewer than five. The screen registers with the event bus in
 * onCreate and unregisters in onDestroy.
 */
package io.cyrerex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import io.cyrerex.R;
import io.cyrerex.adapter.ShieldAdapter;
import io.cyrerex.api.ChanceClient;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.library.views.xlist.XListView;
import io.cyrerex.model.SearchTuple;
import io.cyrerex.model.base.Result;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.activity_shield_company)
public class ShieldCompanyActivity extends BaseActivity {
    @ViewById
    ImageButton btnLeft;
    @ViewById
    HantiTextView finish;
    @ViewById
    HantiTextView topTitle;
    @ViewById
    XListView listCompany;
    @ViewById
    HantiTextView textAddShield;

    ShieldAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bus.register(this);
        adapter = new ShieldAdapter(this, false);
    }

    @AfterViews
    public void onAfterViews() {
        btnLeft.setImageResource(R.mipmap.btn_back);
        finish.setVisibility(View.GONE);
        topTitle.setText("屏蔽公司");

        listCompany.setAdapter(adapter);
        listCompany.setPullRefreshEnable(false);
        // The adapter calls this after its contents change; dropping below five entries brings
        // back the add entry.
        adapter.setRefreshView(new ShieldAdapter.OnRefreshView() {

            @Override
            public void onRefreshView() {
                if (adapter.getCount() < 5) {
                    textAddShield.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Click({R.id.textAddShield, R.id.btnLeft})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.textAddShield:
                Intent intent = new Intent(this, AddShieldCompanyActivity_.class);
                startActivity(intent);
                break;
            case R.id.btnLeft:
                finish();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetched in onResume rather than afterViews so that returning from the add screen shows
        // the new list.
        ChanceClient.searchShieldCompanyList(new Callback<Result<ArrayList<SearchTuple>>>() {
            @Override
            public void success(Result<ArrayList<SearchTuple>> result, Response response) {
                ArrayList<SearchTuple> baseList = result.getContent();
                if (baseList != null) {
                    // Only a non-empty reply replaces the adapter contents. The add entry is
                    // hidden when exactly five companies come back.
                    if (!baseList.isEmpty()) {
                        adapter.clear();
                        adapter.addAll(baseList);
                        if (adapter.getCount() == 5) {
                            textAddShield.setVisibility(View.GONE);
                        }
                    }

                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        bus.unregister(this);
    }
}
