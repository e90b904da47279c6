/*
 * Activity that both launches a WeChat payment and receives its outcome. When opened with a "req"
 * WxPay extra, it copies those fields into a PayReq and sends it through the SDK. When WeChat
 * returns, handleIntent dispatches the reply to onResp, which hands errCode back to the caller and
 * closes the activity.
 */
package com.renlera.track.wxapi;

import android.content.Intent;

import com.renlera.track.R;
import com.renlera.track.base.BaseActivity;
import com.renlera.track.model.WxPay;
import com.renlera.track.util.LogInfo;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/***
 * 微信支付
 */
public class WXPayEntryActivity extends BaseActivity implements
		IWXAPIEventHandler{
	
	private IWXAPI api;
	
	@Override
	protected void setLayoutView() {
		super.setLayoutView();
		setContentView(R.layout.activity_wxpay);

		// The payment is started here; WeChat's answer comes back without a "req" extra.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		api.handleIntent(getIntent(), this);
		WxPay req=getIntent().getParcelableExtra("req");
		if (req != null) {
			goWxPay(req);
		}
		
	}

	private void goWxPay(WxPay req) {
		PayReq request = new PayReq();
		request.appId = req.appid;
		request.partnerId = req.partnerid;
		request.prepayId= req.prepayid;
		request.packageValue = req.packageX;
		request.nonceStr= req.noncestr;
		// PayReq takes the timestamp as a String, so the numeric value is concatenated into text.
		request.timeStamp= req.timestamp+"";
		request.sign= req.sign;
		api.sendReq(request);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes later getIntent calls see the callback rather than the
		// launch intent.
		setIntent(intent);
        api.handleIntent(intent, this);
	}
	
	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		LogInfo.e("onPayFinish, errCode = " + resp.errCode);
    	Intent intent=new Intent();
        intent.putExtra("res", resp.errCode);
        // The result code is RESULT_OK whatever the payment outcome; success or failure is told
        // only by the "res" extra.
        setResult(RESULT_OK, intent);
        finish();
	}
	
}
