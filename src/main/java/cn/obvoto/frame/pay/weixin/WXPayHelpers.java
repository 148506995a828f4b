package cn.obvoto.frame.pay.weixin;

import android.app.Activity;

import cn.obvoto.frame.pay.OnPayFinish;
import cn.obvoto.frame.pay.SDKPayInfo;
import cn.obvoto.frame.utils.CommonUtil;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.apache.log4j.Logger;

import java.util.UUID;

/**
 * WeChat payment of an order. The app has no WXPayEntryActivity for WeChat's later reply, so the
 * answer of sendReq is taken as the outcome: true paid, false failed. It is reported through
 * OnPayFinish as in AlipayHelpers, with a toast when the callback doesn't handle a failure.
 */
public class WXPayHelpers {

    private static final Logger log = Logger.getLogger("WXPayHelpers");
    /**
     * The same app id that AppRegister registers.
     */
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    private Activity mActivity;
    private OnPayFinish mOnPayFinish;

    public WXPayHelpers(Activity activity, OnPayFinish onPayFinish) {
        this.mActivity = activity;
        this.mOnPayFinish = onPayFinish;
    }

    public void wxpay(SDKPayInfo payInfo) {
        IWXAPI _api = WXAPIFactory.createWXAPI(mActivity, APP_ID);
        _api.registerApp(APP_ID);

        PayReq _req = new PayReq();
        _req.appId = APP_ID;
        _req.partnerId = payInfo.partner;
        _req.prepayId = payInfo.transationNo;
        _req.packageValue = "Sign=WXPay";
        _req.nonceStr = UUID.randomUUID().toString().replace("-", "");
        _req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        log.info("微信支付 --> " + _req.prepayId);

        if (_api.sendReq(_req)) {
            if (mOnPayFinish != null) mOnPayFinish.onPaySuccess();
        } else {
            if (mOnPayFinish == null || !mOnPayFinish.onPayFailure("支付失败"))
                CommonUtil.showToast("支付失败");
        }
    }
}
