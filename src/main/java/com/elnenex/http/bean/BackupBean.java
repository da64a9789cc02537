/*
 * Holds one cloud backup record read through getters only; with no setters, the fields are filled
 * by reflection and must keep the names of the reply keys.
 */
package com.elnenex.http.bean;

/**
 * 云端备份记录，/app/backup/get 返回的 data：
 * {"path":...,"fileMd5":...,"dbVersion":...,"updateTime":...}
 */
public class BackupBean {
    private String path;        // 备份文件的下载地址
    private String fileMd5;     // 备份文件的 MD5
    private int dbVersion;      // 备份时的数据库版本
    private long versionCode;   // 备份时的应用版本号，服务器没有记录时为 0
    private long updateTime;    // 备份时间，毫秒

    public String getPath() {
        return path;
    }

    public String getFileMd5() {
        return fileMd5;
    }

    public int getDbVersion() {
        return dbVersion;
    }

    public long getVersionCode() {
        return versionCode;
    }

    public long getUpdateTime() {
        return updateTime;
    }
}
