/*
 * Holds process-wide SDK settings as mutable static fields that other classes read and write
 * directly, with no locking.
 */
package com.netease.mpay.oversea.config;

import android.text.TextUtils;

import com.netease.mpay.oversea.MpayConfig;

import java.util.concurrent.atomic.AtomicBoolean;

public class Config2 {

    public static String environment = "PRODUCTION";
    /**
     * Copied from environment once at class load, so later writes to environment do not change it.
     */
    public static String environmentName = environment;

    public static String serverUrl = "https://api.payments.example";
    public static String backupUrl = "https://api.payments.example";

    public static String urlPrefix;

    public static String gameId;
    public static String channelId;
    public static String appVersion;

    public static boolean debugMode = false;
    public static boolean autoLogin = true;

    public static boolean debugLogs = false;

    public static Boolean loginEnabled = false;
    public static Boolean payEnabled = false;

    public static boolean loggedIn = false;

    public static MpayConfig.GameLanguage gameLanguage = MpayConfig.GameLanguage.EN;

    public static AtomicBoolean initialized = new AtomicBoolean(true);

    /**
     * Prepends urlPrefix when it is set, so prefix "x" and "/pay" give "x/pay". A null or empty
     * prefix returns url unchanged.
     */
    public static String withPrefix(String url) {
        if (TextUtils.isEmpty(urlPrefix)) {
            return url;
        }
        return urlPrefix + url;
    }
}
