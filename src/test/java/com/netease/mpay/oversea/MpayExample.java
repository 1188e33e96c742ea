/*
 * Runs the SDK end to end under Robolectric, as a game would. A local MpayServer on a free port
 * backs init, and the test pumps the main looper until init finishes, then prints the channel
 * list. It then drives the login screen by clicking the first channel item and pumps again until
 * the callback stores a user. Both waits are bounded polling loops, so a run that never
 * initializes or never signs in still ends, printing what it got; nothing is asserted.
 */
package com.netease.mpay.oversea;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.task.LoginDispatcher;
import com.netease.mpay.oversea.task.LoginScene;
import com.netease.mpay.oversea.task.handlers.MpayActivity;
import com.netease.mpay.oversea.task.handlers.TransmissionData;
import com.netease.mpay.oversea.task.modules.response.ResourceResponse;
import com.netease.mpay.server.MpayServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The game's part (README: the SDK example): starts the server stand-in on a free port, inits the
 * SDK against it and prints the channels of the game config; then opens the login screen, where
 * the player picks the first channel, and prints the signed-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class MpayExample {
    @Test
    public void run() throws Exception {
        // Port 0 lets the server choose a free port, so the config takes its address from url()
        // instead of a fixed value.
        MpayServer server = MpayServer.start(0);
        System.out.println("server stand-in at " + server.url());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        MpayConfig config = new MpayConfig();
        config.gameId = "example-game";
        config.serverUrl = server.url();
        OverseaSdk sdk = OverseaSdk.getInstance();
        sdk.init(activity, config);
        // Init answers on the main looper, so idling the shadow looper runs the posted callbacks.
        // 2000 rounds of 5 ms cap the wait at about ten seconds plus idle time. If init never
        // completes, the loop falls through and the next line prints false.
        for (int i = 0; i < 2000 && !sdk.isInitialized(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        System.out.println("initialized: " + sdk.isInitialized());
        for (ResourceResponse.Resource channel : sdk.getChannelResources()) {
            System.out.println("channel " + channel.platform + (channel.enabled ? "" : " (not available on this device)"));
        }

        // A one-element array lets the anonymous callback hand the user back, because captured
        // locals must be effectively final; the loop below polls it.
        final User[] signedIn = new User[1];
        LoginDispatcher.openLogin(activity, new TransmissionData.LoginData(config.gameId, LoginScene.LOGIN, new MpayLoginCallback() {
            @Override
            public void onLoginSuccess(User user) {
                signedIn[0] = user;
                System.out.println("signed in: user " + user.uid + " through " + LoginType.fromValue(user.loginType));
            }

            @Override
            public void onFailure(int code, String msg) {
                System.out.println("login failed: " + code + " " + msg);
            }

            @Override
            public void onUserLogout() {
            }

            @Override
            public void onDialogFinish(User user) {
            }
        }));
        // openLogin only records an intent on the launching activity. The test builds MpayActivity
        // from that intent to get the channel list, and clicking child 0 picks the first channel.
        Activity screen = Robolectric.buildActivity(MpayActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ((ViewGroup) screen.findViewById(R.id.netease_mpay_oversea__channel_login_items)).getChildAt(0).performClick();
        // The click starts a further MpayActivity, which must also be built before the sign-in can
        // run on to onLoginSuccess.
        Robolectric.buildActivity(MpayActivity.class, shadowOf(screen).getNextStartedActivity()).setup();
        for (int i = 0; i < 2000 && signedIn[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        server.stop();
    }
}
