/*
 * Finds the device location once with the Baidu location client, then pages through nearby
 * companies from the server using those coordinates. The location listener stops the client,
 * stores the fix in myLoc, passes it to the adapter and calls onRefresh, which loads page 1; until
 * a fix exists, pull to refresh just ends. load sends page, pageSize and the coordinates as
 * strings, and the shared callback records totalPages, enables load more only while pages remain,
 * and clears the adapter only for page 1 so later pages append. Tapping a company opens its detail
 * screen by id.
 */
package io.cyrerex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;

import io.cyrerex.R;
import io.cyrerex.adapter.NearbyCompanyAdapter;
import io.cyrerex.api.ChanceClient;
import io.cyrerex.library.utils.ToastUtils;
import io.cyrerex.library.views.xlist.XListView;
import io.cyrerex.model.BaseList;
import io.cyrerex.model.Company;
import io.cyrerex.model.base.Result;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Companies near the user's location, nearest first, paged; each card shows the route time from
 * the user once it is computed.
 */
@EActivity(R.layout.activity_nearby_company)
public class NearbyCompanyActivity extends BaseActivity implements XListView.IXListViewListener {
    @ViewById
    XListView listCompany;

    /**
     * Created in onCreate, before the views are bound, so afterViews can attach it to the list.
     */
    private NearbyCompanyAdapter adapter;
    private LocationClient mLocationClient;
    /**
     * Null until the first location fix; onRefresh checks it and load reads it, so load must not
     * run before a fix arrives.
     */
    private LatLng myLoc;
    /**
     * One-based page of the request in flight: onRefresh resets it to 1, onLoadMore advances it,
     * and the callback compares it with totalPages.
     */
    private int page = 1;
    private int pageSize = 10;
    /**
     * Zero until the first response, so load more does nothing before then because 1 < 0 is false.
     */
    private int totalPages;
    String title = "附近的公司";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new NearbyCompanyAdapter(this);
        String t = getIntent().getStringExtra("title");
        // A missing or empty extra keeps the default title.
        if (!TextUtils.isEmpty(t)) {
            title = t;
        }
    }

    @AfterViews
    void afterViews() {
        initTop(title, true, false, null, false);
        listCompany.setAdapter(adapter);
        listCompany.setXListViewListener(this);
        showLoadingDialog();
        mLocationClient = new LocationClient(getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");
        mLocationClient.setLocOption(option);
        mLocationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // Stopping on the first callback means only one fix is taken; onDestroy stops the
                // client again in case no fix ever came.
                mLocationClient.stop();
                // On a null location myLoc stays null, so later pulls to refresh end at once
                // without a request.
                if (location == null) {
                    hideLoadingDialog();
                    ToastUtils.toast("定位失败");
                    return;
                }
                myLoc = new LatLng(location.getLatitude(), location.getLongitude());
                adapter.setMyLocation(myLoc);
                onRefresh();
            }
        });
        mLocationClient.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
    }

    @Override
    public void onRefresh() {
        if (myLoc == null) {
            listCompany.stopRefresh();
            return;
        }
        page = 1;
        load();
    }

    @Override
    public void onLoadMore() {
        // With page 2 of 3, page becomes 3 and is loaded; at page 3 the footer spinner is only
        // stopped.
        if (page < totalPages) {
            page++;
            load();
        } else {
            listCompany.stopLoadMore();
        }
    }

    private void load() {
        showLoadingDialog();
        // Longitude goes before latitude, both as decimal strings.
        ChanceClient.getNearCompanyList(page, pageSize, String.valueOf(myLoc.longitude), String.valueOf(myLoc.latitude), callback);
    }

    @ItemClick(R.id.listCompany)
    void itemClick(Company company) {
        if (company != null) {
            Intent intent = new Intent(this, CompanyDetailActivity_.class);
            intent.putExtra("companyId", company.getId());
            startActivity(intent);
        }
    }

    /**
     * Serves both refresh and load more; page tells it which one it is answering.
     */
    retrofit.Callback<Result<BaseList<Company>>> callback = new retrofit.Callback<Result<BaseList<Company>>>() {
        @Override
        public void success(Result<BaseList<Company>> result, Response response) {
            hideLoadingDialog();
            listCompany.stopRefresh();
            listCompany.stopLoadMore();
            BaseList<Company> companies = result.getContent();
            // With no content the spinners are already stopped, and the list and totalPages keep
            // their old values.
            if (companies == null) {
                return;
            }
            totalPages = companies.getTotalPages();
            // With totalPages 1 and page 1, load more is switched off; with 3 pages it stays on
            // until page 3.
            listCompany.setPullLoadEnable(page < totalPages);
            // Page 1 replaces the list, while any later page is appended below the rows already
            // shown.
            if (page == 1) {
                adapter.clear();
            }
            adapter.addAll(companies.getList());
            adapter.notifyDataSetChanged();
        }

        @Override
        public void failure(RetrofitError error) {
            // Only the dialog and spinners are ended; the rows already shown stay.
            hideLoadingDialog();
            listCompany.stopRefresh();
            listCompany.stopLoadMore();
        }
    };
}
