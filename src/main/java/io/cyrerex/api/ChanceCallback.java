package io.cyrerex.api;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import io.cyrerex.activity.App;
import io.cyrerex.activity.VerifyActivity_;
import io.cyrerex.cache.CacheManager;
import io.cyrerex.library.utils.ToastUtils;
import io.cyrerex.model.Invite;
import io.cyrerex.model.Profile;
import io.cyrerex.model.base.Result;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Wraps a Result reply; a status of -6 starts a token refresh and reports the request as failed
 * instead of calling successed, so subclasses never see that reply.
 */
public abstract class ChanceCallback<T> implements Callback<Result<T>>{

    /**
     * Taken from App.ctx when the field is set; the constructor argument is ignored, so this is
     * always the application context.
     */
    Context context = App.ctx;

    Profile profile = new Profile();

    /**
     * Captures the cached token and id when the callback is made; a token changed later is not
     * seen by this instance.
     */
    public ChanceCallback(Context context){
        profile.setToken(CacheManager.getToken());
        profile.setId(CacheManager.getId());
    }

    public ChanceCallback(){
        this(App.ctx);
    }

    @Override
    public void success(final Result<T> result, Response response) {
        // A null body is dropped without calling successed, so the caller gets no signal.
        if (result != null){
            // status -6: the token has expired, refresh it before going on
            if (result.getStatus() == -6){
                ChanceClient.refreshToken(profile, new Callback<Result<Invite>>() {
                    @Override
                    public void success(Result<Invite> inviteResult, Response response) {
                        // 300007 means the refresh was refused: login state and the cached id are
                        // cleared and the verify screen opens.
                        if (inviteResult.getStatus() == 300007){
                            ToastUtils.toast("登录过期，请重新登录");
                            CacheManager.setIsLogin(false);
                            CacheManager.remove("id");
                            Intent intent = new Intent(context,VerifyActivity_.class);
                            // Needed because the context is the application, not an Activity;
                            // starting an Activity from it without this flag throws.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }else{
                            Invite invite = inviteResult.getContent();
                            // The new token is cached only when present; the request that got -6
                            // is not retried, the caller's failure has been called for it.
                            if (invite != null && !TextUtils.isEmpty(invite.getToken())){
                                CacheManager.setToken(invite.getToken());
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }
                });
                failure(RetrofitError.httpError(response.getUrl(), response, null, null));
            }else{
                successed(result,response);
            }
        }
    }

    /**
     * Network and conversion errors are swallowed here; subclasses override this to react to them.
     */
    @Override
    public void failure(RetrofitError error) {

    }

    public abstract void successed(Result<T> result,Response response);
}
