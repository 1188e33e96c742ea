/*
 * Immutable values that a page's user agent reports. A null loginEnabled is read as false.
 */
package com.netease.mpay.oversea.web;

/**
 * What an SDK web page is told about the SDK: the screen's orientation, the SDK version and
 * whether the game enabled login. WebViewEx adds it to the page's user agent.
 */
public class Config {
    public final boolean landscape;
    public final String sdkVersion;
    public final boolean loginEnabled;

    public Config(boolean landscape, String sdkVersion, Boolean loginEnabled) {
        this.landscape = landscape;
        this.sdkVersion = sdkVersion;
        // Taking a Boolean lets callers pass an unknown state, which becomes false instead of
        // throwing on unboxing.
        this.loginEnabled = loginEnabled != null && loginEnabled;
    }
}
