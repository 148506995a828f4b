// Plain stand-in for the old WeChat SDK's com.tencent.mm.sdk.modelpay.PayReq: a payment request
// with the fields of WeChat's app payment, sent with IWXAPI.sendReq.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
}
