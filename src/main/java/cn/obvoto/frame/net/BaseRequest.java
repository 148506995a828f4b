/*
 * A Volley request whose reply body is read as UTF-8 JSON and turned into getTClass() by the app's
 * Gson. Subclasses only name the result class. The constructors turn caching off and set the
 * RKConfig timeout and retries, and without an explicit method getMethod picks GET or POST from
 * the params. Volley then calls parseNetworkResponse off the main thread and deliverResponse on
 * it, which hands the object to the listener if there is one.
 */
package cn.obvoto.frame.net;

import cn.obvoto.frame.utils.CommonUtil;
import cn.obvoto.frame.utils.RKConfig;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * 请求的基类：返回内容按UTF-8读取，用Gson解析成getTClass()的类型
 */
public abstract class BaseRequest<T> extends Request<T> {
    private final Response.Listener<T> mListener;
    private Map<String, String> mParams;

    public BaseRequest(int method, String url, Response.Listener<T> listener,
            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
        // Replies are answers to one call (often a POST on a shared URL), so none is cached.
        setShouldCache(false);
        // The timeout grows by Volley's default backoff multiplier on each retry.
        setRetryPolicy(new DefaultRetryPolicy(RKConfig.NET_TIMEOUT, RKConfig.NET_RETRY_COUNT,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * No listener: the reply is parsed and dropped.
     */
    public BaseRequest(String url, Response.ErrorListener errorListener) {
        this(url, null, errorListener);
    }

    /**
     * Without a method, getMethod chooses POST when params are set, else GET.
     */
    public BaseRequest(String url, Response.Listener<T> listener,
            Response.ErrorListener errorListener) {
        this(Method.DEPRECATED_GET_OR_POST, url, listener, errorListener);
    }

    public void setParams(Map<String, String> params) {
        mParams = params;
    }

    @Override
    protected Map<String, String> getParams() {
        return mParams;
    }

    @Override
    public int getMethod() {
        int _method = super.getMethod();
        if (_method == Method.DEPRECATED_GET_OR_POST) {
            // Anything that reads the method gets GET or POST: null or empty params give GET,
            // while setParams with one entry, such as id=3, gives POST.
            _method = (mParams == null || mParams.isEmpty()) ? Method.GET : Method.POST;
        }
        return _method;
    }

    protected abstract Class<T> getTClass();

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String _json = new String(response.data, "UTF-8");
            // An empty body makes Gson return null, which the listener then receives as a success.
            T _result = CommonUtil.getGson().fromJson(_json, getTClass());
            // The cache headers are parsed, but with caching off the entry is not stored.
            return Response.success(_result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }
}
