/*
 * Hosts every login flow, choosing its handler from the launching intent in createHandler. The
 * launchers pack a LoginData into a Bundle under "data". launchLogin also tags the intent with a
 * request code that both picks the channel handler and routes the result back to the caller. login
 * and channelLoginWithUI set no code, so they land on the login screen, which the "login_type"
 * extra tells apart. autoLogin runs a stored-login attempt through LoginHelper with no screen of
 * its own.
 */
package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Hosts the login screen and the channel logins. launchLogin's request code picks the channel's
 * handler; the channel's result comes back to the launching activity under that code.
 */
public class MpayActivity extends HostActivity {
    private static final String REQUEST_CODE = "request_code";
    private static final int AUTO_LOGIN = 1;
    private static final int INHERIT_LOGIN = 30;

    public static void launchLogin(Activity activity, int requestCode, Intent extra) {
        // One number goes in both as an extra, which createHandler reads back, and as the request
        // code, so a caller can match onActivityResult to the channel it launched.
        activity.startActivityForResult(extra.setClass(activity, MpayActivity.class).putExtra(REQUEST_CODE, requestCode), requestCode);
    }

    public static void launchInheritLogin(Activity activity, Intent extra) {
        launchLogin(activity, INHERIT_LOGIN, extra);
    }

    /**
     * The login screen, which first resumes a stored login.
     */
    public static void login(Activity activity, TransmissionData.LoginData data) {
        activity.startActivity(pack(activity, data).putExtra("login_type", 0));
    }

    /**
     * The login screen, showing the channels at once.
     */
    public static void channelLoginWithUI(Activity activity, TransmissionData.LoginData data) {
        activity.startActivity(pack(activity, data).putExtra("login_type", 1));
    }

    public static void autoLogin(Activity activity, TransmissionData.LoginData data) {
        // Started without a result, so the outcome reaches only the payload's callback.
        activity.startActivity(pack(activity, data).putExtra(REQUEST_CODE, AUTO_LOGIN));
    }

    private static Intent pack(Activity activity, TransmissionData.LoginData data) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", data);
        return new Intent(activity, MpayActivity.class).putExtra("data", bundle);
    }

    @Override
    protected BaseActivityHandler createHandler(Intent intent) {
        Bundle bundle = intent.getBundleExtra("data");
        // A missing Bundle leaves data null, and the chosen handler is still built with it.
        TransmissionData.LoginData data = bundle != null ? (TransmissionData.LoginData) bundle.getParcelable("data") : null;
        switch (intent.getIntExtra(REQUEST_CODE, 0)) {
            case AUTO_LOGIN:
                return new BaseActivityHandler(this) {
                    @Override
                    protected void onDataReady() {
                        // loginData is the payload the base has read, and the automatic login
                        // reports to its callback.
                        LoginHelper.autoLogin(activity, loginData.gameId, loginData.getCallback());
                    }
                };
            case 10:
                return new FacebookLoginHandler(this, data);
            case 11:
                return new GoogleLoginHandler(this, data);
            case 12:
                return new GuestLoginHandler(this, data);
            case 13:
                return new TwitterLoginHandler(this, data);
            case 14:
                return new DmmLoginHandler(this, data);
            case 16:
                return new AmazonLoginHandler(this, data);
            case 18:
                return new SteamLoginHandler(this, data);
            case 19:
                return new WechatLoginHandler(this, data);
            case 21:
                return new LineSdkLoginHandler(this, data);
            case 22:
                return new LineLoginHandler(this, data);
            case 24:
                return new UnknownLoginHandler(this, data);
            case 25:
                return new PsnLoginHandler(this, data);
            case 29:
                return new NintendoLoginHandler(this, data);
            case INHERIT_LOGIN:
                return new InheritLoginHandler(this, data);
            default:
                // Any code not listed, including 0 when no code was put, opens the login screen.
                return new ChannelLoginActivity(this);
        }
    }
}
