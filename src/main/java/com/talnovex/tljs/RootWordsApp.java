/*
 * Sets up app-wide state once per process, before any activity starts. It keeps the application
 * context in a static field and opens the LitePal database. It then applies the saved night mode,
 * starts the toast, clipboard, HTTP and ad-switch helpers, and starts the ad SDK last.
 */
package com.talnovex.tljs;

import android.app.Application;
import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.talnovex.tljs.database.tables.UserConfigTable;
import com.talnovex.tljs.http.HttpUtils;
import com.talnovex.tljs.module.welcome.manager.ADSwitchManager;
import com.talnovex.tljs.utils.ClipBoardUtils;
import com.talnovex.tljs.utils.ToastUtils;

import org.litepal.LitePal;

public class RootWordsApp extends Application {
    // 广告 SDK 的应用 id
    private static final String AD_APP_ID = "5000000";

    /**
     * Stays null until onCreate assigns it, so getContext returns null if called before then.
     */
    private static Context context;

    /**
     * 全局的 Application 上下文，onCreate 之后可用
     */
    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // Must run before findFirst below, which reads the user configuration from the database.
        LitePal.initialize(this);
        // 启动时应用保存的日夜间模式；首次启动还没有用户配置，保持默认
        UserConfigTable config = LitePal.findFirst(UserConfigTable.class);
        if (config != null) {
            // Boolean.TRUE.equals treats a null nightMode as day mode instead of failing on
            // unboxing.
            AppCompatDelegate.setDefaultNightMode(Boolean.TRUE.equals(config.getNightMode())
                    ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
        }
        ToastUtils.init(this);
        ClipBoardUtils.INSTANCE.init(this);
        HttpUtils.init();
        // HttpUtils.getADStatus 会写入广告设置，需先初始化
        ADSwitchManager.init(this);
        TTAdSdk.init(this, new TTAdConfig.Builder()
                .appId(AD_APP_ID)
                .appName(getString(R.string.app_name))
                .build());
    }
}
