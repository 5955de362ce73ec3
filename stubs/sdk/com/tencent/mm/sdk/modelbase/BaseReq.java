/* Stand-in for the legacy WeChat SDK, com.tencent.mm.sdk (not served as a jar): a request sent to WeChat. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
