/*
 * Starts an Alipay payment from a prepared order string and reports the outcome with a toast. pay
 * runs PayTask.pay on a new thread and posts the raw result string to mHandler as an SDK_PAY_FLAG
 * message. mHandler parses that string with PayResult and picks a toast by resultStatus; only
 * status 9000 calls the optional AlipayUtilsCallback. The context must be an Activity, since the
 * worker thread casts it to build the PayTask.
 */
package com.talnovex.tljs.module.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import com.alipay.sdk.app.PayTask;
import com.talnovex.tljs.module.pay.bean.PayResult;
import com.talnovex.tljs.utils.ToastUtils;

public class AlipayUtils {
    private Context context;
    /**
     * The order string, passed unchanged to PayTask.pay.
     */
    private String data;
    private AlipayUtilsCallback callback;
    private static final int SDK_PAY_FLAG = 1;

    public AlipayUtils(Context context, String data) {
        this.context = context;
        this.data = data;
    }

    public void pay() {
        String payInfo = data;
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask payTask = new PayTask((Activity) context);
                // This call waits for the payment flow to finish, which is why it runs on
                // payThread and not on the calling thread.
                String result = payTask.pay(payInfo, true);
                Message message = new Message();
                message.what = SDK_PAY_FLAG;
                message.obj = result;
                mHandler.sendMessage(message);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Created with the no-argument Handler constructor while the object is built, so it is bound
     * to the constructing thread's Looper; toasts and the callback therefore run on that thread,
     * not on payThread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();

                    switch (resultStatus) {
                        case "9000":
                            ToastUtils.showToast(context.getApplicationContext(), "开通成功");
                            // The callback is optional; without one, success only shows the toast.
                            if (callback != null) callback.onComplete();
                            break;
                        case "8000":
                            ToastUtils.showToast(context.getApplicationContext(), "正在处理");
                            break;
                        case "4000":
                            ToastUtils.showToast(context.getApplicationContext(), "支付失败");
                            break;
                        case "6001":
                            ToastUtils.showToast(context.getApplicationContext(), "取消支付");
                            break;
                        case "6002":
                            ToastUtils.showToast(context.getApplicationContext(), "网络出错");
                            break;
                        // Any other status code shows nothing.
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public void setAlipayUtilsCallback(AlipayUtilsCallback callback) {
        this.callback = callback;
    }

    public interface AlipayUtilsCallback {
        void onComplete();
    }
}
