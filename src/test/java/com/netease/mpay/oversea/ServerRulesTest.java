/*
 * Checks how tasks react to error codes from the local MpayServer, how DeviceInitRequest maps
 * response bodies to errors, and which headers and parameters each request carries. verify runs
 * TokenVerifyTask with a Result and blocks until it answers. storeLogin seeds the store with a
 * guest login, so each test can see which stored state an error clears. The network test leaves
 * Config2 changed and relies on the next Sandbox to set it again.
 */
package com.netease.mpay.oversea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.netease.mpay.oversea.config.Config2;
import com.netease.mpay.oversea.data.LoginAccountStore;
import com.netease.mpay.oversea.data.model.AccountInfo;
import com.netease.mpay.oversea.data.model.ChannelLoginInfo;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.device.DeviceIdentity;
import com.netease.mpay.oversea.task.AccountInfoTask;
import com.netease.mpay.oversea.task.LoginException;
import com.netease.mpay.oversea.task.TokenVerifyTask;
import com.netease.mpay.oversea.task.modules.ApiCallException;
import com.netease.mpay.oversea.task.modules.request.DeviceInitRequest;
import com.netease.mpay.oversea.task.modules.response.FlagResponse;
import com.netease.mpay.oversea.task.modules.response.ResourceResponse;
import com.netease.mpay.oversea.task.net.FetchUrl;
import com.netease.mpay.oversea.task.net.NameValuePair;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The error rules of BaseLoginTask and BaseApiRequest, and the parameters and headers every
 * request carries.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerRulesTest {
    private Sandbox sandbox;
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

    private void storeLogin(String uid, String token) {
        // Stores a guest login with the given uid and token; each verify then passes a uid that
        // either matches it or not.
        store.getData().setLastLogin(new ChannelLoginInfo.Builder(uid, token, null, "guest-1", LoginType.GUEST, null, null).build());
    }

    private Sandbox.Result<FlagResponse> verify(String uid, String token) throws Exception {
        Sandbox.Result<FlagResponse> result = new Sandbox.Result<FlagResponse>();
        new TokenVerifyTask(sandbox.activity, "g1", uid, token, result).execute();
        return result.await();
    }

    @Test
    public void invalidSessionClearsOnlyTheBoundLogin() throws Exception {
        storeLogin("u7", "stale");
        // A code 100 for a different uid must leave the stored login alone; only a login whose uid
        // matches the request is cleared.
        assertEquals(100, verify("u8", "stale").code);
        assertNotNull(store.getData().getLastLogin());

        Sandbox.Result<FlagResponse> result = verify("u7", "stale");
        assertEquals(100, result.code);
        // The raw server code stays in code, while the error carries the mapped 10005 from the
        // filterApiError table below.
        assertEquals(10005, result.error.code);
        assertNull(store.getData().getLastLogin());
        // Clearing the login keeps the device record.
        assertNotNull(store.getDeviceStore().getDeviceInfo());
    }

    @Test
    public void unknownDeviceClearsDeviceAndLogin() throws Exception {
        AccountInfo device = new AccountInfo();
        device.deviceId = "dev-gone";
        store.getDeviceStore().saveDeviceInfo(device);
        storeLogin("u7", "t");
        // 2002 drops the device and the login alike, whereas 100 keeps the device.
        assertEquals(2002, verify("u7", "t").code);
        assertNull(store.getDeviceStore().getDeviceInfo());
        assertNull(store.getData().getLastLogin());
    }

    @Test
    public void blockedSessionMarksTheLoginInvalid() throws Exception {
        // The first verify fails, but it leaves a registered device in the store, and the guest
        // sign-in below needs that device's id.
        assertTrue(verify("u0", "none").code == 100);
        String deviceId = store.getDeviceStore().getDeviceInfo().deviceId;
        JSONObject user = sandbox.post("/api/users/login/guest", "device_id=" + deviceId).getJSONObject("user");
        storeLogin(user.getString("id"), user.getString("token"));
        assertTrue(verify(user.getString("id"), user.getString("token")).data.value);

        sandbox.server.block(user.getString("id"));
        assertEquals(2007, verify(user.getString("id"), user.getString("token")).code);
        // After the block, 2007 marks the stored login invalid instead of deleting it.
        assertFalse(store.getData().getLastLogin().isValid());
    }

    @Test
    public void networkErrorSwitchesToTheBackupServer() throws Exception {
        // Port 1 on loopback refuses the connection. The failed call reports a net error with the
        // generic network message and moves Config2.serverUrl to the backup, which Sandbox set to
        // the server.
        Config2.serverUrl = "http://127.0.0.1:1";
        Sandbox.Result<ResourceResponse> result = new Sandbox.Result<ResourceResponse>();
        new AccountInfoTask(sandbox.activity, "g1", true, result).execute();
        result.await();
        assertTrue(result.error.isNetError());
        assertEquals(sandbox.activity.getString(R.string.netease_mpay_oversea__login_network_err_others), result.error.reason);
        assertEquals(sandbox.server.url(), Config2.serverUrl);
    }

    private String filter(String body) throws ApiCallException {
        // filterApiError returns null on success and returns the message for code 4000 with a
        // verify_url; for other codes and broken bodies it throws.
        return new DeviceInitRequest().filterApiError(sandbox.activity, new FetchUrl.FetchUrlResponse(body.getBytes()));
    }

    @Test
    public void filterApiErrorMapsCodesAndBodies() throws Exception {
        assertNull(filter("{\"code\":0}"));
        // A code sent as the string "0" counts as success, the same as the number 0.
        assertNull(filter("{\"code\":\"0\",\"device\":{}}"));
        assertEquals("verify first", filter("{\"code\":4000,\"msg\":\"verify first\",\"verify_url\":\"\"}"));
        // Pairs of server code and mapped code. The LoginException must keep the server code in
        // errorCode and copy msg and bound_account_types into its error.
        int[][] mapping = {{10002, 10004}, {102, 10002}, {106, 10002}, {5000, 10002}, {100, 10005}, {2002, 10005}, {2007, 10001}};
        for (int[] codes : mapping) {
            try {
                filter("{\"code\":" + codes[0] + ",\"msg\":\"m\",\"bound_account_types\":[2,3]}");
                fail();
            } catch (LoginException e) {
                assertEquals(codes[0], e.errorCode);
                assertEquals(codes[1], e.getError().code);
                assertEquals("m", e.getError().reason);
                assertEquals(Arrays.asList(2, 3), e.getError().boundTypes);
            }
        }
        // A body that is not an object, has no code or has a non-numeric code raises
        // ApiNetworkException with 10004, the same code that server code 10002 maps to.
        for (String body : new String[]{"[1]", "not json", "{\"msg\":\"no code\"}", "{\"code\":\"x\"}"}) {
            try {
                filter(body);
                fail(body);
            } catch (ApiCallException.ApiNetworkException e) {
                assertEquals(10004, e.getError().code);
            }
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void requestsCarryTheCommonParametersAndHeaders() {
        DeviceInitRequest request = new DeviceInitRequest();
        HashMap<String, String> headers = request.createHeaders(sandbox.activity);
        assertEquals("application/x-www-form-urlencoded", headers.get("Content-Type"));
        assertTrue(headers.get("User-agent").contains(" NeteaseMobileGame/a2.1.1 ("));

        // channelId is cleared first, so the common parameters are built without a configured
        // channel and ci equals the device uuid.
        Config2.channelId = null;
        HashMap<String, String> query = new HashMap<String, String>();
        ArrayList<NameValuePair> pairs = request.createQueryDatas(sandbox.activity, "g1");
        for (NameValuePair pair : pairs) {
            query.put(pair.getName(), pair.getValue());
        }
        assertEquals("g1", query.get("game_id"));
        assertEquals("a", query.get("cp"));
        assertEquals("en-US", query.get("lang"));
        assertEquals(DeviceIdentity.getUuid(sandbox.activity), query.get("ci"));

        // Device init registers the device's own uuid, also when a channel id is configured.
        Config2.channelId = "ch1";
        // createDatas adds its pairs to the same map, and uuid must still be the device's own even
        // with channelId set.
        pairs = request.createDatas(sandbox.activity);
        for (NameValuePair pair : pairs) {
            query.put(pair.getName(), pair.getValue());
        }
        Config2.channelId = null;
        assertEquals(DeviceIdentity.getUuid(sandbox.activity), query.get("uuid"));
        // getUuid must return the same value on repeated calls, so the uuid sent stays stable.
        assertEquals(DeviceIdentity.getUuid(sandbox.activity), DeviceIdentity.getUuid(sandbox.activity));
    }
}
