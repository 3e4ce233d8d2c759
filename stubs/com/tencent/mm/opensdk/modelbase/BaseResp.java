/* Stand-in for the WeChat open SDK: WeChat sign-in and the WeChat app are a service and a host that cannot be had here. */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
	public interface ErrCode {
		int ERR_OK = 0;
	}

	public int errCode;
}
