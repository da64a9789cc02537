/*
 * Carries the latest version described by the server; all four values are fixed by the constructor
 * and can only be read afterwards.
 */
package com.talnovex.tljs.module.welcome.bean;

/**
 * 服务器上的最新版本信息
 */
public class UpdateModel {
    /**
     * Compared with the installed version code to choose between needUpdate and noNeedUpdate.
     */
    private int versionCode;
    private String versionName;
    private String content;         // 更新内容
    private String downloadUrl;     // 安装包下载地址

    public UpdateModel(int versionCode, String versionName, String content, String downloadUrl) {
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.content = content;
        this.downloadUrl = downloadUrl;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getContent() {
        return content;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
