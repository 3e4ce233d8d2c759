/*
 * Starts WeChat login. The constructor builds an API handle from the app id in resources and
 * registers it, and sendReq asks WeChat for user-info authorization. WeChat sends its reply to
 * WXEntryActivity, not back to this object.
 */
package com.selsaro.sancanspeech.wxapi;

import android.app.Activity;

import com.selsaro.sancanspeech.R;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信登录：向微信发送授权请求，微信的回复由 WXEntryActivity 接收。
 */
public class Login_weixin {

	private IWXAPI api;

	public Login_weixin(Activity activity) {
		String appId = activity.getString(R.string.wx_app_id);
		api = WXAPIFactory.createWXAPI(activity, appId, true);
		api.registerApp(appId);
	}

	// 发送微信授权登录请求
	public void sendReq() {
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "voice_order";
		api.sendReq(req);
	}

	// 是否安装了微信
	public boolean isHavaWeiXin() {
		return api.isWXAppInstalled();
	}
}
