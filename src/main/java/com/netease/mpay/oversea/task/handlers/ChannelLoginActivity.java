/*
 * Drives the channel-login screen for a hosting FragmentActivity. onCreate reads the login request
 * from the launching intent, then either auto-logs in through LoginHelper or shows the channel
 * list. showLoginView picks a layout and adds ChannelLoginFragment; choosing the MORE entry opens
 * MoreChannelDialogFragment on top, and both fragments report back through the shared listener
 * field. loginMode starts from the intent's login_type, becomes 1 when the channel list is shown
 * and 2 when the more dialog is, and decides how handleFailure and onUserLogout react.
 * buildChannelItems is a static helper that turns channel resources into displayable entries,
 * capped with a MORE entry.
 */
package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.netease.mpay.oversea.MpayLoginCallback;
import com.netease.mpay.oversea.OverseaSdk;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.User;
import com.netease.mpay.oversea.config.SdkChecks;
import com.netease.mpay.oversea.resources.LoadingDialogHelper;
import com.netease.mpay.oversea.data.reader.AccountReader;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.task.LoginDispatcher;
import com.netease.mpay.oversea.task.LoginScene;
import com.netease.mpay.oversea.task.handlers.channellogin.ChannelLoginFragment;
import com.netease.mpay.oversea.task.handlers.channellogin.MoreChannelDialogFragment;
import com.netease.mpay.oversea.task.modules.request.MigrateLoginUrlRequest;
import com.netease.mpay.oversea.task.modules.response.ResourceResponse;
import com.netease.mpay.oversea.tools.Logging;
import com.netease.mpay.oversea.widget.ProgressHelper;

import java.util.ArrayList;
import java.util.List;

public class ChannelLoginActivity extends BaseActivityHandler {

    private static final LoginScene DEFAULT_LOGIN_TYPE = LoginScene.LOGIN_BIND;

    /**
     * Keeps only enabled channels of a known type, drops WECHAT unless the app is installed, and
     * drops STEAM, PSN and INHERIT when their URL is empty, because those entries carry the URL as
     * display data. Example: [WECHAT installed, STEAM with empty steam URL, UNKNOWN] yields only
     * WECHAT. channels must be non-null, or the for-each loop throws a NullPointerException.
     */
    public static ArrayList<ChannelItem<ChannelItem.Display>> buildChannelItems(Activity activity, String gameId, List<ResourceResponse.Resource> channels, boolean limitTo2_3, boolean landscape) {
        ArrayList<ChannelItem<ChannelItem.Display>> channelItems = new ArrayList<>();
        // No icons are loaded for an activity that is null or already finishing; callers get an
        // empty list.
        if (activity == null || activity.isFinishing()) {
            return channelItems;
        }

        for (ResourceResponse.Resource channel : channels) {
            LoginType type = channel.platform;
            // The WECHAT check runs only for that type, so other channels never need the app
            // installed.
            if (channel.enabled && LoginType.UNKNOWN != type && (LoginType.WECHAT != type || SdkChecks.isWechatInstalled(activity))) {
                ChannelItem.Display icon = null;
                if (type == LoginType.STEAM) {
                    String steamTicket = OverseaSdk.getInstance().getSteamUrl();
                    if (!TextUtils.isEmpty(steamTicket)) {
                        icon = new ChannelItem.Display(ChannelItem.loadIcon(activity, LoginType.STEAM), steamTicket);
                    } else {
                        // continue skips the channel entirely rather than adding an entry with no
                        // URL.
                        continue;
                    }
                } else if (type == LoginType.PSN) {
                    String psnTicket = OverseaSdk.getInstance().getPsnUrl();
                    if (!TextUtils.isEmpty(psnTicket)) {
                        icon = new ChannelItem.Display(ChannelItem.loadIcon(activity, LoginType.PSN), psnTicket);
                    } else {
                        continue;
                    }
                } else if (type == LoginType.INHERIT) {
                    // The INHERIT label holds a migrate URL built from the stored device id
                    // and the SDK's inherit URL.
                    String ticket = MigrateLoginUrlRequest.buildUrl(activity, gameId, AccountReader.load(activity, gameId).read().deviceId, OverseaSdk.getInstance().getInheritUrl());
                    if (!TextUtils.isEmpty(ticket)) {
                        icon = new ChannelItem.Display(ChannelItem.loadIcon(activity, LoginType.INHERIT), ticket);
                    } else {
                        continue;
                    }
                } else {
                    // Channels without a URL get a Display built from the icon alone.
                    icon = new ChannelItem.Display(ChannelItem.loadIcon(activity, type));
                }

                ChannelItem<ChannelItem.Display> item = new ChannelItem<>(type, icon);
                channelItems.add(item);
            }
        }

        // Too many channels: keep the first two and append a "more" entry
        boolean needMore = (landscape ? channelItems.size() > 3 : channelItems.size() > 2) && limitTo2_3;
        // The limit is 3 items in landscape and 2 otherwise, but both cases keep 2. Example: a
        // landscape screen with 4 channels gives 2 channels plus MORE. With exactly 3 it gives all 3
        // and no MORE.
        if (needMore) {
            // subList is only a view of the old list, so it is copied into a fresh list before the
            // MORE entry is appended.
            channelItems = new ArrayList<>(channelItems.subList(0, 2));
        }

        if (needMore) {
            ChannelItem.Display loadMoreIcon = null;
            // Landscape uses the regular MORE icon, portrait the alternate one from loadAltIcon.
            if (landscape) {
                loadMoreIcon = new ChannelItem.Display(ChannelItem.loadIcon(activity, LoginType.MORE));
            } else {
                loadMoreIcon = new ChannelItem.Display(ChannelItem.loadAltIcon(activity, LoginType.MORE));
            }
            channelItems.add(new ChannelItem<>(LoginType.MORE, loadMoreIcon));
        }

        return channelItems;
    }

