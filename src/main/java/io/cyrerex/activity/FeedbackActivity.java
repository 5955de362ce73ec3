/*
 * Sends user feedback through the Umeng feedback SDK. onCreate sets up the agent and its default
 * conversation, stores the app's mobile number in the user's contact info and uploads it on a
 * background thread. afterViews keeps the submit button disabled until the text box has text; a
 * tap adds the text as a user reply and syncs it, closing the screen once the SDK reports the
 * reply sent.
 */
package io.cyrerex.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;
import com.umeng.fb.model.UserInfo;

import io.cyrerex.R;
import io.cyrerex.library.utils.ToastUtils;
import io.cyrerex.library.views.HantiButton;
import io.cyrerex.library.views.HantiEditText;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_feedback)
public class FeedbackActivity extends BaseActivity {
	
	private FeedbackAgent mAgent;
	
	private Conversation mConversation;
	
	
    
	@ViewById
	HantiButton btnSubmit;
	
	@ViewById
	HantiEditText editFeed;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//-- init agent
		mAgent = new FeedbackAgent(this);
		// Kept so onClick can add the reply to this conversation and sync it.
		mConversation = mAgent.getDefaultConversation();
		
		//-- set user contact info ,get phone number
		UserInfo userInfo = mAgent.getUserInfo();
		// Existing user info and contact map are reused when present, so only the "phone" entry is
		// overwritten.
		if(userInfo == null){
			userInfo = new UserInfo();
		}
		Map<String,String> contact = userInfo.getContact();
		if(contact == null){
			contact = new HashMap<String, String>();
			userInfo.setContact(contact);
		}
		
		//-- get phone number
		contact.put("phone", App.getMobilePhone());
		mAgent.setUserInfo(userInfo);
		// The upload runs on a new thread so onCreate does not wait for it.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				mAgent.updateUserInfo();
			}
		}).start();
		
	}
	
	@AfterViews
	public void afterViews() {
		
		initTop("意见反馈",true,false,null,false);
		
		//-- set btn un clickable ;
		btnSubmit.setClickable(false); 
		//-- allow multi-line input
		editFeed.setSingleLine(false);
		//-- add text change listener
		
		editFeed.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any non-empty text, even just spaces, enables and restyles the button; clearing
				// the text disables it again.
				if (s.length() > 0){
					btnSubmit.setClickable(true);
					btnSubmit.setBackgroundResource(R.drawable.btn_right_corner);
				}else{
					btnSubmit.setClickable(false);
					btnSubmit.setBackgroundResource(R.drawable.btn_right_corner_disable);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	
	}
	
	@Click(R.id.btnSubmit)
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSubmit:
			String content = editFeed.getText().toString();
			// The toast and finish happen only in onSendUserReply, so the screen stays open until
			// the SDK reports the send; developer replies are ignored.
			mConversation.addUserReply(content);
			mConversation.sync(new SyncListener() {
				
				@Override
				public void onSendUserReply(List<Reply> list) {
					ToastUtils.toast("提交成功，感谢您的反馈");
					finish();
				}
				
				@Override
				public void onReceiveDevReply(List<Reply> list) {
				}
			});
			
			break;
		default:
			break;
		}
	}

}
