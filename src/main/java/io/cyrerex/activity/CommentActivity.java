/*
 * Shows a paged list of comments for the item whose id arrives as the "cid" extra. The "type"
 * extra picks the source: 0 is job comments, 1 is hunter reviews (read-only, with their own
 * adapter), and 2 or no extra is company comments. Pull-to-refresh and load-more set `page`,
 * `load` sends the request, and the two Retrofit callbacks replace or append rows. `stop` then
 * decides whether more pages remain by comparing the row count with the server total. For types
 * other than 1, a floating dialog with its own editor posts a new comment or a reply. `showInput`
 * stores the reply target in `toUser`/`parentId`, and the send handler reads it. Posting needs a
 * login and a complete profile; otherwise the user is redirected and this page closes.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import io.cyrerex.R;
import io.cyrerex.adapter.CommentAdapter;
import io.cyrerex.adapter.HunterCommentAdapter;
import io.cyrerex.api.ChanceCallback;
import io.cyrerex.api.ChanceClient;
import io.cyrerex.cache.CacheManager;
import io.cyrerex.library.activity.BaseActivity;
import io.cyrerex.library.utils.ToastUtils;
import io.cyrerex.library.views.FloatDialog;
import io.cyrerex.library.views.HantiEditText;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.library.views.xlist.XListView;
import io.cyrerex.model.BaseList;
import io.cyrerex.model.Comment;
import io.cyrerex.model.CommentUser;
import io.cyrerex.model.HunterComment;
import io.cyrerex.model.UserBasic;
import io.cyrerex.model.base.Result;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 评论列表页面
 */
@EActivity(R.layout.activity_comment)
public class CommentActivity extends BaseActivity implements XListView.IXListViewListener {


    @ViewById
    HantiTextView finish;
    @ViewById
    LinearLayout layoutInput;
    @ViewById
    ImageButton btnLeft;
    @ViewById
    HantiTextView topTitle;
    @ViewById
    XListView listComment;
    @ViewById
    RelativeLayout layoutEmpty;
    @ViewById
    HantiEditText editComment;
    @ViewById
    HantiTextView textNum;

    /**
     * Only one of the two adapters is created, chosen by type, and the other stays null. Every use
     * therefore branches on type first.
     */
    private CommentAdapter mCommentAdapter;
    private HunterCommentAdapter mHunterCommentAdapter;
    private String cid;
    /**
     * One-based page number shared by load and both callbacks. The callbacks read this field, not
     * the argument load was given.
     */
    private int page;
    private int size = 20;
    /**
     * Server-reported item count, compared with the adapter's row count in stop.
     */
    private int total;
    /**
     * Besides choosing the endpoint and adapter, this value is also sent as the source type of a
     * posted comment.
     */
    private int type;
    private Handler handler;

