/*
 * Lets the user pick wanted company tags, one salary range and positions. onCreate loads the
 * dictionary from CacheManager, reads any preselected tags from the "tags" extra and indexes them
 * by text, and afterViews builds both tag groups from them. Preselected tags that match a
 * predefined company or salary entry take its place, and the rest become removable custom company
 * tags. Position names arrive as bus events posted by PosChildFragment and are shown comma-joined.
 * The bus subscription lasts from onCreate to onDestroy, so events posted while the position
 * screen is on top still arrive.
 */
package io.cyrerex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;

import com.squareup.otto.Subscribe;

import io.cyrerex.R;
import io.cyrerex.cache.CacheManager;
import io.cyrerex.library.activity.BaseActivity;
import io.cyrerex.library.otto.OttoBus;
import io.cyrerex.library.views.FloatDialog;
import io.cyrerex.library.views.HantiButton;
import io.cyrerex.library.views.HantiEditText;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.library.views.TagView;
import io.cyrerex.library.views.TagsView;
import io.cyrerex.model.Dict;
import io.cyrerex.model.Profession;
import io.cyrerex.otto.PosOpptMinusEvent;
import io.cyrerex.otto.PosOpptunityEvent;
import io.cyrerex.otto.ProCheckedEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_opportunity)
public class OpportunityActivity extends BaseActivity {
    //返回、标题
    @ViewById ImageButton btnLeft;
    @ViewById HantiTextView topTitle;
    @ViewById HantiTextView finish;

    @ViewById TagsView companyTags;
    @ViewById HantiTextView positionText;
    @ViewById TagsView salaryTags;

    @Bean OttoBus bus;
    Dict dict;

    Intent intent;
    //保存标签集合
    private ArrayList<TagView.Tag> mSelectedList;
    //保存标签映射
    private HashMap<String,TagView.Tag> mSelectedMap;

    //标签输入键盘
    private FloatDialog mDialog;
    private HantiEditText editTag;
    private HantiButton btnAdd;
    private View inputView;

