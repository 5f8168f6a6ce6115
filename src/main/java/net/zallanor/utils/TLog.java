package net.zallanor.utils;

import android.util.Log;

/**
 * SDK log; prints nothing until the host turns it on through zallaNor.setLogEnable.
 */
public class TLog {

    private static final String TAG = "zallaNor";
    private static boolean isLogEnable = false;

    public static void initLog(boolean enable) {
        isLogEnable = enable;
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (isLogEnable) {
            Log.e(tag, msg);
        }
    }
}
