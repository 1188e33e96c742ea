/*
 * Drives the google_location plugin through SdkMgr.extendFunc with JSON requests, and reads each
 * reply with Start.answer, which is handed the fix to report. Before each test, SDK properties
 * point the plugin at a local LbsServer with its token, game id and user id; location permissions
 * are granted and the network provider is on. After each test the server stops and the Play
 * services state is reset. Tests cover replies with and without a fix, fix filtering, provider
 * choice, the Play services, permission and location-settings dialogs, and the server-backed
 * nearby, request-info and tagged methods.
 */
package com.netease.ntunisdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.yokaikoya.MainActivity;
import com.netease.yokaikoya.Start;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import lbs.LbsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The location plugin as the start loads it, driven as the framework routes the game's calls. */
@RunWith(RobolectricTestRunner.class)
public class SdkGoogleLocation10Test {
    /**
     * A reply without a location is exactly this request string, which several tests compare
     * against.
     */
    private static final String GET_LOCATION = "{\"methodId\":\"getLocation\"}";
    /**
     * Granted in start and denied in the permission test; the hint toast lists both short names.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    private MainActivity activity;
    private SdkMgr sdk;
    private LbsServer lbs;

    @Before
    public void start() throws Exception {
        activity = Robolectric.setupActivity(MainActivity.class);
        sdk = SdkMgr.getInst();
        lbs = new LbsServer(0, "token");
        // The server's url and the same token it was built with go into the SDK properties the
        // plugin reads.
        sdk.setPropStr("UNISDK_LBS_URL", lbs.url());
        sdk.setPropStr("X-LBS-TOKEN", "token");
        sdk.setPropStr("JF_GAMEID", "game");
        sdk.setPropStr("USERINFO_UID", "me");
        // With permission granted and the network provider on, getLocation goes straight to asking
        // for updates; the dialog tests first undo one of these.
        shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);
        Start.locationManager().setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    @After
    public void stop() {
        lbs.stop();
        // Resets the Play services state that the no-services test sets, so it does not leak into
        // later tests.
        GoogleApiAvailability.setState(null);
    }

    /**
     * Sends one request and parses the reply as JSON; fix is what Start.answer delivers as the
     * device location.
     */
    private JSONObject call(String json, Location fix) throws Exception {
        sdk.extendFunc("google_location", json);
        return new JSONObject(Start.answer(fix));
    }

    @Test
    public void initFinishesForItsChannel() {
        SdkGoogleLocation10 plugin = new SdkGoogleLocation10(activity);
        final int[] code = {-1};
        plugin.init(c -> code[0] = c);
        // The callback must run before init returns, since the code is checked straight after with
        // no idling.
        assertEquals(0, code[0]);
        assertEquals("google_location 10.2(4)", plugin.getChannel() + " " + plugin.getUniSDKVersion());
    }

