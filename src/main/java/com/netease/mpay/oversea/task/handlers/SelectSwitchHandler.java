/*
 * Shows the grid of login channels used to switch or select an account. onDataReady lays out the
 * screen with loading shown. onResumeReady then shows the content, the optional tips and a grid
 * built by buildChannelList, in which the web-based channels appear only when they have a login
 * URL. Results of the platform login screens come back to onActivityResult, which forwards them to
 * the caller. When the last login is a guest with a token, onResumeReady also starts a LoginFlow
 * that can close or cancel the screen.
 */
package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.netease.mpay.oversea.OverseaSdk;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.data.LoginAccountStore;
import com.netease.mpay.oversea.data.model.InheritAccount;
import com.netease.mpay.oversea.data.model.ChannelLoginInfo;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.config.SdkChecks;
import com.netease.mpay.oversea.task.LoginScene;
import com.netease.mpay.oversea.task.modules.ApiError;
import com.netease.mpay.oversea.task.modules.request.MigrateLoginUrlRequest;
import com.netease.mpay.oversea.task.modules.response.ResourceResponse;
import com.netease.mpay.oversea.widget.TitleBarUtils;
import com.netease.mpay.oversea.widget.TitleBarView;

import java.util.ArrayList;
import java.util.List;

public class SelectSwitchHandler extends BaseActivityHandler {
    /**
     * Scene given to each ChannelAdapter built in onResumeReady.
     */
    private static final LoginScene switchAction = LoginScene.SWITCH_ACCOUNT;

    SelectSwitchHandler(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Packs loginData in a Bundle under "data" inside the intent under "data", the same two-level
     * layout the bind screen uses.
     */
    public static void launch(Activity sourceActivity, TransmissionData.LoginDataWithUI loginData) {
        Intent intent = new Intent();
        Bundle b = new Bundle();
        b.putParcelable("data", loginData);
        intent.putExtra("data", b);
        MpayUserCenterActivity.launchSelectSwitch(sourceActivity, intent);
    }

    /**
     * Builds the switch grid from the configured channel resources in their given order; unlike
     * the bind screen, INHERIT is kept here.
     */
    private ArrayList<ChannelItem<ChannelItem.Display>> buildChannelList() {
        ArrayList<ChannelItem<ChannelItem.Display>> channelList = new ArrayList<ChannelItem<ChannelItem.Display>>();
        List<ResourceResponse.Resource> resources = OverseaSdk.getInstance().getChannelResources();
        for (ResourceResponse.Resource resource : resources) {
            LoginType loginType = resource.platform;

            // Disabled channels, GUEST and UNKNOWN are skipped.
            if (!resource.enabled || LoginType.GUEST == loginType ||
                    LoginType.UNKNOWN == loginType) {
                continue;
            }

            // WECHAT is listed only when the app is installed on the device.
            if (LoginType.WECHAT == loginType && !SdkChecks.isWechatInstalled(activity)) {
                continue;
            }

            // Web-based channels are listed only when their login URL is available
            ChannelItem.Display data;
            if (loginType == LoginType.STEAM) {
                String url = OverseaSdk.getInstance().getSteamUrl();
                if (TextUtils.isEmpty(url)) {
                    continue;
                }
                data = new ChannelItem.Display(ChannelItem.loadIcon(activity, LoginType.STEAM), url);
            } else if (loginType == LoginType.PSN) {
                String url = OverseaSdk.getInstance().getPsnUrl();
                if (TextUtils.isEmpty(url)) {
                    continue;
                }
                data = new ChannelItem.Display(ChannelItem.loadIcon(activity, LoginType.PSN), url);
            } else if (loginType == LoginType.INHERIT) {
                // INHERIT builds its URL from the game id, the uid of the current inherit account
                // in the store and the inherit URL from OverseaSdk; an empty result drops the
                // channel.
                LoginAccountStore loginStore = new LoginAccountStore(activity, loginData.gameId);
                InheritAccount info = loginStore.inheritAccounts().getCurrent();
                String url = MigrateLoginUrlRequest.buildUrl(activity, loginData.gameId, info.uid,
                        OverseaSdk.getInstance().getInheritUrl());
                if (TextUtils.isEmpty(url)) {
                    continue;
                }
                data = new ChannelItem.Display(ChannelItem.loadIcon(activity, LoginType.INHERIT), url);
            } else {
                // All other channels carry only an icon, with no URL.
                data = new ChannelItem.Display(ChannelItem.loadIcon(activity, loginType));
            }

            channelList.add(new ChannelItem<ChannelItem.Display>(loginType, data));
        }
        return channelList;
    }

    @Override
    protected void onDataReady() {
        // Sets the layout and titles the bar with the select-account or switch-account string,
        // chosen by loginData.selectAccount. The screen starts with loading shown and content
        // hidden until onResumeReady.
        activity.setContentView(R.layout.netease_mpay_oversea__select_login_channel);
        TitleBarView titleBar = (TitleBarView) activity.findViewById(R.id.netease_mpay_oversea__title_bar);
        TitleBarUtils.BackClickListener backIcon = new TitleBarUtils.BackClickListener() {
            @Override
            protected void onBackClick(View view) {
                // The back arrow closes with a plain Close, like the back key.
                presenter.setResult(new LoginAction.Close(),
                        loginData.getCallback());
            }
        };
        titleBar.setup(
                backIcon,
                loginData.selectAccount ? activity.getString(R.string.netease_mpay_oversea__select_account) : activity.getString(R.string.netease_mpay_oversea__switch_account));
        TextView versionView = (TextView) activity.findViewById(R.id.netease_mpay_oversea__version);
        versionView.setText("a2.1.1");
        activity.findViewById(R.id.netease_mpay_oversea__loading).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.netease_mpay_oversea__switch_account_content).setVisibility(View.GONE);

    }

