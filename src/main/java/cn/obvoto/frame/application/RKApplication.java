package cn.obvoto.frame.application;

import android.app.Application;

import cn.obvoto.frame.utils.InitUtil;

import com.android.volley.OkHttpStack;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.squareup.okhttp.OkHttpClient;

/**
 * 应用的基类：保存实例，提供全局的请求队列和OkHttp客户端
 */
public class RKApplication extends Application {
    private static RKApplication mInstance;
    private OkHttpClient mOkHttpClient;
    private RequestQueue mRequestQueue;

    public static RKApplication getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        InitUtil.init(this);
    }

    /**
     * One client for the whole app; each activity's queue and the app queue run on it.
     */
    public synchronized OkHttpClient getOkHttpClient() {
        if (mOkHttpClient == null) {
            mOkHttpClient = new OkHttpClient();
        }
        return mOkHttpClient;
    }

    /**
     * The app-wide queue, for requests that outlive any one screen.
     */
    public synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(this, new OkHttpStack(getOkHttpClient()));
        }
        return mRequestQueue;
    }
}
