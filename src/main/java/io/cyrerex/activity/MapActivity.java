/*
 * Shows a company location on a Baidu map along with the user's own position, and hands off to the
 * Baidu Map app for transit directions between them. The company point comes from the Loc extra
 * when present, otherwise from geocoding the address extra; either way handleMap marks and centres
 * it. The location client starts in onCreate and stops after its first fix, which sets myLoc. The
 * navigation button works only once both myLoc and companyLoc are set, and the MapView is driven
 * through the activity's resume, pause and destroy callbacks.
 */
package io.cyrerex.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import io.cyrerex.R;
import io.cyrerex.library.utils.LogUtils;
import io.cyrerex.library.utils.ToastUtils;
import io.cyrerex.model.Loc;

import java.net.URISyntaxException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_map)
public class MapActivity extends BaseActivity implements
        BaiduMap.OnMapClickListener, OnGetGeoCoderResultListener {

    @ViewById
    MapView mapView;
    @ViewById
    ImageButton btnMyLoc;

    BaiduMap mBaiduMap;

    // 显示地理信息的结果
    GeoCoder mGeoSearch;

    /**
     * Both stay null until known: companyLoc comes from the extra or the geocoder, myLoc from the
     * first location fix.
     */
    LatLng companyLoc;
    LatLng myLoc;
    LocationClient mLocClient;
    public MyLocationListenner myListener = new MyLocationListenner();
    Loc loc;
    String address;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loc = (Loc) getIntent().getSerializableExtra("loc");
        address = getIntent().getStringExtra("address");
        // 定位初始化
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        // Requests a fix every 1000 ms, though the listener stops the client after the first one.
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
        mLocClient.start();

        // 创建地理编码检索实例
        mGeoSearch = GeoCoder.newInstance();
        mGeoSearch.setOnGetGeoCodeResultListener(this);
    }

    @AfterViews
    void afterViews() {
        initTop("位置", true, false, "导航", true);

        mapView.showZoomControls(false);
        mBaiduMap = mapView.getMap();
        // Map 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        // Map 设置Map 单击事件监听
        mBaiduMap.setOnMapClickListener(this);
        if (loc != null) {
            companyLoc = new LatLng(loc.getLat(), loc.getLon());
            handleMap();
        } else {
            // 获取职位经纬度
            mGeoSearch.geocode(new GeoCodeOption().city("").address(address));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // MapView needs the activity's lifecycle calls forwarded to it.
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops location updates before the map view is destroyed.
        mLocClient.unRegisterLocationListener(myListener);
        mLocClient.stop();
        mapView.onDestroy();
    }

    @Override
    public void onMapClick(LatLng latLng) {

    }

    @Override
    public boolean onMapPoiClick(MapPoi mapPoi) {
        return false;
    }

    @Click({ R.id.btnMyLoc, R.id.finish })
    void click(View v) {
        switch (v.getId()) {
            case R.id.btnMyLoc:
                // Before the first fix this button does nothing.
                if (myLoc != null) {
                    MapStatusUpdate u = MapStatusUpdateFactory
                            .newLatLng(myLoc);
                    mBaiduMap.setMapStatus(u);
                    mBaiduMap.animateMapStatus(u);
                }
                break;
            case R.id.finish:
                // Builds an intent URI whose origin is latlng:lat,lon with a name, whose
                // destination has the same form with the address as its name, in transit mode, and
                // which ends with a scheme and package so it resolves only to the Baidu Map app.
                if (myLoc != null && companyLoc != null) {
                    StringBuilder builder = new StringBuilder();
                    builder.append("intent://").append("map/direction?");
                    builder.append("origin=").append("latlng:").append(myLoc.latitude).append(",").append(myLoc.longitude).append("|name:我的位置");
                    builder.append("&destination=").append("latlng:").append(companyLoc.latitude).append(",").append(companyLoc.longitude).append("|name:").append(address);
                    builder.append("&mode=transit").append("&src=io.cyrerex").append("#Intent;");
                    builder.append("scheme=bdapp;package=com.baidu.BaiduMap;end");
                    try{
                        Intent intent = Intent.getIntent(builder.toString());
                        startActivity(intent);
                    }catch (URISyntaxException e){
                        LogUtils.logException(e);
                    }catch (ActivityNotFoundException e){
                        LogUtils.logException(e);
                        ToastUtils.toast("您还没有安装百度地图，暂时不能使用该功能");
                    }
                }
                break;
        }
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
        // On failure companyLoc stays null, so no marker is drawn and navigation stays off.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            ToastUtils.toast("抱歉，未能找到公司位置");
            return;
        } else {
            companyLoc = result.getLocation();
            handleMap();
        }
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mapView == null)
                return;
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            myLoc = new LatLng(location.getLatitude(), location.getLongitude());
            // Stopping after the first fix makes myLoc a one-time position that is not updated
            // while the map is open.
            mLocClient.stop();
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    private void handleMap() {
        // 描述覆盖物图标
        try {
            // Clearing first keeps a single marker if handleMap runs again.
            mBaiduMap.clear();
            // 构建覆盖物选项
            MarkerOptions markerOptions = new MarkerOptions().position(companyLoc).icon(
                    BitmapDescriptorFactory
                            .fromResource(R.mipmap.ic_pinpoint));
            mBaiduMap.addOverlay(markerOptions);
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        // setMapStatus jumps to the point at once, and animateMapStatus then animates to the same
        // status.
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(companyLoc);
        mBaiduMap.setMapStatus(u);
        mBaiduMap.animateMapStatus(u);
    }

}
