/*
 * Push-service receiver that hands each newly issued device ID to native code and leaves
 * notification messages to the base receiver.
 */
package com.netease.yokaikoya;

import android.content.Context;

import com.netease.neox.NativeInterface;
import com.netease.push.utils.NotifyMessage;
import com.netease.pushclient.PushClientReceiver;

public class PushNotificationReceiver extends PushClientReceiver {
    @Override
    //devID
    public void onGetNewDevId(Context context, String devId) {
        // The device ID goes to native code unchanged.
        NativeInterface.NativeOnRegisterPushService(devId);
    }

    @Override
    public void onReceiveNotifyMessage(Context context, NotifyMessage notifyMessage) {
        super.onReceiveNotifyMessage(context, notifyMessage);
    }
}
