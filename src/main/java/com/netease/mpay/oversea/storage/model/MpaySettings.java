/*
 * Plain holder of the saved auto-login and debug-log choices, which SettingsStore loads and saves.
 */
package com.netease.mpay.oversea.storage.model;

/**
 * Settings the SDK keeps per game.
 */
public class MpaySettings {
    public boolean autoLogin;
    public boolean debugLogs;
}