    public ChannelLoginActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = activity.getIntent();
        // A failure reading the extras, such as a missing "data" bundle making getBundleExtra
        // return null, is only logged; loginData then stays null and the check below cancels.
        try {
            loginData = intent.getBundleExtra("data").getParcelable("data");
            loginMode = intent.getIntExtra("login_type", 0);
        } catch (Exception e) {
            Logging.logStackTrace(e);
        }
        // A request without a callback has nowhere to report a result, so it is cancelled with a
        // null callback instead of starting a login.
        if (loginData != null && loginData.getCallback() != null)
            resumeLogin();
        else
            presenter.setResult(new LoginAction.Cancel(), null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onBackPressed() {
        // Back reports a Cancel to the caller's callback through the presenter and returns true.
        presenter.setResult(new LoginAction.Cancel(), loginData.getCallback());
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    private void resumeLogin() {
        // isLoginExpired returns true only for a stored, unexpired login with the SDK marked
        // initialized, so this flag means a usable session. Auto-login also needs login_type 0;
        // any other intent value goes straight to the channel view.
        boolean loggedIn = LoginHelper.isLoginExpired(activity, loginData.gameId);
        boolean autoLogin = loggedIn && loginMode == 0;
        if (autoLogin) {
            loginMode = 0;
            LoginHelper.autoLogin(activity, loginData.gameId, loginData.getCallback());
        } else {
            showLoginView();
        }
    }

    /**
     * Hands the screen to ChannelLoginStub when no layout is available, passing loginData under
     * the same "data" and "login_type" keys onCreate reads (with login_type 1), then finishes this
     * activity.
     */
    private void launchChannelLoginStub() {
        Intent intent = new Intent();
        intent.setClass(activity, ChannelLoginStub.class);
        intent.putExtra("login_type", 1);
        Bundle args = new Bundle();
        args.putParcelable("data", loginData);
        intent.putExtra("data", args);
        activity.startActivity(intent);
        activity.finish();
    }

    private void showChannelLoginFragment() {
        loginMode = 1;
        // The cast relies on activity being the FragmentActivity passed to the constructor.
        FragmentTransaction transaction = ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction();
        // The fragment is built once and cached, so later calls, such as the listener's showLogin,
        // show the same instance instead of adding a second one.
        if (channelLoginFragment == null) {
            channelLoginFragment = new ChannelLoginFragment.Builder().setListener(listener).setGameId(loginData.gameId).build();
        }
        if (channelLoginFragment.isAdded()) {
            transaction = transaction.show(channelLoginFragment);
        } else {
            transaction = transaction.add(LoadingDialogHelper.getInstance().getResId(R.id.netease_mpay_oversea__channel_login_content), channelLoginFragment);
        }
        // commitAllowingStateLoss lets this run even after the activity saved its state, where
        // commit would throw; the change may then be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    private void showMoreFragment() {
        loginMode = 2;
        // The loading view is hidden before the dialog appears so it does not show behind it.
        activity.findViewById(LoadingDialogHelper.getInstance().getResId(R.id.netease_mpay_oversea__loading)).setVisibility(View.GONE);
        FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (channelLoginFragment != null) {
            transaction.hide(channelLoginFragment);
        }
        // Any earlier more dialog with the same tag is removed so at most one is open.
        Fragment prev = fragmentManager.findFragmentByTag(MoreChannelDialogFragment.class.getSimpleName());
        if (prev != null) {
            transaction.remove(prev);
        }
        // With the transaction on the back stack, back reverses it: the dialog goes away and
        // channelLoginFragment is shown again.
        transaction.addToBackStack(null);

        MoreChannelDialogFragment fragment = new MoreChannelDialogFragment.Builder()
                .setListener(listener)
                .setGameId(loginData.gameId)
                .build();
        // DialogFragment.show with a transaction commits that transaction itself, so there is no
        // commit call here.
        fragment.show(transaction, MoreChannelDialogFragment.class.getSimpleName());
    }

    public void handleFailure(int responseCode, String reason) {
        // Modes 1 and 2 swallow the failure, leaving the list or dialog on screen so another
        // channel can be picked; any mode other than 0, 1 or 2 reports the failure and finishes.
        switch (loginMode) {
            case 0:
                // In mode 0 a still-usable stored session means the failure is passed on and the
                // screen closes; without one the channel list is shown instead.
                if (LoginHelper.isLoginExpired(activity, loginData.gameId)) {
                    if (loginData != null && loginData.getCallback() != null) {
                        loginData.getCallback().onFailure(responseCode, reason);
                    }
                    activity.finish();
                } else {
                    showLoginView();
                }
                break;
            case 1:
            case 2:
                break;
            default:
                if (loginData != null && loginData.getCallback() != null) {
                    loginData.getCallback().onFailure(responseCode, reason);
                }
                activity.finish();
        }

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    protected void showLoginView() {

        // When initialized with a custom layout, the progress dialog is dismissed and the layout
        // is inflated through LoadingDialogHelper; with no layout available the stub takes over
        // and the method returns before any fragment is added; otherwise, and whenever the SDK is
        // not initialized, the default layout is used with its loading view hidden.
        if (OverseaSdk.getInstance().isInitialized()) {
            if (LoadingDialogHelper.getInstance().hasCustomLayout()) {
                ProgressHelper.getInstance().dismiss();
                View view = LoadingDialogHelper.getInstance().inflate(activity, R.layout.netease_mpay_overease__channel_login, null, false);
                activity.setContentView(view);
            } else if (!LoadingDialogHelper.getInstance().isLayoutAvailable()) {
                launchChannelLoginStub();
                return;
            } else {
                activity.setContentView(R.layout.netease_mpay_overease__channel_login);
                activity.findViewById(R.id.netease_mpay_oversea__loading).setVisibility(View.GONE);
            }
        } else {
            activity.setContentView(R.layout.netease_mpay_overease__channel_login);
            activity.findViewById(R.id.netease_mpay_oversea__loading).setVisibility(View.GONE);
        }

        showChannelLoginFragment();
    }

    /**
     * One listener instance is handed to both fragments, so their callbacks run against this
     * handler's loginData and loginMode.
     */
    private ChannelLoginListener listener = new ChannelLoginListener() {
        @Override
        public void showLogin() {
            showChannelLoginFragment();

        }

        @Override
        public void onChannelSelected(LoginType type) {
            // MORE is the synthetic entry added by buildChannelItems; it opens the dialog instead
            // of logging in.
            if (type == LoginType.MORE) {
                showMoreFragment();
                return;
            }
            // The type is passed as its code and turned back into a LoginType by loginChannel.
            LoginHelper.loginChannel(activity, loginData.gameId, type.getCode(), new MpayLoginCallback() {
                @Override
                public void onFailure(int errorCode, String message) {
                    // Whether the screen stays open depends on loginMode at the time the failure
                    // arrives.
                    handleFailure(errorCode, message);
                }

                @Override
                public void onUserLogout() {
                    // In mode 0 the channel login is dispatched again with the same loginData; in
                    // other modes the logout is forwarded to the caller.
                    if (loginMode == 0) {
                        LoginDispatcher.channelLogin(activity, loginData);
                    } else {
                        if (loginData != null && loginData.getCallback() != null) {
                            loginData.getCallback().onUserLogout();
                        }
                    }
                    // Every terminal outcome finishes the login screen.
                    activity.finish();
                }

                @Override
                public void onDialogFinish(User user) {
                    if (loginData != null && loginData.getCallback() != null) {
                        loginData.getCallback().onDialogFinish(user);
                    }
                    activity.finish();
                }

                @Override
                public void onLoginSuccess(User user) {
                    if (loginData != null && loginData.getCallback() != null) {
                        loginData.getCallback().onLoginSuccess(user);
                    }
                    activity.finish();
                }
            });

        }

        @Override
        public void onCancel() {
            // Same result as pressing back: a Cancel delivered to the caller's callback.
            presenter.setResult(new LoginAction.Cancel(), loginData.getCallback());
        }
    };

    /**
     * Read from the intent in onCreate; stays null when the extras cannot be read.
     */
    protected TransmissionData.LoginData loginData;
    /**
     * Null until showChannelLoginFragment first builds it; showMoreFragment only hides it when it
     * exists.
     */
    private ChannelLoginFragment channelLoginFragment;
    /**
     * 1 while the channel list is on screen, 2 while the more dialog is; otherwise the intent's
     * login_type value.
     */
    private int loginMode = 0;

    /**
     * Callbacks the channel fragments use to switch views, start a channel login or cancel.
     */
    public interface ChannelLoginListener {
        void showLogin();

        void onChannelSelected(LoginType type);

        void onCancel();
    }
}
