/*
 * Ties the generic BaseRequest to ResultInfo so responses come back as that type. Each of the
 * three constructors passes its arguments unchanged to the matching superclass constructor, and
 * getTClass gives the base the result class.
 */
package cn.obvoto.frame.net;

import cn.obvoto.frame.pojo.ResultInfo;

import com.android.volley.Response;

/**
 * 类说明：通用参数请求操作
 *
 */
public class CommonRequest extends BaseRequest<ResultInfo> {
    public CommonRequest(int method, String url,
            Response.Listener<ResultInfo> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }
    public CommonRequest(String url,Response.ErrorListener listener) {
        super(url, listener);
    }
    public CommonRequest(String url,
            Response.Listener<ResultInfo> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }
    @Override
    protected Class<ResultInfo> getTClass() {
        return ResultInfo.class;
    }
}
