// Plain stand-in for the old WeChat SDK's WXAPIFactory (billing): no WeChat app here, so its API
// answers unpaid at once (sendReq returns false); only a test may set paid (sendReq returns true).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

    /** Set only by tests, to have sendReq answer paid; no main code sets it. */
    public static volatile boolean paid = false;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                return paid;
            }
        };
    }
}
