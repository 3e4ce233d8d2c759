/*
 * Receives WeChat's reply to the login request. onCreate hands its launching intent to a fresh API
 * handle, which dispatches the reply to onResp on this activity, and then the activity finishes at
 * once without showing anything. Only a successful auth response passes its code to MainActivity.
 * Cancelled or denied responses, and any incoming request, are ignored.
 */
package com.selsaro.sancanspeech.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.selsaro.sancanspeech.MainActivity;
import com.selsaro.sancanspeech.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信回调页面：授权成功把 code 交给网页，取消或拒绝不做处理。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXAPIFactory.createWXAPI(this, getString(R.string.wx_app_id), false).handleIntent(getIntent(), this);
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.errCode == BaseResp.ErrCode.ERR_OK && resp instanceof SendAuth.Resp) {
			MainActivity.getCode(((SendAuth.Resp) resp).code);
		}
	}
}
