/*
 * Shows a payment page in a WebView inside an SDK activity and serves the page's bridge callbacks
 * as its WebViewExListener. launch packs the PaymentWebData into a Bundle under "data", and
 * onCreate unpacks it. onDataReady then sets up the layout, title bar and saved login session, and
 * onResumeReady finds the WebView and loads the URL. Every exit in this class goes through
 * finishWithCallback, which reports code 2003 to the payment callback and finishes the activity.
 * webView is only assigned in onResumeReady, so the callbacks that use it depend on that step
 * having run.
 */
package com.netease.mpay.oversea.webpay;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.netease.mpay.oversea.OverseaSdk;
import com.netease.mpay.oversea.PaymentCallback;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.config.Config2;
import com.netease.mpay.oversea.data.LoginAccountStore;
import com.netease.mpay.oversea.data.model.ChannelLoginInfo;
import com.netease.mpay.oversea.task.LoginException;
import com.netease.mpay.oversea.task.handlers.BaseActivityHandler;
import com.netease.mpay.oversea.task.handlers.MpayUserCenterActivity;
import com.netease.mpay.oversea.task.handlers.SoftKeyboardAdjuster;
import com.netease.mpay.oversea.task.handlers.TransmissionData;
import com.netease.mpay.oversea.task.modules.ApiCallException;
import com.netease.mpay.oversea.task.modules.ApiError;
import com.netease.mpay.oversea.tools.ClickableTextViewUtils;
import com.netease.mpay.oversea.tools.Logging;
import com.netease.mpay.oversea.web.Config;
import com.netease.mpay.oversea.web.WebViewEx;
import com.netease.mpay.oversea.web.WebViewExListener;
import com.netease.mpay.oversea.widget.DialogBuilder;
import com.netease.mpay.oversea.widget.TitleBarUtils;
import com.netease.mpay.oversea.widget.TitleBarView;

public class PaymentWebHandler extends BaseActivityHandler implements WebViewExListener {

    /**
     * Set in onCreate from the launch intent; a null value or one with no URL ends the activity at
     * once.
     */
    protected TransmissionData.PaymentWebData paymentData;

    protected WebViewEx webView;
    protected ProgressBar progressBar;
    /**
     * The last login stored for the token passed in, used by getSDKToken; stays null when there is
     * no token.
     */
    protected ChannelLoginInfo session;

    protected SoftKeyboardAdjuster titleHandler;


    public PaymentWebHandler(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The nesting matches launch: the outer extra and the inner parcelable are both keyed
        // "data". Any failure while unpacking leaves paymentData null, which finishes the page.
        Intent intent = activity.getIntent();
        try {
            paymentData = intent.getBundleExtra("data").getParcelable("data");
        } catch (Exception e) {
            Logging.logStackTrace(e);
        }
        if (paymentData == null || TextUtils.isEmpty(paymentData.url)) {
            finishWithCallback();
        } else {
            onDataReady();
        }
    }

