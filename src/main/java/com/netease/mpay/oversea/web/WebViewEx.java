/*
 * Configures a WebView, exposes the MpayBridge JS object, and passes page events and bridge calls
 * to a single WebViewExListener. registered must run before use: it sets the activity, whitelist
 * and listener that the clients and the bridge read, turns on JavaScript and DOM storage, and tags
 * the user agent. pageUrl, set on load and on page start, is the only input to the host check that
 * gates every bridge call.
 */
package com.netease.mpay.oversea.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.List;

/**
 * A WebView for the SDK's pages. Pages call the SDK through the JS object MpayBridge, e.g.
 * MpayBridge.closeWindow(); a call is answered only while the page comes from a host of the
 * whitelist (or one of its subdomains).
 */
public class WebViewEx extends WebView {
    /**
     * Set by registered, which is also where the bridge is installed, so the bridge always finds
     * it set.
     */
    private Activity activity;
    private List<String> whitelist;
    private WebViewExListener listener;
    /**
     * The last URL loaded or started. It decides trust at the moment a bridge call is handled on
     * the UI thread, not when the page made the call.
     */
    private String pageUrl;

    public WebViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void registered(Activity activity, Config config, List<String> whitelist, final WebViewExListener listener) {
        this.activity = activity;
        this.whitelist = whitelist;
        this.listener = listener;
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // The default agent is followed by the SDK tag and its version, then " landscape" or "
        // portrait", then " login" only when enabled.
        settings.setUserAgentString(settings.getUserAgentString() + " NeteaseMpay/" + config.sdkVersion
                + (config.landscape ? " landscape" : " portrait") + (config.loginEnabled ? " login" : ""));
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The listener alone decides whether the WebView follows a link; returning true
                // stops the load.
                return listener.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Recording here also covers navigations the page starts itself, which never pass
                // through loadUrl, so pageUrl follows the latest page start.
                pageUrl = url;
                listener.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                listener.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                listener.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                listener.onProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                listener.onReceivedTitle(view, title);
            }
        });
        // Page scripts call the bridge by this name, and every method of Bridge reaches the
        // listener only through Bridge.call and its host check.
        addJavascriptInterface(new Bridge(), "MpayBridge");
    }

    /**
     * JavaScript run in the page ("javascript:...") leaves the page where it is.
     */
    @Override
    public void loadUrl(String url) {
        if (url != null && !url.startsWith("javascript:")) {
            pageUrl = url;
        }
        super.loadUrl(url);
    }

    private boolean isTrusted() {
        // A URL without a host, such as about:blank or a data: page, gives a null host and is
        // never trusted.
        String host = pageUrl != null ? Uri.parse(pageUrl).getHost() : null;
        if (host != null && whitelist != null) {
            for (String allowed : whitelist) {
                // The added dot limits suffix matching to real subdomains. With "example.com"
                // allowed, "a.example.com" passes and "myexample.com" does not.
                if (host.equals(allowed) || host.endsWith("." + allowed)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The page's calls arrive on a background thread; they are answered on the UI thread.
     */
    public class Bridge {
        /**
         * Moves every bridge call onto the UI thread with its arguments captured as finals;
         * methods without a code or a text pass 0 or null.
         */
        private void call(final String method, final int code, final String text) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked when the Runnable runs, so the listener is called only if the page
                    // loaded at that moment is on the whitelist. Calls from any other page are
                    // dropped with no answer.
                    if (!isTrusted()) {
                        return;
                    }
                    switch (method) {
                        case "alert": listener.alert(text); break;
                        case "toast": listener.toast(text); break;
                        case "onError": listener.onError(code, text); break;
                        case "closeWindow": listener.closeWindow(); break;
                        case "saveToClipboard": listener.saveToClipboard(text); break;
                        case "onUserLogin": listener.onUserLogin(text); break;
                        case "onVerify": listener.onVerify(text); break;
                        case "getSDKToken": listener.getSDKToken(); break;
                        case "screenShot": listener.screenShot(); break;
                        // onReady has no case of its own and is reached through default, as any
                        // other method name would be.
                        default: listener.onReady();
                    }
                }
            });
        }

        /**
         * Each annotated method below only forwards its name and arguments to call. A new bridge
         * method needs both an annotated method here and a case in the switch, or it lands in
         * onReady.
         */
        @JavascriptInterface
        public void alert(String text) {
            call("alert", 0, text);
        }

        @JavascriptInterface
        public void toast(String text) {
            call("toast", 0, text);
        }

        @JavascriptInterface
        public void onError(int code, String reason) {
            call("onError", code, reason);
        }

        @JavascriptInterface
        public void closeWindow() {
            call("closeWindow", 0, null);
        }

        @JavascriptInterface
        public void saveToClipboard(String content) {
            call("saveToClipboard", 0, content);
        }

        @JavascriptInterface
        public void onUserLogin(String userJson) {
            call("onUserLogin", 0, userJson);
        }

        @JavascriptInterface
        public void onVerify(String token) {
            call("onVerify", 0, token);
        }

        @JavascriptInterface
        public void getSDKToken() {
            call("getSDKToken", 0, null);
        }

        @JavascriptInterface
        public void screenShot() {
            call("screenShot", 0, null);
        }

        @JavascriptInterface
        public void onReady() {
            call("onReady", 0, null);
        }
    }
}
