/*
 * Scans for Wi-Fi access points through WifiManager and turns each ScanResult into a JSON object.
 * The array from each scan replaces the static one, so getArray returns the latest scan without
 * scanning again.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Wi-Fi access points around the device, as a JSON array of {bssid, ssid, level}.
 */
public class WifiListUtil {
    /**
     * Shared by all callers and starts empty, so getArray before any scan returns an empty array.
     */
    private static JSONArray sArray = new JSONArray();

    /** Scans now and keeps what the scan gave. */
    public static JSONArray acquireSingleWifiList(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        JSONArray array = new JSONArray();
        // If there is no WifiManager, the scan is refused or the results are null, the empty array
        // still replaces the stored one.
        if (wifi != null && wifi.startScan() && wifi.getScanResults() != null) {
            for (ScanResult result : wifi.getScanResults()) {
                try {
                    array.put(new JSONObject().put("bssid", result.BSSID)
                            .put("ssid", result.SSID).put("level", result.level));
                } catch (JSONException e) {
                    // the values are plain strings and ints
                }
            }
        }
        sArray = array;
        return array;
    }

    /** The list of the last scan. */
    public static JSONArray getArray() {
        return sArray;
    }
}
