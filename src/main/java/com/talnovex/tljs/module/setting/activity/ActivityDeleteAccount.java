/*
 * Lets a signed-in user delete their account with an SMS code. The phone number is taken from
 * UserManager when the views are set up. Tapping the text view requests a code for that number,
 * and tapping the button sends the phone and the typed code to the server. A TimeCount countdown
 * kept in the time field blocks new code requests for 60 seconds and is cancelled in onDestroy. A
 * successful deletion clears the local user config table and restarts the app at the splash screen
 * on a fresh task.
 */
package com.talnovex.tljs.module.setting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnovex.tljs.R;
import com.talnovex.tljs.base.BaseActivity;
import com.talnovex.tljs.base.User;
import com.talnovex.tljs.database.tables.UserConfigTable;
import com.talnovex.tljs.http.HttpUtils;
import com.talnovex.tljs.manager.UserManager;
import com.talnovex.tljs.module.welcome.activity.SplashActivity;
import com.talnovex.tljs.utils.DialogLoading;
import com.talnovex.tljs.utils.ToastUtils;

import java.util.Locale;

import okhttp3.Call;

import org.litepal.LitePal;

/*
* 注销账号
* */
public class ActivityDeleteAccount extends BaseActivity implements View.OnClickListener {
    private ImageView delete_account_exit;
    private EditText delete_account_et;
    private TextView delete_account_tv;
    private Button delete_account_btn;

    private String phoneNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_account);

        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its ticks no longer update the text view after the activity is
        // gone.
        time.cancel();
    }

    private void initView() {
        delete_account_exit = this.findViewById(R.id.delete_account_exit);
        delete_account_exit.setOnClickListener(this);
        delete_account_et = this.findViewById(R.id.delete_account_et);
        delete_account_tv = this.findViewById(R.id.delete_account_tv);
        delete_account_tv.setOnClickListener(this);
        delete_account_btn = this.findViewById(R.id.delete_account_btn);
        delete_account_btn.setOnClickListener(this);

        /*
        * 获取phone
        * */
        User user = UserManager.user();
        // With no user the activity closes at once and phoneNum stays null; the return keeps
        // getPhone from being called on null.
        if (user == null){
            finish();
            return;
        }
        phoneNum = user.getPhone();
    }

    @Override
    public void onClick(View v) {
        // The three ids differ, so each click runs at most one of these branches.
        if (v.getId() == R.id.delete_account_exit){
            finish();
        }
        if (v.getId() == R.id.delete_account_tv){
            getVerificationCode();
        }
        if (v.getId() == R.id.delete_account_btn){
            deleteAccount();
        }
    }

    /*
    * 发送注销的验证码
    * */
    private void getVerificationCode() {
        DialogLoading loading = new DialogLoading(this , "加载中");
        loading.show();

        HttpUtils.OnHttpListener listener = new HttpUtils.OnHttpListener() {
            @Override
            public void onSuccess(int id , int code , String msg , String data) {
                loading.dismiss();
                /*
                * 提示成功
                * */
                ToastUtils.showToast(getApplicationContext(),msg);

                // The 60 second cooldown starts on every onSuccess, whatever code says.
                time.start();
                // The label is disabled right away; onTick keeps it disabled and onFinish enables
                // it again.
                delete_account_tv.setClickable(false);
            }

            @Override
            public void onFailure(Call call , Exception e) {
                loading.dismiss();
                ToastUtils.showToast(getApplicationContext(), "网络请求失败，请检查设备网络是否正常");
            }
        };

        // Only onSuccess starts the countdown, so a failed request leaves the label tappable.
        HttpUtils.getDelAccountSms(ActivityDeleteAccount.this, phoneNum, listener);
    }

    /*
    * 注销账号
    * */
    private void deleteAccount() {
        // The typed code is read at the moment the button is tapped and sent without any local
        // check.
        String verificationCode = this.delete_account_et.getText().toString();

        DialogLoading loading = new DialogLoading(this , "加载中");
        loading.show();

        HttpUtils.OnHttpListener listener = new HttpUtils.OnHttpListener() {
            @Override
            public void onSuccess(int id , int code , String msg , String data) {
                // Only code 200 means the account was removed. Any other value shows the
                // server's msg.
                if (code == 200){
                    /**
                     * 清除本地用户信息
                     * */
                    LitePal.deleteAll(UserConfigTable.class);

                    loading.dismiss();
                    /**
                     * 提示成功
                     * */
                    ToastUtils.showToast(getApplicationContext(), "已注销");

                    /**
                     * 跳转启动页面
                     * */
                    Intent intent = new Intent(ActivityDeleteAccount.this , SplashActivity.class);
                    //清空任务栈并新建任务
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // CLEAR_TASK combined with NEW_TASK drops every activity in the current task,
                    // so Back cannot return to this screen or to those behind it.
                    startActivity(intent);

                    finish();
                } else {
                    loading.dismiss();
                    /**
                     * 提示错误信息
                     * */
                    ToastUtils.showToast(getApplicationContext(), msg);
                }
            }

            @Override
            public void onFailure(Call call , Exception e) {
                loading.dismiss();
                ToastUtils.showToast(getApplicationContext(), "网络请求失败，请检查设备网络是否正常");
            }
        };

        HttpUtils.delAccount(ActivityDeleteAccount.this, phoneNum, verificationCode, listener);
    }

    /**
     * A single countdown instance is created with the activity: 60000 ms in total, with a tick
     * every 1000 ms.
     */
    TimeCount time = new TimeCount(60000, 1000);// 构造CountDownTimer对象

    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // When the countdown ends, the label switches to its retry text and can be tapped
            // again.
            delete_account_tv.setText("重新获取");
            delete_account_tv.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished){// 计时过程显示
            delete_account_tv.setClickable(false);
            // Integer division truncates to whole seconds, so 45800 ms left shows as 45.
            delete_account_tv.setText(String.format(Locale.getDefault(),"%d秒后重新发送", millisUntilFinished / 1000));
        }
    }
}
