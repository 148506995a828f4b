// Plain stand-in for the old WeChat SDK's com.tencent.mm.sdk.openapi.IWXAPI (billing): there is no
// WeChat app here, so sendReq is where the stand-in answers; see WXAPIFactory.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    /**
     * In the stand-in, the answer to a payment request: false, the request went nowhere and
     * nothing was paid; true only when a test set WXAPIFactory.paid, meaning it was paid.
     */
    boolean sendReq(BaseReq req);
}
