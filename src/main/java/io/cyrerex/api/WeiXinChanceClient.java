/*
 * Sets up Retrofit access to an external sns endpoint and exposes two static calls: one sends an
 * app id, secret, code and grant type for an access token, and one fetches user info with that
 * token, both answered as WXResult. Two proxies share the endpoint, the gzip header interceptor
 * and the error handler. chanceWithCache uses an OkHttp client with a cache, a pass-through
 * interceptor and 30-second timeouts. chance, which both public methods use, has no client set.
 * Network failures raise a toast through a Handler; other failures reach the callback without one.
 */
package io.cyrerex.api;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.squareup.okhttp.Cache;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import io.cyrerex.activity.App;
import io.cyrerex.library.api.Client;
import io.cyrerex.model.WXResult;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import retrofit.ErrorHandler;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;

public class WeiXinChanceClient extends Client {
    /**
     * The JVM system property weixin.api.url, when set, replaces this default base URL.
     */
    private static final String API_URL = System.getProperty("weixin.api.url", "https://api.weixin.qq.com/sns");
    /**
     * Passed directly to OkHttp's Cache as its maximum size in bytes.
     */
    private static final int SIZE_OF_CACHE = 100;
    private static final String TAG = "ChanceClient";

    private static Chance chanceWithCache;

    private static Chance chance;

    private static Handler handler;


    private static RequestInterceptor requestInterceptor = new RequestInterceptor() {
        @Override
        public void intercept(RequestFacade request) {
            request.addHeader("Content-Encoding", "gzip");
        }
    };

    static {
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.interceptors().add(new ApiInterceptor());
        try {
            Cache responseCache = new Cache(App.ctx.getCacheDir(), SIZE_OF_CACHE);
            okHttpClient.setCache(responseCache);
        } catch (Exception e) {
            Log.d(TAG, "Unable to set http cache", e);
        }
        // Read and connect each time out after 30 seconds; a timeout surfaces as a NETWORK error
        // and so triggers the toast.
        okHttpClient.setReadTimeout(30, TimeUnit.SECONDS);
        okHttpClient.setConnectTimeout(30, TimeUnit.SECONDS);

        // Request logging is limited to debug builds: the query strings carry the app secret and access tokens
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(API_URL)
                .setRequestInterceptor(requestInterceptor)
                .setErrorHandler(new RetrofitErrorHandler())
                .setClient(new OkClient(okHttpClient))
                .setLogLevel(App.DEBUG ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
                .build();

        chanceWithCache = restAdapter.create(Chance.class);

        // Built without setClient, so this proxy uses Retrofit's default HTTP client and none of
        // the cache, interceptor or timeouts configured above.
        restAdapter = new RestAdapter.Builder()
                .setEndpoint(API_URL)
                .setRequestInterceptor(requestInterceptor)
                .setErrorHandler(new RetrofitErrorHandler())
                .setLogLevel(App.DEBUG ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
                .build();
        chance = restAdapter.create(Chance.class);

        // Assigned last in the static block but read only inside handleError, which cannot run
        // until class initialization has finished.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Toast.makeText(App.ctx, "网络错误，请检查网络", Toast.LENGTH_LONG).show();
            }
        };
    }

    private static class ApiInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();

            return chain.proceed(request);
        }
    }

    private static class RetrofitErrorHandler implements ErrorHandler {
        @Override
        public Throwable handleError(RetrofitError cause) {
            // Only NETWORK errors show the toast; HTTP, conversion and unexpected errors reach the
            // callback without one.
            if(cause.getKind() == RetrofitError.Kind.NETWORK) {
                handler.sendEmptyMessage(1);
            }
            return cause;
        }
    }

    public static void getAccessToken(String appid,String secret,String code,String grant_type,retrofit.Callback<WXResult> callback) {
        chance.getAccessToken(appid, secret, code, grant_type, callback);
    }


    public static void getWXUserInfo(String access_token,String openid,String lang,retrofit.Callback<WXResult> callback) {
        chance.getWXUserInfo(access_token, openid, lang, callback);
    }


}
