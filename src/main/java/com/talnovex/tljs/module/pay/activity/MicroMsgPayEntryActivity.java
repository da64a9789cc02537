/*
 * Receives payment results from the WeChat OpenSDK and then closes itself. onCreate and
 * onNewIntent hand the launching intent to IWXAPI.handleIntent, which calls back onResp. An
 * errCode of 0 calls the static wxCallback, while -1 and -2 are only logged, and the activity then
 * finishes. wxCallback must be set before a successful result arrives.
 */
package com.talnovex.tljs.module.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class MicroMsgPayEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {
    private IWXAPI api;
    public static WxCallback wxCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, null);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest delivery when the activity is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Toast.makeText(getApplicationContext(), "onReq", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        int erroCode = baseResp.errCode;
        if (erroCode == 0) {
            Log.e("WXPayEntryActivity微信回调1", "" + erroCode);
            wxCallback.onSucceed();
        }
        if (erroCode == -1) {
            Log.e("WXPayEntryActivity错误", "" + erroCode);
        }
        if (erroCode == -2) {
            Log.e("WXPayEntryActivity用户取消", "" + erroCode);
        }
        // Finishes for every errCode, including values not handled above.
        finish();
    }

    public interface WxCallback {
        void onSucceed();
    }
}