    @Override
    protected void onResumeReady() {
        // Each resume swaps loading for content before the list is built.
        activity.findViewById(R.id.netease_mpay_oversea__loading).setVisibility(View.GONE);
        (activity.findViewById(R.id.netease_mpay_oversea__switch_account_content)).setVisibility(View.VISIBLE);

        TextView channelTips = activity.findViewById(R.id.netease_mpay_oversea__select_login_channels_tips);
        int visibility = View.VISIBLE;
        ResourceResponse.Credentials credentials = OverseaSdk.getInstance().getTips();
        if (null != credentials && !TextUtils.isEmpty(credentials.loginTips)) {
            channelTips.setText(credentials.loginTips);
        } else {
            // Empty tips use INVISIBLE rather than GONE, so the tips view keeps its space in the
            // layout.
            visibility = View.INVISIBLE;
        }
        channelTips.setVisibility(visibility);

        GridView channelGrid = activity.findViewById(R.id.netease_mpay_oversea__login_channel_list);
        ArrayList<ChannelItem<ChannelItem.Display>> list = buildChannelList();

        boolean landscape = activity.getResources().getBoolean(R.bool.netease_mpay_oversea__orientation_landscape);
        int channelsSize = list.size();
        // Two columns only in landscape with more than 3 channels; for example, 4 channels give 2
        // columns and 3 give 1.
        channelGrid.setNumColumns(landscape && channelsSize > 3 ? 2 : 1);

        // In landscape with fewer than 7 channels, the tips bottom margin is margin_40 for 3 to 6
        // channels and margin_55 for 0 to 2.
        if (landscape && channelsSize < 7) {
            int tipsBottomMargin = activity.getResources().getDimensionPixelOffset(channelsSize > 2 ? R.dimen.netease_mpay_oversea__margin_40 : R.dimen.netease_mpay_oversea__margin_55);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) channelTips.getLayoutParams();
            lp.bottomMargin = tipsBottomMargin;
            channelTips.setLayoutParams(lp);
        }

        // With no channel to offer the screen closes, yet the guest check below still runs.
        if (channelsSize < 1) {
            presenter.setResult(new LoginAction.Close(),
                    loginData.getCallback());
        } else {
            ChannelAdapter adapter = new ChannelAdapter(activity, loginData.gameId, switchAction, list, null);
            channelGrid.setAdapter(adapter);
        }

        LoginAccountStore loginStore = new LoginAccountStore(activity, loginData.gameId);
        ChannelLoginInfo info = loginStore.getData().getLastLogin();
        // If the last login is GUEST or UNKNOWN and holds a non-empty guest token, a LoginFlow
        // starts: success closes the screen, failure cancels with the mode and error, and
        // onSwitchAccount does nothing.
        if (info != null && (info.loginType == LoginType.GUEST || info.loginType == LoginType.UNKNOWN) && !TextUtils.isEmpty(info.guestToken)) {
            final LoginFlow loginFlow = new LoginFlow();
            final LoginFlow.LoginFlowListener listener = new LoginFlow.LoginFlowListener() {
                @Override
                public void onSuccess() {
                    presenter.setResult(new LoginAction.Close(), loginData.getCallback());
                }

                @Override
                public void onFailure(ApiError error) {
                    presenter.setResult(new LoginAction.Cancel(loginData.mode, error), loginData.getCallback());
                }

                @Override
                public void onSwitchAccount() {

                }
            };
            loginFlow.start(activity, loginData.gameId, loginData.mode, listener);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results of the platform login screens started from here are handled
        if (10 != requestCode &&
                11 != requestCode &&
                13 != requestCode &&
                16 != requestCode &&
                21 != requestCode &&
                22 != requestCode &&
                18 != requestCode &&
                25 != requestCode &&
                14 != requestCode &&
                29 != requestCode &&
                30 != requestCode &&
                19 != requestCode) {
            return;
        } else {
            presenter.forwardResult(data, loginData.getCallback());
        }
    }

    @Override
    public boolean onBackPressed() {
        // Consumes the back key and closes with a plain Close.
        presenter.setResult(new LoginAction.Close(), loginData.getCallback());
        return true;
    }
}
