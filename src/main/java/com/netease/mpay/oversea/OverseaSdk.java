/*
 * Process-wide singleton holding the state that the SDK reads after start-up. init copies the
 * game's MpayConfig into the static Config2 fields and starts AccountInfoTask in the background.
 * On success the task saves the server cache info, publishes the ResourceResponse and sets
 * Config2.initialized. The resource getters read that response, or a shared empty ResourceResponse
 * before it arrives. The switch-account, permission-retry and Play Games getters read the kept
 * MpayConfig, and bound-account responses are cached in memory per uid until resetLoginState.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.oversea.config.Config2;
import com.netease.mpay.oversea.data.LoginAccountStore;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.task.AccountInfoTask;
import com.netease.mpay.oversea.task.ServerApiCallback;
import com.netease.mpay.oversea.task.modules.ApiError;
import com.netease.mpay.oversea.task.modules.response.BoundAccountsResponse;
import com.netease.mpay.oversea.task.modules.response.ResourceResponse;
import com.netease.mpay.oversea.tools.Logging;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The SDK's start: init copies the game's MpayConfig into Config2, registers the device and
 * fetches the game config. The getters read that config or the game's options.
 */
public class OverseaSdk {
    private static final OverseaSdk INSTANCE = new OverseaSdk();
    private static final ResourceResponse NO_CONFIG = new ResourceResponse();

    private MpayConfig config = new MpayConfig();
    /**
     * Volatile, so the value the task callback writes is seen by every thread calling the getters;
     * null means no config has arrived since the last init.
     */
    private volatile ResourceResponse resources;
    /**
     * Guarded by synchronizing on the map itself, as every access below does.
     */
    private final HashMap<String, BoundAccountsResponse> boundAccounts = new HashMap<String, BoundAccountsResponse>();

    public static OverseaSdk getInstance() {
        return INSTANCE;
    }

    /**
     * Runs in the background; isInitialized tells when the game config has arrived. A failed init
     * can be run again.
     */
    public void init(final Activity activity, final MpayConfig config) {
        this.config = config;
        // Cleared first, so isInitialized reports false until this run's config arrives; the
        // getters fall back to NO_CONFIG in the meantime.
        resources = null;
        Config2.gameId = config.gameId;
        Config2.channelId = config.channelId;
        Config2.gameLanguage = config.gameLanguage;
        // An empty serverUrl leaves Config2's existing URLs in place. A server given without a
        // backup is used as its own backup: serverUrl X with no backupUrl gives X for both.
        if (!TextUtils.isEmpty(config.serverUrl)) {
            Config2.serverUrl = config.serverUrl;
            Config2.backupUrl = TextUtils.isEmpty(config.backupUrl) ? config.serverUrl : config.backupUrl;
        }
        Config2.autoLogin = config.autoLogin;
        Config2.loginEnabled = config.loginEnabled;
        Config2.payEnabled = config.payEnabled;
        Config2.debugLogs = config.debugLogs;
        new AccountInfoTask(activity, config.gameId, true, new ServerApiCallback<ResourceResponse>() {
            @Override
            public void onSuccess(ResourceResponse response) {
                // The cache info is persisted before resources is published.
                new LoginAccountStore(activity, config.gameId).getServerStore().saveServerConfig(response.cacheInfo);
                resources = response;
                Config2.initialized.set(true);
            }

            @Override
            public void onFailure(int code, ApiError error) {
                // On failure resources stays null, so isInitialized stays false and init can be
                // called again.
                Logging.log("init failed: " + code + " " + error.reason);
            }
        }).execute();
    }

    public boolean isInitialized() {
        return resources != null;
    }

    private ResourceResponse resources() {
        // Never returns null, so the getters need no null check on the response itself.
        return resources != null ? resources : NO_CONFIG;
    }

    /**
     * The channels of the game config, ordered by priority.
     */
    public ArrayList<ResourceResponse.Resource> getChannelResources() {
        return resources().items;
    }

    /**
     * Whether the server enables the channel and it can run on this device.
     */
    public boolean isLoginTypeEnabled(LoginType type) {
        ResourceResponse.Resource resource = resources().resources.get(type);
        // A type missing from the config counts as disabled.
        return resource != null && resource.enabled;
    }

    /**
     * The web login or bind page of the channel; null when the config gives none.
     */
    public String getBindUrl(LoginType type) {
        ResourceResponse.Resource resource = resources().resources.get(type);
        return resource != null ? resource.url : null;
    }

    public String getSteamUrl() {
        return getBindUrl(LoginType.STEAM);
    }

    public String getPsnUrl() {
        return getBindUrl(LoginType.PSN);
    }

    public String getInheritUrl() {
        return getBindUrl(LoginType.INHERIT);
    }

    public ArrayList<String> getPermissions(LoginType type) {
        ResourceResponse.Resource resource = resources().resources.get(type);
        // A type missing from the config gives a new empty list rather than null.
        return resource != null ? resource.permissions : new ArrayList<String>();
    }

    public ResourceResponse.Credentials getTips() {
        return resources().tips;
    }

    public boolean isUnbindEnabled() {
        return resources().unbindEnabled;
    }

    public boolean isLogoutEnabled() {
        return resources().logoutEnabled;
    }

    /**
     * URL prefixes the payment page opens outside the WebView.
     */
    public Iterable<String> getJumpPrefixes() {
        return resources().urlSchemeWhitelist;
    }

    /**
     * The hosts whose pages may use the JS bridge.
     */
    public ArrayList<String> getWebSettings() {
        return resources().jsBridgeWhitelist;
    }

    public boolean isSwitchAccountEnabled() {
        // These three read the game's MpayConfig, not the server config; before init they give
        // MpayConfig's defaults of true, false and false.
        return config.switchAccountEnabled;
    }

    public boolean isPermissionRetryEnabled() {
        return config.permissionRetryEnabled;
    }

    public boolean isPlayGamesCheckEnabled() {
        return config.playGamesCheckEnabled;
    }

    public BoundAccountsResponse getBoundAccounts(String uid) {
        synchronized (boundAccounts) {
            return boundAccounts.get(uid);
        }
    }

    public void saveBoundAccounts(String uid, BoundAccountsResponse response) {
        synchronized (boundAccounts) {
            boundAccounts.put(uid, response);
        }
    }

    /**
     * Forgets the signed-in user after the server logged it out.
     */
    public void resetLoginState() {
        // Clears the login flag and the per-user bound-account cache together, so a later user
        // never sees the previous user's bindings.
        Config2.loggedIn = false;
        synchronized (boundAccounts) {
            boundAccounts.clear();
        }
    }
}
