/*
 * Builds the HTTP endpoint URLs, assembles the stored login parameters and sends Volley requests.
 * requestCommonApi and requestCommon choose GET or POST depending on whether there are parameters,
 * build a CommonRequest against the api or index endpoint, and pass it to request, which attaches
 * the parameters and then queues it. getUserParams reads saved credentials from PersistentUtils to
 * start a parameter map, and generatyParams flattens a map into a query string.
 */
package cn.obvoto.frame.net;

import cn.com.evlezo.brains.other.utils.PersistentUtils;
import cn.obvoto.frame.pojo.ResultInfo;
import cn.obvoto.frame.utils.StringUtil;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

public class NetHelpers {

    private static Logger log = Logger.getLogger("Request");

    /**
     * 获得请求的地址
     */
    public static String getApiUrl(String a,String m){
        // The positional specifiers put a and then m into the query without URL-encoding them, so
        // a="user", m="login" ends with ?a=user&m=login.
        return  String.format("http://www.service.example/api.php?a=%1$s&m=%2$s", a,m);
    }
    /**
     * 获得请求的地址
     */
    public static String getUrl(String a,String m){
        return  String.format("http://www.service.example/index.php?a=%1$s&m=%2$s", a,m);
    }

    /**
     * 获得请求的地址
     */
    public static String getUrl(String path){
        // path is appended as given, so a leading slash would give a double slash after the root.
        return  "http://www.service.example/"+path;
    }

    /**
     * 发送请求
     * @param req 请求的实现类
     * @param params 请求的参数
     * @param rq 请求的队列
     */
    public static void request(BaseRequest<?> req,HashMap<String,String> params,RequestQueue rq){
        // Parameters are attached before the request enters the queue; requestCommon and
        // requestCommonApi pass params here even when it is null or empty.
        req.setParams(params);
        rq.add(req);
    }

    /**
     *
     * 请求基础其他调试接口，有参数时使用POST，否则使用GET
     */
    public static CommonRequest requestCommonApi(String a,String m,HashMap<String,String> params,RequestQueue rq,Response.Listener<ResultInfo> listener, Response.ErrorListener errorListener){
        // A null or empty map gives GET, and a map with even one entry gives POST.
        int method = (params == null || params.isEmpty()) ? Request.Method.GET :  Request.Method.POST;
        CommonRequest _req = new CommonRequest(method,getApiUrl(a,m),listener, errorListener);
        request(_req,params,rq);
        // The queued request is returned so the caller can keep a handle on it.
        return  _req;
    }
    /**
     *
     * 请求基础其他调试接口，有参数时使用POST，否则使用GET
     */
    public static CommonRequest requestCommon(String a,String m,HashMap<String,String> params,RequestQueue rq,Response.Listener<ResultInfo> listener, Response.ErrorListener errorListener){
        // Same choice of method as requestCommonApi, but the URL comes from the index endpoint
        // built by getUrl.
        int method = (params == null || params.isEmpty()) ? Request.Method.GET :  Request.Method.POST;
        CommonRequest _req = new CommonRequest(method,getUrl(a, m),listener, errorListener);
        request(_req,params,rq);
        return  _req;
    }
    /**
     * 获得用户信息
     */
    public static HashMap<String,String>  getUserParams(){
        // A capacity of 2 fits the two entries at most, phone and password, that the overload can
        // add.
        return getUserParams(2);
    }
    /**
     * 获得用户信息
     * @param capacity 参数集合的初始容量
     */
    public static HashMap<String,String>  getUserParams(int capacity){
        HashMap<String,String> _params = new HashMap<String, String>(capacity);
        String mobile = PersistentUtils.getInstance().getUsername();
        String pasword = PersistentUtils.getInstance().getPwd();
        // A key is added only when its stored value is non-empty, so the map can be empty, and
        // requestCommon then sends GET.
        if (!StringUtil.isEmptyString(mobile))_params.put("phone", mobile);
        // The password is sent through StringUtil.simpleEncode rather than as stored.
        if (!StringUtil.isEmptyString(pasword))_params.put("password",StringUtil.simpleEncode(pasword));
        return _params;
    }

    /**
     * 将参数拼接成get的模式。
     *
     * @param params
     *            参数集合
     * @param Utf8
     *            是否 URLEncoder.encode(String data,"UTF-8") 处理
     * @return &??=??
     */
    public static final String generatyParams(Map<String, String> params,
                                          final boolean Utf8) {

        String paramsStr = null;
        // Null or empty input returns null, not an empty string.
        if (params == null || params.size() <= 0)
            return null;
        StringBuilder parames = new StringBuilder();
        Iterator<String> keys = params.keySet().iterator();
        String key = null;
        while (keys.hasNext()) {
            key = keys.next();
            parames.append(key);
            parames.append('=');
            // A null value still writes the key followed by "=" with nothing after it.
            if (params.get(key) == null) {
                parames.append("");
            } else {
                try {
                    // With Utf8 set only the values are URL-encoded; keys are never encoded in
                    // either mode.
                    if (Utf8)
                        parames.append(URLEncoder.encode(params.get(key),
                                "utf-8"));
                    else
                        parames.append(params.get(key));
                } catch (UnsupportedEncodingException e) {

                }
            }
            // Every pair ends with '&', and the last one is removed below.
            parames.append('&');
        }
        // The map is non-empty here, so at least one '&' exists to drop. For example {a=1, b=x y}
        // with Utf8 gives a=1&b=x+y, in the map's iteration order.
        paramsStr = parames.substring(0, parames.length() - 1);
        return paramsStr;
    }
}
