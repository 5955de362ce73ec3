/*
 * Lets the user pick wished companies, cities and a salary from tag groups built from the cached
 * dictionary, then publishes the choices on the event bus and closes. Tags passed in the "tags"
 * extra are indexed by text in onCreate and matched against the dictionary lists when the views
 * are built; any left over become removable custom tags. When nothing was passed in, the city
 * group is preselected from the cached city or, if there is none, from a one-shot location lookup
 * whose listener caches the match. Both the back button and the back key go through post, which
 * reads the current selections from the three views.
 */
package io.cyrerex.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import io.cyrerex.R;
import io.cyrerex.library.activity.BaseActivity;
import io.cyrerex.library.otto.OttoBus;
import io.cyrerex.library.views.FloatDialog;
import io.cyrerex.library.views.HantiButton;
import io.cyrerex.library.views.HantiEditText;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.library.views.TagView;
import io.cyrerex.library.views.TagsView;
import io.cyrerex.model.Dict;
import io.cyrerex.otto.ChanceCheckedEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_tags)
public class TagsActivity extends BaseActivity {

    @ViewById
    TagsView tagsView, cityTagsView, salaryTagsView;
    @ViewById
    HantiTextView topTitle, finish, locationTip;

    private HantiEditText editTag;
    private HantiButton btnAdd;
    private View inputView;

    private FloatDialog mDialog;
    private LocationClient mLocationClient;

    @Bean
    OttoBus bus;

