/*
 * Marks the user as having authorized Baidu Mobile Statistics and then starts the service, in that
 * order.
 */
package com.talnovex.tljs.sdk;

import android.content.Context;

import com.baidu.mobstat.StatService;

public class Analyze {
    public static void start(Context context){
        StatService.setAuthorizedState(context,true);
        StatService.start(context);
    }
}
