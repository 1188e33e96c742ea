/*
 * Drives the app's whole start in one test and prints what happened, while also serving the other
 * tests with its static helpers. run() goes through Bluetooth setup, the map plugin, the location
 * plugin against a local LBS server and the agreement dialog, then draws the window into
 * target/start.png; the native graphics mode is what lets that draw produce real pixels. The
 * helpers share the main looper: answer() and idleUntil() alternate idling it with short waits,
 * and answer() also hands a prepared location fix to whichever provider has a listener.
 */
package com.netease.yokaikoya;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.netease.neox.NXMapViewContainer;
import com.netease.neox.NativeInterface;
import com.netease.neox.PluginMapView;
import com.netease.ntunisdk.HttpReqUtil;
import com.netease.ntunisdk.base.SdkMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import lbs.LbsServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric (README: the start command): launches MainActivity, plays the
 * engine's first calls, prints what the engine stand-in was told and saves a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void run() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        System.out.println("started " + activity.getLocalClassName());
        activity.ble.init();
        // The player accepts the prompt to turn Bluetooth on; the engine then opens both roles.
        Shadows.shadowOf(((BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        activity.ble.initAsPeripheral();
        activity.ble.startAdvertising("yokaikoya");
        activity.ble.startScanPeripheral();
        // Idling runs the work the Bluetooth calls posted, so that their engine calls are included
        // in the count.
        ShadowLooper.idleMainLooper();
        System.out.println("engine calls: " + NativeInterface.calls.size());

        PluginMapView map = (PluginMapView) activity.plugins.get("mapview");
        NXMapViewContainer view = map.create(1);
        view.startContextThread();
        view.setLocation(35.5f, 139.25f, false, 30, 15);
        System.out.println("map at " + Arrays.toString(view.getLocation()) + ", zoom " + view.getZoom() + ", pitch " + view.getPitch()
                + ", bounds " + Arrays.toString(view.getLocationBounds()));
        // The simulated GPS fix is at the same point the map was set to, and ten seconds of
        // main-looper time are run so that timed work can fire before the view is destroyed.
        map.requestCoord();
        Location gps = new Location(LocationManager.GPS_PROVIDER);
        gps.setLatitude(35.5);
        gps.setLongitude(139.25);
        shadowOf((LocationManager) activity.getSystemService(MainActivity.LOCATION_SERVICE)).simulateLocation(gps);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        map.destroy(view);

        // The location plugin, as the framework routes the game's calls: the game's LBS server runs
        // here, another player has posted its place, and the device gets a fix.
        LbsServer lbs = new LbsServer(0, "start-token");
        SdkMgr sdk = SdkMgr.getInst();
        // The SDK is pointed at this server, with the token the server was created with.
        sdk.setPropStr("UNISDK_LBS_URL", lbs.url());
        sdk.setPropStr("X-LBS-TOKEN", "start-token");
        sdk.setPropStr("JF_GAMEID", "yokaikoya");
        sdk.setPropStr("USERINFO_UID", "role-1");
        HttpReqUtil.doHttpReq(lbs.url() + "v1/neighbor?gameid=yokaikoya&lat=35.6895&log=139.6917",
                "start-token", "{\"user\":{\"roleid\":\"role-2\"}}");
        // The location permissions are granted and the network provider enabled before the plugin
        // is called, so it has a provider to listen on.
        shadowOf(activity.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locationManager().setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        sdk.extendFunc("google_location", "{\"methodId\":\"getLocation\"}");
        // Each extendFunc call is answered once a provider listens: the fix at 35.6812, 139.7671
        // is handed over, and the plugin's reply is read from toGame.
        answer(fix(35.6812, 139.7671));
        sdk.extendFunc("google_location", "{\"methodId\":\"getNearby\",\"distance\":20000}");
        answer(fix(35.6812, 139.7671));
        // The server stops only after both answers, since getNearby is answered from it.
        lbs.stop();

        // The user agreement the start shows for the current uid; accepting saves the uid.
        Dialog agreement = shownDialog();
        TextView agreementText = agreement.findViewById(R.id.unisdk_protocol_tv);
        System.out.println("protocol " + activity.protocol.getProtocolInfo().version + " shown: " + agreementText.getText());
        agreement.findViewById(R.id.unisdk_protocol_accept_btn).performClick();
        System.out.println("protocol accepted, still shown: " + agreement.isShowing());

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; createBitmap throws on a zero width or
        // height, so this relies on the window having been laid out.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality of 100 is ignored.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/start.png");
    }

    public static ShadowLocationManager locationManager() {
        // The shadow is looked up anew on each call from the application's LocationManager, so the
        // helpers keep no state between tests.
        return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
    }

    public static Location fix(double lat, double lng) {
        // The provider is left empty here; answer() sets it to the provider that is listening
        // before the fix is sent, and the current time stamps the fix as new.
        Location fix = new Location("");
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(20);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    /**
     * Runs the main thread until a UniSDK plugin answers the game (null after three seconds). The device
     * gets the fix, if any, once a location provider listens.
     */
    public static String answer(Location fix) throws InterruptedException {
        // 150 rounds, each waiting up to 20 ms on toGame, make the three seconds.
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String provider : new String[] {"gps", "network", "passive"}) {
                // The fix goes to the first of gps, network and passive that has a listener, then
                // becomes null so it is sent only once; later rounds only idle and poll.
                if (fix != null && !locationManager().getLocationUpdateListeners(provider).isEmpty()) {
                    fix.setProvider(provider);
                    locationManager().simulateLocation(fix);
                    fix = null;
                }
            }
            // poll waits up to 20 ms for a reply on the SDK's toGame queue, which also paces the
            // loop.
            String answer = SdkMgr.getInst().toGame.poll(20, TimeUnit.MILLISECONDS);
            if (answer != null) {
                return answer;
            }
        }
        return null;
    }

    /** Runs the main thread until a dialog is on screen (at most three seconds); returns it. */
    public static Dialog shownDialog() throws InterruptedException {
        // A dialog may exist before it shows, so both are checked; if none shows in time, the
        // result may be null or a dialog that is not showing.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Runs the main thread until the condition holds, for at most three seconds. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before every round, so nothing is idled when it already holds;
        // on timeout it returns without an error, and the caller has to check again.
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
