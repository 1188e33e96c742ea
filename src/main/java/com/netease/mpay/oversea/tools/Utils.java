/*
 * Static helpers: localized resource strings, manifest meta-data, the device's time zone and
 * offset, a permission check and a network check. None keeps state; each reads the context or the
 * JVM defaults on every call.
 */
package com.netease.mpay.oversea.tools;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.netease.mpay.oversea.MpayConfig;

import java.util.Locale;
import java.util.TimeZone;

public class Utils {

    /**
     * The string in the game's language; the device's when no language is set.
     */
    public static String getString(Context context, MpayConfig.GameLanguage language, int resId) {
        if (language == null) {
            return context.getString(resId);
        }
        // The current configuration is copied, so the app's own resources keep their locale. Only
        // the temporary context built from the copy uses the game's language.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        // forLanguageTag expects hyphenated BCP 47 tags such as "en-US".
        configuration.setLocale(Locale.forLanguageTag(language.getLanguageRegion()));
        return context.createConfigurationContext(configuration).getString(resId);
    }

    /**
     * A manifest meta-data value as text; null when absent.
     */
    public static String getMetaData(Context context, String key) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // Numbers and booleans in meta-data come back as their text; an integer 10 gives "10".
            Object value = metaData == null ? null : metaData.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    /**
     * The current offset from UTC in seconds.
     */
    public static String getTimeOffset() {
        // getOffset includes daylight saving at this instant. UTC+8 gives 28800000 ms, returned as
        // "28800", and zones west of UTC give negative values.
        return String.valueOf(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000);
    }

    public static boolean checkSelfPermission(Context context, String permission) {
        // checkCallingOrSelfPermission also counts the permissions of a calling process during
        // IPC, not just those of this app.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static class Network {
        public static boolean isNetworkConnected(Context context) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            // getActiveNetworkInfo returns null when there is no default network, which counts as
            // not connected.
            return info != null && info.isConnected();
        }
    }
}
