/*
 * Plain settings holder the game fills before OverseaSdk.init. init copies the ids, language, URLs
 * and several flags into Config2 and keeps the object for the remaining flags.
 */
package com.netease.mpay.oversea;

/**
 * What the game gives OverseaSdk.init: its ids, language, server and options.
 */
public class MpayConfig {

    public enum GameLanguage {
        EN("en-US"),
        JA("ja-JP"),
        ZH_TW("zh-TW");

        private final String languageRegion;

        GameLanguage(String languageRegion) {
            this.languageRegion = languageRegion;
        }

        public String getLanguageRegion() {
            return languageRegion;
        }
    }

    public String gameId;
    public String channelId;
    public GameLanguage gameLanguage = GameLanguage.EN;
    /** The server, and the one used after a network failure; empty keeps the built-in ones. */
    public String serverUrl;
    /**
     * Used only when serverUrl is set; if it is empty, init uses serverUrl as the backup too.
     */
    public String backupUrl;
    public boolean autoLogin = true;
    public boolean loginEnabled = true;
    public boolean payEnabled = false;
    public boolean debugLogs = false;
    public boolean switchAccountEnabled = true;
    public boolean permissionRetryEnabled = false;
    public boolean playGamesCheckEnabled = false;
}
