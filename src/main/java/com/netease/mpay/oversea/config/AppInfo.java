/*
 * Reads the host app's package name, version code and label once through the PackageManager and
 * keeps them in a process-wide singleton. getInstance builds it on the first call under a class
 * lock, so the Context of that first call decides the values and later contexts are ignored.
 */
package com.netease.mpay.oversea.config;

import android.content.Context;
import android.content.pm.PackageInfo;

public class AppInfo {
    private static AppInfo instance;
    private String packageName;
    private String versionCode;
    private String versionName;
    private String appLabel;

    public static AppInfo getInstance(Context context) {
        synchronized (AppInfo.class) {
            if (instance == null) {
                instance = new AppInfo(context);
            }
        }
        return instance;
    }

    /**
     * Each lookup fails on its own. A failed package lookup blanks the three version fields. A
     * failed label lookup only blanks appLabel, and that includes a label that is not a String,
     * where the cast throws.
     */
    private AppInfo(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            packageName = packageInfo.packageName;
            versionCode = String.valueOf(packageInfo.versionCode);
            versionName = String.valueOf(packageInfo.versionName);
        } catch (Exception e) {
            packageName = "";
            versionCode = "";
            versionName = "";
        }
        try {
            appLabel = (String) context.getPackageManager().getApplicationLabel(context.getApplicationInfo());
        } catch (Exception e) {
            appLabel = "";
        }
    }

    public String getAppLabel() {
        return appLabel;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersionCode() {
        return versionCode;
    }
}
