/*
 * Converts between dp and px using the screen density and rounds to the nearest int, e.g. 10 dp at
 * density 2.75 gives 27.5 + 0.5, truncated to 28 px.
 */
package com.talnovex.tljs.utils;

import android.content.Context;

public class DensityUtils {

    /**
     * dp 转 px（四舍五入）
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * px 转 dp（四舍五入）
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
}
