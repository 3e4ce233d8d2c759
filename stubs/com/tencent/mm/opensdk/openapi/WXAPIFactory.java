/* Stand-in for the WeChat open SDK: WeChat sign-in and the WeChat app are a service and a host that cannot be had here. */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

public class WXAPIFactory {
	/**
	 * checkSignature is ignored; the SDK uses it to verify the WeChat app's signature.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI(context, appId);
	}
}
