/*
 * Fills the settings screen and handles its taps. afterViews hides the shield-company row for
 * leaders, shows the app version, removes the underlines from the call and email texts and shows
 * the stored phone number. Taps open other screens. Logging out asks for confirmation and calls
 * ChanceClient.logout; on a success status it clears the cached session, resets App state, posts
 * login events and returns to the main screen. A PhoneChangedEvent updates the shown number and
 * the user's stored phone.
 */
package io.cyrerex.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.squareup.otto.Subscribe;

import io.cyrerex.R;
import io.cyrerex.activity.App;
import io.cyrerex.activity.FeedbackActivity_;
import io.cyrerex.activity.MainActivity;
import io.cyrerex.activity.MainActivity_;
import io.cyrerex.activity.ModifyPhoneActivity_;
import io.cyrerex.activity.ShieldCompanyActivity_;
import io.cyrerex.activity.TemplateActivity_;
import io.cyrerex.api.ChanceClient;
import io.cyrerex.cache.CacheManager;
import io.cyrerex.library.utils.ToastUtils;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.method.ShowDialog;
import io.cyrerex.model.base.Result;
import io.cyrerex.otto.ExpandEvent;
import io.cyrerex.otto.LoginEvent;
import io.cyrerex.otto.PhoneChangedEvent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EFragment(R.layout.fragment_setting)
public class SettingFragment extends BaseFragment {

	@ViewById
	HantiTextView textCall;
	@ViewById
	HantiTextView textEmail;
	@ViewById
	HantiTextView textCopyright;
	@ViewById
	LinearLayout layoutModify;
	@ViewById
	HantiTextView textVersion;
	@ViewById
	HantiTextView textShield;
	@ViewById
	HantiTextView finish;
	@ViewById
	HantiTextView topTitle;
	@ViewById
	HantiTextView textPhone;
	@ViewById
	ImageButton btnLeft, btnRight;
	@ViewById
	LinearLayout layoutTime;
	@ViewById
	HantiTextView textFeedBack;
	@ViewById
	View layoutShield;
	
	@AfterViews
	void afterViews() {
		
		initTop("设置", true, true, null, false);
		
		// Leaders do not see the shield-company row; everyone else does.
		if (CacheManager.isLeader()) {
			layoutShield.setVisibility(View.GONE);
		} else {
			layoutShield.setVisibility(View.VISIBLE);
		}
		
		String version = getLocalVersion();
		// Null when the package lookup fails, in which case the layout's own text is kept.
		if (version != null) {
			textVersion.setText("v" + version);
		}
		
		// One span object covers the full text of both views, but only when that text is already
		// Spannable; a plain string is left as it is.
		NoUnderlineSpan mNoUnderlineSpan = new NoUnderlineSpan(); 
		if (textCall.getText() instanceof Spannable) {  
		      Spannable s = (Spannable) textCall.getText();  
		      s.setSpan(mNoUnderlineSpan, 0,
		      s.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);  
		}
		
		if (textEmail.getText() instanceof Spannable) {  
		      Spannable s = (Spannable) textEmail.getText();  
		      s.setSpan(mNoUnderlineSpan, 0,
		      s.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);  
		}
		
		String phone = App.getMobilePhone();
		textPhone.setText(phone);
		
	}
	
