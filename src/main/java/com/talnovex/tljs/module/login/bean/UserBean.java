/*
 * Two nested holders for the user reply, read through getters only. isPay is an int flag, not a
 * boolean, and appUser stays null unless the reply supplies it.
 */
package com.talnovex.tljs.module.login.bean;

/**
 * 获取用户信息接口返回的 data：{"appUser":{"id":...,"userPhone":...,"isPay":...,"token":...}}；
 * 登录接口的 data 即其中的 AppUserBean。
 */
public class UserBean {
    private AppUserBean appUser;

    public AppUserBean getAppUser() {
        return appUser;
    }

    public static class AppUserBean {
        private String id;
        private String userPhone;
        private int isPay;      // 1 为已付费
        private String token;

        public String getId() {
            return id;
        }

        public String getUserPhone() {
            return userPhone;
        }

        public int getIsPay() {
            return isPay;
        }

        public String getToken() {
            return token;
        }
    }
}
