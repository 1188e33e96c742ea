/*
 * Opens the channel login screen at once, copying the game id, scene and callback into a
 * LoginData; selectAccount is dropped.
 */
package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;

/**
 * Opens the login screen for a screen's payload: the channels at once, the result to its callback.
 */
public class LoginUIHandler {

    public static void launch(Activity activity, TransmissionData.LoginDataWithUI data) {
        MpayActivity.channelLoginWithUI(activity, new TransmissionData.LoginData(data.gameId, data.mode, data.getCallback()));
    }
}