    public static void launch(Activity activity, TransmissionData.PaymentWebData launchData) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", launchData);
        intent.putExtra("data", bundle);
        MpayUserCenterActivity.launchPaymentWeb(activity, intent);
    }

    /**
     * Reports 2003 only when the launch data and its callback both exist. The activity finishes
     * either way, so a missing callback just closes the page.
     */
    private void finishWithCallback() {
        if (paymentData != null) {
            PaymentCallback cb = paymentData.getCallback();
            if (cb != null) {
                cb.onPaymentFinish(2003);
            }
        }
        activity.finish();
    }

    @Override
    protected void onDataReady() {

        // Without a login token, session stays null and getSDKToken later sends an empty token.
        if (!TextUtils.isEmpty(paymentData.loginToken)) {
            session = new LoginAccountStore(activity, paymentData.loginToken).getData().getLastLogin();
        }

        activity.setContentView(R.layout.netease_mpay_oversea__web);

        // Only landscape layouts attach the keyboard adjuster; onDestroy detaches it behind the
        // same null check.
        if(activity.getResources().getBoolean(R.bool.netease_mpay_oversea__orientation_landscape)) {
            titleHandler = SoftKeyboardAdjuster.attach(activity);
        }

        progressBar = activity.findViewById(R.id.netease_mpay_oversea__loading);

        TitleBarView tbv = activity.findViewById(R.id.netease_mpay_oversea__title_bar);
        tbv.setReturnStyle(TitleBarView.ReturnStyle.CLOSE);
        tbv.setReturnListener(new TitleBarUtils.ClickHandler() {
            @Override
            protected void handleClick(View view) {
                onTitleBarBack();
            }
        }, "");
    }

    @Override
    protected void onResumeReady() {
        webView = activity.findViewById(R.id.netease_mpay_oversea__webview);
        // Built at each resume from the landscape resource flag and the current
        // Config2.loginEnabled.
        Config config = new Config(
                activity.getResources().getBoolean(R.bool.netease_mpay_oversea__orientation_landscape),
                "a2.1.1",
                Config2.loginEnabled);
        webView.registered(activity, config, OverseaSdk.getInstance().getWebSettings(), this);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.loadUrl(paymentData.url);
    }

    protected void onTitleBarBack(){
        finishWithCallback();
    }

    public void throwError(ApiError error) throws LoginException {
        throw new LoginException(error);
    }

    @Override
    public final void alert(String text) {
        DialogBuilder.Factory.confirm(activity, text,
                activity.getString(R.string.netease_mpay_oversea__confirm_sure), null).show();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
    }
    @Override
    public void onError(int code, String reason) {
        Logging.log("QA", "onError:\n" + "code:" + code + "\n" + "message:" + reason);
        // An empty reason is replaced with the localized login error text before it is wrapped in
        // an ApiError.
        if (TextUtils.isEmpty(reason)) {
            reason = activity.getString(R.string.netease_mpay_oversea__user_center_login_error);
        }
        ApiError err = new ApiError(code, reason);
        // throwError can be overridden; an ApiCallException raised by it closes the page through
        // finishWithCallback.
        try {
            throwError(err);
        } catch (ApiCallException e) {
            finishWithCallback();
        }
    }

    @Override
    public final void toast(String text) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();

    }
    @Override
    public void closeWindow() {
        finishWithCallback();
    }

    @Override
    public void saveToClipboard(String content) {
        boolean status = ClickableTextViewUtils.copy(activity, content);
        // Reports the copy result back to the page, as in setCopyStatus(true).
        webView.loadUrl("javascript:NMOJSBridgeCommon.prototype.setCopyStatus(" + status + ");");
    }

    @Override
    public void onUserLogin(String userName) {
    }

    @Override
    public void onVerify(String token) {
    }

    @Override
    public void getSDKToken() {
        String token = "";
        if (session != null && !TextUtils.isEmpty(session.token)) {
            token = session.token;
        }
        StringBuilder js = new StringBuilder();
        js.append("javascript:");
        js.append("NMOJSBridge.Common.setSdkToken");
        js.append("(");
        js.append("\"");
        js.append(token);
        js.append("\"");
        js.append(");");

        String jsString = js.toString();
        Logging.log("QA", "getSDKToken");
        webView.loadUrl(jsString);
    }

    @Override
    public void screenShot() {

    }

    @Override
    public boolean onBackPressed() {
        // Back walks the WebView history first and only closes the page when none is left. It
        // always reports the press as handled.
        if(webView.canGoBack()){
            webView.goBack();
        } else {
            finishWithCallback();
        }
        return true;
    }

    /**
     * Returning false lets the WebView load the URL itself. The first jump prefix that matches
     * hands the URL to an external ACTION_VIEW activity and returns true. If that activity cannot
     * be started, the WebView loads the URL instead.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        for (String prefix : OverseaSdk.getInstance().getJumpPrefixes()) {
            if (url.startsWith(prefix)) {
                Logging.log("jump to " + prefix);
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
                                String failingUrl) {
    }

    @Override
    public void onProgress(int progress) {
        Logging.log("QA", "onProgress " + progress);
        if (progressBar == null) {
            return;
        }
        // At 80 percent or more the bar is hidden. Below that it is shown again if it was hidden
        // and then updated, so 85 hides it and 40 shows it at 40.
        if (progress >= 80) {
            progressBar.setVisibility(View.GONE);
        } else {
            if (progressBar.getVisibility() == View.GONE) {
                progressBar.setVisibility(View.VISIBLE);
            }
            progressBar.setProgress(progress);
        }
    }

    @Override
    public final void onReady() {
        Logging.log("QA", "onReady");
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        Logging.log("QA", "onReceivedTitle:" + title);
        // Each page title replaces the one in the title bar.
        TitleBarView tbv = activity.findViewById(R.id.netease_mpay_oversea__title_bar);
        tbv.showTitle(TitleBarUtils.createTitle(title));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (titleHandler != null) {
            titleHandler.detach();
        }
    }
}
