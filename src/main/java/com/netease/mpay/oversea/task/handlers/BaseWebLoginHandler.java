/*
 * Runs the GuestThirdApi sign-in first. Its success calls doLogin, which ignores the values it
 * gets, shows the web layout, registers this handler as the WebViewEx listener and loads
 * getLoginUrl. Page callbacks then finish the login. onUserLogin parses the user, stores it as the
 * last login and reports success. Load errors and bridge errors report failures. Close and back
 * report a cancel. The progress bar follows onProgress and is hidden when the page finishes or
 * fails.
 */
package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.netease.mpay.oversea.OverseaSdk;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.config.Config2;
import com.netease.mpay.oversea.data.LoginAccountStore;
import com.netease.mpay.oversea.data.model.ChannelLoginInfo;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.task.modules.ApiError;
import com.netease.mpay.oversea.task.modules.request.UserInfoRequest;
import com.netease.mpay.oversea.task.modules.response.LoginResponse;
import com.netease.mpay.oversea.thirdapi.GuestThirdApi;
import com.netease.mpay.oversea.thirdapi.ThirdApiProvider;
import com.netease.mpay.oversea.thirdapi.ThirdApiResult;
import com.netease.mpay.oversea.web.Config;
import com.netease.mpay.oversea.web.WebViewEx;
import com.netease.mpay.oversea.web.WebViewExListener;
import com.netease.mpay.oversea.widget.DialogBuilder;
import com.netease.mpay.oversea.widget.TitleBarUtils;
import com.netease.mpay.oversea.widget.TitleBarView;

/**
 * Base of the logins through a web page: no SDK signs in, the page of getLoginUrl does and hands
 * the signed-in user to onUserLogin through the page's bridge.
 */
public abstract class BaseWebLoginHandler extends BaseLoginHandler<TransmissionData.WebData> implements WebViewExListener {
    /**
     * Set in doLogin. stopLoading allows it to still be null.
     */
    private ProgressBar progressBar;

    public BaseWebLoginHandler(Activity activity, LoginType loginType, String channelName, TransmissionData.WebData data) {
        super(activity, loginType, channelName, data);
    }

    /**
     * The login page; null when it can't be built.
     */
    protected abstract String getLoginUrl();

    @Override
    protected ThirdApiProvider createApi() {
        return new GuestThirdApi();
    }

    @Override
    protected ApiError createError(ThirdApiResult result) {
        // Uses the result's message as is, with no retry wording, unlike the SDK channel handlers.
        return new ApiError(result.message);
    }

    @Override
    protected void doLogin(String accessToken, String secret) {
        // Replaces the activity's whole content. accessToken and secret are not used.
        activity.setContentView(R.layout.netease_mpay_oversea__web);
        ((TitleBarView) activity.findViewById(R.id.netease_mpay_oversea__title_bar)).setup(new TitleBarUtils.BackClickListener() {
            @Override
            protected void onBackClick(View v) {
                onCancel();
            }
        }, channelName);
        progressBar = (ProgressBar) activity.findViewById(R.id.netease_mpay_oversea__loading);
        WebViewEx webView = (WebViewEx) activity.findViewById(R.id.netease_mpay_oversea__webview);
        // The Config takes the landscape flag from resources, a fixed string and
        // Config2.loginEnabled.
        webView.registered(activity, new Config(activity.getResources().getBoolean(R.bool.netease_mpay_oversea__orientation_landscape),
                "a2.1.1", Config2.loginEnabled), OverseaSdk.getInstance().getWebSettings(), this);
        String url = getLoginUrl();
        // A null URL counts as a load error, so the game gets a failure and no page is loaded.
        if (url == null) {
            onLoadError();
        } else {
            webView.loadUrl(url);
        }
    }

    /**
     * Back reports a cancel in the current mode and consumes the press.
     */
    @Override
    public boolean onBackPressed() {
        onCancel();
        return true;
    }

    protected void stopLoading() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * The page could not be loaded.
     */
    protected void onLoadError() {
        stopLoading();
        // 10001 is the same code BaseLoginHandler reports for a sign-in result without a code.
        callback.onFailure(10001, new ApiError(activity.getString(R.string.netease_mpay_oversea__user_center_login_error)));
    }

    /**
     * The page signed the user in: the login is kept as this channel's and reported.
     */
    @Override
    public void onUserLogin(String userJson) {
        // A null result means the JSON could not be parsed into a user, which is treated like a
        // failed page load.
        LoginResponse response = UserInfoRequest.parseUserInfoJson(userJson);
        if (response == null) {
            onLoadError();
            return;
        }
        LoginAccountStore store = new LoginAccountStore(activity, data.gameId);
        // Built from the response's fields and this handler's loginType, then copyFrom the
        // previous last login, then setAction with the current mode.
        ChannelLoginInfo info = new ChannelLoginInfo.Builder(response.userId, response.token, response.accountName, response.displayName, loginType,
                response.accountId, response.platforms).copyFrom(store.getData().getLastLogin()).setAction(data.mode).build();
        store.getData().setLastLogin(info);
        // The response reports the type from the stored info, so the game and the store agree.
        response.loginType = info.loginType;
        // The stored device id is reported in place of the response token, and isGuest is always
        // false. This needs device info to be stored.
        callback.onSuccess(store.getDeviceStore().getDeviceInfo().deviceId, response, false);
    }

    @Override
    public void alert(String text) {
        DialogBuilder.Factory.alert(activity, text).show();
    }

    @Override
    public void toast(String text) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(int code, String reason) {
        // The page's code is both the failure code and the ApiError's code. LoginCallback passes
        // on only the ApiError.
        callback.onFailure(code, new ApiError(code, reason));
    }

    @Override
    public void closeWindow() {
        // The page closing itself counts as a cancel, the same as back or the title bar.
        onCancel();
    }

    @Override
    public void onProgress(int progress) {
        progressBar.setProgress(progress);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        stopLoading();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        onLoadError();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the WebView load every URL itself.
        return false;
    }

    /**
     * This and the bridge calls below do nothing on a login page.
     */
    @Override
    public void saveToClipboard(String content) {
    }

    @Override
    public void onVerify(String token) {
    }

    @Override
    public void getSDKToken() {
    }

    @Override
    public void screenShot() {
    }

    @Override
    public void onReady() {
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
    }
}
