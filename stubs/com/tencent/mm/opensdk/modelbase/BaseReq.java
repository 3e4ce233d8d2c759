/* Stand-in for the WeChat open SDK: WeChat sign-in and the WeChat app are a service and a host that cannot be had here. */
package com.tencent.mm.opensdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {
	/** the request's fields as WeChat reads them */
	public abstract void toBundle(Bundle bundle);
}
