/*
 * Edits a personal description of at most maxLength characters. onCreate registers on the bus and
 * reads the starting text from the "desc" extra. afterViews fills the editor and a
 * remaining-characters counter, and a text watcher keeps the counter current and trims input past
 * the limit. The back button returns the edited text by posting a PersonalInfoEvent, not through
 * an activity result.
 */
package io.cyrerex.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;

import io.cyrerex.R;
import io.cyrerex.library.activity.BaseActivity;
import io.cyrerex.library.otto.OttoBus;
import io.cyrerex.library.views.HantiEditText;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.otto.PersonalInfoEvent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_personal_info)
public class PersonalInfoActivity extends BaseActivity {

    @ViewById ImageButton btnLeft;
    @ViewById HantiTextView topTitle;
    @ViewById HantiEditText editDesc;
    @ViewById HantiTextView textDescNum;
    @ViewById HantiTextView finish;

    @Bean OttoBus bus;
    /**
     * Maximum description length; the counter shows maxLength minus the current length.
     */
    private int maxLength = 60;
    private String desc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bus.register(this);
        desc = getIntent().getStringExtra("desc");

    }

    @AfterViews public void onAfterViews() {
        topTitle.setText("基本资料");
        btnLeft.setImageResource(R.mipmap.btn_back);
        finish.setVisibility(View.GONE);
        // Only a non-empty starting text is copied in. The cursor is moved to its end and the
        // counter is set; for example, a 12-character text shows 48.
        if(desc.length() != 0){
            editDesc.setText(desc);//光标初始位置不再最后
            editDesc.setSelection(desc.length());
            int size = maxLength -desc.length();
            textDescNum.setText(size + "字");
        }
        editDesc.addTextChangedListener(new TextWatcher() {
            private CharSequence text;
            private int selectionStart;
            private int selectionEnd;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                text = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter is recomputed from the current length on every change, before any
                // trimming below.
                int number = maxLength - s.length();
                textDescNum.setText(number + "字");
                selectionStart = editDesc.getSelectionStart();
                selectionEnd = editDesc.getSelectionEnd();
                // When the length exceeds maxLength, the character just before the cursor is
                // deleted. The text is then set back on the editor, and the cursor is restored to
                // the saved end position.
                if (text.length() > maxLength) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionEnd;
                    editDesc.setText(s);
                    editDesc.setSelection(tempSelection);
                }
            }
        });
    }

    @Click({R.id.btnLeft})public void onClick(View view){
        switch (view.getId()){
            case R.id.btnLeft:
                // The edited text leaves this screen only through this event, which is posted
                // before finish().
                bus.post(new PersonalInfoEvent(editDesc.getText().toString()));
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bus.unregister(this);
    }
}
