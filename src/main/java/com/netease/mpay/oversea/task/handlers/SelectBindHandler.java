/*
 * Shows the screen where the current account binds more login channels or unbinds existing ones.
 * onCreate reads a LoginDataWithUI from the launch intent, and onDataReady lays the screen out in
 * its loading state. onResumeReady then loads the last login from the store and fetches its bound
 * accounts; a successful fetch caches them and fills the channel grid. Tapping a channel either
 * confirms and runs an unbind through AccountFetchTask, or starts that channel's login in the
 * BIND_USER scene, whose result returns through onActivityResult and triggers a refetch. The
 * hasChanged flag, set by a successful unbind or bind, goes into the Close results sent on back
 * and after error dialogs.
 */
package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.netease.mpay.oversea.OverseaSdk;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.data.LoginAccountStore;
import com.netease.mpay.oversea.data.model.ChannelLoginInfo;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.config.SdkChecks;
import com.netease.mpay.oversea.task.AccountFetchTask;
import com.netease.mpay.oversea.task.LoginScene;
import com.netease.mpay.oversea.task.ErrorHandlingCallback;
import com.netease.mpay.oversea.task.LoginTypesTask;
import com.netease.mpay.oversea.task.modules.ApiError;
import com.netease.mpay.oversea.task.modules.response.BoundAccountsResponse;
import com.netease.mpay.oversea.task.modules.response.LoginResponse;
import com.netease.mpay.oversea.task.modules.response.PlatformResponse;
import com.netease.mpay.oversea.task.modules.response.ResourceResponse;
import com.netease.mpay.oversea.tools.Logging;
import com.netease.mpay.oversea.widget.DialogBuilder;
import com.netease.mpay.oversea.widget.TitleBarUtils;
import com.netease.mpay.oversea.widget.TitleBarView;

import java.util.ArrayList;
import java.util.List;

public class SelectBindHandler extends BaseActivityHandler {
    /**
     * Scene attached to every Failure reported from this screen and to the WebData built for the
     * STEAM and PSN bind launches.
     */
    private static final LoginScene bindAction = LoginScene.BIND_USER;

    /**
     * Request data read in onCreate from the "data" bundle inside the launch intent; it supplies
     * the gameId, the mode and the result callback used throughout.
     */
    private TransmissionData.LoginDataWithUI loginData2;
    /**
     * Last login of this game, loaded from LoginAccountStore in onResumeReady and again after a
     * successful bind; its uid and token authorize both the bound-accounts fetch and unbinding.
     */
    private ChannelLoginInfo lastLogin;

    /**
     * Grid adapter, replaced each time showChannels runs; the unbind success path edits its items
     * in place.
     */
    private BindChannelAdapter channelAdapter;
    /**
     * Becomes true after an unbind succeeds or a bind login returns LOGIN_SUCCESS, and is passed
     * in the Close results so the caller learns whether bindings changed.
     */
    private boolean hasChanged = false;