    @Test
    public void getLocationAnswersTheFixOrOnlyTheMethodAfterFourSeconds() throws Exception {
        sdk.extendFunc("google_location", GET_LOCATION);
        // Waits until the plugin has registered for updates, so the four-second wait starts from
        // the request.
        Start.idleUntil(() -> !Start.locationManager().getLocationUpdateListeners().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // No fix came within the four seconds, so the reply is just the request.
        assertEquals(GET_LOCATION, Start.answer(null));

        JSONObject location = call(GET_LOCATION, Start.fix(35.68, 139.76)).getJSONObject("location");
        // Latitude is nested under location.android, while longitude sits directly in location as
        // "log".
        assertEquals(35.68, location.getJSONObject("android").getDouble("lat"), 0);
        assertEquals(139.76, location.getDouble("log"), 0);
    }

    @Test
    public void onlyAnAccurateNonZeroFixIsALocation() throws Exception {
        // Each is rejected: accuracy 0, accuracy 5001, latitude 0 and longitude 0.
        Location[] bad = {Start.fix(35.68, 139.76), Start.fix(35.68, 139.76), Start.fix(0, 139.76), Start.fix(35.68, 0)};
        bad[0].setAccuracy(0);
        bad[1].setAccuracy(5001);
        for (Location fix : bad) {
            assertFalse(call(GET_LOCATION, fix).has("location"));
        }
        Location rough = Start.fix(35.68, 139.76);
        rough.setAccuracy(5000);
        // Accuracy of exactly 5000 is still accepted, so the limit includes 5000.
        assertTrue(call(GET_LOCATION, rough).has("location"));
    }

    @Test
    public void accuracyModePicksTheProvider() throws Exception {
        // Mode 0 gives gps, 1 network and 2 passive; the last entry sends the out-of-range mode 7,
        // which also yields network.
        String[] providers = {"gps", "network", "passive", "network"};
        for (int mode = 0; mode < providers.length; mode++) {
            JSONObject answer = call("{\"methodId\":\"getLocation\",\"googleAccuracyMode\":" + (mode == 3 ? 7 : mode) + "}",
                    Start.fix(35.68, 139.76));
            assertEquals(providers[mode], answer.getJSONObject("location").getJSONObject("android").getString("provider"));
        }
    }

    @Test
    public void withoutPlayServicesTheDismissedDialogAnswersWithoutALocation() throws Exception {
        GoogleApiAvailability.setState(ConnectionResult.SERVICE_MISSING);
        sdk.extendFunc("google_location", GET_LOCATION);
        alertDialog().dismiss();
        // After the Play services dialog is dismissed, the reply has no location even though a fix
        // is available.
        assertEquals(GET_LOCATION, Start.answer(Start.fix(35.68, 139.76)));
    }

    @Test
    public void getNearbyPagesTheNeighboursWithTheirDistanceFromTheFirstFix() throws Exception {
        // Two neighbours are posted straight to the server so getNearby has data; both requests
        // carry the server's token.
        HttpReqUtil.doHttpReq(lbs.url() + "v1/neighbor?gameid=game&lat=35.69&log=139.70", "token", "{\"user\":{\"roleid\":\"far\"}}");
        HttpReqUtil.doHttpReq(lbs.url() + "v1/neighbor?gameid=game&lat=35.70&log=139.78", "token", "{\"user\":{\"roleid\":\"near\"}}");
        float[] far = new float[1], near = new float[1];
        // Distances are worked out with the platform's own formula, to compare with the plugin's
        // within 0.01 m.
        Location.distanceBetween(35.68, 139.76, 35.69, 139.70, far);
        Location.distanceBetween(35.68, 139.76, 35.70, 139.78, near);

        JSONObject first = call("{\"methodId\":\"getNearby\",\"limit\":1}", Start.fix(35.68, 139.76))
                .getJSONArray("results").getJSONObject(0);
        // With limit 1 the nearest neighbour comes first: "near" at 35.70,139.78 rather than "far"
        // at 35.69,139.70.
        assertEquals("near", first.getJSONObject("user").getString("roleid"));
        assertEquals(near[0], first.getDouble("distance"), 0.01);
        // the device has moved; the next page keeps the first page's place
        JSONObject next = call("{\"methodId\":\"getNearby\",\"limit\":1,\"cursor\":1}", Start.fix(10, 10))
                .getJSONArray("results").getJSONObject(0);
        assertEquals("far", next.getJSONObject("user").getString("roleid"));
        // The distance is still measured from 35.68,139.76, not from the new fix at 10,10.
        assertEquals(far[0], next.getDouble("distance"), 0.01);
    }

    @Test
    public void reqInfoGivesTheRequestToSendWithItsQuery() throws Exception {
        JSONObject info = call("{\"methodId\":\"getNearbyReqInfo\"}", Start.fix(35.68, 139.76));
        // The query holds the fix's lat and log and the JF_GAMEID value; user.roleid comes from
        // USERINFO_UID.
        assertEquals(lbs.url() + "v1/neighbor?lat=35.68&log=139.76&gameid=game", info.getString("reqUrl"));
        assertEquals("me", info.getJSONObject("user").getString("roleid"));
        assertEquals("android", info.getJSONObject("system").getString("platform"));
        assertTrue(info.has("wifi"));

        info = call("{\"methodId\":\"getReqInfo\",\"distance\":500,\"limit\":20,\"gameid\":\"other\"}", Start.fix(35.68, 139.76));
        // The request's own distance and limit lead the query, and its gameid replaces JF_GAMEID.
        assertEquals(lbs.url() + "v1/xxxxxx?distance=500&limit=20&lat=35.68&log=139.76&gameid=other", info.getString("reqUrl"));
    }

    @Test
    public void anLbsMethodGoesToItsServerPathAndAnUntaggedOneIsNotTaken() throws Exception {
        // A method tagged "lbs" is sent to the server under its own name, and the saved object in
        // the reply holds the user and location the plugin sent.
        JSONObject saved = call("{\"methodId\":\"checkin\",\"tag\":\"lbs\"}", Start.fix(35.68, 139.76)).getJSONObject("saved");
        assertEquals("me", saved.getJSONObject("user").getString("roleid"));
        assertEquals(139.76, saved.getJSONObject("location").getDouble("log"), 0);

        sdk.extendFunc("google_location", "{\"methodId\":\"checkin\"}");
        // Without the tag the plugin does not take the method, so no answer is produced at all.
        assertNull(Start.answer(Start.fix(35.68, 139.76)));
    }

    @Test
    public void deniedPermissionAnswersWithAHintAndAGrantResumes() throws Exception {
        shadowOf(activity.getApplication()).denyPermissions(PERMISSIONS);
        sdk.extendFunc("google_location", GET_LOCATION);
        // The negative button declines, so the call answers without a location and a toast names
        // the denied permissions.
        alertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(GET_LOCATION, Start.answer(null));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION"));

        sdk.extendFunc("google_location", GET_LOCATION);
        // The positive button leads to a permission request once the main looper runs.
        alertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The grant is recorded before the result is delivered, so the permission state and the
        // result agree.
        shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {0, 0});
        // The delivered result resumes the pending call, which now reports the fix.
        assertTrue(new JSONObject(Start.answer(Start.fix(35.68, 139.76))).has("location"));
    }

    private static AlertDialog alertDialog() throws InterruptedException {
        // Reset first so a dialog from an earlier call cannot be returned; then wait for the
        // plugin's new one.
        ShadowAlertDialog.reset();
        Start.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void locationOffAsksForTheSettingsAndTheirResultAnswers() throws Exception {
        Start.locationManager().setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        sdk.extendFunc("google_location", GET_LOCATION);
        // Cancelling the location settings screen answers without a location.
        shadowOf(activity).receiveResult(settings(), Activity.RESULT_CANCELED, null);
        assertEquals(GET_LOCATION, Start.answer(null));

        sdk.extendFunc("google_location", GET_LOCATION);
        // The settings intent is taken before the provider is switched on, so the plugin finds
        // location on only when RESULT_OK arrives.
        Intent intent = settings();
        Start.locationManager().setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
        assertTrue(new JSONObject(Start.answer(Start.fix(35.68, 139.76))).has("location"));
    }

    private Intent settings() throws InterruptedException {
        // Waits until the plugin starts an activity for a result, then checks that it is the
        // location source settings screen.
        Start.idleUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started.intent.getAction());
        return started.intent;
    }
}
