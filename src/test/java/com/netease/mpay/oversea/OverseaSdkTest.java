/*
 * Checks that SDK init against the local MpayServer registers the device and keeps the game config
 * the server returns: channel order, enabled channels, URLs, permissions, tips and flags. It also
 * checks that init copies the channel icons into the cache. Last, a later AccountInfoTask must
 * reuse a stored device id instead of registering again. The Sandbox is made inside the test, not
 * in a @Before method.
 */
package com.netease.mpay.oversea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.netease.mpay.oversea.common.io.resource.ResourceCopier;
import com.netease.mpay.oversea.data.LoginAccountStore;
import com.netease.mpay.oversea.data.model.AccountInfo;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.task.AccountInfoTask;
import com.netease.mpay.oversea.task.modules.response.ResourceResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * J1 start, J2 device init, J3 game config, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OverseaSdkTest {
    private Sandbox sandbox;

    @After
    public void tearDown() {
        sandbox.server.stop();
    }

    @Test
    public void initRegistersTheDeviceAndKeepsTheGameConfig() throws Exception {
        sandbox = new Sandbox();
        MpayConfig config = new MpayConfig();
        config.gameId = "g1";
        config.serverUrl = sandbox.server.url();
        OverseaSdk sdk = OverseaSdk.getInstance();
        sdk.init(sandbox.activity, config);
        Sandbox.await(sdk::isInitialized);

        LoginAccountStore store = new LoginAccountStore(sandbox.activity, "g1");
        // dev-1 is the id the server hands out on registration. Reading it through a fresh store
        // shows that init persisted it under game g1.
        assertEquals("dev-1", store.getDeviceStore().getDeviceInfo().deviceId);

        // Channels in priority order; each one's sign-in SDK, app keys and assets are in the app.
        ArrayList<LoginType> order = new ArrayList<LoginType>();
        for (ResourceResponse.Resource resource : sdk.getChannelResources()) {
            order.add(resource.platform);
        }
        assertEquals(Arrays.asList(LoginType.GUEST, LoginType.GOOGLE, LoginType.FACEBOOK, LoginType.TWITTER, LoginType.LINE,
                LoginType.LINE_GAME, LoginType.STEAM, LoginType.PSN, LoginType.NINTENDO, LoginType.DMM, LoginType.AMAZON,
                LoginType.WECHAT, LoginType.INHERIT), order);
        assertTrue(sdk.isLoginTypeEnabled(LoginType.GUEST) && sdk.isLoginTypeEnabled(LoginType.STEAM));
        assertTrue(sdk.isLoginTypeEnabled(LoginType.GOOGLE) && sdk.isLoginTypeEnabled(LoginType.AMAZON) && sdk.isLoginTypeEnabled(LoginType.DMM));
        // The PSN url is the server url plus /web/psn, so it follows whichever port the server
        // took.
        assertEquals(sandbox.server.url() + "/web/psn", sdk.getPsnUrl());
        assertEquals(Arrays.asList("email"), sdk.getPermissions(LoginType.GOOGLE));
        assertEquals("Bind an account to keep your progress safe.", sdk.getTips().bindTips);
        assertTrue(sdk.isUnbindEnabled() && sdk.isLogoutEnabled());
        assertTrue(sdk.getJumpPrefixes().iterator().hasNext());

        // The icons are copied into the game's cache.
        Sandbox.await(() -> ResourceCopier.getFile(sandbox.activity, "g1", sandbox.server.url() + "/icons/guest.png?color=607D8B").exists());

        // A stored device id is kept: the device is not registered again.
        AccountInfo device = new AccountInfo();
        device.deviceId = "dev-kept";
        store.getDeviceStore().saveDeviceInfo(device);
        Sandbox.Result<ResourceResponse> again = new Sandbox.Result<ResourceResponse>();
        new AccountInfoTask(sandbox.activity, "g1", true, again).execute();
        // Thirteen matches the channels in the order check above, so the second fetch returns the
        // full config again while keeping the stored id.
        assertEquals(13, again.await().data.items.size());
        assertEquals("dev-kept", store.getDeviceStore().getDeviceInfo().deviceId);
    }
}
