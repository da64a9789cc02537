/*
 * Holds the app's ad settings: two flags read straight from ADBean, plus an auto-download flag and
 * an ad SDK type kept in the private "config" preferences file. init stores the context and opens
 * that file into a static field. Every preference accessor reads that field, so init has to run
 * first.
 */
package com.talnovex.tljs.module.welcome.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.talnovex.tljs.module.welcome.bean.ADBean;

public class ADSwitchManager {
    /**
     * Only assigned in init and never read inside this class.
     */
    public static Context mAppContext;
    //0 第三方广告，1穿山甲广告
    public static int AD_TYPE = 1;

    /**
     * Must run before autoDownload, setAutoDownload, getADType or setADType, because they all read
     * sharedPreferences set here.
     */
    public static void init(Context mContext) {
        mAppContext = mContext;
        sharedPreferences = mContext.getSharedPreferences("config", Context.MODE_PRIVATE);
    }


    public static boolean banner() {
        return ADBean.BANNER;
    }

    public static boolean splash() {
        return ADBean.SPLASH;
    }

    private static SharedPreferences sharedPreferences;

    /**
     * 是否开启自动下载应用的功能
     */
    public static boolean autoDownload() {
        return sharedPreferences.getBoolean("autoDown", false);
    }

    /**
     * 开启或关闭自动下载
     */
    public static void setAutoDownload(boolean open) {
        if (sharedPreferences == null) throw new RuntimeException("sharedPreferences为空");
        // Skips the apply() write when the stored flag already equals the requested one.
        if (autoDownload() == open) return;
        sharedPreferences.edit().putBoolean("autoDown", open).apply();
    }


    /**
     * 获取广告类型
     */
    public static int getADType() {
        // Falls back to CHUAN_SHAN_JIA (1) when no type has been stored yet.
        return sharedPreferences.getInt("ad_type", ADType.CHUAN_SHAN_JIA);
    }

    /**
     * 设置广告SDK类型
     * 0 第三方广告，1穿山甲广告
     */
    public static void setADType(int type) {
        // No range check is made, so any int is stored and getADType returns it unchanged.
        sharedPreferences.edit().putInt("ad_type", type).apply();
    }

    public static class ADType{
        public static final int DI_SAN_FANG = 0;
        public static final int CHUAN_SHAN_JIA = 1;
    }
}
