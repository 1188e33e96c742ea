/*
 * Thin wrappers over android.util.Log. Config2.debugLogs is checked on every call, so changing it
 * at runtime takes effect at once.
 */
package com.netease.mpay.oversea.tools;

import android.util.Log;

import com.netease.mpay.oversea.config.Config2;

/**
 * Debug output, written only when Config2.debugLogs is on.
 */
public class Logging {
    private static final String TAG = "mpay";

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        if (Config2.debugLogs) {
            // String.valueOf turns a null message into the text "null".
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void logStackTrace(Throwable e) {
        if (Config2.debugLogs) {
            Log.w(TAG, e);
        }
    }
}