	/**
	 * Reads versionName of this app's package from the PackageManager; a NameNotFoundException is
	 * printed and gives null.
	 */
	public String getLocalVersion() {
        String localVersion = null;
        try {
            String pkName = getActivity().getPackageName();

            localVersion = getActivity().getPackageManager()
                    .getPackageInfo(pkName, 0).versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return localVersion;
    }
	
	@Click({ R.id.textShield, R.id.textLogOut, R.id.layoutModify, R.id.textFeedBack, R.id.textCopyright })
	void click(View v) {
		switch (v.getId()) {
		case R.id.textShield:
			Intent intentShield = new Intent(getActivity(), ShieldCompanyActivity_.class);
			startActivity(intentShield);
			break;
		case R.id.textLogOut:
			// Only the dialog's confirm view gets a listener here. It closes the dialog, shows the
			// loading dialog and sends the logout with the shared callback, which hides the
			// loading dialog again.
			final Dialog dialog = ShowDialog.showDialog(getActivity(), "是否退出当前账号？", "取消", "退出登录");
			HantiTextView confirm = (HantiTextView) dialog.findViewById(R.id.textYes);
			confirm.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					showLoadingDialog();
					ChanceClient.logout(callback);
					
				}

			});
			break;
		case R.id.layoutModify:
			Intent intent = new Intent(getActivity(), ModifyPhoneActivity_.class);
			startActivity(intent);
			break;
		case R.id.textFeedBack:
			Intent intentFeedBack = new Intent(getActivity(), FeedbackActivity_.class);
			startActivity(intentFeedBack);
			break;
		case R.id.textCopyright:
			Intent intentCopy = new Intent(getActivity(), TemplateActivity_.class);
			if (App.DEBUG) {
				intentCopy.putExtra("url", "http://staging-site.example/declaration/copyright.html");
				intentCopy.putExtra("title", "版权声明");
				startActivity(intentCopy);
			} else {
				intentCopy.putExtra("url", "http://site.example/declaration/copyright.html");
				intentCopy.putExtra("title", "版权声明");
				startActivity(intentCopy);
			}
			
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Draws the text as a link without an underline. The last setColor wins, so the text uses the
	 * bg_enable colour rather than linkColor. It is an inner class because it needs getResources()
	 * from the fragment.
	 */
	public class NoUnderlineSpan extends UnderlineSpan {  
		  
	    @Override  
	    public void updateDrawState(TextPaint ds) {  
	        ds.setColor(ds.linkColor);  
	        ds.setUnderlineText(false);  
	        ds.setColor(getResources().getColor(R.color.bg_enable));
	    }  
	}
	
	/**
	 * Reached through the Otto bus. An empty phone is ignored; otherwise both the shown number and
	 * App.user's basic info take the new value.
	 */
	@Subscribe
	public void onPhoneChange(PhoneChangedEvent event) {
		String phone = event.getPhone();
		if (!TextUtils.isEmpty(phone)) {
			textPhone.setText(phone);
			App.user.getBasic().setMobilePhone(phone);
		}
	}
	
	/**
	 * Shared by every logout request; the loading dialog is hidden on success and failure alike.
	 */
	Callback<Result> callback = new Callback<Result>() {

		@Override
		public void failure(RetrofitError error) {
			
			hideLoadingDialog();
			
		}

		@Override
		public void success(Result basicRes, Response response) {
			
			hideLoadingDialog();
			
			// Status 1 is taken as success; any other status shows the server's desc as a toast
			// and keeps the session.
			if (basicRes.getStatus() == 1) {
				
				// Removes the cached session and profile keys so that later login checks see a
				// logged-out user.
				cache.remove("token");
				cache.remove("isLogin");
				cache.remove("id");
                cache.remove("companyId");
				cache.remove("avatar");
				cache.remove("nickname");
				cache.remove("infoComplete");
				cache.remove("hasLeader");
				cache.remove("expand");
				cache.remove("role");
				cache.remove("isClose");
				
				// Resets the in-memory user and the three dot counters to match the cleared cache.
				App.user = null;
				App.leftDot = 0;
				App.notiDot = 0;
				App.messageDot = 0;
				
				// Posted after the cache and App fields are cleared, so subscribers that read them
				// see the logged-out state.
				bus.post(new LoginEvent());
				bus.post(new ExpandEvent());
				
				// Inside MainActivity the screen switches to its main view; from any other host a
				// new MainActivity_ starts and the current activity finishes.
				if (getActivity() instanceof MainActivity) {
					((MainActivity) getActivity()).toMain();
				} else {
					Intent intent = new Intent(getActivity(), MainActivity_.class);
					startActivity(intent);
					getActivity().finish();
				}
			} else {
				ToastUtils.toast(basicRes.getDesc());
			}
			
		}
	
	};
	
}
