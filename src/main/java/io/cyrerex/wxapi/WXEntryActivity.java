/*
 * Handles WeChat callbacks for login and incoming messages. On creation it registers with the
 * WeChat API and passes it the launching intent, so an auth response reaches onResp. A successful
 * auth code is exchanged for an access token, then for user info, then for a server login, each
 * step started from the previous step's Retrofit callback. The user-info step fills the shared
 * profile and stores its result in a field. The login callback reads that field when it picks
 * between the candidate-info screen and the main screen.
 */
package io.cyrerex.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import io.cyrerex.activity.CandidateInfoActivity_;
import io.cyrerex.activity.MainActivity_;
import io.cyrerex.api.ChanceClient;
import io.cyrerex.api.WeiXinChanceClient;
import io.cyrerex.cache.CacheManager;
import io.cyrerex.library.otto.OttoBus;
import io.cyrerex.library.otto.OttoBus_;
import io.cyrerex.library.utils.DeviceUtils;
import io.cyrerex.library.utils.LogUtils;
import io.cyrerex.model.Invite;
import io.cyrerex.model.Profile;
import io.cyrerex.model.WXResult;
import io.cyrerex.model.base.Result;
import io.cyrerex.otto.LoginEvent;

import org.afinal.simplecache.ACache;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class WXEntryActivity extends WechatHandlerActivity implements
		IWXAPIEventHandler {

	
	// IWXAPI 是第三方app和微信通信的openapi接口
	private IWXAPI api;
	/**
	 * Sent with the auth code and app credentials in the token request.
	 */
	private String Grant_Type = "authorization_code";
	private String APP_ID = "YOUR_WECHAT_APP_ID";
	private String AppSecret = "YOUR_WECHAT_APP_SECRET";
	private ACache cache;
	private Profile profile;
	/**
	 * Set by the user-info callback so the login callback can pass it to the candidate-info
	 * screen.
	 */
	private WXResult weiXinResult;
	OttoBus bus;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cache = ACache.get(this);
		if (api == null) {
			api=WXAPIFactory.createWXAPI(this, APP_ID, true);
			}
		// Registration and handleIntent must follow createWXAPI; handleIntent dispatches the
		// intent's request or response to onReq or onResp on this handler.
		api.registerApp(APP_ID);
		api.handleIntent(getIntent(), this);
		
		
		
		profile = new Profile();
		bus = OttoBus_.getInstance_(this);
		// Registered here and unregistered in onDestroy, so each register is paired with one
		// unregister.
		bus.register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		api.unregisterApp();
		// 停止接受广播
		bus.unregister(this);
	}

	@Override
	public void onReq(BaseReq req) {
		
	}

	/**
	 * 实现IWXAPIEventHandler接口，微信对请求的响应将回调到onResp方法
	 * 
	 */
	@Override
	public void onResp(BaseResp resp) {
		// Only cancel and success are handled; any other error code leaves the activity open.
		switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				finish();
		break;
		case BaseResp.ErrCode.ERR_OK:
			try {
				// The cast assumes an auth response; any other response type throws, and the catch
				// below only logs it.
				SendAuth.Resp aresp = (SendAuth.Resp) resp;
				String wxCode = aresp.code;
				WeiXinChanceClient.getAccessToken(APP_ID, AppSecret, wxCode, Grant_Type, callback);
			} catch (Exception e) {
				LogUtils.logException(e);
			}
		   break;
		}
		
	}

	/**
	 * 获取accessToken回调
	 */
	Callback<WXResult> callback = new Callback<WXResult>() {

		@Override
		public void success(WXResult wxResult, Response response) {
			String accessToken = wxResult.getAccess_token();
			String openId = wxResult.getOpenid();
			// If either value is missing, no further request is made and the activity stays open.
			if (accessToken != null && openId != null) {
				WeiXinChanceClient.getWXUserInfo(accessToken, openId,
						"zh_CN", userInfoCallBack);
			}
		}

		@Override
		public void failure(RetrofitError error) {
		}

	};

	/**
	 * 获取微信登陆信息回调
	 */
	Callback<WXResult> userInfoCallBack = new Callback<WXResult>() {

		@Override
		public void success(WXResult wxResult, Response response) {
			if (wxResult != null) {
				weiXinResult = wxResult;
				String uinionId = wxResult.getUnionid();
				String openId = wxResult.getOpenid();
				// The profile collects device details, the cached push id and both WeChat ids
				// before it is sent to the login endpoint.
				profile.setDeviceType(2);
				profile.setDeviceId(DeviceUtils.getDeviceId(WXEntryActivity.this));
				profile.setLeanCloudPushId(cache.getAsString("objectId"));
				profile.setWxAppOpenId(openId);
				profile.setWxUnionId(uinionId);
				ChanceClient.wxLogin(profile, wxLoginCallback);
				
			}
			Log.e("wxResult====>", String.valueOf(wxResult));
		}

		@Override
		public void failure(RetrofitError error) {
			Log.e("error====>", error.toString());
			finish();
		}

	};
	//微信登录后接口回调
	Callback<Result<Invite>> wxLoginCallback = new Callback<Result<Invite>>() {

		@Override
		public void success(Result<Invite> result, Response response) {
			Log.e("result=====>", result.toString());
			Log.e("status=====>", result.getStatus()+"");
			
			// Status 100000 goes to the candidate-info screen with the stored user info, and
			// status 1 goes to the main screen. Any other status does nothing, so the activity
			// stays open.
			if (result.getStatus() == 100000) {
				Intent intent = new Intent(WXEntryActivity.this,CandidateInfoActivity_.class);
				intent.putExtra("wxResult", weiXinResult);
				startActivity(intent);
				finish();
			}else if(result.getStatus() == 1){
				Invite invite = result.getContent();
				// The session is saved only when the reply carries a non-empty token; otherwise
				// the activity is left as it is.
				if (invite != null && !TextUtils.isEmpty(invite.getToken())) {
					final String id = invite.getId();
					CacheManager.setToken(invite.getToken());
					CacheManager.setId(id);
					cache.put("type", invite.getType());
					CacheManager.setIsLogin(true);
					// The token, id, type and login flag are stored before LoginEvent is posted,
					// so subscribers see the new session.
					bus.post(new LoginEvent());
					Intent intent = new Intent(WXEntryActivity.this,MainActivity_.class);
					intent.putExtra("toMain", true);
					startActivity(intent);
					finish();
				}
				
			}
			
		}

		@Override
		public void failure(RetrofitError error) {
			finish();
		}

	};

	/**
	 * 微信发送请求到第三方应用时，会回调到该方法
	 */
	@Override
	public void onGetMessageFromWXReq(WXMediaMessage msg) {
		// 点击通知之后的响应
		Intent iLaunchMyself = getPackageManager().getLaunchIntentForPackage(
				getPackageName());
		// Uses the package's own launch intent to bring the app forward when a notification is
		// tapped.
		startActivity(iLaunchMyself);
	}

	@Override
	public void onShowMessageFromWXReq(WXMediaMessage msg) {
		// 这里接收消息内容并显示
		if (msg != null && msg.mediaObject != null
				&& (msg.mediaObject instanceof WXAppExtendObject)) {
			WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
			Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show();
		}
	}
}
