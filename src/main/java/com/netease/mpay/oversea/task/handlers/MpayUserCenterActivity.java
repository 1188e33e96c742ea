/*
 * Hosts the account screens, taking the handler from the "screen" extra that each launcher sets
 * before starting the activity. No result is requested, so the screen's outcome reaches the caller
 * only through the callback in its payload.
 */
package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;
import android.content.Intent;

import com.netease.mpay.oversea.webpay.PaymentWebHandler;

/**
 * Hosts the account screens: bind, switch, the payment page and feedback.
 */
public class MpayUserCenterActivity extends HostActivity {
    private static final String SCREEN = "screen";
    private static final int SELECT_BIND = 1;
    private static final int SELECT_SWITCH = 2;
    private static final int PAYMENT_WEB = 3;
    private static final int FEEDBACK = 4;

    private static void launch(Activity activity, Intent intent, int screen) {
        // setClass retargets the caller's own intent, so its extras, including the parcelled
        // payload, travel unchanged.
        activity.startActivity(intent.setClass(activity, MpayUserCenterActivity.class).putExtra(SCREEN, screen));
    }

    public static void launchSelectBind(Activity activity, Intent intent) {
        launch(activity, intent, SELECT_BIND);
    }

    public static void launchSelectSwitch(Activity activity, Intent intent) {
        launch(activity, intent, SELECT_SWITCH);
    }

    public static void launchPaymentWeb(Activity activity, Intent intent) {
        launch(activity, intent, PAYMENT_WEB);
    }

    public static void launchFeedback(Activity activity, Intent intent) {
        launch(activity, intent, FEEDBACK);
    }

    @Override
    protected BaseActivityHandler createHandler(Intent intent) {
        // A missing or unknown screen value falls to the default, so PAYMENT_WEB and anything
        // unrecognised both open the payment page.
        switch (intent.getIntExtra(SCREEN, 0)) {
            case SELECT_BIND:
                return new SelectBindHandler(this);
            case SELECT_SWITCH:
                return new SelectSwitchHandler(this);
            case FEEDBACK:
                return new FeedbackHandler(this);
            default:
                return new PaymentWebHandler(this);
        }
    }
}
