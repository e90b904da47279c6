package com.renlera.track.wxapi;

import android.app.Activity;
import android.content.Intent;

import com.renlera.track.AppTestCase;
import com.renlera.track.model.WxPay;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** WeChat Pay: the screen sends the order's PayReq through the WeChat SDK and hands WeChat's answer back. */
public class WXPayEntryActivityTest extends AppTestCase {

    @Test
    public void sendsThePayRequestAndHandsTheAnswerBack() {
        WxPay req = new WxPay();
        req.appid = "YOUR_WECHAT_APP_ID";
        req.partnerid = "1900000109";
        req.prepayid = "wx201410272009395522657a690389285100";
        req.packageX = "Sign=WXPay";
        req.noncestr = "5K8264ILTKCH16CQ2502SI8ZNMTM67VS";
        req.timestamp = "1412000000";
        req.sign = "C380BEC2BFD727A4B6845133519F3AD6";
        // The order goes in as the extra "req"; the screen sends it as a PayReq when created.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class).putExtra("req", req);
        Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup();
        boolean sent = false;   // the SDK took the PayReq; no WeChat app here, so nothing is paid
        // A "sendReq failed" line under the SDK's tag shows the request reached sendReq.
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10")) sent |= l.msg.startsWith("sendReq failed");
        assertTrue(sent);

        WXPayEntryActivity pay = Robolectric.buildActivity(WXPayEntryActivity.class, new Intent()).setup().get();   // WeChat starts it with its answer, no "req"
        PayResp resp = new PayResp();   // WeChat's answer, as when the user cancels there
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        pay.onResp(resp);
        // A cancel still gives RESULT_OK; the caller must read WeChat's code from "res".
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        // The default 0 is ERR_OK, so this passes only if the cancel code was put in.
        assertEquals(BaseResp.ErrCode.ERR_USER_CANCEL, shadowOf(pay).getResultIntent().getIntExtra("res", 0));
        assertTrue(pay.isFinishing());
    }
}
