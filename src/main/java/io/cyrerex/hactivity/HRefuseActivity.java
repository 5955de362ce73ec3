package io.cyrerex.hactivity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RadioGroup;

import io.cyrerex.R;
import io.cyrerex.activity.BaseActivity;
import io.cyrerex.api.ChanceClient;
import io.cyrerex.library.otto.OttoBus;
import io.cyrerex.library.utils.ToastUtils;
import io.cyrerex.library.views.HantiEditText;
import io.cyrerex.library.views.HantiRadioButton;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.model.InterviewInfo;
import io.cyrerex.model.base.Result;
import io.cyrerex.otto.InviteEvent;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Refusal screen. The reason is either a picked radio option or typed text, and the last one
 * chosen is stored as the postscript of interviewInfo.
 */
@EActivity(R.layout.activity_hrefuse)
public class HRefuseActivity extends BaseActivity {

	@ViewById
	RadioGroup radioGroup;
	@ViewById
	HantiEditText editRefuse;
	@ViewById
	HantiTextView textNumber;
	
	@Bean
	OttoBus bus;
	
	InterviewInfo interviewInfo;
	
	HantiRadioButton radiobutton;
	private Boolean isChecked = false;
	private String jobId;
	private String candidateId;
	
	private int maxLength = 100;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		jobId = getIntent().getStringExtra("jobId");
		candidateId = getIntent().getStringExtra("candidateId");
		
		interviewInfo = new InterviewInfo();
		
		// Registered here and unregistered in onDestroy, so the pairing holds for the activity's
		// whole lifetime.
		bus.register(this);	
	
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		bus.unregister(this);
	}
	
	@AfterViews
	void afterViews() {
		initTop("不合适", true, false, null, false);
		
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				radiobutton = (HantiRadioButton) findViewById(group.getCheckedRadioButtonId());
				isChecked = radiobutton.isChecked();
				// The edit box is cleared before the pick is stored. The clear fires onTextChange
				// with empty text while isChecked is true, so that call leaves the postscript
				// alone.
				if(isChecked) {
					editRefuse.setText("");
					interviewInfo.setPostscript(radiobutton.getText().toString());
				}
			}
		});
		
		editRefuse.addTextChangedListener(new TextWatcher() {
			
			private CharSequence temp;
			private int selectionStart ; 
			private int selectionEnd ;    
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
				temp = s;
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Shows the characters left. For example, 30 typed shows "70字".
				int number = maxLength - s.length();
				textNumber.setText(number + "字");
				
				selectionStart = editRefuse.getSelectionStart();
				selectionEnd = editRefuse.getSelectionEnd();
				if (temp.length() > maxLength) {
					s.delete(selectionStart - 1, selectionEnd);
					editRefuse.setText(s);
					editRefuse.setSelection(maxLength);
				}
			}
		});
		
	}
	
	@AfterTextChange(R.id.editRefuse)
	public void onTextChange() {
		String refuse = editRefuse.getText().toString();
		if(!TextUtils.isEmpty(refuse)) {
			// Typing overrides a pick: the radio is unchecked and the typed text becomes the
			// reason.
			if(isChecked) {
				radiobutton.setChecked(false);
			}
			interviewInfo.setPostscript(refuse);
		} else if(!isChecked) {
			// An erased reason with no reason picked leaves no reason.
			interviewInfo.setPostscript(null);
		}
	}
	
	retrofit.Callback<Result<InterviewInfo>> callback = new retrofit.Callback<Result<InterviewInfo>>() {

		@Override
		public void success(Result<InterviewInfo> result, Response response) {
			hideLoadingDialog();
			// Status 1 means the refusal was accepted. InviteEvent is posted before finish() so
			// subscribers can refresh their invite lists.
			if(result.getStatus() == 1) {
				ToastUtils.toast("已成功拒绝邀约！");
				bus.post(new InviteEvent());
				finish();
			} else {
				ToastUtils.toast(result.getDesc());
			}
		}

		@Override
		public void failure(RetrofitError error) {
			// A network failure only hides the dialog and shows no message.
			hideLoadingDialog();
		}
	};

	@Click(R.id.btnRefuse)
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btnRefuse:
				
				// Submission needs a non-empty reason from either source. The ids are attached
				// only at send time.
				if(!TextUtils.isEmpty(interviewInfo.getPostscript())) {
					interviewInfo.setUserId(candidateId);
					interviewInfo.setJobId(jobId);
					
					showLoadingDialog();
					ChanceClient.hRefuse(interviewInfo, callback);
				} else {
					ToastUtils.toast("请选择拒绝原因！");
				}
				break;

			default:
				break;
		}
	}
	
}
