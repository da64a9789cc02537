/*
 * Reads and writes the one signed-in account kept in the first UserConfigTable row, with writes
 * going through InternalDBHelper. Every query re-reads the database, so nothing is cached here and
 * callers always see the latest saved state.
 */
package com.talnovex.tljs.manager;

import com.talnovex.tljs.base.User;
import com.talnovex.tljs.database.helpers.InternalDBHelper;
import com.talnovex.tljs.database.tables.UserConfigTable;
import com.talnovex.tljs.module.login.bean.UserBean;

import org.litepal.LitePal;

/**
 * 用户管理
 */
public class UserManager {

    /**
     * Returns null when there is no row or when the id or name is null or empty. A null token is
     * turned into "", so callers can call isEmpty on it without a null check.
     */
    public static User user() {
        UserConfigTable table = LitePal.findFirst(UserConfigTable.class);
        if (table != null) {
            if (table.getUserId() == null || table.getUserName() == null || table.getUserName().isEmpty() || table.getUserId().isEmpty())
                return null;
            return new User(table.getUserId(), table.getUserName(), table.getRemoveAd(), table.getToken() == null ? "" : table.getToken());
        } else {
            return null;
        }
    }

    /**
     * Logged in means user() finds a row with a non-empty id and name.
     */
    public static boolean isLogin() {
        if (user() != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 是否已去除广告，以已登录用户的付费状态为准
     */
    public static boolean adIsRemove() {
        User user = user();
        return user != null && user.isPay();
    }

    /**
     * Runs on a new thread because user() queries the database. Since user() maps a null token to
     * "", a stored user whose token is missing or empty is logged out.
     */
    public static void verifyUserToken() {
        new Thread(() -> {
            User user = user();
            if (user == null) {
                return;
            }
            if (user.getToken().isEmpty()) {
                logOut();
            }
        }).start();
    }

    public static void saveUserName(String userName, int isPay, String userId, String token) {
        InternalDBHelper.saveUserName(userName, isPay, userId, token);
    }

    public static void logOut() {
        InternalDBHelper.logout();
    }

    public static void saveUser(UserBean.AppUserBean bean) {
        String id = bean.getId();

        // The phone number is stored as the user name.
        saveUserName(bean.getUserPhone(), bean.getIsPay(), id, bean.getToken());
    }


}
