/*
 * Sends push broadcasts into the app as the push client would, and checks what the receiver
 * declared in the manifest does with them. broadcast() limits the intent to this package and idles
 * the main looper so the receiver runs before the asserts. A new device id is passed on to the
 * engine, as read back from NativeInterface.calls, and a message becomes a posted notification
 * with its text.
 */
package com.netease.yokaikoya;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.netease.neox.NativeInterface;
import com.netease.pushclient.PushClientReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push broadcasts reach the receiver the manifest declares. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newDeviceIdReachesEngine() {
        // calls is a shared static log, so it is cleared first to hold only what this broadcast
        // caused.
        NativeInterface.calls.clear();
        broadcast(new Intent(PushClientReceiver.ACTION_NEW_DEVID).putExtra("devid", "dev-42"));
        assertEquals("[NativeOnRegisterPushService(dev-42)]", NativeInterface.calls.toString());
    }

    @Test
    public void messageIsShownAsNotification() {
        broadcast(new Intent(PushClientReceiver.ACTION_MESSAGE).putExtra("title", "Event").putExtra("msg", "A new yokai appeared"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("A new yokai appeared", n.extras.getString(Notification.EXTRA_TEXT));
    }
}
