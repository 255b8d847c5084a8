/*
 * Takes prepay fields from its launching intent, sends a WeChat pay request through the Open SDK,
 * and turns the SDK's pay response into a result intent for its caller. initId must run before the
 * request is built, since it reads the extra and creates api. Responses reach onResp through
 * handleIntent, either at start or when the activity receives a new intent in onNewIntent.
 */
package com.bravenia.xiaobai.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import com.bravenia.xiaobai.constant.ConstantKt;
import com.bravenia.xiaobai.data.WexinPayResult;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXPayEntryActivity";
    private WexinPayResult.DataBean wexinPayResult;
    private IWXAPI api;

    protected void initId() {
        // The launching intent must carry a WexinPayResult.DataBean under this key, because
        // onCreate reads its fields without a null check.
        wexinPayResult = (WexinPayResult.DataBean) this.getIntent().getSerializableExtra("WexinPayResult");

        // 通过WXAPIFactory工厂获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(this, ConstantKt.WX_APP_ID);
        api.handleIntent(getIntent(), this);
        // Compares the installed app's supported API level with the minimum level needed for
        // payment, and closes the activity when it is lower.
        boolean isWXPaySupported = api.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
        if (!isWXPaySupported) {
            finish();
        }

    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        initId();


        final PayReq req = new PayReq();
        req.appId = ConstantKt.WX_APP_ID;
        req.partnerId = wexinPayResult.partnerid;
        req.prepayId = wexinPayResult.prepayid;
        req.nonceStr = wexinPayResult.noncestr;
        req.timeStamp = wexinPayResult.timestamp;
        // Fixed package value sent with every pay request. The other signed fields all come from
        // wexinPayResult.
        req.packageValue = "Sign=WXPay";
        req.sign = wexinPayResult.sign;
        Log.d(TAG, "sign: " + req.sign);
        api.sendReq(req);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent in step with the intent just handled.
        setIntent(intent);
        api.handleIntent(intent, this);

    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);

        // 微信支付的回调类型
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Codes 0, -1 and -2 map to respCode 00, 01 and 02, always with RESULT_OK, so the
            // caller must read respCode to tell the outcomes apart. Any other code sets no result.
            switch (String.valueOf(resp.errCode)) {
                case "0":
                    Intent in = new Intent();
                    in.putExtra("respCode", "00");
                    in.putExtra("respMsg", "成功");
                    setResult(Activity.RESULT_OK, in);
                    break;
                case "-1":
                    Intent in0 = new Intent();
                    in0.putExtra("respCode", "01");
                    in0.putExtra("respMsg", "错误");
                    setResult(Activity.RESULT_OK, in0);
                    break;
                case "-2":
                    Intent in1 = new Intent();
                    in1.putExtra("respCode", "02");
                    in1.putExtra("respMsg", "用户取消");
                    setResult(Activity.RESULT_OK, in1);
                    break;
            }

            // The activity closes after any pay response, whatever its code. Other response types
            // leave it open.
            finish();
        }
    }
}
