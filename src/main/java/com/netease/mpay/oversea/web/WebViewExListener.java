/*
 * Callback set that a WebViewEx drives with two kinds of call. The first are requests from the
 * page's script: alert, toast, clipboard, login, verification, token, screenshot and close. The
 * second are loading events whose signatures mirror Android's WebViewClient and WebChromeClient
 * hooks. One implementation therefore reacts to both the page's script and its navigation.
 */
package com.netease.mpay.oversea.web;

import android.graphics.Bitmap;
import android.webkit.WebView;

/**
 * What a WebViewEx reports: the calls of the page's JS bridge and the page's loading events. All
 * are called on the UI thread.
 */
public interface WebViewExListener {
    void alert(String text);

    void toast(String text);

    void onError(int code, String reason);

    void closeWindow();

    void saveToClipboard(String content);

    void onUserLogin(String userJson);

    void onVerify(String token);

    void getSDKToken();

    void screenShot();

    void onReady();

    void onProgress(int progress);

    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onPageFinished(WebView view, String url);

    void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

    void onReceivedTitle(WebView view, String title);

    boolean shouldOverrideUrlLoading(WebView view, String url);
}
