/*
 * Runs each login task against the Sandbox server and checks both the LoginResponse it reports and
 * the login that LoginAccountStore saved afterwards. Every task reports to an ApiCallback, and
 * Outcome records which of its four methods fired as a route label. login starts a task through a
 * Start lambda and polls until a route is set. google and guest wrap the two tasks used most, and
 * assertSaved ties the response to the stored last login. A fresh Sandbox and store for each test
 * keep saved logins from carrying over between tests.
 */
package com.netease.mpay.oversea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.netease.mpay.oversea.data.LoginAccountStore;
import com.netease.mpay.oversea.data.model.AccountInfo;
import com.netease.mpay.oversea.data.model.ChannelLoginInfo;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.task.AccessTokenTask;
import com.netease.mpay.oversea.task.AmazonLoginTask;
import com.netease.mpay.oversea.task.AuthCodeLoginTask;
import com.netease.mpay.oversea.task.DmmLoginTask;
import com.netease.mpay.oversea.task.FacebookLoginTask;
import com.netease.mpay.oversea.task.GoogleLoginTask;
import com.netease.mpay.oversea.task.GuestLoginTask;
import com.netease.mpay.oversea.task.LoginCodeTask;
import com.netease.mpay.oversea.task.LoginScene;
import com.netease.mpay.oversea.task.TokenLoginTask;
import com.netease.mpay.oversea.task.TwitterLoginTask;
import com.netease.mpay.oversea.task.UserInfoTask;
import com.netease.mpay.oversea.task.handlers.callback.ApiCallback;
import com.netease.mpay.oversea.task.modules.ApiError;
import com.netease.mpay.oversea.task.modules.response.AccountResponse;
import com.netease.mpay.oversea.task.modules.response.LoginResponse;
import com.netease.mpay.oversea.task.net.FetchUrl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.HashMap;

