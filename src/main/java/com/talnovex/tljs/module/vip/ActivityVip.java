/*
 * Runs the membership purchase screen. A logged-out user is sent to login and the screen closes;
 * otherwise the view shows either the member notice or the plan list, payment type and pay button.
 * Plans come from payConf as radio buttons that carry their price in the tag; pay() sends the
 * chosen price and type to payForRemoveAD and hands the reply to Alipay or WeChat. Both payment
 * paths end in refreshUser, which saves the server's user record and redraws the screen through
 * showMemberState.
 */
package com.talnovex.tljs.module.vip;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talnovex.tljs.R;
import com.talnovex.tljs.base.BaseActivity;
import com.talnovex.tljs.http.HttpUtils;
import com.talnovex.tljs.manager.UserManager;
import com.talnovex.tljs.module.login.activity.ActivityLogin;
import com.talnovex.tljs.module.login.bean.UserBean;
import com.talnovex.tljs.module.pay.AlipayUtils;
import com.talnovex.tljs.module.pay.activity.MicroMsgPayEntryActivity;
import com.talnovex.tljs.utils.DialogLoading;
import com.talnovex.tljs.utils.GsonUtils;
import com.talnovex.tljs.utils.ToastUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开通会员：从服务器取套餐价格，用支付宝或微信支付，支付完成后以服务器返回的用户信息为准
 */
public class ActivityVip extends BaseActivity implements View.OnClickListener {

    private ImageView vip_back;
    private TextView vip_status;
    private RadioGroup vip_plan_group;
    private RadioGroup vip_pay_type;
    private Button vip_pay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 未登录时先去登录，本页关闭
        if (!UserManager.isLogin()) {
            ToastUtils.showToast(this, "请先登录再进行该操作");
            startActivity(new Intent(this, ActivityLogin.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_vip);
        initView();
        showMemberState();
        // Members never see the plan list, so the price request is skipped for them.
        if (!UserManager.adIsRemove()) {
            loadPlans();
        }
    }

    private void initView() {
        vip_back = findViewById(R.id.vip_back);
        vip_back.setOnClickListener(this);
        vip_status = findViewById(R.id.vip_status);
        vip_plan_group = findViewById(R.id.vip_plan_group);
        vip_pay_type = findViewById(R.id.vip_pay_type);
        vip_pay = findViewById(R.id.vip_pay);
        vip_pay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.vip_back) {
            finish();
        }
        if (v.getId() == R.id.vip_pay) {
            pay();
        }
    }

    /**
     * 会员只显示状态，非会员显示套餐、支付方式和支付按钮
     */
    private void showMemberState() {
        // Called from onCreate and again after a refresh, so the same screen flips to the member
        // view once the server reports membership.
        boolean isMember = UserManager.adIsRemove();
        vip_status.setText(isMember ? "您已是会员，感谢支持" : "开通会员：去除广告，解锁会员专享词库和云备份");
        int visibility = isMember ? View.GONE : View.VISIBLE;
        vip_plan_group.setVisibility(visibility);
        vip_pay_type.setVisibility(visibility);
        findViewById(R.id.vip_pay_type_label).setVisibility(visibility);
        vip_pay.setVisibility(visibility);
    }

