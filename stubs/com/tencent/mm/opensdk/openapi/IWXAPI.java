/*
 * Stand-in for the WeChat open SDK's API: WeChat sign-in and the WeChat app are a service and a
 * host that cannot be had here. WeChat counts as installed when the package com.tencent.mm is;
 * sendReq starts it with the request and the caller's package, and handleIntent reads its answer
 * (errCode, code, state extras) into a SendAuth.Resp.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

/**
 * A class with a package-private constructor, made only by WXAPIFactory; in the WeChat open SDK
 * IWXAPI is an interface.
 */
public class IWXAPI {
	private static final String WECHAT_PACKAGE = "com.tencent.mm";

	private final Context context;
	private String appId;

	IWXAPI(Context context, String appId) {
		this.context = context;
		this.appId = appId;
	}

	public boolean registerApp(String appId) {
		this.appId = appId;
		return true;
	}

	public boolean isWXAppInstalled() {
		try {
			context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public boolean sendReq(BaseReq req) {
		if (!isWXAppInstalled()) {
			return false;
		}
		Bundle bundle = new Bundle();
		req.toBundle(bundle);
		Intent intent = new Intent(Intent.ACTION_VIEW).setPackage(WECHAT_PACKAGE).putExtras(bundle)
				.putExtra("appId", appId).putExtra("callerPackage", context.getPackageName())
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return true;
	}

	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		if (intent == null || !intent.hasExtra("errCode")) {
			return false;
		}
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.errCode = intent.getIntExtra("errCode", 0);
		resp.code = intent.getStringExtra("code");
		resp.state = intent.getStringExtra("state");
		handler.onResp(resp);
		return true;
	}
}
