package com.netease.mpay.oversea;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.netease.mpay.oversea.task.modules.response.ResourceResponse;
import com.netease.mpay.server.MpayServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The game's part (README: the SDK example): starts the server stand-in on a free port, inits the
 * SDK against it and prints the channels of the game config.
 */
@RunWith(RobolectricTestRunner.class)
public class MpayExample {
    @Test
    public void run() throws Exception {
        MpayServer server = MpayServer.start(0);
        System.out.println("server stand-in at " + server.url());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        MpayConfig config = new MpayConfig();
        config.gameId = "example-game";
        config.serverUrl = server.url();
        OverseaSdk sdk = OverseaSdk.getInstance();
        sdk.init(activity, config);
        for (int i = 0; i < 2000 && !sdk.isInitialized(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        System.out.println("initialized: " + sdk.isInitialized());
        for (ResourceResponse.Resource channel : sdk.getChannelResources()) {
            System.out.println("channel " + channel.platform + (channel.optional ? "" : " (not available on this device)"));
        }
        server.stop();
    }
}