    public SelectBindHandler(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Wraps loginData in a Bundle under "data", then puts that bundle in the intent under "data";
     * onCreate unpacks the same two levels, so the keys must stay in step.
     */
    public static void launch(Activity activity, TransmissionData.LoginDataWithUI loginData) {
        Intent intent = new Intent();
        Bundle b = new Bundle();
        b.putParcelable("data", loginData);
        intent.putExtra("data", b);
        MpayUserCenterActivity.launchSelectBind(activity, intent);
    }

    /**
     * Starts the login screen for one channel in the BIND_USER scene, carrying only gameId from
     * loginData2 and a null third argument. A type with no case here starts nothing.
     */
    private void loginWithChannel(LoginType type) {
        TransmissionData.LoginData loginData = new TransmissionData.LoginData(loginData2.gameId,
                LoginScene.BIND_USER, null);
        switch (type) {
            case LINE:
                LineSdkLoginHandler.launch(activity, loginData);
                break;
            case GOOGLE:
                GoogleLoginHandler.launch(activity, loginData);
                break;
            case FACEBOOK:
                FacebookLoginHandler.launch(activity, loginData);
                break;
            case STEAM:
                // STEAM and PSN take WebData instead: the page URL from OverseaSdk plus the
                // callback of the LoginData built above, not loginData2's callback.
                SteamLoginHandler.launch(activity, new TransmissionData.WebData(loginData2.gameId, bindAction,
                        OverseaSdk.getInstance().getSteamUrl(), null, loginData.getCallback()));
                break;
            case TWITTER:
                TwitterLoginHandler.launch(activity, loginData);
                break;
            case LINE_GAME:
                LineLoginHandler.launch(activity, loginData);
                break;
            case WECHAT:
                WechatLoginHandler.launch(activity, loginData);
                break;
            case PSN:
                PsnLoginHandler.launch(activity, new TransmissionData.WebData(loginData2.gameId, bindAction,
                        OverseaSdk.getInstance().getPsnUrl(), null, loginData.getCallback()));
                break;
            case NINTENDO:
                NintendoLoginHandler.launch(activity, loginData);
                break;
            case AMAZON:
                AmazonLoginHandler.launch(activity, loginData);
                break;
            case DMM:
                DmmLoginHandler.launch(activity,loginData);
        }
    }

    /**
     * Builds the grid adapter with 2 or 1 columns to match the GridView. A click on a null item or
     * one without a type is ignored; a bound item asks to unbind only when unbinding is enabled,
     * and any other item, including a bound one while unbinding is disabled, starts that channel's
     * login again.
     */
    private BindChannelAdapter channelAdapter(boolean twoColumns, ArrayList<ChannelItem<ChannelItem.Info>> list) {
        BindChannelAdapter adapter = new BindChannelAdapter(activity, twoColumns ? 2 : 1,
                list,
                new BindChannelAdapter.OnBindItemClickListener() {
                    @Override
                    public void onItemClick(ChannelItem<ChannelItem.Info> item) {
                        if (null == item || null == item.type) {
                            return;
                        }
                        if (item.payload.bound && OverseaSdk.getInstance().isUnbindEnabled()) {
                            confirmUnbind(item.type);
                        } else {
                            loginWithChannel(item.type);
                        }
                    }
                });
        return adapter;
    }

    /**
     * Turns the configured channel resources into grid items in their given order, marking each
     * with whether boundAccounts holds an account for that type and that account's nickname.
     */
    private ArrayList<ChannelItem<ChannelItem.Info>> channelList(BoundAccountsResponse boundAccounts) {
        ArrayList<ChannelItem<ChannelItem.Info>> channelList = new ArrayList<ChannelItem<ChannelItem.Info>>();
        List<ResourceResponse.Resource> resources = OverseaSdk.getInstance().getChannelResources();
        for (ResourceResponse.Resource resource : resources) {
            LoginType loginType = resource.platform;

            // Disabled channels and GUEST, INHERIT and UNKNOWN are never offered for binding.
            if (!resource.enabled || LoginType.GUEST == loginType ||
                    LoginType.INHERIT == loginType ||
                    LoginType.UNKNOWN == loginType) {
                continue;
            }

            // WECHAT is listed only when the app is installed on the device.
            if (LoginType.WECHAT == loginType && !SdkChecks.isWechatInstalled(activity)) {
                continue;
            }

            boolean binding = boundAccounts.hasAccount(loginType);

            String nickname = boundAccounts.getNickname(loginType);


            // Each item gets the alternate icon, its nickname and bound flag, and the
            // unbind-enabled setting as read at build time.
            ChannelItem.Info info = new ChannelItem.Info(ChannelItem.loadAltIcon(activity, loginType),
                    nickname,
                    binding,
                    OverseaSdk.getInstance().isUnbindEnabled());

            channelList.add(new ChannelItem<ChannelItem.Info>(loginType, info));
        }
        return channelList;
    }

    /**
     * Called only from the bound-accounts fetch's success: swaps loading for content and fills the
     * grid.
     */
    private void showChannels(BoundAccountsResponse boundAccounts) {
        showContent();
        GridView channelGrid = (GridView) (activity.findViewById(R.id.netease_mpay_oversea__bind_channel_list));
        ArrayList<ChannelItem<ChannelItem.Info>> list = channelList(boundAccounts);
        boolean twoColumns = false;
        // Two columns need both more than one channel and the landscape resource flag; for
        // example, 3 channels in landscape give 2 columns, while 1 channel in landscape gives 1.
        if (list.size() > 1
                && activity.getResources().getBoolean(R.bool.netease_mpay_oversea__orientation_landscape)) {
            twoColumns = true;
        }
        channelGrid.setNumColumns(twoColumns ? 2 : 1);
        // A new adapter is made on each call, so items edited by an earlier unbind give way to the
        // fresh server data.
        channelAdapter = channelAdapter(twoColumns, list);
        channelGrid.setAdapter(channelAdapter);
    }

    /**
     * Cancelling does nothing. Confirming unbinds with the username and token of lastLogin,
     * which onResumeReady must already have loaded.
     */
    private void confirmUnbind(final LoginType platform) {

        DialogBuilder.Factory.confirm(activity,
                activity.getString(R.string.netease_mpay_oversea__unbind_warning),
                activity.getString(R.string.netease_mpay_oversea__confirm_sure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The outcome arrives through the callback below: handleFailure closes the
                        // screen once its error dialog is dismissed, while auth and server errors
                        // end it at once with a BIND_USER Failure.
                        AccountFetchTask unbindTask = new AccountFetchTask(
                                activity,
                                loginData2.gameId,
                                lastLogin.uid,
                                lastLogin.token, platform,
                                new ErrorHandlingCallback<PlatformResponse>(activity, loginData2.gameId, loginData2.mode) {

                                    @Override
                                    public void handleFailure(int errorCode, ApiError error) {
                                        DialogBuilder.Alert.error(activity, error, new DialogBuilder.OnDismissListener() {

                                            @Override
                                            public void onDismiss() {
                                                // The close still reports hasChanged, so a change
                                                // made earlier on this screen reaches the caller.
                                                presenter.setResult(new LoginAction.Close(hasChanged),
                                                        loginData2.getCallback());
                                            }
                                        }).show();
                                    }

                                    @Override
                                    public void onAuthError(ApiError error) {
                                        presenter.setResult(new LoginAction.Failure(bindAction, error),
                                                loginData2.getCallback());
                                    }

                                    @Override
                                    public void onSuccess(PlatformResponse resp) {
                                        DialogBuilder.Factory.alert(activity,
                                                activity.getString(R.string.netease_mpay_oversea__unbind_success)
                                        ).show();
                                        // Success updates three copies of the binding state,
                                        // namely the platforms of lastLogin, the cached bound
                                        // accounts saved under the uid, and the grid item, so the
                                        // screen is right without refetching.
                                        hasChanged = true;
                                        lastLogin.platforms = resp.getPlatforms();
                                        BoundAccountsResponse boundAccounts = OverseaSdk.getInstance().getBoundAccounts(lastLogin.uid);
                                        // The platform is dropped from both the accounts and the
                                        // platforms collections of the cache before it is saved
                                        // back.
                                        boundAccounts.accounts.remove(platform);
                                        boundAccounts.platforms.remove(platform);
                                        OverseaSdk.getInstance().saveBoundAccounts(lastLogin.uid, boundAccounts);
                                        if (channelAdapter != null && channelAdapter.items != null) {
                                            for (ChannelItem<ChannelItem.Info> item : channelAdapter.items) {
                                                // Only the first item of this type is changed; it
                                                // keeps its icon but loses its nickname and bound
                                                // flag, so a later tap starts a bind login.
                                                if (null != item && platform == item.type) {
                                                    ChannelItem.Info origin = item.payload;
                                                    item.payload = new ChannelItem.Info(origin.channel,
                                                            null, false,
                                                            OverseaSdk.getInstance().isUnbindEnabled());
                                                    break;
                                                }
                                            }
                                            // Redraws the grid after the payload swap; with no
                                            // adapter yet, only the cache and lastLogin change.
                                            channelAdapter.notifyDataSetChanged();
                                        }

                                    }

                                    @Override
                                    public void onServerError(ApiError error) {
                                        presenter.setResult(new LoginAction.Failure(bindAction, error),
                                                loginData2.getCallback());
                                    }

                                    @Override
                                    public void onResult(String realName, LoginResponse loginResponse) {
                                        // The login is reported as a SWITCH_ACCOUNT success with
                                        // loginType forced to GUEST.
                                        loginResponse.loginType = LoginType.GUEST;
                                        presenter.setResult(new LoginAction.Success(LoginScene.SWITCH_ACCOUNT, realName, loginResponse),
                                                loginData2.getCallback());
                                    }
                                });
                        unbindTask.execute();
                    }
                },
                activity.getString(R.string.netease_mpay_oversea__confirm_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                },
                null
        ).show();
    }

