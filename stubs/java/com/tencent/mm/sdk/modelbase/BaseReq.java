// Plain stand-in for the old WeChat SDK's com.tencent.mm.sdk.modelbase.BaseReq: the type of the
// requests that IWXAPI.sendReq takes.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