    private ArrayList<TagView.Tag> mSelectedList;
    private HashMap<String, TagView.Tag> mSelectedMap;
    private Dict dict;
    private String city;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra is optional, and a missing one is treated as no preselected tags.
        mSelectedList = (ArrayList<TagView.Tag>) getIntent().getSerializableExtra("tags");
        if (mSelectedList == null)
            mSelectedList = new ArrayList<>();
        // Indexing happens here, before afterViews consumes the map in initTagsView.
        mSelectedMap = new HashMap<>();
        initTagsMap();
        dict = (Dict) cache.getAsObject("dict");
        city = cache.getAsString("city");
    }

    @AfterViews
    protected void afterViews() {
        finish.setVisibility(View.GONE);
        topTitle.setText("关注的机会");
        tagsView.hasAddButton(true);
        // Caps are 5 company tags, 1 salary and 3 cities, and the over-limit texts are set only
        // for the company and city groups.
        tagsView.setMaxSelected(5);
        salaryTagsView.setMaxSelected(1);
        cityTagsView.setMaxSelected(3);
        tagsView.setOverTip("期望公司最多只能选择5个！");
        cityTagsView.setOverTip("期望城市最多只能选择3个！");

        tagsView.setOnAddClickListener(new TagsView.OnAddClickListener() {
            @Override
            public void onAddCLickListener(View view) {

                // The dialog shows inputView, which initCustomKeyBoard builds at the end of
                // afterViews, before any add click can arrive.
                mDialog = FloatDialog.floatUp(getSupportFragmentManager(), inputView, "catalog");
                // The 100 ms delay gives the dialog time to show its input view before focus and
                // the soft keyboard are requested on editTag.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        editTag.setFocusable(true);
                        editTag.setFocusableInTouchMode(true);
                        editTag.requestFocus();
                        InputMethodManager inputManager = (InputMethodManager) editTag.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(editTag, 0);
                    }
                }, 100);
            }
        });

        // Without a dictionary no tags are built, and the custom tags from the extra are not shown
        // either.
        if (dict != null) {
            initTagsView(cityTagsView, dict.getHotcity());
            initTagsView(tagsView, dict.getWishTags());
            initTagsView(salaryTagsView, dict.getWishSalary());
            // Runs after the three initTagsView calls, since each removes the tags it placed and
            // leaves only texts found in no dictionary list. For example, with passed tags A and B
            // where A is a hot city, A lands in the city group and B in the company group as a
            // removable tag.
            initCustomTags();
        }

        // A city is auto-selected only for a fresh selection; with passed-in tags the tip is
        // blanked.
        if (mSelectedList.isEmpty()) {
            // With no cached city, a location request is started, and CityLocationListener handles
            // its single result.
            if (TextUtils.isEmpty(city)) {
                mLocationClient = new LocationClient(getApplicationContext());
                LocationClientOption option = new LocationClientOption();
                option.setIsNeedAddress(true);
                mLocationClient.setLocOption(option);
                mLocationClient.registerLocationListener(new CityLocationListener());
                mLocationClient.start();
                locationTip.setText("正在帮你匹配您所在的城市");
            } else {
                cityTagsView.selectOneTag(city);
                locationTip.setAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha));
            }
        } else {
            locationTip.setText("");
        }
        // The passed-in list only seeded the views; post rebuilds it from their current
        // selections, so clearing it here keeps them from being added twice.
        mSelectedList.clear();

        initCustomKeyBoard();
    }

    /**
     * Only btnLeft is handled; finish is bound too but hidden in afterViews.
     */
    @Click({R.id.btnLeft, R.id.finish})
    void click(View view) {
        switch (view.getId()) {
            case R.id.btnLeft:
                post();
                break;
        }
    }

    private void initCustomKeyBoard() {
        inputView = LayoutInflater.from(this).inflate(R.layout.layout_taginput, null);
        editTag = (HantiEditText) inputView.findViewById(R.id.editTag);

        btnAdd = (HantiButton) inputView.findViewById(R.id.btnAdd);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed text is added to the company group, then the field is cleared and the
                // dialog closed.
                tagsView.addTag(new TagView.Tag(editTag.getEditableText().toString(), true, true));
                editTag.setText("");
                mDialog.dismiss();
            }
        });

        editTag.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Toggles btnAdd with the field's emptiness and swaps its background to match.
                if (TextUtils.isEmpty(s.toString())) {
                    btnAdd.setEnabled(false);
                    btnAdd.setBackgroundResource(R.drawable.bg_addtip_unable);
                } else {
                    btnAdd.setEnabled(true);
                    btnAdd.setBackgroundResource(R.drawable.bg_addtip_enable);
                }

            }
        });
    }

    /**
     * Keyed by tag text, so a later tag with the same text replaces an earlier one.
     */
    private void initTagsMap() {
        for (int i = 0; i < mSelectedList.size(); i++) {
            TagView.Tag tag = mSelectedList.get(i);
            mSelectedMap.put(tag.getTag(), tag);
        }
    }

    /**
     * A dictionary entry that was passed in reuses the passed Tag object, keeping its state, and
     * is removed from the map; other entries get a fresh Tag.
     */
    private void initTagsView(TagsView tagsView, ArrayList<String> list) {
        for (int i = 0; i < list.size(); i++) {
            String tagText = list.get(i);
            TagView.Tag tag = mSelectedMap.get(tagText);
            if (tag == null) {
                tagsView.addTag(new TagView.Tag(tagText, false, false));
            } else {
                tagsView.addTag(tag);
                mSelectedMap.remove(tagText);
            }
        }
    }

    private void initCustomTags() {
        // Whatever the map still holds matched no dictionary list, so it is treated as a user-made
        // company tag and made removable.
        for (Map.Entry<String, TagView.Tag> entry : mSelectedMap.entrySet()) {
            TagView.Tag tag = entry.getValue();
            tag.setHasRemove(true);
            tagsView.addTag(tag);
        }
    }

    /**
     * Appends the view's selected tags to mSelectedList in selection index order.
     */
    private void addToSelected(TagsView tagsView) {
        for (int i = 0; i < tagsView.getSelectedCount(); i++) {
            mSelectedList.add(tagsView.getSelectedItem(i));
        }
    }

    /**
     * Same walk as addToSelected, but into a new list, giving one list per group.
     */
    private ArrayList<TagView.Tag> addToList(TagsView tagsView) {
        ArrayList<TagView.Tag> list = new ArrayList<>();
        for (int i = 0; i < tagsView.getSelectedCount(); i++) {
            list.add(tagsView.getSelectedItem(i));
        }
        return list;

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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The client exists only when a location lookup was started, hence the null check.
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through post, which calls finish itself, so the selection is published
        // before leaving.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            post();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    private void post() {
        // This order fills chanceInfo with cities, then companies, then salary.
        addToSelected(cityTagsView);
        addToSelected(tagsView);
        addToSelected(salaryTagsView);

        ChanceCheckedEvent chanceCheckedEvent = new ChanceCheckedEvent();
        chanceCheckedEvent.setChanceInfo(mSelectedList);
        chanceCheckedEvent.setWishCompany(addToList(tagsView));
        chanceCheckedEvent.setWishLocation(addToList(cityTagsView));
        chanceCheckedEvent.setWishSalary(addToList(salaryTagsView));
        bus.post(chanceCheckedEvent);

        finish();
    }

    /**
     * Handles one result, then stops the client.
     */
    public class CityLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                String locatedCity = location.getCity();
                // With no cached dictionary there are no city tags, so matching fails.
                if (!TextUtils.isEmpty(locatedCity) && dict != null) {
                    for (String city : dict.getHotcity()) {
                        // A substring match lets a located name with a suffix still hit a hot
                        // city; for example, "Hangzhou City" contains "Hangzhou". The first match
                        // in dictionary order wins.
                        if (locatedCity.contains(city)) {
                            // Remember the matched city for one day
                            cache.put("city", city, 86400);
                            cityTagsView.selectOneTag(city);
                            break;
                        }
                    }
                } else {
                    // Shown when the location has no city or no dictionary is cached; a city that
                    // matches no hot city leaves the tip unchanged.
                    locationTip.setText("匹配失败");
                }
            }
            // Runs even for a null location, so the tip animates and the client stops after any
            // callback.
            locationTip.setAnimation(AnimationUtils.loadAnimation(TagsActivity.this, R.anim.alpha));
            mLocationClient.stop();
        }
    }
}
