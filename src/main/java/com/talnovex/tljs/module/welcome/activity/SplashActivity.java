/*
 * Shows the opening screen once per launch. Members close it at once; others see either a splash
 * ad from the ad SDK or an image and click link fetched from the server, and the ad falls back to
 * that image when it fails or times out. A main-thread handler carries the close timer and the
 * posted image update, and leave() is the single exit that clears pending work, opens the main
 * screen when this is the task's only activity, and finishes.
 */
package com.talnovex.tljs.module.welcome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.elnenex.http.constant.HttpConstant;
import com.talnovex.tljs.R;
import com.talnovex.tljs.base.BaseActivity;
import com.talnovex.tljs.manager.UserManager;
import com.talnovex.tljs.module.MainActivity;
import com.talnovex.tljs.module.welcome.manager.ADSwitchManager;
import com.talnovex.tljs.utils.ScreenUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开屏页：显示广告SDK的开屏广告，或应用自己的开屏图片，几秒后（或点跳过）关闭。
 * 作为任务栈底启动时（如注销账号后），关闭前先打开主页面。
 */
public class SplashActivity extends BaseActivity {
    private final String TAG = "SplashActivity";
    // 开屏广告位ID，请改为自己的
    private static final String SPLASH_CODE_ID = "YOUR_SPLASH_CODE_ID";
    // 开屏显示时长
    private static final int SPLASH_TIME = 3000;

    /**
     * Keeps its layout default until a server image loads; tapping it opens splashClickUrl.
     */
    private ImageView splash_image;
    private FrameLayout splash_ad_container;
    private TextView splash_skip;

    /**
     * Null until the server reply is applied, so a tap before that passes null to openLink.
     */
    private String splashClickUrl;
    /**
     * Carries both the delayed leave() and the posted image update, so removing its callbacks
     * cancels both at once.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read by BaseActivity.onStart, so no second splash opens over this one.
        isSplashActivityActive = true;
        //会员不显示开屏
        if (UserManager.adIsRemove()) {
            // Runs before setContentView, so no view is created and leave() only decides whether
            // to start the main screen.
            leave();
            return;
        }
        setContentView(R.layout.welcome_module_activity_splash);
        initView();
        if (ADSwitchManager.getADType() == ADSwitchManager.ADType.CHUAN_SHAN_JIA) {
            loadSplashAd();
        } else {
            getSplashImageForApi();
        }
        // The timer starts here, so the screen closes on time even if nothing loads.
        handler.postDelayed(this::leave, SPLASH_TIME);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending timer and any posted image update so they cannot run against a
        // destroyed activity.
        handler.removeCallbacksAndMessages(null);
        // Reset here so the flag cannot stay set after this screen is gone.
        isSplashActivityActive = false;
    }

    private void initView() {
        splash_image = findViewById(R.id.splash_image);
        splash_ad_container = findViewById(R.id.splash_ad_container);
        splash_skip = findViewById(R.id.splash_skip);
        splash_skip.setOnClickListener(v -> leave());
        // 点击图片跳转链接
        splash_image.setOnClickListener(v -> openLink(splashClickUrl));
    }

    /**
     * 广告SDK的开屏广告，失败或超时则显示应用自己的开屏图片
     */
    private void loadSplashAd() {
        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(this);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(SPLASH_CODE_ID)
                .setImageAcceptedSize(ScreenUtils.screenWidth(this), ScreenUtils.screenHeight(this))
                .build();
        adNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d(TAG, "onError: " + message);
                // Both error and timeout fall back to the server image, so one of the two sources
                // is always tried.
                getSplashImageForApi();
            }

            @Override
            public void onTimeout() {
                getSplashImageForApi();
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                // An ad that arrives after the screen has started closing is dropped.
                if (ad == null || isFinishing()) {
                    return;
                }
                // Removing earlier children keeps only one splash view in the container.
                splash_ad_container.removeAllViews();
                splash_ad_container.addView(ad.getSplashView());
            }
        }, SPLASH_TIME);
    }

    /**
     * 从api获取开屏图片和点击链接
     */
    private void getSplashImageForApi() {
        OkHttpUtils
                .get()
                .url(HttpConstant.SPLASH_AD)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // 失败则保留默认图片
                        Log.d(TAG, "getSplashImageForApi onError: " + e);
                    }

                    // response
                    // {
                    //	"img": 图片url,
                    //	"url": 点击跳转url
                    // }
                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getString throws when "img" or "url" is missing; that is only logged
                            // and the default image stays.
                            final String imageUrl = jsonObject.getString("img");
                            final String clickUrl = jsonObject.getString("url");
                            // The parsed values are applied on the main looper, where the views
                            // and splashClickUrl are used.
                            handler.post(() -> {
                                // The reply can come after the screen has closed.
                                if (isDestroyed()) {
                                    return;
                                }
                                splashClickUrl = clickUrl;
                                Glide.with(SplashActivity.this)
                                        .load(imageUrl)
                                        .into(splash_image);
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 关闭开屏；作为任务栈底时先打开主页面
     */
    private void leave() {
        // Cleared so the timer cannot run this a second time after a skip.
        handler.removeCallbacksAndMessages(null);
        // isTaskRoot is true when nothing is below this screen in the task, so without this step
        // closing would leave the user with no screen at all.
        if (isTaskRoot()) {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }
}
