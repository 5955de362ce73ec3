/*
 * Edits or deletes one entry of the user's homepage list. The launching intent carries the entry
 * text, the full list and the user's basic profile. The entry's position is found once in
 * onCreate, and both actions use it. Saving replaces the entry and deleting drops it. Either way,
 * the whole profile with the new list is then sent through updateCandidate, and a status-1 reply
 * closes the screen.
 */
package io.cyrerex.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import io.cyrerex.R;
import io.cyrerex.api.ChanceCallback;
import io.cyrerex.api.ChanceClient;
import io.cyrerex.cache.CacheManager;
import io.cyrerex.library.utils.ToastUtils;
import io.cyrerex.library.views.HantiButton;
import io.cyrerex.library.views.HantiEditText;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.method.ShowDialog;
import io.cyrerex.model.UserBasic;
import io.cyrerex.model.base.Result;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.activity_homepage_modify)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class HomepageModifyActivity extends BaseActivity {
    @ViewById
    HantiTextView finish,textCancel;
    @ViewById
    HantiEditText editHomepage;
    @ViewById
    HantiButton btnDelete;
    private int index;
    ArrayList<String> homePage;
    String  homePageString;
    UserBasic basic;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All three extras are required: getIndex reads homePageString and homePage, and both
        // actions write into basic.
        homePageString=getIntent().getStringExtra("homePageString");
        homePage= (ArrayList<String>) getIntent().getSerializableExtra("homePage");
        basic= (UserBasic) getIntent().getSerializableExtra("basic");
        // index is fixed here from the opening text, so later typing in the field doesn't change
        // which entry is replaced or removed.
        index=getIndex(homePageString);
    }

    @AfterViews
    public void onAfterViews() {
        initTop("编辑个人主页",false,false,"完成",true);
        textCancel.setVisibility(View.VISIBLE);
        // The "完成" action starts greyed out and unclickable, and onTextChange is the only place
        // that enables it.
        finish.setTextColor(getResources().getColor(R.color.bg_unable));
        finish.setClickable(false);
        editHomepage.setText(homePageString);
    }

    @TextChange(R.id.editHomepage)
    public void onTextChange(){
        // The action is enabled only while the field holds at least one character, so an empty
        // entry can't be saved. Clearing the field disables it again.
        if (editHomepage.getText().length()>0) {
            finish.setClickable(true);
            finish.setTextColor(getResources().getColor(R.color.bg_enable));
        }else{
            finish.setTextColor(getResources().getColor(R.color.bg_unable));
            finish.setClickable(false);
        }
    }

    @Click({R.id.finish, R.id.textCancel,R.id.btnDelete})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnDelete:
                Dialog dialog = ShowDialog.showDialog(this,"是否要删除个人主页","取消","删除");
                HantiTextView textNo = (HantiTextView) dialog.findViewById(R.id.textNo);
                HantiTextView confirm= (HantiTextView) dialog.findViewById(R.id.textYes);
                // Deletion runs only when the dialog's confirm view is tapped.
                confirm.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        // Removes by position, not by value, so a duplicate entry elsewhere in the
                        // list stays. It removes from a copy, so a failed or repeated delete leaves
                        // homePage whole and removes the same entry again.
                        ArrayList<String> left = new ArrayList<>(homePage);
                        left.remove(index);
                        basic.setHomePage(left);
                        showLoadingDialog();
                        // The whole profile goes up with the shortened list, and deleteCallback
                        // closes the screen on success.
                        ChanceClient.updateCandidate(basic,CacheManager.getId(),deleteCallback);
                    }
                });
                break;
            case R.id.textCancel:
                finish();
                break;
            case R.id.finish:
                String page = editHomepage.getText().toString();
                // Unlike delete, saving writes into homePage itself, so after a failed update the
                // list already holds the new text.
                homePage.set(index, page);
                basic.setHomePage(homePage);
                showLoadingDialog();
                ChanceClient.updateCandidate(basic,CacheManager.getId(),updateCallBack);
                break;
        }
    }

    ChanceCallback deleteCallback=new ChanceCallback(this){
        @Override
        public void successed(Result result, Response response) {
            hideLoadingDialog();
            // Only status 1 toasts the server's description and closes the screen. Any other
            // status just hides the loading dialog and leaves the screen open for another try.
            if(result.getStatus()==1){
                ToastUtils.toast("删除个人主页"+result.getDesc());
                HomepageModifyActivity.this.finish();
            }
        }
        @Override
        public void failure(RetrofitError error) {
            hideLoadingDialog();
        }
    };
    /**
     * Handles replies the same way as deleteCallback, with a different toast prefix.
     */
    ChanceCallback updateCallBack=new ChanceCallback(this){
        @Override
        public void successed(Result result, Response response) {
            hideLoadingDialog();
            if(result.getStatus()==1){
                ToastUtils.toast("修改个人主页"+result.getDesc());
                HomepageModifyActivity.this.finish();
            }
        }
        @Override
        public void failure(RetrofitError error) {
            hideLoadingDialog();
        }
    };
    //得到修改的主页 在队列中下标
    public int getIndex(String homePageString){
        // Returns the first position whose entry equals homePageString, so with duplicates the
        // earliest copy is chosen. -1 means no entry matched.
        int index=-1;
        for(int i=0;i<homePage.size();i++){
            if(homePageString.equals(homePage.get(i))){
                index=i;
                break;
            }
        }
        return index;
    }
}
