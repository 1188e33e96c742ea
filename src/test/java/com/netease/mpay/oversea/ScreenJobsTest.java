/*
 * Exercises screens that work without an external sign-in channel. A guest signed in through
 * GuestLoginTask goes through the bind-protection LoginFlow; the tests also cover the permission
 * request screen, the keyboard adjuster on full-screen and normal windows, and LoginAction's
 * results. For LoginAction, each result kind must reach the game callback and the result intent
 * that the launching activity reads back. Dialogs are found through ShadowAlertDialog's
 * latest-dialog record, and the main looper is drained after each button click, so each step sees
 * the UI the previous one produced.
 */
package com.netease.mpay.oversea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.mpay.oversea.config.Config2;
import com.netease.mpay.oversea.data.LoginAccountStore;
import com.netease.mpay.oversea.data.model.ChannelLoginInfo;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.task.GuestLoginTask;
import com.netease.mpay.oversea.task.LoginScene;
import com.netease.mpay.oversea.task.handlers.LoginAction;
import com.netease.mpay.oversea.task.handlers.LoginFlow;
import com.netease.mpay.oversea.task.handlers.MpayInterimActivity;
import com.netease.mpay.oversea.task.handlers.PermissionHandler;
import com.netease.mpay.oversea.task.handlers.SoftKeyboardAdjuster;
import com.netease.mpay.oversea.task.modules.ApiError;
import com.netease.mpay.oversea.task.modules.response.LoginResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The screen jobs that need no login channel: the guest protection flow (J19), the permission
 * screen (J29), the soft-keyboard adjuster (J31); and the rules of LoginAction's results.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenJobsTest {
    private Sandbox sandbox;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        sandbox = new Sandbox();
        activity = sandbox.activity;
    }

    @After
    public void tearDown() {
        sandbox.server.stop();
    }

    /** What the game's callback heard. */
    static class Heard implements MpayLoginCallback {
        String what;
        User user;
        int code;
        String msg;

        @Override
        public void onLoginSuccess(User user) {
            what = "success";
            this.user = user;
        }

        @Override
        public void onFailure(int code, String msg) {
            what = "failure";
            this.code = code;
            this.msg = msg;
        }

        @Override
        public void onUserLogout() {
            what = "logout";
        }

        @Override
        public void onDialogFinish(User user) {
            what = "dialog";
            this.user = user;
        }
    }

    /**
     * The outcome passed to the task is not read. Success is detected by the store's last login
     * appearing, and the returned info is what later checks compare uids against.
     */
    static ChannelLoginInfo signInAsGuest(Activity activity) throws Exception {
        new GuestLoginTask(activity, "g1", null, LoginScene.LOGIN, false, new LoginTasksTest.Outcome()).execute();
        LoginAccountStore store = new LoginAccountStore(activity, "g1");
        Sandbox.await(() -> store.getData().getLastLogin() != null);
        return store.getData().getLastLogin();
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Searches depth-first, trying children before the view itself, and returns the first EditText
     * found under view; returns null when there is none.
     */
    static EditText field(View view) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText field = field(((ViewGroup) view).getChildAt(i));
            if (field != null) {
                return field;
            }
        }
        return view instanceof EditText ? (EditText) view : null;
    }

    /**
     * Idling after the click lets handlers posted by the button run before the caller inspects
     * dialogs or outcomes.
     */
    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void guestProtectionGivesATransferCodeBeforeTheSwitch() throws Exception {
        ChannelLoginInfo guest = signInAsGuest(activity);
        final String[] outcome = new String[1];
        new LoginFlow().start(activity, "g1", LoginScene.LOGIN_BIND, new LoginFlow.LoginFlowListener() {
            @Override
            public void onSuccess() {
                outcome[0] = "kept";
            }

            @Override
            public void onFailure(ApiError error) {
                outcome[0] = "failed";
            }

            @Override
            public void onSwitchAccount() {
                outcome[0] = "switch";
            }
        });
        // The guest has no other channel: the options dialog offers a transfer code for a password.
        Sandbox.await(() -> dialog() != null && dialog().isShowing());
        AlertDialog options = dialog();
        field(options.getWindow().getDecorView()).setText("secret");
        click(options, DialogInterface.BUTTON_POSITIVE);
        // The next dialog replaces the options dialog as the latest one, so waiting on identity
        // makes sure the checks read the new dialog.
        Sandbox.await(() -> dialog() != options);
        assertFalse(options.isShowing());
        // (?s) lets the trailing .* span the remaining lines. The message is passed first so that
        // a failed match prints it.
        assertTrue(message(dialog()), message(dialog()).matches("(?s)Your transfer code: \\S+\nUser ID: " + guest.uid + "\n.*"));
        // The switch is reported only after the transfer-code dialog is confirmed, not when the
        // code is shown.
        assertNull(outcome[0]);
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("switch", outcome[0]);
    }

    @Test
    public void permissionScreenAsksThenReportsTheGrant() {
        final Boolean[] granted = new Boolean[1];
        PermissionHandler.launch(activity, "g1", new PermissionHandler.PermissionCallback() {
            @Override
            public void onPermissionResult(boolean result) {
                granted[0] = result;
            }
        });
        // PermissionHandler starts MpayInterimActivity for a result. Robolectric only records that
        // start, so the test builds the activity itself from the recorded intent.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MpayInterimActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<MpayInterimActivity> screen = Robolectric.buildActivity(MpayInterimActivity.class, started).setup();

        assertEquals(activity.getString(R.string.netease_mpay_oversea__permission_rationale), message(dialog()));
        // The screen stays open while the rationale dialog is up, and finishes only once the
        // permission result has been delivered.
        assertFalse(screen.get().isFinishing());
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        String[] asked = shadowOf(screen.get()).getLastRequestedPermission().requestedPermissions;
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(asked));
        // Robolectric records the permission request but never answers it, so the grant is
        // delivered straight to the screen, which must then report TRUE and finish.
        screen.get().onRequestPermissionsResult(101, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Boolean.TRUE, granted[0]);
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void keyboardAdjusterFitsAFullScreenContentAboveTheKeyboard() {
        // Both window kinds take the same steps. Only a FLAG_FULLSCREEN window gets its content
        // height set to the visible 300dp; a normal window keeps MATCH_PARENT.
        for (boolean fullScreen : new boolean[]{true, false}) {
            ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
            if (fullScreen) {
                controller.get().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            FrameLayout content = new FrameLayout(controller.get());
            controller.get().setContentView(content);
            controller.start().resume().visible();
            // The adjuster is attached after the content view is set and the activity is visible,
            // so the content it adjusts is already in place.
            SoftKeyboardAdjuster.attach(controller.get());
            // The keyboard covers the lower part of the window: 300dp of it stay visible.
            RuntimeEnvironment.setQualifiers("+h300dp");
            // Changing the qualifiers does not run a layout pass, so the global-layout event is
            // sent by hand.
            content.getViewTreeObserver().dispatchOnGlobalLayout();
            assertEquals(fullScreen ? 300 : ViewGroup.LayoutParams.MATCH_PARENT, content.getLayoutParams().height);
            // Restores 470dp, Robolectric's default screen height, so the next round starts with
            // no keyboard over the window.
            RuntimeEnvironment.setQualifiers("+h470dp");
        }
    }

    @Test
    public void loginActionEndsTheScreenWithItsResultForTheCallbackAndTheLauncher() throws Exception {
        ChannelLoginInfo guest = signInAsGuest(activity);
        LoginResponse response = new LoginResponse("u1", "Bob", "bob@example.com", "tk", null, "{}", false,
                new ArrayList<LoginType>(Arrays.asList(LoginType.GUEST, LoginType.GOOGLE)));
        response.loginType = LoginType.GOOGLE;
        // Each case pairs a result with what the callback must hear. Server error 100 surfaces as
        // failure 1001; cancel and an unsupported inherit both surface as 1002. Start with
        // INHERIT_LOGIN becomes a logout, and either Close becomes a dialog finish.
        Object[][] cases = {
                {new LoginAction.Success(LoginScene.LOGIN, "dev-1", response), "success"},
                {new LoginAction.Failure(LoginScene.LOGIN, new ApiError(100, "Bad session.")), "failure 1001 Bad session."},
                {new LoginAction.Cancel(), "failure 1002 " + activity.getString(R.string.netease_mpay_oversea__login_error_cancel)},
                {new LoginAction.Inherit(), "failure 1002 " + activity.getString(R.string.netease_mpay_oversea__login_channel_not_support)},
                {new LoginAction.Start(LoginScene.INHERIT_LOGIN), "logout"},
                {new LoginAction.Close(), "dialog"},
                {new LoginAction.Close(true), "dialog"},
        };
        for (Object[] c : cases) {
            Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
            Heard heard = new Heard();
            // setResult notifies the callback and leaves the result intent on the screen, then
            // finishes it.
            new LoginAction(screen).setResult((LoginAction.Base) c[0], heard);
            assertTrue(screen.isFinishing());
            // Only failures append code and message, so a success compares as the bare word.
            assertEquals(c[1], heard.what + (heard.what.equals("failure") ? " " + heard.code + " " + heard.msg : ""));

            // The launching screen reads the same result, and passes it on to its own callback.
            Intent result = shadowOf(screen).getResultIntent();
            // parseResult must recover the same type from the intent, and forwardResult must make
            // a second callback hear the same event and code.
            assertEquals(((LoginAction.Base) c[0]).type, new LoginAction(activity).parseResult(result).type);
            Activity parent = Robolectric.buildActivity(Activity.class).setup().get();
            Heard forwarded = new Heard();
            new LoginAction(parent).forwardResult(result, forwarded);
            assertEquals(heard.what, forwarded.what);
            assertEquals(heard.code, forwarded.code);
        }
        Heard heard = new Heard();
        new LoginAction(activity).setResult(new LoginAction.Success(LoginScene.LOGIN, "dev-1", response), heard);
        // The asserted User takes uid and email from the response and loginType 2 for GOOGLE. Its
        // token is the dev-1 value given to Success, and its platforms are GUEST and GOOGLE as 1
        // and 2.
        assertEquals(Arrays.asList("u1", "bob@example.com", 2, "dev-1", Arrays.asList(1, 2)),
                Arrays.asList(heard.user.uid, heard.user.email, heard.user.loginType, heard.user.token, heard.user.platforms));
        // A screen that changed the bindings hands the game's current user; one that changed nothing, none.
        Config2.gameId = "g1";
        // Config2.gameId must name g1 so Close(true) can find the guest stored by signInAsGuest.
        new LoginAction(activity).setResult(new LoginAction.Close(true), heard);
        assertEquals(guest.uid, heard.user.uid);
        new LoginAction(activity).setResult(new LoginAction.Close(false), heard);
        assertNull(heard.user);
        // A screen that ended without a result was cancelled.
        assertEquals(LoginAction.Type.CANCEL, new LoginAction(activity).parseResult(null).type);
    }
}
