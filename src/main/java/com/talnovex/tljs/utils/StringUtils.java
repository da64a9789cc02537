/*
 * Holds string checks, at present only mainland mobile number validation.
 */
package com.talnovex.tljs.utils;

public class StringUtils {

    /**
     * 是否为大陆手机号：11 位数字，1 开头，第二位 3-9
     */
    public static boolean isPhone(String phone) {
        // matches needs the whole string to fit, so spaces or a +86 prefix fail.
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }
}
