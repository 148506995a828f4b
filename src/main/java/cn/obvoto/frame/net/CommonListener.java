/*
 * Routes a ResultInfo reply by its flag: "success" goes to onSuccess, and any other value goes to
 * onOtherFlag. Subclasses may override onOtherFlag; by default it toasts info when StringUtil
 * finds it non-empty.
 */
package cn.obvoto.frame.net;

import cn.obvoto.frame.activity.BaseActivity;
import cn.obvoto.frame.pojo.ResultInfo;
import cn.obvoto.frame.utils.CommonUtil;
import cn.obvoto.frame.utils.StringUtil;

import com.android.volley.Response;

/**
 * 通用的结果处理：flag为success时调用onSuccess，否则调用onOtherFlag（默认提示info）。
 * 传入activity时，先关闭它的进度对话框。
 */
public abstract class CommonListener implements Response.Listener<ResultInfo> {
    private BaseActivity mActivity;

    public CommonListener() {
    }

    public CommonListener(BaseActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onResponse(ResultInfo resultInfo) {
        // Callers show the progress dialog before the request and leave its dismissal to here.
        if (mActivity != null && mActivity.hasPDM()) {
            // Dismissed before either callback, so a failing flag also closes the dialog.
            mActivity.getPDM().dismiss();
        }
        if (StringUtil.isEqualsString("success", resultInfo.flag)) {
            onSuccess(resultInfo);
        } else {
            onOtherFlag(resultInfo);
        }
    }

    /**
     * Runs only for the success flag, after the dialog is gone.
     */
    public abstract void onSuccess(ResultInfo resultInfo);

    public void onOtherFlag(ResultInfo resultInfo) {
        if (!StringUtil.isEmptyString(resultInfo.info)) {
            CommonUtil.showToast(resultInfo.info);
        }
    }
}
