/*
 * A form for writing or editing a rating and comment on the job's leader. favDetail from the
 * intent supplies the publisher and job shown at the top. A comment extra, when present, switches
 * the form to edit mode and prefills the text, anonymity and rating. Submitting either posts a new
 * comment or sends the edited one with its candidate fields cleared, and an edit then opens the
 * comment detail with the server's copy. The text is capped at num characters, with a live count
 * of characters left.
 */
package io.cyrerex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import io.cyrerex.R;
import io.cyrerex.api.ChanceCallback;
import io.cyrerex.api.ChanceClient;
import io.cyrerex.cache.CacheManager;
import io.cyrerex.library.picasso.Picasso;
import io.cyrerex.library.utils.IntegerUtils;
import io.cyrerex.library.utils.ToastUtils;
import io.cyrerex.library.views.HantiEditText;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.model.FavDetail;
import io.cyrerex.model.HunterComment;
import io.cyrerex.model.JD;
import io.cyrerex.model.Publisher;
import io.cyrerex.model.base.Result;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import retrofit.client.Response;

@EActivity(R.layout.activity_hunter_comment)
public class HunterCommentActivity extends io.cyrerex.library.activity.BaseActivity {
    @ViewById
    ImageButton btnLeft;
    @ViewById
    HantiTextView topTitle, finish, textRecommend;
    @ViewById
    ImageView imageAvatar;
    @ViewById
    HantiTextView textName;
    @ViewById
    HantiTextView textPos, textAddress, textNumber;

    @ViewById
    RadioGroup rgRate;
    @ViewById
    RadioButton rbGoodRate, rbBadRate;
    @ViewById
    HantiEditText editComment;
    @ViewById
    CheckBox checkBoxAnony;

    FavDetail favDetail;
    Publisher publisher;
    JD jd;

    /**
     * rate 5 means good and 1 means bad, matching the two radio buttons. num is both the character
     * cap and the base of the remaining-characters counter.
     */
    int rate = 5;
    int num = 140;

