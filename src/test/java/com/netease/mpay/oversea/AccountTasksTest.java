/*
 * Runs the account, role, order, feedback, guest-protection, screenshot and help-page tasks under
 * Robolectric against the Sandbox's local server. Tests that need a login first sign in as a guest
 * for game "g1". Results arrive on callbacks, so helpers record them in fields or one-element
 * arrays and poll with Sandbox.await until they are set.
 */
package com.netease.mpay.oversea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;

import com.netease.mpay.oversea.common.io.resource.ResourceCopier;
import com.netease.mpay.oversea.data.LoginAccountStore;
import com.netease.mpay.oversea.data.model.ChannelLoginInfo;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.task.AccountFetchTask;
import com.netease.mpay.oversea.task.CreateOrderTask;
import com.netease.mpay.oversea.task.TaskResult;
import com.netease.mpay.oversea.task.ErrorHandlingCallback;
import com.netease.mpay.oversea.task.FacebookLoginTask;
import com.netease.mpay.oversea.task.FeedbackTask;
import com.netease.mpay.oversea.task.GuestLoginTask;
import com.netease.mpay.oversea.task.ItemUploadTask;
import com.netease.mpay.oversea.task.LoginScene;
import com.netease.mpay.oversea.task.LoginTypesTask;
import com.netease.mpay.oversea.task.RoleInfoUploadTask;
import com.netease.mpay.oversea.task.RoleListTask;
import com.netease.mpay.oversea.task.ScreenshotSaveThread;
import com.netease.mpay.oversea.task.ServerApiCallback;
import com.netease.mpay.oversea.task.SmsCodeTask;
import com.netease.mpay.oversea.task.TokenVerifyTask;
import com.netease.mpay.oversea.task.modules.ApiError;
import com.netease.mpay.oversea.task.modules.request.DeviceUserRequest;
import com.netease.mpay.oversea.task.modules.response.BoundAccountsResponse;
import com.netease.mpay.oversea.task.modules.response.EntranceConfig;
import com.netease.mpay.oversea.task.modules.response.FlagResponse;
import com.netease.mpay.oversea.task.modules.response.HeadersResponse;
import com.netease.mpay.oversea.task.modules.response.LoginResponse;
import com.netease.mpay.oversea.task.modules.response.PlatformResponse;
import com.netease.mpay.oversea.task.modules.response.StringResponse;
import com.netease.mpay.oversea.task.modules.response.TokenResponse;
import com.netease.mpay.oversea.task.net.FetchUrl;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The account, role, order, feedback and help jobs of the tasks, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTasksTest {
    private Sandbox sandbox;
    private Activity activity;
    private LoginAccountStore store;

    @Before
    public void setUp() throws Exception {
        // Each test gets a new Sandbox, which provides the activity and the server; tearDown stops
        // that server.
        sandbox = new Sandbox();
        activity = sandbox.activity;
        // Reads the logins the tasks store for game "g1", so tests can check what a task saved.
        store = new LoginAccountStore(activity, "g1");
    }

    @After
    public void tearDown() {
        sandbox.server.stop();
    }

    /** A guest login, optionally with Facebook bound to it; returns the stored login. */
    private ChannelLoginInfo signIn(boolean withFacebook) throws Exception {
        LoginTasksTest.Outcome outcome = new LoginTasksTest.Outcome();
        new GuestLoginTask(activity, "g1", null, LoginScene.LOGIN, false, outcome).execute();
        // Waits for the guest login to finish, because the bind needs the guest's uid and token
        // from the store.
        outcome.await();
        if (withFacebook) {
            ChannelLoginInfo guest = store.getData().getLastLogin();
            LoginTasksTest.Outcome bound = new LoginTasksTest.Outcome();
            // Binds the Facebook account to the guest in the BIND_USER scene; the login is then
            // read again so it includes the bind.
            new FacebookLoginTask(activity, "g1", "fb-bob", "fb-token", guest.uid, guest.token, LoginScene.BIND_USER, null, bound).execute();
            bound.await();
        }
        return store.getData().getLastLogin();
    }

    /** Records the route ErrorHandlingCallback took. */
    static class Routed<T> extends ErrorHandlingCallback<T> {
        String route;
        T data;

        Routed(Activity activity) {
            super(activity, "g1", LoginScene.BIND_USER);
        }

        @Override
        public void onSuccess(T data) {
            this.data = data;
            route = "success";
        }

        @Override
        public void onAuthError(ApiError error) {
            route = "auth error";
        }

        @Override
        public void onServerError(ApiError error) {
            route = "server error";
        }

        @Override
        public void handleFailure(int code, ApiError error) {
            route = "failure " + code;
        }

        @Override
        public void onResult(String token, LoginResponse response) {
            route = "result";
        }

        Routed<T> await() throws Exception {
            // Polls until one of the overrides has set route.
            Sandbox.await(() -> route != null);
            return this;
        }
    }

    @Test
    public void loginTypesListsTheBoundChannelsAndKeepsTheNickname() throws Exception {
        ChannelLoginInfo login = signIn(true);
        Routed<BoundAccountsResponse> types = new Routed<BoundAccountsResponse>(activity);
        new LoginTypesTask(activity, "g1", login.uid, login.token, LoginType.FACEBOOK, false, types).execute();
        // The bound Facebook channel is listed after the guest one, and the stored login takes the
        // Facebook nickname.
        assertEquals(Arrays.asList(LoginType.GUEST, LoginType.FACEBOOK), types.await().data.platforms);
        assertEquals("fb-bob", store.getData().getLastLogin().nickname);
    }

    @Test
    public void unbindRemovesTheChannelFromTheStoredLogin() throws Exception {
        ChannelLoginInfo login = signIn(true);
        Routed<PlatformResponse> unbind = new Routed<PlatformResponse>(activity);
        new AccountFetchTask(activity, "g1", login.uid, login.token, LoginType.FACEBOOK, unbind).execute();
        // Unbinding Facebook leaves only the guest channel, both in the answer and in the stored
        // login.
        assertEquals(Arrays.asList(LoginType.GUEST), unbind.await().data.getPlatforms());
        assertEquals(Arrays.asList(LoginType.GUEST), store.getData().getLastLogin().platforms);
    }

    @Test
    public void roleListFetchesTheUserCentreEntrancesAndTheirIcons() throws Exception {
        ChannelLoginInfo login = signIn(false);
        Sandbox.Result<EntranceConfig> config = new Sandbox.Result<EntranceConfig>();
        new RoleListTask(activity, "g1", login.uid, login.token, config).execute();
        // The entrance at index 1 must be "migrate", and its icon must have been copied into the
        // game's local files.
        EntranceConfig.Entrance migrate = config.await().data.entrances.get(1);
        assertEquals("migrate", migrate.key);
        assertTrue(ResourceCopier.getFile(activity, "g1", migrate.icon).exists());
    }

    /** Uploads a role; returns the status message, prefixed with the code on failure. */
    private String uploadRole(ChannelLoginInfo account, String roleId) throws Exception {
        // A one-element array, because the anonymous callback can only write through a final
        // reference.
        final String[] status = new String[1];
        HashMap<String, String> role = new HashMap<String, String>();
        role.put("role_id", roleId);
        new RoleInfoUploadTask(activity, "g1", account, role, new RoleInfoUploadTask.RoleUploadCallback() {
            @Override
            public void onRoleUploaded(HeadersResponse response, String message) {
                // On success the role id comes from the response headers, so "r1" is echoed by the
                // answer; on failure the code comes first.
                status[0] = response.headers.get("role_id") + ": " + message;
            }

            @Override
            public void onRoleUploadFailed(int code, String reason, String message) {
                status[0] = code + ": " + message;
            }
        }).execute();
        // Polls until either callback has written the status.
        Sandbox.await(() -> status[0] != null);
        return status[0];
    }

    @Test
    public void roleUploadSendsTheRole() throws Exception {
        assertEquals("r1: " + activity.getString(R.string.netease_mpay_oversea__role_uploaded), uploadRole(signIn(false), "r1"));
    }

    @Test
    public void aFailedRoleIsSentAgainAndAnUploadedOneAnsweredLocally() throws Exception {
        ChannelLoginInfo login = signIn(false);
        // The same uid with the token "stale", so uploads with it fail with 10005.
        ChannelLoginInfo stale = new ChannelLoginInfo.Builder(login.uid, "stale", null, null, LoginType.GUEST, null, null).build();
        assertEquals("10005: " + activity.getString(R.string.netease_mpay_oversea__warnning), uploadRole(stale, "r1"));
        // The second failed upload gets the same warning, so the failed role was not kept as
        // uploaded.
        assertEquals("10005: " + activity.getString(R.string.netease_mpay_oversea__warnning), uploadRole(stale, "r1"));
        // With the valid token, r1 is uploaded.
        assertEquals("r1: " + activity.getString(R.string.netease_mpay_oversea__role_uploaded), uploadRole(login, "r1"));
        // The stale token that failed before now succeeds with the role_upload text instead of
        // role_uploaded, since r1 is already uploaded.
        assertEquals("r1: " + activity.getString(R.string.netease_mpay_oversea__role_upload), uploadRole(stale, "r1"));
    }

    @Test
    public void createOrderSendsTheOrderAndGivesItsPaymentPage() throws Exception {
        ChannelLoginInfo login = signIn(false);
        String deviceId = store.getDeviceStore().getDeviceInfo().deviceId;
        Sandbox.Result<TokenResponse> order = new Sandbox.Result<TokenResponse>();
        // Orders 2 of "Gem pack" at 0.99 USD for server "s1"; the token in the response is the
        // payment page URL, which is fetched next.
        new CreateOrderTask(activity, "g1", "Gem pack", login, 1, deviceId, "game-order-1", "gems100", "USD", 2, 0.99f,
                new JSONObject().put("server", "s1"), order).execute();
        String page = new String(FetchUrl.fetch(order.await().data.token, new HashMap<String, String>(), null).content);
        // The page must show the item, count, price and currency, and show the order as unpaid.
        assertTrue(page, page.contains("Gem pack x 2: 0.99 USD"));
        assertTrue(page.contains("unpaid"));
    }

    /** Runs an upload of the queue; returns once its answer is handled. */
    private void uploadItems(ChannelLoginInfo account, String role) throws Exception {
        final boolean[] done = new boolean[1];
        HashMap<String, String> item = new HashMap<String, String>();
        item.put("purchase_token", "pt-" + role);
        new ItemUploadTask(activity, "g1", account, role, item) {
            @Override
            protected void onPostPerform(TaskResult info, ServerApiCallback callback) {
                super.onPostPerform(info, callback);
                // done is set only after super.onPostPerform, so await returns once the task has
                // handled the answer.
                done[0] = true;
            }
        }.uploadPending();
        Sandbox.await(() -> done[0]);
    }

    @Test
    public void googleOrdersStayQueuedUntilAnUploadSucceeds() throws Exception {
        ChannelLoginInfo login = signIn(false);
        // The stale token makes the upload fail, so the queue keeps one entry.
        uploadItems(new ChannelLoginInfo.Builder(login.uid, "stale", null, null, LoginType.GUEST, null, null).build(), "role-1");
        assertEquals(1, store.items().loadAll().size());
        uploadItems(login, "role-2");
        // An upload with the valid token empties the queue.
        assertTrue(store.items().loadAll().isEmpty());
    }

    @Test
    public void feedbackSendsTheContactEmailInBothForms() throws Exception {
        ChannelLoginInfo login = signIn(false);
        // The direct submit must return SUCCESS; the task form with the login token must then end
        // with no error.
        assertEquals(MpayFeedbackResult.SUCCESS, FeedbackTask.submitFeedback(activity, "g1", login.uid, "me@example.com").code);

        Sandbox.Result<Object> sent = new Sandbox.Result<Object>();
        new FeedbackTask(activity, "g1", login.uid, "me@example.com", login.token, sent).execute();
        assertEquals(null, sent.await().error);
    }

    @Test
    public void guestProtectionGuidesUntilAMigrateCodeExists() throws Exception {
        ChannelLoginInfo login = signIn(false);
        Sandbox.Result<FlagResponse> guidance = new Sandbox.Result<FlagResponse>();
        new TokenVerifyTask(activity, "g1", login.uid, login.token, guidance).execute();
        // A new guest is flagged for guidance.
        assertTrue(guidance.await().data.value);

        Sandbox.Result<StringResponse> code = new Sandbox.Result<StringResponse>();
        new SmsCodeTask(activity, "g1", login.uid, login.token, "secret", code).execute();
        // The SmsCodeTask answer must be a 10-character code.
        assertEquals(10, code.await().data.result.length());

        Sandbox.Result<FlagResponse> after = new Sandbox.Result<FlagResponse>();
        new TokenVerifyTask(activity, "g1", login.uid, login.token, after).execute();
        // Once the code exists, the flag is false.
        assertFalse(after.await().data.value);
    }

    @Test
    public void screenshotIsSavedToTheCameraFolderAndScanned() throws Exception {
        // A 4x4 bitmap, which the supplier hands to the thread to save as shot.png.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ScreenshotSaveThread thread = new ScreenshotSaveThread(activity, "shot.png", () -> bitmap);
        thread.start();
        // join waits for the thread, so the file and the broadcast exist when they are checked.
        thread.join();
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/shot.png");
        assertTrue(file.length() > 0);
        // The thread recycles the bitmap after saving.
        assertTrue(bitmap.isRecycled());
        // The first broadcast the application sent must be a media-scanner request for the file.
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
    }

    @Test
    public void helpUrlsOpenTheServersHelpPages() throws Exception {
        // The help URL for error code 102 must lead to a page naming that error; the review URL
        // must lead to a page containing "Review".
        String help = DeviceUserRequest.ClientHelpRequest.requestClientHelp(activity, "g1", "dev-1", "u1", 102);
        assertTrue(new String(FetchUrl.fetch(help, new HashMap<String, String>(), null).content).contains("Error 102."));
        String review = DeviceUserRequest.ReviewHelpRequest.requestReview(activity, "g1");
        assertTrue(new String(FetchUrl.fetch(review, new HashMap<String, String>(), null).content).contains("Review"));
    }
}
