/*
 * Drives the SDK's login, switch, bind, payment and feedback screens inside Robolectric against
 * the Sandbox server, checking what each screen shows and what it reports back. setUp initializes
 * OverseaSdk and blocks until it is initialized and every channel resource's background and small
 * icon exist on disk, so the screens can draw their images. Each test then signs in, asks
 * LoginDispatcher or SelectBindHandler to launch a screen, and uses open to start the intent that
 * launch recorded. The static helpers render views to PNG, read row labels, and build every grid
 * row, while the shared Heard listener records what the SDK reports to the game.
 */
package com.netease.mpay.oversea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.mpay.oversea.common.io.resource.ResourceCopier;
import com.netease.mpay.oversea.data.LoginAccountStore;
import com.netease.mpay.oversea.data.model.ChannelLoginInfo;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.task.CreateOrderTask;
import com.netease.mpay.oversea.task.FacebookLoginTask;
import com.netease.mpay.oversea.task.LoginDispatcher;
import com.netease.mpay.oversea.task.LoginScene;
import com.netease.mpay.oversea.task.handlers.ChannelItem;
import com.netease.mpay.oversea.task.handlers.ChannelLoginActivity;
import com.netease.mpay.oversea.task.handlers.LoginAction;
import com.netease.mpay.oversea.task.handlers.MpayActivity;
import com.netease.mpay.oversea.task.handlers.MpayUserCenterActivity;
import com.netease.mpay.oversea.task.handlers.SelectBindHandler;
import com.netease.mpay.oversea.task.handlers.TransmissionData;
import com.netease.mpay.oversea.task.modules.response.LoginResponse;
import com.netease.mpay.oversea.task.modules.response.ResourceResponse;
import com.netease.mpay.oversea.task.modules.response.TokenResponse;
import com.netease.mpay.oversea.web.WebViewEx;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The screens that start a channel's login, opened as the game opens them: the login screen (J4),
 * switch account (J20), bind and unbind (J21, J22), the payment page (J26), feedback; and the rules
 * of the login screen's channel list. Each screen is saved to target/screens/ to look at.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChannelScreensTest {
    /**
     * A new Sandbox is created for each test in setUp. Its activity plays the game and its server
     * answers the SDK's requests until tearDown stops it.
     */
    private Sandbox sandbox;
    private Activity game;
    /**
     * One listener is passed into every launch in a test. Tests read its what, code and user
     * fields after a screen ends.
     */
    private final ScreenJobsTest.Heard heard = new ScreenJobsTest.Heard();

    @Before
    public void setUp() throws Exception {
        sandbox = new Sandbox();
        game = sandbox.activity;
        MpayConfig config = new MpayConfig();
        config.gameId = "g1";
        // Pointing serverUrl at the sandbox sends every request the SDK makes in these tests to
        // that server.
        config.serverUrl = sandbox.server.url();
        OverseaSdk.getInstance().init(game, config);
        // The test polls here rather than assuming init is done, because getChannelResources below
        // needs the configuration init loads.
        Sandbox.await(OverseaSdk.getInstance()::isInitialized);
        for (ResourceResponse.Resource resource : OverseaSdk.getInstance().getChannelResources()) {
            // Both files of each resource must exist before the tests go on, so screenshots and
            // icon lookups do not race the copy into the game's folder.
            Sandbox.await(() -> ResourceCopier.getFile(game, "g1", resource.source.background).exists()
                    && ResourceCopier.getFile(game, "g1", resource.source.smallIcon).exists());
        }
    }

    @After
    public void tearDown() {
        sandbox.server.stop();
    }

    /** Starts the screen the launcher started, as the system would. */
    static <T extends Activity> T open(Activity from, Class<T> type) {
        // Each call to getNextStartedActivity removes the oldest intent the launcher recorded, so
        // each call to open uses up one launch. If nothing was started the intent is null and the
        // next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // This fails early when the launcher chose a different activity class than the test
        // expects.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup drives the activity through create, start, resume and visible, so its views are
        // laid out and have a size before shot draws them.
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        // Runs whatever the screen posted to the main looper while starting, before the caller
        // inspects it.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * Draws the view at its current size into an ARGB bitmap and writes it as a PNG at full
     * quality, named after the screen. The view must already be laid out, because createBitmap
     * throws on a width or height of zero.
     */
    static void shot(View view, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and mkdirs leaves an existing folder as
        // it is.
        new File("target/screens").mkdirs();
        try (OutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Collects, in child order, the text of the TextView with textId inside each row. A row
     * without that id gives a NullPointerException, so callers must pass the id their row layout
     * uses.
     */
    static List<String> texts(ViewGroup rows, int textId) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            texts.add(((TextView) rows.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** The rows of a grid, whether or not they fit on the screen. */
    static ViewGroup rows(GridView grid) {
        // The adapter builds a fresh view for every position, instead of the grid's children,
        // which cover only the rows laid out on screen. The detached LinearLayout only serves as
        // their parent. These are new views, so after the adapter's data changes a caller must
        // call rows again to see the change.
        LinearLayout rows = new LinearLayout(grid.getContext());
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            rows.addView(grid.getAdapter().getView(i, null, rows));
        }
        return rows;
    }

    static int requestCode(Intent started) {
        // Reads the request code the screen put into the launched intent; 0 means none was set.
        return started.getIntExtra("request_code", 0);
    }

    @Test
    public void loginScreenShowsTwoChannelsAndMoreThenStartsTheTappedChannel() throws Exception {
        // A stored guest login comes first, which is why the first entry reads Guest and the
        // last-login label appears.
        ScreenJobsTest.signInAsGuest(game);
        LoginDispatcher.channelLogin(game, new TransmissionData.LoginData("g1", LoginScene.LOGIN, heard));
        MpayActivity screen = open(game, MpayActivity.class);
        ViewGroup items = screen.findViewById(R.id.netease_mpay_oversea__channel_login_items);
        // The middle label is read back from the screen itself, so only the shape is pinned:
        // exactly three entries, with Guest first and More last.
        assertEquals(Arrays.asList("Guest", texts(items, R.id.netease_mpay_oversea__switch_channel_text).get(1), "More"),
                texts(items, R.id.netease_mpay_oversea__switch_channel_text));
        TextView last = screen.findViewById(R.id.netease_mpay_oversea__channel_login_last_text);
        assertEquals("Last login", last.getText().toString());
        shot(screen.getWindow().getDecorView(), "login");

        // "More" lists every channel in a dialog; a tap there starts that channel's login.
        items.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The More dialog is expected as the second fragment in the manager, after the one present
        // when the screen opened.
        DialogFragment more = (DialogFragment) ((FragmentActivity) screen).getSupportFragmentManager().getFragments().get(1);
        GridView grid = more.getDialog().findViewById(R.id.netease_mpay_oversea__channel_login_more_items);
        shot(more.getDialog().getWindow().getDecorView(), "login_more");
        // The dialog's grid may not lay out every channel in the test window, so its rows are
        // built from the adapter.
        ViewGroup rows = rows(grid);
        List<String> all = texts(rows, R.id.netease_mpay_oversea__switch_channel_text);
        assertTrue(all.toString(), all.containsAll(Arrays.asList("Guest", "Steam", "PlayStation Network", "Nintendo", "Transfer code")));
        rows.getChildAt(all.indexOf("Guest")).performClick();
        // Tapping a channel in the dialog starts another screen for result rather than finishing,
        // and its request code shows which login began.
        assertEquals(12, requestCode(shadowOf(screen).getNextStartedActivityForResult().intent));

        // Closing the screen cancels the login.
        screen.findViewById(R.id.netease_mpay_oversea__close).performClick();
        assertTrue(screen.isFinishing());
        // The close reaches the listener at once as a failure with its code, without idling the
        // looper.
        assertEquals("failure 1002", heard.what + " " + heard.code);
    }

    @Test
    public void loginWithUiShowsTheChannelsWhereLoginResumesTheStoredLogin() throws Exception {
        ScreenJobsTest.signInAsGuest(game);
        // The with-UI entry point shows the three-entry channel list even though a login is
        // stored.
        LoginDispatcher.openLoginWithUI(game, new TransmissionData.LoginDataWithUI("g1", LoginScene.LOGIN, false, heard));
        MpayActivity screen = open(game, MpayActivity.class);
        assertEquals(3, ((ViewGroup) screen.findViewById(R.id.netease_mpay_oversea__channel_login_items)).getChildCount());

        // With a login stored, the plain entry point skips the list: the screen it opens starts
        // another activity for result and finishes right away.
        LoginDispatcher.openLogin(game, new TransmissionData.LoginData("g1", LoginScene.LOGIN, heard));
        MpayActivity resuming = open(game, MpayActivity.class);
        assertEquals(24, requestCode(shadowOf(resuming).getNextStartedActivityForResult().intent));
        assertTrue(resuming.isFinishing());
    }

    /** The result a channel's login screen ends with. */
    static Intent channelResult(LoginAction.Base result) {
        Activity channel = Robolectric.buildActivity(Activity.class).setup().get();
        new LoginAction(channel).setResult(result, null);
        return shadowOf(channel).getResultIntent();
    }

    @Test
    public void switchScreenListsTheOtherChannelsAndHandsOnTheChosenLogin() throws Exception {
        LoginTasksTest.Outcome signedIn = new LoginTasksTest.Outcome();
        // A stored Facebook login comes first; the switch screen then offers other channels and
        // leaves Guest out.
        new FacebookLoginTask(game, "g1", "fb-bob", "fb-token", null, null, LoginScene.LOGIN, null, signedIn).execute();
        signedIn.await();
        LoginDispatcher.openChannelWithUI(game, new TransmissionData.LoginDataWithUI("g1", LoginScene.SWITCH_ACCOUNT, false, heard));
        MpayUserCenterActivity screen = open(game, MpayUserCenterActivity.class);
        TextView tips = screen.findViewById(R.id.netease_mpay_oversea__select_login_channels_tips);
        assertEquals("Choose the account to play with.", tips.getText().toString());
        // The grid's labels are read through the adapter, so channels lying off screen are counted
        // too.
        List<String> channels = texts(rows((GridView) screen.findViewById(R.id.netease_mpay_oversea__login_channel_list)), R.id.netease_mpay_oversea__switch_channel_text);
        assertFalse(channels.contains("Guest"));
        assertTrue(channels.toString(), channels.containsAll(Arrays.asList("Steam", "PlayStation Network", "Nintendo")));
        shot(screen.getWindow().getDecorView(), "switch");

        // A tap starts that channel's login; its outcome is the screen's.
        rows((GridView) screen.findViewById(R.id.netease_mpay_oversea__login_channel_list)).getChildAt(channels.indexOf("Nintendo")).performClick();
        // The tap starts the channel's login for result. The test answers that request directly
        // instead of running the channel's screen.
        Intent login = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(29, requestCode(login));
        // The response belongs to a new uid, u9, with a single NINTENDO platform, so success can
        // only have come from this result and not from the stored login.
        LoginResponse response = new LoginResponse("u9", "Nin", "nin@example.com", "tk", null, "{}", false, new ArrayList<LoginType>(Arrays.asList(LoginType.NINTENDO)));
        response.loginType = LoginType.NINTENDO;
        // receiveResult delivers the channel's result to the switch screen. The switch screen
        // passes the user on to the listener as a success and then finishes.
        shadowOf(screen).receiveResult(login, Activity.RESULT_OK, channelResult(new LoginAction.Success(LoginScene.SWITCH_ACCOUNT, "dev-1", response)));
        assertEquals("success u9", heard.what + " " + heard.user.uid);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void bindScreenListsTheBoundChannelsBindsAnotherAndUnbindsOne() throws Exception {
        ChannelLoginInfo guest = ScreenJobsTest.signInAsGuest(game);
        // The stored device id is sent with the bind request below.
        String device = new LoginAccountStore(game, "g1").getDeviceStore().getDeviceInfo().deviceId;
        // Steam's web login binds it, which renews the session.
        guest.token = sandbox.post(LoginType.STEAM.path, "device_id=" + device + "&access_token=steam-bob&bind_user_id=" + guest.uid
                + "&bind_user_token=" + guest.token).getJSONObject("user").getString("token");
        // The bind returned a renewed token, so the stored last login is updated to carry the
        // token the bind screen will use.
        new LoginAccountStore(game, "g1").getData().setLastLogin(guest);
        SelectBindHandler.launch(game, new TransmissionData.LoginDataWithUI("g1", LoginScene.BIND_USER, false, heard));
        MpayUserCenterActivity screen = open(game, MpayUserCenterActivity.class);
        GridView grid = screen.findViewById(R.id.netease_mpay_oversea__bind_channel_list);
        // The grid gets its adapter only after the bound accounts arrive, so the test waits for it
        // before reading rows.
        Sandbox.await(() -> grid.getAdapter() != null);
        ViewGroup rows = rows(grid);
        // Row names read as Bind followed by the channel label, as in Bind Steam or Bind PSN.
        List<String> names = texts(rows, R.id.netease_mpay_oversea__bind_channel_name);
        assertFalse(names.contains("Guest"));
        View steam = rows.getChildAt(names.indexOf("Bind Steam"));
        // A bound row shows the channel's user name, here the access token posted above, and an
        // Unbind label.
        assertEquals("steam-bob Unbind", ((TextView) steam.findViewById(R.id.netease_mpay_oversea__bind_channel_username)).getText() + " "
                + ((TextView) steam.findViewById(R.id.netease_mpay_oversea__unbind_text)).getText());
        View psn = rows.getChildAt(names.indexOf("Bind PSN"));
        // An unbound row shows its Bind label instead.
        assertEquals(View.VISIBLE, psn.findViewById(R.id.netease_mpay_oversea__bind_text).getVisibility());
        shot(screen.getWindow().getDecorView(), "bind");

        // An unbound channel starts its login to bind.
        psn.performClick();
        // Tapping the unbound PSN row opens a web login for result rather than a dialog.
        Intent login = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(25, requestCode(login));
        // The web screen's parameters arrive as a parcelable under data inside a bundle that is
        // also under data.
        TransmissionData.WebData data = login.getBundleExtra("data").getParcelable("data");
        // The web login opens the SDK's PSN address in BIND_USER mode.
        assertEquals(OverseaSdk.getInstance().getPsnUrl() + " BIND_USER", data.url + " " + data.mode);

        // A bound one asks, then unbinds (J22).
        steam.performClick();
        // The positive button of the confirm dialog sends the unbind. A second dialog then carries
        // the outcome, which the test polls for.
        ScreenJobsTest.click(ScreenJobsTest.dialog(), DialogInterface.BUTTON_POSITIVE);
        Sandbox.await(() -> ScreenJobsTest.message(ScreenJobsTest.dialog()).equals("The account was unbound."));
        // The row is rebuilt because views built earlier show the old state. The earlier names
        // list is reused on the assumption that the row order does not change.
        steam = rows(grid).getChildAt(names.indexOf("Bind Steam"));
        assertEquals(View.VISIBLE, steam.findViewById(R.id.netease_mpay_oversea__bind_text).getVisibility());
        // After the unbind, only the guest platform remains on the user.
        assertEquals(Arrays.asList(LoginType.GUEST), OverseaSdk.getInstance().getBoundAccounts(guest.uid).platforms);

        // Leaving tells the game its bindings changed.
        screen.onBackPressed();
        // Leaving reaches the listener with what set to dialog and the guest's uid.
        assertEquals("dialog " + guest.uid, heard.what + " " + heard.user.uid);
    }

    @Test
    public void paymentPageLoadsTheOrderAndAnswersItsBridgeThenEndsWith2003() throws Exception {
        ChannelLoginInfo login = ScreenJobsTest.signInAsGuest(game);
        String device = new LoginAccountStore(game, "g1").getDeviceStore().getDeviceInfo().deviceId;
        Sandbox.Result<TokenResponse> order = new Sandbox.Result<TokenResponse>();
        // The order is created for the signed-in guest, and the server answers with a
        // TokenResponse.
        new CreateOrderTask(game, "g1", "Gem pack", login, 1, device, "game-order-1", "gems100", "USD", 2, 0.99f, new JSONObject(), order).execute();
        // The token field of the order response carries the payment page URL.
        String url = order.await().data.token;
        // The one-slot array lets the anonymous callback store the finish code for the assertion
        // below.
        final int[] finished = new int[1];
        LoginDispatcher.openPayment(game, "Gem pack", url, new PaymentCallback() {
            @Override
            public void onPaymentFinish(int code) {
                finished[0] = code;
            }
        });
        MpayUserCenterActivity screen = open(game, MpayUserCenterActivity.class);
        WebViewEx web = screen.findViewById(R.id.netease_mpay_oversea__webview);
        // The screen loads exactly the URL the order returned.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        shot(screen.getWindow().getDecorView(), "payment");

        // The page's calls through MpayBridge are answered in the page.
        WebViewEx.Bridge bridge = (WebViewEx.Bridge) shadowOf(web).getJavascriptInterface("MpayBridge");
        bridge.getSDKToken();
        // The bridge answers on the main looper, so the looper is idled before the last loaded URL
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The answer goes back into the page as a javascript: URL that hands it the stored login's
        // token.
        assertEquals("javascript:NMOJSBridge.Common.setSdkToken(\"" + login.token + "\");", shadowOf(web).getLastLoadedUrl());
        bridge.saveToClipboard("game-order-1");
        shadowOf(Looper.getMainLooper()).idle();
        // A successful clipboard copy is reported to the page as setCopyStatus(true).
        assertEquals("javascript:NMOJSBridgeCommon.prototype.setCopyStatus(true);", shadowOf(web).getLastLoadedUrl());
        bridge.closeWindow();
        shadowOf(Looper.getMainLooper()).idle();
        // Closing the window reports 2003 to the PaymentCallback and finishes the screen.
        assertEquals(2003, finished[0]);
        assertTrue(screen.isFinishing());

        // A page from a host off the whitelist gets no answer.
        LoginDispatcher.openPayment(game, "Gem pack", "http://pay.example/order", null);
        MpayUserCenterActivity other = open(game, MpayUserCenterActivity.class);
        WebViewEx otherWeb = other.findViewById(R.id.netease_mpay_oversea__webview);
        ((WebViewEx.Bridge) shadowOf(otherWeb).getJavascriptInterface("MpayBridge")).closeWindow();
        shadowOf(Looper.getMainLooper()).idle();
        // The screen stays open, which shows that closeWindow from this page was ignored.
        assertFalse(other.isFinishing());
    }

    @Test
    public void feedbackScreenSendsTheContactAddress() throws Exception {
        ScreenJobsTest.signInAsGuest(game);
        LoginDispatcher.openFeedback(game, new TransmissionData.FeedbackData("g1"));
        MpayUserCenterActivity screen = open(game, MpayUserCenterActivity.class);
        ((TextView) screen.findViewById(R.id.netease_mpay_oversea__contact)).setText("bob@example.com");
        shot(screen.getWindow().getDecorView(), "feedback");
        // Send posts the contact to the server. The screen finishes only after the answer, so the
        // test polls isFinishing and then checks the toast.
        screen.findViewById(R.id.netease_mpay_oversea__send).performClick();
        Sandbox.await(screen::isFinishing);
        assertEquals(screen.getString(R.string.netease_mpay_oversea__feedback_sent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void channelListKeepsTwoAndAddsMoreAndHidesWhatCantBeOffered() {
        // These four channels can appear in any case. The hidden list holds one with the boolean
        // off and two types that never appear, whatever the flag.
        ResourceResponse.Resource guest = new ResourceResponse.Resource(LoginType.GUEST, true, null, null, null, 1);
        ResourceResponse.Resource steam = new ResourceResponse.Resource(LoginType.STEAM, true, null, null, null, 2);
        ResourceResponse.Resource psn = new ResourceResponse.Resource(LoginType.PSN, true, null, null, null, 3);
        ResourceResponse.Resource nintendo = new ResourceResponse.Resource(LoginType.NINTENDO, true, null, null, null, 4);
        List<ResourceResponse.Resource> hidden = Arrays.asList(
                new ResourceResponse.Resource(LoginType.GOOGLE, false, null, null, null, 5),
                new ResourceResponse.Resource(LoginType.UNKNOWN, true, null, null, null, 6),
                new ResourceResponse.Resource(LoginType.WECHAT, true, null, null, null, 7));
        // With limited on, a small screen keeps two channels and adds MORE once a third exists. A
        // large screen keeps three, so three channels all fit, but a fourth turns the third slot
        // into MORE. With limited off, every offered channel is listed.
        Object[][] cases = {
                // channels, limited, large screen, the list shown
                {Arrays.asList(guest, steam), true, false, "[GUEST, STEAM]"},
                {Arrays.asList(guest, steam, psn), true, false, "[GUEST, STEAM, MORE]"},
                {Arrays.asList(guest, steam, psn), true, true, "[GUEST, STEAM, PSN]"},
                {Arrays.asList(guest, steam, psn, nintendo), true, true, "[GUEST, STEAM, MORE]"},
                {Arrays.asList(guest, steam, psn, nintendo), false, false, "[GUEST, STEAM, PSN, NINTENDO]"},
        };
        for (Object[] c : cases) {
            // The hidden channels go first, so the cases also show they are skipped outright
            // rather than only pushed past the cut.
            List<ResourceResponse.Resource> channels = new ArrayList<ResourceResponse.Resource>(hidden);
            channels.addAll((List<ResourceResponse.Resource>) c[0]);
            List<LoginType> shown = new ArrayList<LoginType>();
            // Only the types of the built items are compared, in the order buildChannelItems
            // returns them.
            for (ChannelItem<ChannelItem.Display> item : ChannelLoginActivity.buildChannelItems(game, "g1", channels, (Boolean) c[1], (Boolean) c[2])) {
                shown.add(item.type);
            }
            assertEquals(c[3], shown.toString());
        }
    }
}