    private FloatDialog mDialog;
    /**
     * Inflated once in initCustomKeyBoard and reused by every dialog that showInput opens.
     */
    private View inputView;
    private HantiEditText realEditComment;
    private HantiTextView textCancel;
    private HantiTextView textSend;
    private CheckBox checkBoxAnony;
    /**
     * Reply target: null means a top-level comment, otherwise the posted comment carries this user
     * and parentId.
     */
    private CommentUser toUser;
    private String parentId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cid = getIntent().getStringExtra("cid");
        // Missing extra falls back to 2, the company-comment list.
        type = getIntent().getIntExtra("type", 2);
        if (type == 1) {
            mHunterCommentAdapter = new HunterCommentAdapter(this);
        } else {
            mCommentAdapter = new CommentAdapter(this);
        }
        page = 1;
        handler = new Handler();
    }

    @AfterViews
    void afterViews() {
        btnLeft.setImageResource(R.mipmap.btn_back);
        topTitle.getPaint().setFakeBoldText(true);
        finish.setVisibility(View.GONE);
        listComment.setXListViewListener(this);
        if (type == 1) {
            listComment.setAdapter(mHunterCommentAdapter);
        } else {
            listComment.setAdapter(mCommentAdapter);
            listComment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The adapter index is one less than the list position, so position 1 maps to
                    // the first comment.
                    Comment comment = mCommentAdapter.getItem(position - 1);
                    showInput(comment);
                }
            });
        }
        if (type == 1) {
            layoutInput.setVisibility(View.GONE);
        } else {
            initCustomKeyBoard();
            editComment.setHint("说点什么...",14);
            // The touch is always consumed (returns true), so the inline field never takes focus
            // or shows a keyboard itself. Releasing the finger opens the dialog editor as a new
            // top-level comment.
            editComment.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        showInput(null);
                    }
                    return true;
                }
            });
        }
        load(page);
    }

    @Override
    public void onRefresh() {
        page = 1;
        load(page);
    }

    @Override
    public void onLoadMore() {
        // The page is incremented before the request; a failed load-more rolls it back in the
        // failure callbacks.
        page = page + 1;
        load(page);
    }

    @Click(R.id.btnLeft)
    void click(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                finish();
                break;
        }
    }

    private void load(int page) {
        showLoadingDialog();
        switch (type) {
            case 0:
                // The title is set on every load, including refresh and load-more, according to
                // type.
                topTitle.setText("职位评论");
                ChanceClient.getJDComment(page, size, cid, callback);
                break;
            case 1:
                topTitle.setText("评价列表");

                ChanceClient.getHunterComment(cid, null, null, page, size, hunterCallback);
                break;
            case 2:
                topTitle.setText("公司评论");
                ChanceClient.getCompanyComment(page, size, cid, callback);
                break;
        }
    }

    private void stop() {
        hideLoadingDialog();
        listComment.stopRefresh();
        listComment.stopLoadMore();
        // Load-more stays enabled while fewer rows are shown than the total. With total 45 and
        // size 20: after page 2 there are 40 rows, so it is enabled; after page 3 there are 45, so
        // it is disabled.
        if (type == 1) {
            if (mHunterCommentAdapter.getCount() < total) {
                listComment.setPullLoadEnable(true);
            } else {
                listComment.setPullLoadEnable(false);
            }
        } else {
            if (mCommentAdapter.getCount() < total) {
                listComment.setPullLoadEnable(true);
            } else {
                listComment.setPullLoadEnable(false);
            }
        }
    }

    private retrofit.Callback<Result<BaseList<Comment>>> callback = new retrofit.Callback<Result<BaseList<Comment>>>() {
        @Override
        public void success(Result<BaseList<Comment>> baseListResult, Response response) {
            BaseList<Comment> commentBaseList = baseListResult.getContent();
            total = commentBaseList.getTotal();
            // Page 1 means a first load or a refresh, so old rows are cleared before the new ones
            // are appended; later pages only append.
            if (page == 1) {
                mCommentAdapter.clear();
                mCommentAdapter.notifyDataSetChanged();
            }

            mCommentAdapter.addAll(commentBaseList.getList());
            mCommentAdapter.notifyDataSetChanged();
            if (total > 0) {
                layoutEmpty.setVisibility(View.GONE);
                textNum.setVisibility(View.VISIBLE);
                textNum.setText("（共" + total + "条）");
            } else {
                textNum.setVisibility(View.GONE);
            }
            stop();
            // An empty list shows the empty layout and opens the editor. That open goes through
            // showInput's login and profile checks and can therefore redirect away.
            if (total == 0) {
                layoutEmpty.setVisibility(View.VISIBLE);
                showInput(null);
            }
        }

        @Override
        public void failure(RetrofitError error) {
            // Only a failed load-more undoes the increment, so the next pull asks for the same
            // page again. A failed refresh leaves page at 1.
            if (listComment.getPullLoading()) page--;
            stop();
        }
    };

    private retrofit.Callback<Result<BaseList<HunterComment>>> hunterCallback = new retrofit.Callback<Result<BaseList<HunterComment>>>() {
        @Override
        public void success(Result<BaseList<HunterComment>> baseListResult, Response response) {
            BaseList<HunterComment> commentBaseList = baseListResult.getContent();
            total = commentBaseList.getTotal();
            if (page == 1) {
                mHunterCommentAdapter.clear();
                mHunterCommentAdapter.notifyDataSetChanged();
            }

            mHunterCommentAdapter.addAll(commentBaseList.getList());
            mHunterCommentAdapter.notifyDataSetChanged();

            if (total > 0) {
                textNum.setVisibility(View.VISIBLE);
                textNum.setText("（共" + total + "条）");
            } else {
                textNum.setVisibility(View.GONE);
            }
            stop();
        }

        @Override
        public void failure(RetrofitError error) {
            if (listComment.getPullLoading()) page--;
            stop();

        }
    };

    private void initCustomKeyBoard() {
        inputView = LayoutInflater.from(this).inflate(R.layout.layout_commentinput, null);
        realEditComment = (HantiEditText) inputView.findViewById(R.id.editComment);
        realEditComment.setHint("说点什么...");
        realEditComment.setSingleLine(false);
        realEditComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button's colour only signals whether there is text; the click handler
                // checks for empty text itself.
                if (s.length() > 0) {
                    textSend.setTextColor(getResources().getColor(R.color.text_desc));
                } else {
                    textSend.setTextColor(getResources().getColor(R.color.text_small));
                }
            }
        });
        checkBoxAnony = (CheckBox) inputView.findViewById(R.id.checkBoxAnony);
        textCancel = (HantiTextView) inputView.findViewById(R.id.textCancel);
        textCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        textSend = (HantiTextView) inputView.findViewById(R.id.textSend);
        textSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text is ignored with no message and no request.
                final String content = realEditComment.getEditableText().toString();
                if (!TextUtils.isEmpty(content)) {
                    UserBasic userBasic = App.user.getBasic();
                    CommentUser commentUser = new CommentUser();
                    commentUser.setUserId(userBasic.getId());
                    commentUser.setNickname(userBasic.getNickName());
                    commentUser.setPicUrl(userBasic.getPicUrl());
                    commentUser.setProfession(userBasic.getProfession());
                    // Work years are copied only when the profile has a seniority value.
                    if (userBasic.getSeniority() != null) {
                        commentUser.setWorkYears(userBasic.getSeniority());
                    }
                    Comment comment = new Comment();
                    comment.setSourceId(cid);
                    comment.setSourceType(type);
                    // The anonymity flag is 1 when the box is checked and 0 otherwise.
                    if(checkBoxAnony.isChecked()){
                        commentUser.setAnonymous(1);
                    }else{
                        commentUser.setAnonymous(0);
                    }
                    comment.setFromUser(commentUser);
                    // Reply fields are filled only when showInput picked a comment to answer.
                    if (toUser != null) {
                        comment.setToUser(toUser);
                        comment.setParentId(parentId);
                    }
                    comment.setContent(content);
                    ChanceClient.postComment(comment, new ChanceCallback(CommentActivity.this) {
                        @Override
                        public void successed(Result result, Response response) {
                            // Status 1 means accepted. The dialog closes, the list reloads from
                            // page 1 so the new comment shows, and the anonymous box is reset to
                            // checked; any other status shows the server's description.
                            if (result.getStatus() == 1) {
                                mDialog.dismiss();
                                page = 1;
                                load(page);
                                checkBoxAnony.setChecked(true);
                                ToastUtils.toast("评论成功");
                            } else {
                                ToastUtils.toast(result.getDesc());
                            }
                            // Runs for both server outcomes, clearing the editor and the reply
                            // target. On a network failure the text is kept.
                            realEditComment.setText("");
                            toUser=null;

                        }

                        @Override
                        public void failure(RetrofitError error) {
                            ToastUtils.toast("评论失败，请稍后重试");
                        }
                    });
                }
            }
        });
    }

    private void showInput(Comment comment) {
        if (CacheManager.isLogin()) {
            if (CacheManager.isInfoComplete()) {
                // A new dialog is floated on each call, but it always wraps the same inputView, so
                // text and checkbox state carry over.
                mDialog = FloatDialog.floatUp(getSupportFragmentManager(), inputView, "comment");
                // Focus and the soft keyboard are requested 100 ms later, after floatUp has
                // returned, rather than at once.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        realEditComment.setFocusable(true);
                        realEditComment.setFocusableInTouchMode(true);
                        realEditComment.requestFocus();
                        InputMethodManager inputManager =
                                (InputMethodManager) realEditComment.getContext().
                                        getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(realEditComment, 0);
                    }
                }, 100);
                // Opening with null clears the reply target left from a cancelled reply.
                if (comment != null) {
                    CommentUser fromUser = comment.getFromUser();
                    if (fromUser != null) {
                        // Anonymous authors are addressed as "匿名用户" instead of by nickname.
                        if(fromUser.getAnonymous()==1){
                            realEditComment.setHint("回复：匿名用户");
                        }else{
                            realEditComment.setHint("回复："+fromUser.getNickname());
                        }
                        realEditComment.setSelection(realEditComment.getEditableText().length());
                    }
                    toUser = fromUser;
                    // The reply's parentId is copied from the tapped comment itself.
                    parentId = comment.getParentId();
                } else {
                    realEditComment.setHint("说点什么...");
                    toUser = null;
                    parentId = null;
                }
            } else {
                // With an incomplete profile, the user is sent to the info page with isBackMain
                // false and this page closes.
                ToastUtils.toast(R.string.info_not_complete);
                Intent intent = new Intent(this, CandidateInfoActivity_.class);
                intent.putExtra("isBackMain", false);
                startActivity(intent);
                finish();
            }

        } else {
            // Without a login, the user is sent to verification and this page closes.
            Intent intent = new Intent(this, VerifyActivity_.class);
            startActivity(intent);
            finish();
        }

    }


}