    HunterComment comment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // favDetail must be present, because publisher and jd are read from it straight away. A
        // missing comment extra means a new comment.
        favDetail = (FavDetail) getIntent().getSerializableExtra("favDetail");
        comment = (HunterComment) getIntent().getSerializableExtra("comment");
        // publisher is the leader of favDetail, and its id becomes the hunter id of a new comment.
        publisher = favDetail.getLeader();
        jd = favDetail.getJob();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reloads the same four fields from the new intent. afterViews does not run again here.
        favDetail = (FavDetail) intent.getSerializableExtra("favDetail");
        comment = (HunterComment) intent.getSerializableExtra("comment");
        publisher = favDetail.getLeader();
        jd = favDetail.getJob();
    }

    @AfterViews
    void afterViews() {
        btnLeft.setImageResource(R.mipmap.btn_back);
        topTitle.setText("评价");
        topTitle.getPaint().setFakeBoldText(true);
        finish.setVisibility(View.GONE);
        editComment.setSingleLine(false);

        Picasso.loadc(publisher.getPicUrl() + "?imageView2/2/w/" + getPx(70),
                getPx(70), getPx(70), imageAvatar, R.mipmap.default_user_avatar);
        textName.setText(publisher.getNickName());
        // A minimum seniority of 100 shows as "10年以上经验". Any other value prints as-is, e.g. 3
        // gives "3年经验".
        if (IntegerUtils.getInt(jd.getMinSeniority()) == 100) {
            textPos.setText(publisher.getCompanyName() + "  " + publisher.getTitle() + "  10年以上经验");
        } else {
            textPos.setText(publisher.getCompanyName() + "  " + publisher.getTitle() + "  " +
                    jd.getMinSeniority() + "年经验");
        }
        textAddress.setText(jd.getLocation());
        textRecommend.setText("职位：" + publisher.getCompanyName() + "  " + jd.getTitle() + " " + jd.getMinSalary() + "-" +
                jd.getMaxSalary() + "K" + "  " + jd.getLocation());

        // The listener maps rbGoodRate to 5 and any other checked id to 1.
        rgRate.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rbGoodRate) {
                    rate = 5;
                } else {
                    rate = 1;
                }
            }
        });

        // In edit mode, the saved content, anonymity flag and rating prefill the form, and the
        // cursor goes after the last character.
        if (comment != null) {
            editComment.setText(comment.getContent());
            if (comment.getContent() != null) {
                editComment.setSelection(comment.getContent().length());
            }
            if (comment.getAnonymous() == 1) {
                checkBoxAnony.setChecked(true);
            } else {
                checkBoxAnony.setChecked(false);
            }
            // Any stored rating other than 5 selects the bad button and sets rate to 1, so a
            // stored 3 is saved back as 1. rate is set directly as well, because checking an
            // already-checked button fires no change event.
            if (comment.getRate() == 5) {
                rate = 5;
                rbGoodRate.setChecked(true);
            } else {
                rate = 1;
                rbBadRate.setChecked(true);
            }
        }
        // The filter is added after the prefill, so prefilled text longer than num is not cut by
        // it.
        editComment.setFilters(new InputFilter[]{new InputFilter.LengthFilter(num)});
        String text = editComment.getText().toString();
        // The counter is set here only when prefilled text exists, e.g. a 30-character comment
        // shows 110. Otherwise it keeps the layout's value.
        if (!TextUtils.isEmpty(text)) {
            int size = text.length();
            textNumber.setText(String.valueOf(num - size));
        }
        editComment.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;//监听前的文本
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each change shows num minus the current length, e.g. 100 characters shows 40.
                int number = num - s.length();
                textNumber.setText(String.valueOf(number));
                selectionStart = editComment.getSelectionStart();
                selectionEnd = editComment.getSelectionEnd();
                // When the pre-change text is longer than num, the span from one before the
                // selection start to the selection end is deleted. The text is then reset and the
                // cursor is placed at num.
                if (temp.length() > num) {
                    s.delete(selectionStart - 1, selectionEnd);
                    editComment.setText(s);
                    editComment.setSelection(num);//设置光标在最后
                }
            }
        });
    }

    @Click({R.id.btnLeft, R.id.btnCommit})
    void click(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                HunterCommentActivity.this.finish();
                break;
            case R.id.btnCommit:
                String commentString = editComment.getText().toString();
                // Empty text only gets the "请填写评价内容！" toast, and nothing is sent.
                if (!TextUtils.isEmpty(commentString)) {
                    if (this.comment == null) {
                        // In a new comment, the candidate is the cached user, the hunter is the
                        // publisher and the job is the jd.
                        HunterComment comment = new HunterComment();
                        comment.setCandidateId(CacheManager.getId());
                        comment.setHunterId(publisher.getId());
                        comment.setJobId(jd.getId());
                        if (checkBoxAnony.isChecked()) {
                            comment.setAnonymous(1);
                        } else {
                            comment.setAnonymous(0);
                        }
                        comment.setRate(rate);
                        comment.setContent(editComment.getEditableText().toString());
                        ChanceClient.postHunterComment(comment, new ChanceCallback(this) {
                            @Override
                            public void successed(Result result, Response response) {
                                // Status 1 toasts and closes the form; other statuses leave it
                                // open.
                                if (result.getStatus() == 1) {
                                    ToastUtils.toast("评价成功");
                                    HunterCommentActivity.this.finish();
                                }
                            }
                        });
                    } else {
                        this.comment.setRate(rate);
                        if (checkBoxAnony.isChecked()) {
                            this.comment.setAnonymous(1);
                        } else {
                            this.comment.setAnonymous(0);
                        }
                        this.comment.setContent(editComment.getEditableText().toString());
                        // Before the edit is sent, the candidate id and the candidate display
                        // fields are set to null on the held comment object. They stay null there
                        // even if the request fails.
                        this.comment.setCandidateId(null);
                        this.comment.setCandidatePicUrl(null);
                        this.comment.setCandidateNickname(null);
                        this.comment.setCandidateProfession(null);
                        this.comment.setCandidateSeniority(null);
                        ChanceClient.modifyHunterComment(this.comment.getId(), this.comment,
                                new ChanceCallback<HunterComment>(this) {
                            @Override
                            public void successed(Result<HunterComment> result, Response response) {
                                if (result.getStatus() == 1) {
                                    ToastUtils.toast("修改成功");
                                    // After a successful edit, the detail screen opens with the
                                    // comment returned by the server rather than the local object,
                                    // and this form closes.
                                    Intent intent = new Intent(HunterCommentActivity.this,
                                            HunterCommentDetailActivity_.class);
                                    intent.putExtra("favDetail", favDetail);
                                    intent.putExtra("comment", result.getContent());
                                    startActivity(intent);
                                    HunterCommentActivity.this.finish();
                                }
                            }
                        });
                    }
                } else {
                    ToastUtils.toast("请填写评价内容！");
                }
                break;
            default:
                break;
        }
    }
}