    /**
     * 获取套餐价格，data 为 [{"title":"...","money":"30.00","desc":"..."}]
     */
    private void loadPlans() {
        DialogLoading loading = new DialogLoading(this, "加载中");
        loading.show();
        HttpUtils.payConf(this, UserManager.user().getToken(), new HttpUtils.OnHttpListener() {
            @Override
            public void onSuccess(int id, int code, String message, String data) {
                loading.dismiss();
                if (code != 200) {
                    ToastUtils.showToast(getApplicationContext(), message);
                    return;
                }
                try {
                    JSONArray plans = new JSONArray(data);
                    // Clears earlier buttons so that a second load does not stack duplicate plans.
                    vip_plan_group.removeAllViews();
                    for (int i = 0; i < plans.length(); i++) {
                        JSONObject plan = plans.getJSONObject(i);
                        RadioButton radioButton = new RadioButton(ActivityVip.this);
                        // Each button needs its own id, because RadioGroup tracks and checks its
                        // buttons by id.
                        radioButton.setId(View.generateViewId());
                        radioButton.setText(plan.optString("title") + "  ￥" + plan.optString("money") + "\n" + plan.optString("desc"));
                        // 金额放在 tag 里，支付时取出
                        radioButton.setTag(plan.optString("money"));
                        vip_plan_group.addView(radioButton);
                        // 默认选中第一个套餐
                        if (i == 0) {
                            vip_plan_group.check(radioButton.getId());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(getApplicationContext(), "获取价格失败");
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                loading.dismiss();
                ToastUtils.showToast(getApplicationContext(), "网络请求失败，请检查设备网络是否正常");
            }
        });
    }

    private void pay() {
        // With no plan checked the group reports -1, and findViewById finds no view for it, so
        // chosen is null.
        RadioButton chosen = findViewById(vip_plan_group.getCheckedRadioButtonId());
        if (chosen == null) {
            ToastUtils.showToast(this, "请选择套餐");
            return;
        }
        // The tag holds the money text exactly as the server sent it, for example "30.00", and it
        // goes back to the server unchanged.
        String money = (String) chosen.getTag();
        // type 1 支付宝，2 微信
        String type = vip_pay_type.getCheckedRadioButtonId() == R.id.vip_pay_alipay ? "1" : "2";

        DialogLoading loading = new DialogLoading(this, "加载中");
        loading.show();
        HttpUtils.payForRemoveAD(this, UserManager.user().getToken(), money, type, new HttpUtils.OnHttpListener() {
            @Override
            public void onSuccess(int id, int code, String message, String data) {
                loading.dismiss();
                if (code != 200) {
                    ToastUtils.showToast(getApplicationContext(), message);
                    return;
                }
                // The type captured before the request decides how the reply is read, so data must
                // match the payment type that was sent.
                if (type.equals("1")) {
                    // data 是支付宝订单字符串
                    AlipayUtils alipayUtils = new AlipayUtils(ActivityVip.this, data);
                    alipayUtils.setAlipayUtilsCallback(() -> refreshUser());
                    alipayUtils.pay();
                } else {
                    wechatPay(data);
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                loading.dismiss();
                ToastUtils.showToast(getApplicationContext(), "网络请求失败，请检查设备网络是否正常");
            }
        });
    }

    /**
     * data 为 {"appid","partnerid","prepayid","package","noncestr","timestamp","sign"}
     */
    private void wechatPay(String data) {
        try {
            JSONObject object = new JSONObject(data);
            PayReq req = new PayReq();
            // getString throws JSONException when a field is missing, so any missing field ends in
            // the "订单信息有误" toast and no request is sent.
            req.appId = object.getString("appid");
            req.partnerId = object.getString("partnerid");
            req.prepayId = object.getString("prepayid");
            req.packageValue = object.getString("package");
            req.nonceStr = object.getString("noncestr");
            req.timeStamp = object.getString("timestamp");
            req.sign = object.getString("sign");
            // 微信支付成功后由 MicroMsgPayEntryActivity 回调
            MicroMsgPayEntryActivity.wxCallback = () -> refreshUser();
            IWXAPI api = WXAPIFactory.createWXAPI(this, req.appId);
            // sendReq returns false when the request cannot be handed to WeChat.
            if (!api.sendReq(req)) {
                ToastUtils.showToast(this, "无法调起微信支付，请确认已安装微信");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.showToast(this, "订单信息有误");
        }
    }

    /**
     * 支付完成后从服务器刷新用户信息，会员状态以服务器为准
     */
    private void refreshUser() {
        // The success and failure paths are both passed in as the payment callbacks, so this only
        // runs after a payment flow ends.
        HttpUtils.getUserInfo(UserManager.user().getUserId(), new HttpUtils.OnHttpListener() {
            @Override
            public void onSuccess(int id, int code, String message, String data) {
                if (code == 200) {
                    UserBean userBean = GsonUtils.getPerson(data, UserBean.class);
                    // Saving the server's user before showMemberState means adIsRemove reads the
                    // new state when the screen is redrawn.
                    UserManager.saveUser(userBean.getAppUser());
                    showMemberState();
                } else {
                    ToastUtils.showToast(getApplicationContext(), message);
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                ToastUtils.showToast(getApplicationContext(), "网络请求失败，请检查设备网络是否正常");
            }
        });
    }
}
