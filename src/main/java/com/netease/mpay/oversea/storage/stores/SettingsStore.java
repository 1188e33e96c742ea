/*
 * Reads and writes MpaySettings under auto_login and debug_logs, in the same preferences file that
 * LoginAccountStore uses.
 */
package com.netease.mpay.oversea.storage.stores;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.mpay.oversea.config.Config2;
import com.netease.mpay.oversea.data.LoginAccountStore;
import com.netease.mpay.oversea.storage.model.MpaySettings;

/**
 * Keeps MpaySettings in the game's store; unsaved values default to the config.
 */
public class SettingsStore {
    private final SharedPreferences prefs;

    public SettingsStore(Context context, String gameId) {
        prefs = LoginAccountStore.open(context, gameId);
    }

    public MpaySettings load() {
        MpaySettings settings = new MpaySettings();
        // A key never saved falls back to the current Config2 value, so before any save the result
        // depends on whether init has run.
        settings.autoLogin = prefs.getBoolean("auto_login", Config2.autoLogin);
        settings.debugLogs = prefs.getBoolean("debug_logs", Config2.debugLogs);
        return settings;
    }

    public void save(MpaySettings settings) {
        // Both values are always written together in one edit.
        prefs.edit().putBoolean("auto_login", settings.autoLogin).putBoolean("debug_logs", settings.debugLogs).apply();
    }
}