    private ArrayList<String> salaries;
    private ArrayList<String> childNameList = new ArrayList<String>();
    private HashMap<Profession, LinkedList<Integer>> hashMap = new HashMap<Profession, LinkedList<Integer>>();
    private LinkedList<Integer> postList;
    Profession father;


    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dict =  CacheManager.getDict();
        // The extra is cast unchecked. When it is absent, an empty list is used and mSelectedMap
        // simply starts empty.
        mSelectedList = (ArrayList<TagView.Tag>)getIntent().getSerializableExtra("tags");
        if(mSelectedList == null){
            mSelectedList = new ArrayList<TagView.Tag>();
        }
        mSelectedMap = new HashMap<String,TagView.Tag>();
        salaries=new ArrayList<String>();
        salaries.add("15-30万");
        salaries.add("30-60万");
        salaries.add("60-100万");
        salaries.add("100万以上");
        initTagsMap();
        bus.register(this);
    }


    /**
     * Keys are tag texts, so if two preselected tags share a text, the later one wins.
     */
    private void initTagsMap(){
        for(int i=0;i<mSelectedList.size() ;i++){
            TagView.Tag tag=mSelectedList.get(i);
            mSelectedMap.put(tag.getTag(),tag);
        }
    }

    @Click ({R.id.btnLeft}) public void click(){
        finish();
    }

    @AfterViews public void afterViews(){
        topTitle.setText("拥有的机会");
        finish.setVisibility(View.GONE);
        companyTags.hasAddButton(true);
        // Company tags are capped at five, with setOverTip giving the message shown for going
        // over, and the salary group allows a single selection.
        companyTags.setMaxSelected(5);
        salaryTags.setMaxSelected(1);
        companyTags.setOverTip("期望公司最多只能选择5个！");
        initTagsView(companyTags,dict.getWishTags());
        initTagsView(salaryTags, salaries);
        companyTags.setOnAddClickListener(new TagsView.OnAddClickListener() {
            @Override
            public void onAddCLickListener(View view) {
                // inputView is created by initCustomKeyBoard later in afterViews, so it exists
                // before any add click can happen.
                mDialog= FloatDialog.floatUp(getSupportFragmentManager(),inputView,"catalog");
                // Focus and the soft keyboard are requested 100 ms later rather than at once,
                // after the floated dialog has been put up.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        editTag.setFocusable(true);
                        editTag.setFocusableInTouchMode(true);
                        editTag.requestFocus();
                        InputMethodManager inputManager = (InputMethodManager) editTag
                                .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(editTag, 0);
                    }
                }, 100);
            }
        });
        initCustomTags();
        //初始化键盘
        initCustomKeyBoard();
    }

    /**
     * A predefined text reuses the preselected Tag object when one exists, keeping its state. That
     * entry is then removed from mSelectedMap so initCustomTags does not add it again. The company
     * and salary calls both consume from the same map.
     */
    private void initTagsView(TagsView tagsView, ArrayList<String> list){
        for(int i = 0;i<list.size();i++){
            String tagText = list.get(i);
            TagView.Tag tag= mSelectedMap.get(tagText);
            if(tag==null){
                tagsView.addTag(new TagView.Tag(tagText,false,false));
            }else{
                tagsView.addTag(tag);
                mSelectedMap.remove(tagText);
            }
        }
    }

    /**
     * Runs after both initTagsView calls, so mSelectedMap now holds only tags matching no
     * predefined text. Each is made removable and added to the company group, in HashMap iteration
     * order rather than the order of the extra.
     */
    private void initCustomTags(){
        Iterator iter=mSelectedMap.entrySet().iterator();
        while(iter.hasNext()){
            Map.Entry entry=(Map.Entry)iter.next();
            TagView.Tag tag=(TagView.Tag) entry.getValue();
            tag.setHasRemove(true);
            companyTags.addTag(tag);
        }
    }

    private void initCustomKeyBoard(){
        inputView = LayoutInflater.from(this).inflate(R.layout.layout_taginput, null);
        editTag = (HantiEditText)inputView.findViewById(R.id.editTag);
        btnAdd = (HantiButton)inputView.findViewById(R.id.btnAdd);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The typed text becomes a tag with both flags true, unlike the false,false used
                // for unselected predefined entries. The field is cleared so the next dialog opens
                // empty.
                companyTags.addTag(new TagView.Tag(editTag.getEditableText().toString(),true,true));
                editTag.setText("");
                mDialog.dismiss();
            }
        });
        editTag.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                // The add button is enabled only while the field holds text, so this button cannot
                // add an empty tag. The background drawable follows the same state.
                if(TextUtils.isEmpty(editable.toString())){
                    btnAdd.setEnabled(false);
                    btnAdd.setBackgroundResource(R.drawable.bg_addtip_unable);
                }else{
                    btnAdd.setEnabled(true);
                    btnAdd.setBackgroundResource(R.drawable.bg_addtip_enable);
                }
            }
        });
    }

    @Click ({R.id.positionText}) public void click(View view){
        Intent intent;
        switch (view.getId()){
            case R.id.positionText:
                intent = new Intent(this, PositionActivity_.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bus.unregister(this);
    }

    /**
     * Records the announced parent and makes sure it has an index list in hashMap, created empty
     * on first sight, mirroring PosChildFragment.
     */
    @Subscribe public void onProChecked(ProCheckedEvent event) {
        father = event.getProfession();
        postList = hashMap.get(father);
        if (postList==null){
            postList = new LinkedList<Integer>();
            hashMap.put(father, postList);
        }
    }

    @Subscribe public void onPosOpptunityChecked(PosOpptunityEvent event) {
        // Names stay unique and in arrival order, then are joined with commas. For example, events
        // for A, then B, then A again give "A,B".
        if (!childNameList.contains(event.getChild().getName())) {
            childNameList.add(event.getChild().getName());
        }
        StringBuilder nameString = new StringBuilder();
        for (int i = 0; i < childNameList.size(); i++) {
            nameString.append(childNameList.get(i));
            if (i + 1 < childNameList.size()) {
                nameString.append(",");
            }
        }
        positionText.setText(nameString);
    }

    @Subscribe public void onPosOpptMinusChecked(PosOpptMinusEvent event) {
        // Removing a name that is not listed changes nothing. When the list empties, the
        // placeholder text is restored instead of an empty string.
        childNameList.remove(event.getChild().getName());
        if (childNameList.size()==0){
            positionText.setText("待添加");
        }else {
            StringBuilder nameString = new StringBuilder();
            for (int i = 0; i < childNameList.size(); i++) {
                nameString.append(childNameList.get(i));
                if (i + 1 < childNameList.size()) {
                    nameString.append(",");
                }
            }
            positionText.setText(nameString);
        }
    }

}
