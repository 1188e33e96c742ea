/*
 * Random identifier made once per install and kept in its own preferences file, apart from the
 * per-game files.
 */
package com.netease.mpay.oversea.device;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class DeviceIdentity {

    /**
     * A random id made on first use and kept for the life of the install.
     */
    public static synchronized String getUuid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("netease_mpay_oversea_device", Context.MODE_PRIVATE);
        String uuid = prefs.getString("uuid", null);
        // Synchronized, so threads racing on first use all get the same id; commit writes the id
        // before the method returns.
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString("uuid", uuid).commit();
        }
        return uuid;
    }
}
