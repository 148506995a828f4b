/*
 * Turns an SDKPayInfo into an Alipay order string, signs it with the RSA key in Constants and
 * URL-encodes the signature. It then runs PayTask on a new thread and posts the raw result to a
 * main-looper Handler. The Handler reads resultStatus and routes the outcome to the OnPayFinish
 * listener, or falls back to a toast. The listener can be set or replaced up to the moment the
 * result arrives, because it is read only inside the Handler.
 */
package cn.obvoto.frame.pay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import cn.obvoto.frame.pay.OnPayFinish;
import cn.obvoto.frame.pay.SDKPayInfo;
import cn.obvoto.frame.utils.CommonUtil;

import com.alipay.sdk.app.PayTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.log4j.Logger;

public class AlipayHelpers {

    private static final Logger log = Logger.getLogger("AlipayHelpers");
    private Activity mActivity;
    private OnPayFinish mOnPayFinish;

    public AlipayHelpers(Activity activity) {
        this.mActivity = activity;
    }

    public AlipayHelpers(Activity activity, OnPayFinish onPayFinish) {
        this(activity);
        setOnPayFinishListener(onPayFinish);
    }

    public void setOnPayFinishListener(OnPayFinish onPayFinish){
        mOnPayFinish = onPayFinish;
    }

    private static final int SDK_PAY_FLAG = 1;

    /**
     * Bound to the main looper, so the listener callbacks and toasts run on the UI thread even
     * though the pay call runs on a worker thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // Only resultStatus from the parsed result string is used to pick the branch.
                    Result resultObj = new Result((String) msg.obj);
                    String resultStatus = resultObj.resultStatus;

                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        if( mOnPayFinish != null) mOnPayFinish.onPaySuccess();
                    } else {
                        // "8000"代表支付结果确认中
                        if (TextUtils.equals(resultStatus, "8000")) {
                            // If there is no listener, or the listener returns false, the
                            // pending-state toast is shown. The same rule applies to the failure
                            // toast below.
                            if(mOnPayFinish == null || !mOnPayFinish.onComfirmPayState())
                                CommonUtil.showToast("支付结果确认中");

                        } else {
                            // 其他值视为支付失败
                            if(mOnPayFinish == null || !mOnPayFinish.onPayFailure("支付失败"))
                                CommonUtil.showToast("支付失败");
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Uses mActivity for PayTask, so the Activity given at construction must be usable when the
     * thread runs. Each call starts its own thread.
     */
    public void aliPay(SDKPayInfo payResult){
        String orderInfo = getAlipayOrderInfo( payResult);

        // Only the signature is URL-encoded; orderInfo stays as built. UTF-8 is always supported
        // in Java, so the catch branch does not fire in practice.
        String sign = sign(orderInfo);
        try {
            /**
             * 对sign 做URL编码
             */
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            log.error(e);
        }

        /**
         * 完整的符合支付宝参数规范的订单信息
         */
        final  String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();
        log.info( "支付宝连接 --> "+ orderInfo);
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(mActivity);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo);

                // The what value lets handleMessage tell this result apart. Any other what value
                // falls into default and is ignored.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();

    }

    /**
     * create the order info. 创建订单信息
     *
     */
    public String getAlipayOrderInfo( SDKPayInfo payResult) {

        // 签约合作者身份ID
        String orderInfo = "partner=" + "\"" + payResult.partner + "\"";

        // 签约卖家支付宝账号
        orderInfo += "&seller_id=" + "\"" + payResult.seller + "\"";

        // 商户网站唯一订单号
        orderInfo += "&out_trade_no=" + "\"" + payResult.transationNo + "\"";

        // 商品名称
        orderInfo += "&subject=" + "\"" + payResult.subject + "\"";

        // 商品详情
        orderInfo += "&body=" + "\"" + payResult.body + "\"";

        // 商品金额
        orderInfo += "&total_fee=" + "\"" + payResult.totalAmount.doubleValue() + "\"";

        // 服务器异步通知页面路径
        orderInfo += "&notify_url=" + "\"" + payResult.notifyUrl + "\"";

        // 服务接口名称， 固定值
        orderInfo += "&service=\"mobile.securitypay.pay\"";

        // 支付类型， 固定值
        orderInfo += "&payment_type=\"1\"";

        // 参数编码， 固定值
        orderInfo += "&_input_charset=\"utf-8\"";

        // 设置未付款交易的超时时间
        orderInfo += "&it_b_pay=\"10m\"";

        // Each value is wrapped in double quotes and inserted as is, and a null field becomes the
        // text null. totalAmount goes through doubleValue, so 12.50 is written as 12.5.
        return orderInfo;
    }

    /**
     * sign the order info. 对订单信息进行签名
     *
     * @param content
     *            待签名订单信息
     */
    public String sign(String content) {
        // Signs the exact string built by getAlipayOrderInfo, before the sign and sign_type parts
        // are appended.
        return SignUtils.sign(content, Constants.RSA_PRIVATE);
    }

    /**
     * get the sign type we use. 获取签名方式
     *
     */
    public String getSignType() {
        // Appended after the signature, so it is not part of the signed content.
        return "sign_type=\"RSA\"";
    }
}
