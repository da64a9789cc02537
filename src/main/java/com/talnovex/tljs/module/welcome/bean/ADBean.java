/*
 * Holds the ad switch reply; only its data part is kept. The static BANNER and SPLASH flags start
 * false, so no ad shows until they are set.
 */
package com.talnovex.tljs.module.welcome.bean;

/**
 * 广告开关接口的返回（只用到 data）：{"status":200,"msg":"ok","data":{"banner":true,"splash":true,"adType":0,"autoDownload":false}}
 */
public class ADBean {
    // 服务器返回之前都不展示广告
    public static boolean BANNER = false;
    public static boolean SPLASH = false;

    /**
     * Null if the reply has no data object.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private boolean banner;         // 横幅广告
        private boolean splash;         // 开屏广告
        /**
         * Only 0 and 1 carry a meaning here; other values have no meaning given.
         */
        private int adType;             // 0 第三方广告，1 穿山甲广告
        private boolean autoDownload;   // 是否自动下载应用

        public boolean isBanner() {
            return banner;
        }

        public boolean isSplash() {
            return splash;
        }

        public int getAdType() {
            return adType;
        }

        public boolean isAutoDownload() {
            return autoDownload;
        }
    }
}