    /**
     * Hides the loading view and reveals the channel content, the reverse of showLoading.
     */
    private void showContent() {
        activity.findViewById(R.id.netease_mpay_oversea__loading).setVisibility(View.GONE);
        activity.findViewById(R.id.netease_mpay_oversea__bind_content).setVisibility(View.VISIBLE);
    }
    
    /**
     * Sets the layout and title bar, then shows the loading view. The channel list appears only
     * after the loadBoundAccounts fetch succeeds.
     */
    @Override
    protected void onDataReady() {
        activity.setContentView(R.layout.netease_mpay_oversea__select_bind_channel);
        ((TitleBarView)(activity.findViewById(R.id.netease_mpay_oversea__title_bar))).setup(
                new TitleBarUtils.BackClickListener() {
                    @Override
                    protected void onBackClick(View view) {
                        presenter.setResult(new LoginAction.Close(hasChanged),
                                loginData2.getCallback());
                    }
                },
                activity.getString(R.string.netease_mpay_oversea__bind_account));
        TextView versionView = (TextView) activity.findViewById(R.id.netease_mpay_oversea__version);
        versionView.setText("a2.1.1");
        showLoading();
    }

    /**
     * Fetches the bound accounts for username and token and passes lastLogin's login type, so
     * lastLogin must be set first. On success the response is cached under username and the grid
     * is rebuilt; both callers pass lastLogin.uid as username.
     */
    protected void loadBoundAccounts(final String username, String token) {
        LoginTypesTask loginTypesTask = new LoginTypesTask(
                activity,
                loginData2.gameId,
                username,
                token,
                lastLogin.loginType,
                false,
                new ErrorHandlingCallback<BoundAccountsResponse>(activity,
                        loginData2.gameId,
                        loginData2.mode) {
                    @Override
                    public void handleFailure(int errorCode, ApiError error) {
                        // The screen closes only when this error dialog is dismissed, again
                        // reporting hasChanged.
                        DialogBuilder.Alert.error(activity, error, new DialogBuilder.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                presenter.setResult(new LoginAction.Close(hasChanged),
                                        loginData2.getCallback());
                            }
                        }).show();
                    }

                    @Override
                    public void onAuthError(ApiError error) {
                        presenter.setResult(new LoginAction.Failure(bindAction, error),
                                loginData2.getCallback());
                    }

                    @Override
                    public void onSuccess(BoundAccountsResponse resp) {

                        OverseaSdk.getInstance().saveBoundAccounts(username, resp);
                        showChannels(resp);
                    }

                    @Override
                    public void onServerError(ApiError error) {
                        presenter.setResult(new LoginAction.Failure(bindAction, error),
                                loginData2.getCallback());
                    }

                    @Override
                    public void onResult(String realName, LoginResponse loginResponse) {
                        loginResponse.loginType = LoginType.GUEST;
                        presenter.setResult(new LoginAction.Success(LoginScene.SWITCH_ACCOUNT, realName, loginResponse),
                                loginData2.getCallback());
                    }
                });
        loginTypesTask.execute();
    }

    @Override
    protected void onResumeReady() {
        // Runs on each resume: shows the bind tips only when the server supplied non-empty text
        // and otherwise hides them with GONE, then refetches the bound accounts.
        TextView tipsView = (TextView) activity.findViewById(R.id.netease_mpay_oversea__bind_tips);
        int visibility = View.GONE;
        ResourceResponse.Credentials credentials = OverseaSdk.getInstance().getTips();
        if (null!= credentials && !TextUtils.isEmpty(credentials.bindTips)) {
            tipsView.setText(credentials.bindTips);
            visibility = View.VISIBLE;
        }
        tipsView.setVisibility(visibility);
        // lastLogin is read again from the store each time, and confirmUnbind relies on it.
        LoginAccountStore loginStore = new LoginAccountStore(activity, loginData2.gameId);
        lastLogin = loginStore.getData().getLastLogin();
        loadBoundAccounts(lastLogin.uid, lastLogin.token);
    }

    /**
     * Shows loading and hides the content. Only onDataReady calls it, so a refetch after a bind
     * keeps the old list visible until the new one arrives.
     */
    protected void showLoading() {
        View loading = activity.findViewById(R.id.netease_mpay_oversea__loading);
        View content = activity.findViewById(R.id.netease_mpay_oversea__bind_content);
        loading.setVisibility(View.VISIBLE);
        content.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results of the platform login screens started from here are handled
        if (10 != requestCode
                && 11 != requestCode
                && 13 != requestCode
                && 21 != requestCode
                && 22 != requestCode
                && 18 != requestCode
                && 25 != requestCode
                && 14 != requestCode
                && 19 != requestCode
                && 30 != requestCode
                && 29 != requestCode) {
            return;
        } else {
            // The parsed action decides the outcome: CANCEL shows its error and keeps the screen
            // open, LOGIN_SUCCESS means a channel was bound, and anything else is passed to the
            // caller unchanged.
            LoginAction.Base action = presenter.parseResult(data);

            if (LoginAction.Type.CANCEL == action.type) {
                ApiError error = ((LoginAction.Cancel) action).error;
                DialogBuilder.Alert.error(activity, error, null).show();
            } else if (LoginAction.Type.LOGIN_SUCCESS == action.type) {
                // A successful bind reloads the last login from the store and refetches, so the
                // grid shows the new binding.
                hasChanged = true;
                LoginAccountStore loginStore = new LoginAccountStore(activity, loginData2.gameId);
                lastLogin = loginStore.getData().getLastLogin();
                loadBoundAccounts(lastLogin.uid, lastLogin.token);
            } else {
                presenter.forwardResult(data, loginData2.getCallback());
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Consumes the back key and closes with hasChanged.
        presenter.setResult(new LoginAction.Close(hasChanged),
                loginData2.getCallback());
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = activity.getIntent();
        // Any exception while unpacking is logged and treated the same as missing data.
        try {
            Bundle bundle = intent.getBundleExtra("data");
            loginData2 = bundle.getParcelable("data");
        } catch (Exception e) {
            Logging.logStackTrace(e);
        }
        // Without request data the screen closes with a plain Close and no callback, and
        // onDataReady is skipped.
        if (loginData2 == null) {
            presenter.setResult(new LoginAction.Close(), null);
            return;
        }
        onDataReady();
    }
}
