package com.netease.yokaikoya;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.netease.neox.NXMapViewContainer;
import com.netease.neox.NativeInterface;
import com.netease.neox.PluginMapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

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
        ShadowLooper.idleMainLooper();
        System.out.println("engine calls: " + NativeInterface.calls.size());

        PluginMapView map = (PluginMapView) activity.plugins.get("mapview");
        NXMapViewContainer view = map.create(1);
        view.startContextThread();
        view.setLocation(35.5f, 139.25f, false, 30, 15);
        System.out.println("map at " + Arrays.toString(view.getLocation()) + ", zoom " + view.getZoom() + ", pitch " + view.getPitch()
                + ", bounds " + Arrays.toString(view.getLocationBounds()));
        map.requestCoord();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.5);
        fix.setLongitude(139.25);
        shadowOf((LocationManager) activity.getSystemService(MainActivity.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        map.destroy(view);

        View root = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/start.png");
    }
}
