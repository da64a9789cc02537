/*
 * Keeps an immutable snapshot of the logged-in user built in the constructor; getPhone returns
 * userName because the two hold the same value.
 */
package com.talnovex.tljs.base;

/**
 * 已登录的用户，由 UserManager 从 UserConfigTable 读出
 */
public class User {
    private String userId;
    private String userName;    // 用户名即手机号
    private Boolean removeAd;   // 是否付费去广告
    private String token;

    /**
     * removeAd may be null, and isPay maps that to false.
     */
    public User(String userId, String userName, Boolean removeAd, String token) {
        this.userId = userId;
        this.userName = userName;
        this.removeAd = removeAd;
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public String getPhone() {
        return userName;
    }

    /**
     * 未写入付费状态（null）按未付费处理
     */
    public boolean isPay() {
        return removeAd != null && removeAd;
    }

    public String getToken() {
        return token;
    }
}
