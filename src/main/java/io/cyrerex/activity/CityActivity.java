/*
 * Shows a pickable city list built from three kinds of rows: one location row prefixed "定位", each
 * hot city again prefixed "热门", and every city from the cached dictionary. onCreate builds the
 * list and an empty index array `chaTitle` before the views exist. onAfterViews then sorts the
 * list and fills that array so the right-side bar can jump to a row. A Baidu location listener
 * rewrites the location row and caches the city. Tapping a row strips its prefix, posts the bare
 * city name as a SchoolCheckedEvent on the Otto bus and closes the page.
 */
package io.cyrerex.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import io.cyrerex.R;
import io.cyrerex.adapter.SeekBarAdapter;
import io.cyrerex.cache.CacheManager;
import io.cyrerex.library.activity.BaseActivity;
import io.cyrerex.library.otto.OttoBus;
import io.cyrerex.library.utils.ToastUtils;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.method.OnclikViewRight;
import io.cyrerex.method.PingYinUtil;
import io.cyrerex.model.Dict;
import io.cyrerex.otto.SchoolCheckedEvent;
import io.cyrerex.view.SeekBarRight;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

/**
 * 城市列表页面
 */
@EActivity(R.layout.activity_city)
public class CityActivity extends BaseActivity {

    @ViewById
    ImageButton btnLeft;
    @ViewById
    HantiTextView finish;
    @ViewById
    ListView listView;
    @ViewById
    SeekBarRight seerkBarRight;
    @ViewById
    HantiTextView text_tag;
    @ViewById
    HantiTextView topTitle;
    /**
     * Source of both the hot-city list and the full city list, taken from CacheManager.
     */
    Dict dict;

    private SeekBarAdapter adapter;
    // -----定位------
    private LocationClient mLocationClient;

    public CityLocationListener myListener = new CityLocationListener();
    /**
     * Current label of the location row, kept so the listener can find that row by value with
     * indexOf after sorting has moved it.
     */
    private String localCity;
    // -----分类-------
    private ArrayList<String> cityList;


    @Bean
    OttoBus bus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
        LocationClientOption option = new LocationClientOption();
        option.setIsNeedAddress(true);
        mLocationClient.setLocOption(option);
        mLocationClient.registerLocationListener(myListener);
        if(cache.getAsString("city")==null){
            mLocationClient.start();
        }
        // The location row; with no cached city it reads "定位null" until a fix arrives.
        localCity = "定位"+cache.getAsString("city");
        bus.register(this);
        dict = CacheManager.getDict();
        cityList = new ArrayList<>();
        ArrayList<String> hotCity = dict.getHotcity();
        ArrayList<String> tagCity = new ArrayList<>();
        // Each hot city is added a second time with the "热门" prefix, so "北京" becomes "热门北京".
        // onItemClick and chinaSort recognise these rows by that prefix.
        for (int i = 0; i < hotCity.size(); i++) {
            String city = "热门" + hotCity.get(i);
            tagCity.add(city);
        }
        cityList.add(localCity);
        cityList.addAll(tagCity);
        cityList.addAll(dict.getCity());
        // One slot per row, index-aligned with cityList. It is handed to the adapter here but
        // stays unfilled until chinaSort runs in onAfterViews.
        chaTitle = new char[cityList.size()];
        adapter = new SeekBarAdapter(this, cityList, chaTitle);

        mLocationClient.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registrations made in onCreate so neither the location client nor the bus
        // calls back into this destroyed activity.
        mLocationClient.unRegisterLocationListener(myListener);
        bus.unregister(this);
    }

    @AfterViews
    public void onAfterViews() {
        topTitle.setText("所在城市");
        finish.setVisibility(View.GONE);
        listView.setAdapter(adapter);
        seerkBarRight.setOnclikViewRight(onclikViewRight);
        btnLeft.setImageResource(R.mipmap.btn_back);

        // Sorts cityList in place and fills chaTitle in the new order, so chaTitle[i] always
        // describes the row now at position i.
        chinaSort();
    }


    @Click(R.id.btnLeft)
    public void onClicked() {
        finish();
    }


    private OnclikViewRight onclikViewRight = new OnclikViewRight() {
        @Override
        public void seteventUP() {
            text_tag.setVisibility(View.GONE);
        }

        @Override
        public void seteventDownAndMove(String text) {
            text_tag.setText(text);
            text_tag.setVisibility(View.VISIBLE);
            // Scrolls to the first row whose index character equals the touched text's first
            // character; if no row matches, the list does not move. An empty text would throw on
            // charAt(0).
            for (int i = 0; i < chaTitle.length; i++) {
                if (text.charAt(0) == chaTitle[i]) {
                    listView.setSelection(i);
                    break;
                }
            }
        }
    };
    //-----------城市分类-----------

    private char[] chaTitle;

    @ItemClick(R.id.listView)
    public void onItemClick(int position) {
        String city = cityList.get(position);
        if (city.contains("热门")) {
            // "热门上海" split on "热门" gives ["", "上海"], so index 1 is the city.
            city = city.split("热门")[1];
        } else if (city.contains("定位")) {
            // No city cached and no fix yet: the row ("定位null") holds no city to pick.
            if (cache.getAsString("city") == null) return;
            city = city.split("定位")[1];
        }else if(city.contains("|")){
            // split takes a regex, so the bar must be escaped; only the part after the first "|"
            // is posted.
            city = city.split("\\|")[1];
        }
        bus.post(new SchoolCheckedEvent(city));

        finish();
    }

    //简单排序  按照汉字首字母a-z 排序
    public void chinaSort() {
        // Chinese collation also orders the prefixed rows by "热" or "定", so all hot-city rows end
        // up next to each other.
        Comparator<Object> cmp = Collator.getInstance(Locale.CHINA);
        Collections.sort(cityList, cmp);
        for (int i = 0; i < cityList.size(); i++) {
            if (cityList.get(i).contains("热门") || cityList.get(i).contains("定位")) {
                // Prefixed rows are keyed by their own first character ("热" or "定") rather than by
                // a pinyin letter. All other rows take the first letter of their pinyin spelling.
                chaTitle[i] = cityList.get(i).charAt(0);
            } else {
                chaTitle[i] = PingYinUtil.converterToFirstSpell(cityList.get(i)).charAt(0);
            }
        }
    }


    public class CityLocationListener implements BDLocationListener { //实现BDLocationListener接口,BDLocationListener为结果监听接口，异步获取定位结果

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                String city = location.getCity();
                String district = location.getDistrict();
                if (!TextUtils.isEmpty(city)) {
                    // Drops the "市" suffix, so "上海市" becomes "上海"; a name without "市" is
                    // unchanged.
                    city = city.split("市")[0];
                    cache.put("city", city, 86400);
                    // The row is located by its old label, because sorting may have moved it. Both
                    // the list entry and localCity take the new label so that a later fix finds
                    // the row again.
                    cityList.set(cityList.indexOf(localCity),"定位"+city);
                    localCity = "定位"+city;
                    adapter.notifyDataSetChanged();
                }else{
                    ToastUtils.toast("获取定位失败！");
                }
            }
            // Runs after every callback, whether or not a city was found, so each start yields a
            // single fix.
            mLocationClient.stop();//停止定位服务
        }


    }

}
