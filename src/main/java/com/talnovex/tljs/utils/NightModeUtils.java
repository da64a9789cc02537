/*
 * Reads the app context's current configuration on each call and masks uiMode to test for night
 * mode.
 */
package com.talnovex.tljs.utils;

import android.content.res.Configuration;

import com.talnovex.tljs.RootWordsApp;

public class NightModeUtils {

    /**
     * 判断当前系统是否为夜间模式
     *
     * @return 是否处于夜间模式
     */
    public static Boolean isNightMode() {
        return (RootWordsApp.getContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

}