/**
 * The server side of every login channel (the login tasks against the server stand-in), and the
 * routing of their failures through ErrorHandlingCallback.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTasksTest {
    private Sandbox sandbox;
    /**
     * The store is opened on the same activity and game id the tasks use, so it reads what they
     * saved.
     */
    private LoginAccountStore store;

    @Before
    public void setUp() throws Exception {
        sandbox = new Sandbox();
        store = new LoginAccountStore(sandbox.activity, "g1");
    }

    @After
    public void tearDown() {
        sandbox.server.stop();
    }

    /** What a login task handed to its ApiCallback. */
    static class Outcome implements ApiCallback {
        /**
         * route stays null until a callback fires, and await polls on exactly that. Each callback
         * sets its own label.
         */
        String route;
        LoginResponse response;
        /**
         * code is set only by onFailure and stays 0 on every other route.
         */
        int code;

        @Override
        public void onSuccess(String token, LoginResponse response, boolean guest) {
            // The token and guest arguments are not kept; the token is checked through the
            // response instead.
            this.response = response;
            route = "success";
        }

        @Override
        public void onRoleError(ApiError result) {
            route = "server error";
        }

        @Override
        public void onLogout(ApiError error) {
            route = "auth error";
        }

        @Override
        public void onFailure(int code, ApiError error) {
            this.code = code;
            route = "failure";
        }

        Outcome await() throws Exception {
            // Any route ends the wait, and the Outcome is returned so callers can chain a field
            // read.
            Sandbox.await(() -> route != null);
            return this;
        }
    }

    /**
     * Lets a test pass a task's construction and execute as a lambda, so one record-and-wait path
     * serves every channel.
     */
    interface Start {
        void run(ApiCallback callback);
    }

    private Outcome login(Start start) throws Exception {
        Outcome outcome = new Outcome();
        start.run(outcome);
        return outcome.await();
    }

    private Outcome google(String authCode, String bindUserId, String bindToken) throws Exception {
        // The arguments are the auth code, then a bind user id and token. Passing a bind pair asks
        // the server to attach the account to that user instead of signing in.
        return login(cb -> new GoogleLoginTask(sandbox.activity, "g1", authCode, null, bindUserId, bindToken, LoginScene.LOGIN, cb).execute());
    }

    private Outcome guest(String account) throws Exception {
        // A null account asks for a new guest, and a stored account name logs in as that guest.
        return login(cb -> new GuestLoginTask(sandbox.activity, "g1", account, LoginScene.LOGIN, false, cb).execute());
    }

    private void assertSaved(Outcome outcome, LoginType type) {
        // The stored last login and the response must agree on uid, token and channel. A task that
        // saved a different session or labelled its channel wrongly fails here.
        ChannelLoginInfo saved = store.getData().getLastLogin();
        assertEquals(outcome.response.userId, saved.uid);
        assertEquals(outcome.response.token, saved.token);
        assertEquals(type, saved.loginType);
        assertEquals(type, outcome.response.loginType);
    }

    @Test
    public void guestLoginCreatesAGuestThenLogsInAsTheStoredOne() throws Exception {
        Outcome created = guest(null);
        assertSaved(created, LoginType.GUEST);
        // Creating the guest also stores its display name as the account name, and the second
        // login below sends that name.
        assertEquals(created.response.displayName, store.getAccountName());

        Outcome again = guest(store.getAccountName());
        assertEquals(created.response.userId, again.response.userId);
        assertSaved(again, LoginType.GUEST);
    }

    @Test
    public void tokenLoginResumesTheStoredSessionUnderItsChannel() throws Exception {
        Outcome signedIn = google("ann", null, null);
        // The saved Google login is resumed under AUTO_LOGIN. It must return the same user and be
        // saved again under GOOGLE.
        Outcome resumed = login(cb -> new TokenLoginTask(sandbox.activity, "g1", store.getData().getLastLogin(), LoginScene.AUTO_LOGIN, cb).execute());
        assertEquals(signedIn.response.userId, resumed.response.userId);
        assertSaved(resumed, LoginType.GOOGLE);
    }

    @Test
    public void signInTasksSendTheirChannelsCredentialAndSaveTheLogin() throws Exception {
        // Each row holds the expected channel, the credential sent, and the task that sends it.
        // LINE and LINE_GAME share AccessTokenTask and differ only by the LoginType passed.
        Object[][] channels = {
                {LoginType.GOOGLE, "g-user", (Start) cb -> new GoogleLoginTask(sandbox.activity, "g1", "g-user", null, null, null, LoginScene.LOGIN, cb).execute()},
                {LoginType.FACEBOOK, "fb-user", (Start) cb -> new FacebookLoginTask(sandbox.activity, "g1", "fb-user", "fb-token", null, null, LoginScene.LOGIN, null, cb).execute()},
                {LoginType.TWITTER, "tw-user", (Start) cb -> new TwitterLoginTask(sandbox.activity, "g1", "tw-user", null, null, null, LoginScene.LOGIN, cb).execute()},
                {LoginType.LINE, "line-user", (Start) cb -> new AccessTokenTask(sandbox.activity, "g1", "line-user", LoginType.LINE, null, null, LoginScene.LOGIN, null, false, cb).execute()},
                {LoginType.LINE_GAME, "lg-user", (Start) cb -> new AccessTokenTask(sandbox.activity, "g1", "lg-user", LoginType.LINE_GAME, null, null, LoginScene.LOGIN, null, false, cb).execute()},
                {LoginType.AMAZON, "amz-user", (Start) cb -> new AmazonLoginTask(sandbox.activity, "g1", "amz-user", null, null, LoginScene.LOGIN, null, cb).execute()},
                {LoginType.DMM, "dmm-user", (Start) cb -> new DmmLoginTask(sandbox.activity, "g1", "dmm-user", null, null, LoginScene.LOGIN, null, cb).execute()},
                {LoginType.WECHAT, "wx-user", (Start) cb -> new AuthCodeLoginTask(sandbox.activity, "g1", "wx-user", LoginType.WECHAT, null, null, LoginScene.LOGIN, null, false, cb).execute()},
        };
        for (Object[] channel : channels) {
            // Each task runs to completion before the next one starts, so assertSaved always sees
            // that channel's login as the last one.
            Outcome outcome = login((Start) channel[2]);
            // The stand-in names a new user after the credential its channel's parameter carried.
            assertEquals(channel[1], outcome.response.displayName);
            assertSaved(outcome, (LoginType) channel[0]);
        }
    }

    @Test
    public void nintendoLogsInWithAConfirmedLoginCode() throws Exception {
        Sandbox.Result<AccountResponse> code = new Sandbox.Result<AccountResponse>();
        // UserInfoTask supplies the login code here: its sessionToken is the URL fetched below,
        // and its userId is the code given to LoginCodeTask.
        new UserInfoTask(sandbox.activity, "g1", code).execute();
        code.await();
        // The user confirms the code on the login page.
        FetchUrl.fetch(code.data.sessionToken + "&name=nin-user", new HashMap<String, String>(), null);

        Outcome outcome = login(cb -> new LoginCodeTask(sandbox.activity, "g1", code.data.userId, LoginType.NINTENDO, null, null, LoginScene.LOGIN, null, false, cb).execute());
        assertEquals("nin-user", outcome.response.displayName);
        assertSaved(outcome, LoginType.NINTENDO);
    }

    @Test
    public void bindingAddsTheChannelToTheSignedInUser() throws Exception {
        Outcome signedIn = guest(null);
        Outcome bound = login(cb -> new FacebookLoginTask(sandbox.activity, "g1", "fb-bob", "fb-token",
                signedIn.response.userId, signedIn.response.token, LoginScene.BIND_USER, null, cb).execute());
        // Binding keeps the guest's user id and lists both platforms, guest first, and the saved
        // login now carries FACEBOOK as its channel.
        assertEquals(signedIn.response.userId, bound.response.userId);
        assertEquals(Arrays.asList(LoginType.GUEST, LoginType.FACEBOOK), bound.response.platforms);
        assertSaved(bound, LoginType.FACEBOOK);
    }

    @Test
    public void failuresAreRoutedByTheirCode() throws Exception {
        // 100: a session the server does not know.
        ChannelLoginInfo stale = new ChannelLoginInfo.Builder("u0", "stale", null, null, LoginType.GOOGLE, null, null).build();
        // The stale login is built locally with a token the server never issued.
        assertEquals("auth error", login(cb -> new TokenLoginTask(sandbox.activity, "g1", stale, LoginScene.AUTO_LOGIN, cb).execute()).route);

        // 2003: the Google account belongs to another user.
        google("carol", null, null);
        // Signing in as carol first makes that Google account belong to her before the new guest
        // tries to bind it.
        Outcome other = guest(null);
        assertEquals("server error", google("carol", other.response.userId, other.response.token).route);

        // Others: 102, no auth code sent.
        Outcome missing = google(null, null, null);
        assertEquals("failure", missing.route);
        assertEquals(102, missing.code);

        // 104: an unknown guest. Nothing is reported until the user confirms; then a new guest logs in.
        Outcome unknown = new Outcome();
        new GuestLoginTask(sandbox.activity, "g1", "nobody", LoginScene.LOGIN, false, unknown).execute();
        // The wait is on the dialog, since the callback has not fired yet.
        Sandbox.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertNull(unknown.route);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("success", unknown.await().route);
        // The new guest is named with the guest- prefix, unlike the unknown name that was sent.
        assertTrue(unknown.response.displayName.startsWith("guest-"));

        // 2002: a device the server does not know.
        AccountInfo device = new AccountInfo();
        device.deviceId = "dev-gone";
        // Saving the device info replaces the stored device, so the next guest login sends the
        // unknown id.
        store.getDeviceStore().saveDeviceInfo(device);
        assertEquals("auth error", guest(null).route);
    }
}
