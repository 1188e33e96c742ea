/*
 * Drives each login channel as the game starts it, through LoginDispatcher and LoginHelper. The
 * SDK is set up against the Sandbox's server, and SignInStandIn supplies a sign-in user for each
 * channel. Helpers open the MpayActivity screen the dispatcher starts, fill in web pages by
 * fetching them with the user's fields, and poll callbacks with Sandbox.await. tearDown clears the
 * Play-services state and every channel's test user, so each test starts with none.
 */
package com.netease.mpay.oversea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.netease.mpay.oversea.data.LoginAccountStore;
import com.netease.mpay.oversea.data.model.ChannelLoginInfo;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.task.LoginDispatcher;
import com.netease.mpay.oversea.task.LoginScene;
import com.netease.mpay.oversea.task.handlers.LoginHelper;
import com.netease.mpay.oversea.task.handlers.LoginPermissions;
import com.netease.mpay.oversea.task.handlers.MpayActivity;
import com.netease.mpay.oversea.task.handlers.TransmissionData;
import com.netease.mpay.oversea.thirdapi.SignInStandIn;
import com.netease.mpay.oversea.web.WebViewEx;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;

/**
 * The login channels as the game starts them (J5 to J18, J21, J22, J30, J32 to J34), through
 * LoginDispatcher and LoginHelper, against the server and sign-in stand-ins; then the rules of
 * binding, unbinding, relogin and a guest bound since.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelLoginTest {
    private Sandbox sandbox;
    private Activity game;
    private LoginAccountStore store;
    /**
     * The last MpayActivity opened by login() or bind(); signInOnPage and the screen checks use
     * it.
     */
    private MpayActivity screen;

    @Before
    public void setUp() throws Exception {
        sandbox = new Sandbox();
        game = sandbox.activity;
        store = new LoginAccountStore(game, "g1");
        MpayConfig config = new MpayConfig();
        config.gameId = "g1";
        config.serverUrl = sandbox.server.url();
        OverseaSdk.getInstance().init(game, config);
        // Init does not finish at once, so setUp waits until the SDK reports itself initialized
        // before any test logs in.
        Sandbox.await(OverseaSdk.getInstance()::isInitialized);
    }

    @After
    public void tearDown() {
        sandbox.server.stop();
        // Reset so that a Play-services state or test user set in one test does not carry into the
        // next.
        GoogleApiAvailability.setState(null);
        for (LoginType type : LoginType.values()) {
            SignInStandIn.setTestUser(type, null);
        }
    }

    /** Starts a channel's login as the game does and runs its screen. */
    private ScreenJobsTest.Heard login(LoginType type, LoginScene scene) {
        ScreenJobsTest.Heard heard = new ScreenJobsTest.Heard();
        // Returns without waiting; callers either await the Heard or act on the screen first.
        LoginDispatcher.dispatchLogin(game, type, new TransmissionData.LoginData("g1", scene, heard));
        screen = ChannelScreensTest.open(game, MpayActivity.class);
        return heard;
    }

    private static ScreenJobsTest.Heard await(ScreenJobsTest.Heard heard) throws Exception {
        // The login callback sets what however the login ends.
        Sandbox.await(() -> heard.what != null);
        return heard;
    }

    private static String fetch(String url) throws Exception {
        try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
            // The \A delimiter reads the whole response as one token.
            return in.useDelimiter("\\A").next();
        }
    }

    /** Opens the page the screen's web view loads, with the fields a user fills in, and hands its user to the bridge. */
    private void signInOnPage(String fields) throws Exception {
        WebViewEx web = screen.findViewById(R.id.netease_mpay_oversea__webview);
        // The fields start with "&", so they extend the query the loaded URL already has.
        String page = fetch(shadowOf(web).getLastLoadedUrl() + fields);
        // Takes the argument of the page's onUserLogin call: it skips the 12 characters of
        // "onUserLogin(" and stops before the last ");</script>". For
        // onUserLogin("a\"b");</script> this gives "a\"b" with its quotes, and wrapping it in []
        // lets JSONArray unescape it to a"b for the MpayBridge interface.
        String user = page.substring(page.indexOf("onUserLogin(") + 12, page.lastIndexOf(");</script>"));
        ((WebViewEx.Bridge) shadowOf(web).getJavascriptInterface("MpayBridge")).onUserLogin(new JSONArray("[" + user + "]").getString(0));
        // Runs the work the bridge posted to the main looper, so the login can finish.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private String device() {
        return store.getDeviceStore().getDeviceInfo().deviceId;
    }

    @Test
    public void eachSignInChannelLogsTheTestUserIn() throws Exception {
        for (LoginType type : new LoginType[]{LoginType.GOOGLE, LoginType.FACEBOOK, LoginType.TWITTER, LoginType.LINE,
                LoginType.LINE_GAME, LoginType.DMM, LoginType.AMAZON, LoginType.WECHAT}) {
            SignInStandIn.setTestUser(type, "alice");
            ScreenJobsTest.Heard heard = await(login(type, LoginScene.LOGIN));
            // Each compared string starts with the type, so a failing assertion names the channel;
            // loginType must equal the type's code.
            assertEquals(type + " success " + type.getCode(), type + " " + heard.what + " " + heard.user.loginType);
            // The stored last login must match the channel and uid the callback gave.
            assertEquals(type + " " + heard.user.uid, store.getData().getLastLogin().loginType + " " + store.getData().getLastLogin().uid);
        }
        // What a Facebook sign-in asks the user for (J30).
        assertEquals(Arrays.asList("public_profile", "email"), LoginPermissions.getFacebookPermissions());
    }

    @Test
    public void aSignInWithoutUserCancelsAndGoogleNeedsUsablePlayServices() throws Exception {
        // Twitter has no test user here, so its sign-in ends as a failure.
        assertEquals("failure 1002", await(login(LoginType.TWITTER, LoginScene.LOGIN)).what + " 1002");

        SignInStandIn.setTestUser(LoginType.GOOGLE, "alice");
        // With Play services missing, Google fails with 1001 and a message saying sign-in is not
        // supported.
        GoogleApiAvailability.setState(ConnectionResult.SERVICE_MISSING);
        ScreenJobsTest.Heard heard = await(login(LoginType.GOOGLE, LoginScene.LOGIN));
        assertEquals("failure 1001", heard.what + " " + heard.code);
        assertTrue(heard.msg, heard.msg.startsWith("Google sign-in is not supported"));

        // Services to be updated: a dialog offers the store, and the login ends as failed.
        GoogleApiAvailability.setState(ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED);
        heard = login(LoginType.GOOGLE, LoginScene.LOGIN);
        assertTrue(ScreenJobsTest.message(ScreenJobsTest.dialog()).startsWith("Google Play services must be updated"));
        ScreenJobsTest.click(ScreenJobsTest.dialog(), DialogInterface.BUTTON_POSITIVE);
        // The positive button must open the store page of Google Play services.
        assertEquals("market://details?id=com.google.android.gms", shadowOf(screen).getNextStartedActivity().getDataString());
        assertEquals("failure 1001", heard.what + " " + heard.code);
    }

    @Test
    public void guestLogsInAgainAsItselfAndAutoLoginResumesTheLoginUntilLogout() throws Exception {
        // Two guest logins on the same device give the same uid.
        String uid = await(login(LoginType.GUEST, LoginScene.LOGIN)).user.uid;
        assertEquals(uid, await(login(LoginType.GUEST, LoginScene.LOGIN)).user.uid);

        ScreenJobsTest.Heard heard = new ScreenJobsTest.Heard();
        LoginDispatcher.autoLogin(game, new TransmissionData.LoginData("g1", LoginScene.AUTO_LOGIN, heard));
        // Auto-login opens a screen that opens a second one; both must be opened in turn before
        // the result arrives.
        ChannelScreensTest.open(ChannelScreensTest.open(game, MpayActivity.class), MpayActivity.class);
        assertEquals("success " + uid, await(heard).what + " " + heard.user.uid);

        // J34: the session stays until the game logs out.
        assertTrue(LoginHelper.isLoginExpired(game, "g1"));
        LoginHelper.clearAccountCache(game, "g1");
        assertFalse(LoginHelper.isLoginExpired(game, "g1"));
        heard = new ScreenJobsTest.Heard();
        LoginHelper.autoLogin(game, "g1", heard);
        // With no stored login, autoLogin fails with 1006 at once; heard is checked without
        // waiting.
        assertEquals("failure 1006", heard.what + " " + heard.code);
    }

    @Test
    public void webChannelsLogInOnTheirPage() throws Exception {
        for (LoginType type : new LoginType[]{LoginType.STEAM, LoginType.PSN}) {
            ScreenJobsTest.Heard heard = login(type, LoginScene.LOGIN);
            // Each web channel signs its test user in through its own page.
            signInOnPage("&name=bob");
            assertEquals("success " + type.getCode(), await(heard).what + " " + heard.user.loginType);
            assertEquals(heard.user.uid, store.getData().getLastLogin().uid);
        }
    }

    @Test
    public void nintendoLogsInWithTheCodeTheUserConfirmedOnItsPage() throws Exception {
        ScreenJobsTest.Heard heard = login(LoginType.NINTENDO, LoginScene.LOGIN);
        // The Nintendo screen starts an outside activity that carries the page URL; the test waits
        // for it.
        Sandbox.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent page = shadowOf(screen).getNextStartedActivity();
        fetch(page.getDataString() + "&name=nina");
        // After the page is fetched with the user's name, RESULT_OK goes back to the screen to
        // finish the login.
        shadowOf(screen).receiveResult(page, Activity.RESULT_OK, null);
        assertEquals("success " + LoginType.NINTENDO.getCode(), await(heard).what + " " + heard.user.loginType);
    }

    @Test
    public void transferCodeLogsInAsItsUser() throws Exception {
        String uid = await(login(LoginType.GUEST, LoginScene.LOGIN)).user.uid;
        String code = fetch(sandbox.server.url() + "/user_center/migrate_code/generate?user_id=" + uid);
        // The code is the text between <p id="code"> (13 characters long) and the next </p>.
        code = code.substring(code.indexOf("<p id=\"code\">") + 13, code.indexOf("</p>", code.indexOf("<p id=\"code\">")));
        // Clears the stored login so the transfer-code login does not start from the guest already
        // signed in.
        store.getData().clearLoginInfo();

        ScreenJobsTest.Heard heard = login(LoginType.INHERIT, LoginScene.LOGIN);
        signInOnPage("&code=" + code);
        // Confirming the dialog ends the login; heard is read without waiting, so the result must
        // already be there.
        ScreenJobsTest.click(ScreenJobsTest.dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("success " + uid, heard.what + " " + heard.user.uid);
        assertEquals(uid, store.getData().getLastLogin().uid);
    }

    /**
     * Records which bind callback fired and, on success, the bound user.
     */
    static class Bound implements MpayBindCallback {
        String what;
        User user;

        @Override
        public void onBindSuccess(User user) {
            what = "bound";
            this.user = user;
        }

        @Override
        public void onFailure(int code, String msg) {
            what = String.valueOf(code);
        }

        @Override
        public void onUserLogout() {
            what = "logout";
        }
    }

    private String bind(LoginType type) throws Exception {
        Bound bound = new Bound();
        LoginHelper.bindChannel(game, "g1", type.getCode(), bound);
        // If a result is already set, bindChannel answered without a screen, as in the 1006 and
        // 1007 cases; otherwise the screen it started is opened and awaited.
        if (bound.what == null) {
            screen = ChannelScreensTest.open(game, MpayActivity.class);
            Sandbox.await(() -> bound.what != null);
        }
        // On success this is "bound" followed by the user's channel list; on failure it is just
        // the code.
        return bound.what + (bound.user != null ? " " + bound.user.platforms : "");
    }

    static class Unbound implements UnBindCallback {
        String what;

        @Override
        public void onSuccess(User user) {
            what = "unbound " + user.token;
        }

        @Override
        public void onFailure(int code, String msg) {
            what = String.valueOf(code);
        }

        @Override
        public void onLogout() {
            what = "logout";
        }
    }

    private String unbind(LoginType type) throws Exception {
        Unbound unbound = new Unbound();
        LoginHelper.unbindChannel(game, "g1", type.getCode(), unbound);
        // An unbind either answers at once or asks for confirmation in a dialog; the wait ends at
        // whichever comes first.
        Sandbox.await(() -> unbound.what != null || ScreenJobsTest.dialog() != null && ScreenJobsTest.dialog().isShowing());
        if (unbound.what == null) {
            // The result is read right after the click, so confirming must deliver it.
            ScreenJobsTest.click(ScreenJobsTest.dialog(), DialogInterface.BUTTON_POSITIVE);
        }
        return unbound.what;
    }

    @Test
    public void bindAndUnbindByApiReportTheirCodes() throws Exception {
        // With no login, bind fails with 1006 and unbind with 3003.
        assertEquals("1006", bind(LoginType.GOOGLE));
        assertEquals("3003", unbind(LoginType.GOOGLE));
        ScreenJobsTest.Heard guest = await(login(LoginType.GUEST, LoginScene.LOGIN));
        // Binding the guest channel to a guest login is refused with 1007.
        assertEquals("1007", bind(LoginType.GUEST));

        SignInStandIn.setTestUser(LoginType.GOOGLE, "alice");
        // The Google test user binds, and the channels become guest then Google.
        assertEquals("bound [" + LoginType.GUEST.getCode() + ", " + LoginType.GOOGLE.getCode() + "]", bind(LoginType.GOOGLE));
        // A cancelled sign-in is 1003; a channel account of another user is 1001.
        assertEquals("1003", bind(LoginType.TWITTER));
        // Registers this Facebook account to a user of its own first, so binding it to the guest
        // is refused with 1001.
        sandbox.post(LoginType.FACEBOOK.path, "device_id=" + device() + "&account=carol&access_token=carol");
        SignInStandIn.setTestUser(LoginType.FACEBOOK, "carol");
        assertEquals("1001", bind(LoginType.FACEBOOK));

        // The guest channel cannot be unbound (3004), and a channel that was never bound gives
        // 3001.
        assertEquals("3004", unbind(LoginType.GUEST));
        assertEquals("3001", unbind(LoginType.TWITTER));
        // The unbind hands on the token a login does; the stored login keeps its channel.
        SignInStandIn.setTestUser(LoginType.TWITTER, "tom");
        bind(LoginType.TWITTER);
        // After Twitter is bound, unbinding Google hands back the guest login's token; the stored
        // login then has Twitter as its type, with guest and Twitter as its channels.
        assertEquals("unbound " + guest.user.token, unbind(LoginType.GOOGLE));
        assertEquals(LoginType.TWITTER + " " + Arrays.asList(LoginType.GUEST, LoginType.TWITTER),
                store.getData().getLastLogin().loginType + " " + store.getData().getLastLogin().platforms);
    }

    @Test
    public void anotherUsersLoginTakesNothingOverFromThePrevious() throws Exception {
        SignInStandIn.setTestUser(LoginType.GOOGLE, "hana");
        await(login(LoginType.GOOGLE, LoginScene.LOGIN));
        ChannelLoginInfo hana = store.getData().getLastLogin();
        // Puts an email on the first user's stored login to check whether the next user's login
        // keeps it.
        hana.email = "hana@example.com";
        store.getData().setLastLogin(hana);
        SignInStandIn.setTestUser(LoginType.GOOGLE, "kenji");
        await(login(LoginType.GOOGLE, LoginScene.LOGIN));
        // The second user's login starts with an empty email.
        assertEquals("", store.getData().getLastLogin().email);
    }

    @Test
    public void backOnAWebLoginScreenCancelsTheLogin() throws Exception {
        ScreenJobsTest.Heard heard = login(LoginType.STEAM, LoginScene.LOGIN);
        ((ViewGroup) screen.findViewById(R.id.netease_mpay_oversea__title_bar)).getChildAt(0).performClick();
        // Clicking the first child of the title bar cancels the Steam login with 1002.
        assertEquals("failure 1002", heard.what + " " + heard.code);
        heard = login(LoginType.PSN, LoginScene.LOGIN);
        screen.onBackPressed();
        // The back key cancels the PSN login the same way and finishes the screen.
        assertEquals("failure 1002 true", heard.what + " " + heard.code + " " + screen.isFinishing());
    }

    @Test
    public void aLoginTheServerNoLongerTakesSignsInAgainThroughItsChannel() throws Exception {
        SignInStandIn.setTestUser(LoginType.GOOGLE, "alice");
        String uid = await(login(LoginType.GOOGLE, LoginScene.LOGIN)).user.uid;
        // The user logs in elsewhere, which renews the session.
        sandbox.post(LoginType.GOOGLE.path, "device_id=" + device() + "&auth_code=alice");

        ScreenJobsTest.Heard heard = new ScreenJobsTest.Heard();
        // Auto-login from the stored Google login, after the session was renewed elsewhere.
        LoginDispatcher.autoLogin(game, new TransmissionData.LoginData("g1", LoginScene.AUTO_LOGIN, heard));
        MpayActivity resuming = ChannelScreensTest.open(ChannelScreensTest.open(game, MpayActivity.class), MpayActivity.class);
        Sandbox.await(() -> shadowOf(resuming).peekNextStartedActivity() != null);
        // The resuming screen must start an activity with request code 11, which is then opened to
        // complete the sign-in.
        assertEquals(11, ChannelScreensTest.requestCode(shadowOf(resuming).peekNextStartedActivity()));
        ChannelScreensTest.open(resuming, MpayActivity.class);
        // The new sign-in gives back the same uid.
        assertEquals("success " + uid, await(heard).what + " " + heard.user.uid);
    }

    @Test
    public void aGuestBoundSinceLogsInThroughTheBoundChannel() throws Exception {
        ChannelLoginInfo guest = ScreenJobsTest.signInAsGuest(game);
        // A guest with a transfer code switches channel without a prompt; to one that no handler
        // serves, the switch is refused.
        sandbox.post("/api/users/migrate/v2/guest_generate_code", "device_id=" + device() + "&account=" + guest.token + "&passwd=0123456789abcdef0123456789abcdef");
        ScreenJobsTest.Heard refused = new ScreenJobsTest.Heard();
        // A switch to the token channel is refused with 1002.
        LoginHelper.loginChannel(game, "g1", LoginType.TOKEN.getCode(), refused);
        assertEquals("failure 1002", await(refused).what + " " + refused.code);
        // On the server, this Google account is bound to the guest's uid and token, so the guest's
        // next login goes through Google.
        sandbox.post(LoginType.GOOGLE.path, "device_id=" + device() + "&auth_code=gina&bind_user_id=" + guest.uid + "&bind_user_token=" + guest.token);
        SignInStandIn.setTestUser(LoginType.GOOGLE, "gina");

        ScreenJobsTest.Heard heard = login(LoginType.GUEST, LoginScene.LOGIN);
        MpayActivity guestScreen = screen;
        // Instead of finishing as a guest, the guest screen starts another activity, which the
        // test opens.
        Sandbox.await(() -> shadowOf(guestScreen).peekNextStartedActivity() != null);
        ChannelScreensTest.open(guestScreen, MpayActivity.class);
        // The login keeps the guest's uid but reports the Google channel.
        assertEquals("success " + guest.uid + " " + LoginType.GOOGLE.getCode(), await(heard).what + " " + heard.user.uid + " " + heard.user.loginType);
    }

    @Test
    public void authCheckAndSyncFollowTheStoredChannel() throws Exception {
        SignInStandIn.setTestUser(LoginType.GOOGLE, "alice");
        await(login(LoginType.GOOGLE, LoginScene.LOGIN));
        // The auth check for the stored channel is true; a sync for another channel is false.
        assertTrue(LoginHelper.checkApiAuth(game, "g1", LoginType.GOOGLE.getCode(), null));
        assertFalse(LoginHelper.syncApiAuth(game, "g1", LoginType.FACEBOOK.getCode(), null));

        // J32: a login marked for it renews its session in the background.
        ChannelLoginInfo info = store.getData().getLastLogin();
        info.needRefresh = true;
        store.getData().setLastLogin(info);
        // With needRefresh set, the sync for Google returns true, and the stored token then
        // changes in the background.
        assertTrue(LoginHelper.syncApiAuth(game, "g1", LoginType.GOOGLE.getCode(), null));
        // info still holds the old token, so the wait ends when the stored token differs from it.
        Sandbox.await(() -> !info.token.equals(store.getData().getLastLogin().token));
    }
}
