/*
 * Turns a Volley failure into a short text from Volley's own string resources and shows it.
 * onErrorResponse closes the activity's progress dialog, maps the error type to a message, then
 * passes it through setMsg to onErrorMessageShow. Subclasses can override either step to show the
 * text elsewhere.
 */
package cn.obvoto.frame.net;

import cn.obvoto.frame.activity.BaseActivity;
import cn.obvoto.frame.utils.CommonUtil;
import cn.obvoto.frame.utils.PhoneUtil;
import cn.obvoto.frame.utils.StringUtil;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.R;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

/**
 * 请求出错时把错误转成文字：setMsg(text) -> onErrorMessageShow(text) -> toast。
 * 传入activity时，先关闭它的进度对话框。
 */
public class ErrorToastListener implements Response.ErrorListener {
    private BaseActivity mActivity;

    public ErrorToastListener() {
    }

    public ErrorToastListener(BaseActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (mActivity != null && mActivity.hasPDM()) {
            mActivity.getPDM().dismiss();
        }
        setMsg(getErrorMessage(error));
    }

    /**
     * Callers can also push their own text through the same path.
     */
    public void setMsg(String msg) {
        onErrorMessageShow(msg);
    }

    public void onErrorMessageShow(String msg) {
        CommonUtil.showToast(msg);
    }

    private static String getErrorMessage(VolleyError error) {
        int _resId;
        // Subclasses are tested before their parent types. NoConnectionError is a NetworkError in
        // Volley, so it lands in the network branch, and any type not listed gets the generic
        // text.
        if (error instanceof TimeoutError) {
            _resId = R.string.generic_server_timeout;
        } else if (error instanceof AuthFailureError) {
            _resId = R.string.auth_failed;
        } else if (error instanceof ServerError) {
            _resId = R.string.generic_server_down;
        } else if (error instanceof ParseError) {
            _resId = R.string.parsing_failed;
        } else if (error instanceof NetworkError) {
            // Without any network the device is offline; otherwise the server was not reached.
            _resId = PhoneUtil.hasNetwork() ? R.string.no_internet : R.string.no_network_connection;
        } else {
            _resId = R.string.generic_error;
        }
        return StringUtil.getText(_resId);
    }
}
