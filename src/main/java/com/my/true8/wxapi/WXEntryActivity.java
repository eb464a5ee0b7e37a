/*
 * Receives results sent back through the login SDK and stores a successful authorization code in
 * shared static fields for another screen to pick up. The activity closes itself after each
 * result.
 */
package com.my.true8.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.my.true8.model.ConstantValue;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 接收微信登录授权的结果，授权码交给 LoginActivity.onResume 去登录
 * */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each launch creates a new API object and passes it the intent, which is dispatched to
		// onReq or onResp below.
		api = WXAPIFactory.createWXAPI(this, ConstantValue.WX_APP_ID, false);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent current when the activity is reused and a new result arrives.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		// Incoming requests are not handled, and the screen just closes.
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		// Canceled, denied or failed responses, and responses that are not auth responses, leave
		// the stored code and flag unchanged.
		if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
			ConstantValue.wxAuthCode = ((SendAuth.Resp) resp).code;
			ConstantValue.isWxAuthSuccess = true;
		}
		finish();
	}
}
