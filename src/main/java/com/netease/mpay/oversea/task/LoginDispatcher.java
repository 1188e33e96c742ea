/*
 * Static entry points that hand SDK requests to handler classes. Each open, channel or auto method
 * forwards its data to a single launcher, while dispatchLogin picks a channel handler from the
 * LoginType. Steam, PSN and INHERIT logins receive a WebData built from the login data's game id
 * and callback instead of the LoginData itself.
 */
package com.netease.mpay.oversea.task;

import android.app.Activity;

import com.netease.mpay.oversea.PaymentCallback;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.task.handlers.AmazonLoginHandler;
import com.netease.mpay.oversea.task.handlers.DmmLoginHandler;
import com.netease.mpay.oversea.task.handlers.FacebookLoginHandler;
import com.netease.mpay.oversea.task.handlers.FeedbackHandler;
import com.netease.mpay.oversea.task.handlers.LoginUIHandler;
import com.netease.mpay.oversea.task.handlers.MpayActivity;
import com.netease.mpay.oversea.task.handlers.TransmissionData;
import com.netease.mpay.oversea.task.handlers.TwitterLoginHandler;
import com.netease.mpay.oversea.task.handlers.WechatLoginHandler;
import com.netease.mpay.oversea.task.handlers.GoogleLoginHandler;
import com.netease.mpay.oversea.task.handlers.GuestLoginHandler;
import com.netease.mpay.oversea.task.handlers.InheritLoginHandler;
import com.netease.mpay.oversea.task.handlers.LineLoginHandler;
import com.netease.mpay.oversea.task.handlers.LineSdkLoginHandler;
import com.netease.mpay.oversea.task.handlers.NintendoLoginHandler;
import com.netease.mpay.oversea.task.handlers.PsnLoginHandler;
import com.netease.mpay.oversea.task.handlers.SelectSwitchHandler;
import com.netease.mpay.oversea.task.handlers.SteamLoginHandler;
import com.netease.mpay.oversea.webpay.PaymentWebHandler;

public class LoginDispatcher {
    /**
     * Drops dispatchLogin's result, so an unsupported type starts nothing and the caller is not
     * told.
     */
    public static void startLogin(Activity activity, LoginType loginType, TransmissionData.LoginData data) {
        dispatchLogin(activity, loginType, data);
    }

    public static void openFeedback(Activity activity, TransmissionData.FeedbackData data) {
        FeedbackHandler.launch(activity, data);
    }

    public static void openLogin(Activity activity, TransmissionData.LoginData data) {
        // Opens the login activity without choosing a channel here.
        MpayActivity.login(activity, data);
    }

    public static void openLoginWithUI(Activity activity, TransmissionData.LoginDataWithUI data) {
        LoginUIHandler.launch(activity, data);
    }

    public static void openWeb(Activity activity, TransmissionData.WebData data) {
        // Shares InheritLoginHandler with the INHERIT branch of dispatchLogin, but passes the
        // caller's WebData unchanged.
        InheritLoginHandler.launch(activity, data);
    }

    public static void openPayment(Activity activity, String title, String url, PaymentCallback callback) {
        // Wraps title, url and callback into PaymentWebData for the web payment handler.
        PaymentWebHandler.launch(activity, new TransmissionData.PaymentWebData(title, url, callback));
    }

    public static void channelLogin(Activity activity, TransmissionData.LoginData data) {
        MpayActivity.channelLoginWithUI(activity, data);
    }

    public static void openChannelWithUI(Activity activity, TransmissionData.LoginDataWithUI data) {
        SelectSwitchHandler.launch(activity, data);
    }

    /**
     * Returns true once a handler has been launched. UNKNOWN, TOKEN, MORE and a null type all
     * reach the final else and return false. For example, dispatchLogin(a, LoginType.MORE, d)
     * launches nothing.
     */
    public static boolean dispatchLogin(Activity activity, LoginType loginType, TransmissionData.LoginData data) {
        if (loginType == LoginType.GUEST) {
            GuestLoginHandler.launch(activity, false, data);
        } else if (loginType == LoginType.FACEBOOK) {
            FacebookLoginHandler.launch(activity, data);
        } else if (loginType == LoginType.GOOGLE) {
            GoogleLoginHandler.launch(activity, data);
        } else if (loginType == LoginType.TWITTER) {
            TwitterLoginHandler.launch(activity, data);
        } else if (loginType == LoginType.LINE) {
            // LINE goes to LineSdkLoginHandler and LINE_GAME goes to LineLoginHandler. Swapping them
            // changes which flow each channel uses.
            LineSdkLoginHandler.launch(activity, data);
        } else if (loginType == LoginType.LINE_GAME) {
            LineLoginHandler.launch(activity, data);
        } else if (loginType == LoginType.STEAM) {
            // Steam receives WebData with the login data's mode as its scene, null for the two
            // middle fields, and the original callback.
            SteamLoginHandler.launch(activity, new TransmissionData.WebData(data.gameId, data.mode, null, null, data.getCallback()));
        } else if (loginType == LoginType.PSN) {
            // PSN is built the same way as Steam: data.mode as the scene, nulls in the middle and
            // the same callback.
            PsnLoginHandler.launch(activity, new TransmissionData.WebData(data.gameId, data.mode, null, null, data.getCallback()));
        } else if (loginType == LoginType.NINTENDO) {
            NintendoLoginHandler.launch(activity, data);
        } else if (loginType == LoginType.DMM) {
            DmmLoginHandler.launch(activity, data);
        } else if (loginType == LoginType.AMAZON) {
            AmazonLoginHandler.launch(activity, data);
        } else if (loginType == LoginType.WECHAT) {
            WechatLoginHandler.launch(activity, data);
        } else if (loginType == LoginType.INHERIT) {
            // INHERIT always uses LoginScene.INHERIT_LOGIN as the scene, ignoring data.mode.
            InheritLoginHandler.launch(activity, new TransmissionData.WebData(data.gameId, LoginScene.INHERIT_LOGIN, null, null, data.getCallback()));
        } else {
            return false;
        }
        return true;
    }

    public static void autoLogin(Activity activity, TransmissionData.LoginData data) {
        // Forwards to MpayActivity.autoLogin.
        MpayActivity.autoLogin(activity, data);
    }
}
