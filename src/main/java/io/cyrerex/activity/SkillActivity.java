/*
 * Edits a set of skill tags. The intent's "skill" strings become tags, and previously selected Tag
 * objects come from "tags". Selected tags are keyed by text in onCreate; afterView then reuses a
 * selected Tag for each matching skill and adds the unmatched ones as removable custom tags. New
 * tags are typed in a floating input dialog. On leaving, through the left button or the back key,
 * the view's selected tags are gathered, posted on the bus, and the screen finishes.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;

import io.cyrerex.R;
import io.cyrerex.library.otto.OttoBus;
import io.cyrerex.library.views.FloatDialog;
import io.cyrerex.library.views.HantiButton;
import io.cyrerex.library.views.HantiEditText;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.library.views.TagView.Tag;
import io.cyrerex.library.views.TagsView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_skill)
public class SkillActivity extends io.cyrerex.library.activity.BaseActivity {

    @ViewById
    HantiTextView topTitle;
    @ViewById
    ImageButton btnLeft;
    @ViewById
    HantiTextView finish;
    @ViewById
    TagsView tagSkill;

    /**
     * Skill texts from the intent. initTagsView iterates this list, so the extra has to be
     * present.
     */
    private ArrayList<String> skill;

    @Bean
    OttoBus bus;
    private FloatDialog mDialog;
    private HantiButton btnAdd;
    private HantiEditText editTag;
    private View inputView;

    /**
     * Maps tag text to the incoming selected Tag. Matches are removed while building the view, so
     * what remains are custom tags missing from the skill list.
     */
    private HashMap<String, Tag> mSelectedMap;
    /**
     * Holds the incoming tags until the end of afterView, where it is cleared; post then refills
     * it with the tags selected at exit.
     */
    private ArrayList<Tag> mSelectedList;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        skill = (ArrayList<String>) getIntent().getSerializableExtra("skill");
        mSelectedList = (ArrayList<Tag>) getIntent().getSerializableExtra("tags");
        if (mSelectedList == null)
            mSelectedList = new ArrayList<Tag>();
        mSelectedMap = new HashMap<String, Tag>();
        initTagsMap();
        bus.register(this);
    }

    @AfterViews
    public void afterView() {
        topTitle.setText("技能");
        finish.setVisibility(View.GONE);
        tagSkill.clear();
        tagSkill.hasAddButton(true);
        // At most six tags can be selected; going over shows the tip text set next.
        tagSkill.setMaxSelected(6);
        tagSkill.setOverTip("最多只能显示6个关键词");
        tagSkill.setOnAddClickListener(new TagsView.OnAddClickListener() {

            @Override
            public void onAddCLickListener(View v) {
                // The dialog shows inputView, which initCustomKeyBoard builds later in afterView.
                // The 100 ms delay gives the dialog time to appear before the edit box takes focus
                // and the keyboard is requested.
                mDialog = FloatDialog.floatUp(getSupportFragmentManager(), inputView, "catalog");
                new Handler().postDelayed(new Runnable() {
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

        initTagsView(tagSkill, skill);
        initCustomTags();
        initCustomKeyBoard();
        // Cleared after the map and view are built, so post sends only the selection at exit and
        // not the incoming tags a second time.
        mSelectedList.clear();
    }

    private void initCustomKeyBoard() {
        inputView = LayoutInflater.from(this).inflate(R.layout.layout_taginput, null);
        editTag = (HantiEditText) inputView.findViewById(R.id.editTag);
        btnAdd = (HantiButton) inputView.findViewById(R.id.btnAdd);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed text becomes a new tag. The box is emptied for the next entry, and the
                // dialog closes.
                tagSkill.addTag(new Tag(editTag.getEditableText().toString(), true, true));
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
                // The add button is enabled only while the box has text, so an empty tag cannot be
                // added through it.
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

    private void initCustomTags() {
        // Adds the selected tags that no skill string matched, marked removable. Because they come
        // from a HashMap, their incoming order is not kept.
        Iterator<Map.Entry<String, Tag>> iterator = mSelectedMap.entrySet().iterator();
        Tag tag;
        while (iterator.hasNext()) {
            Map.Entry<String, Tag> entry = iterator.next();
            tag = entry.getValue();
            tag.setHasRemove(true);
            tagSkill.addTag(tag);
        }
    }

    private void initTagsMap() {
        Tag tag;
        for (int i = 0; i < mSelectedList.size(); i++) {
            tag = mSelectedList.get(i);
            // When two tags share a text, the later one replaces the earlier one.
            mSelectedMap.put(tag.getTag(), tag);
        }
    }

    private void initTagsView(TagsView view, ArrayList<String> data) {
        String tagText;
        Tag tag;
        for (int i = 0; i < data.size(); i++) {
            tagText = data.get(i);
            // Example: with skills [A, B] and selected tags A and C, A reuses its selected Tag and
            // is taken out of the map, B becomes a new unselected tag, and C is left for
            // initCustomTags.
            tag = mSelectedMap.get(tagText);
            if (null == tag) {
                view.addTag(new Tag(tagText, false, false));
            } else {
                view.addTag(tag);
                mSelectedMap.remove(tagText);
            }
        }
    }

    @Click(R.id.btnLeft)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnLeft:
                post();
                break;
        }
    }

    private void addToSelected(TagsView view) {
        // Copies the view's current selection, index by index, into the list that post sends.
        for (int i = 0; i < view.getSelectedCount(); i++) {
            mSelectedList.add(view.getSelectedItem(i));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bus.unregister(this);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends the selection and finishes like the left button does. Returning false without
        // calling super means the default back handling is skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            post();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void post() {
        addToSelected(tagSkill);
        // Subscribers on the bus receive the selected tag list before the screen closes.
        bus.post(mSelectedList);
        finish();
    }
}
