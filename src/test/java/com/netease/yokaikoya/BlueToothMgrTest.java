/*
 * Drives the BlueToothMgr that MainActivity creates with the calls the engine makes. What it
 * reports back is checked through the NativeOnBLEEvent strings in NativeInterface.calls, each a
 * code followed by up to three arguments. The adapter starts off; powerOn switches the shadow
 * adapter on. Peripheral tests play the central by calling the GATT server callback directly. The
 * central test wraps the GATT callback so every reply is posted to the main looper and arrives
 * later, as from a real device, and steps these replies one at a time with runOneTask.
 */
package com.netease.yokaikoya;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.neox.NativeInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGattServer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The Bluetooth jobs, as the engine drives the start's BlueToothMgr. */
@RunWith(RobolectricTestRunner.class)
public class BlueToothMgrTest {
    private MainActivity activity;
    private BlueToothMgr ble;

    @Before
    public void setUp() {
        // calls is static and shared across tests; clearing it first makes positions such as
        // subList(1, 3) count only this test's events.
        NativeInterface.calls.clear();
        activity = Robolectric.setupActivity(MainActivity.class);
        // The manager the activity itself created, so tests drive the same instance the app uses.
        ble = activity.ble;
    }

    private void powerOn() {
        BluetoothManager bm = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        shadowOf(bm.getAdapter()).setEnabled(true);
    }

    private String last() {
        // The most recent native call; the list must not be empty.
        return NativeInterface.calls.get(NativeInterface.calls.size() - 1);
    }

    @Test
    public void powerCheckPromptsWhenOffAndReportsState() {
        assertFalse(ble.init());
        // With the adapter off, init returns false and reports event 300 with state 0.
        assertEquals("NativeOnBLEEvent(300, 1, 0, )", last());
        ShadowActivity.IntentForResult prompt = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, prompt.intent.getAction());
        // The prompt to enable Bluetooth is started for a result with this fixed request code.
        assertEquals(630080834, prompt.requestCode);

        powerOn();
        assertTrue(ble.initAsCentral());
        // Once powered, the same event reports state 1.
        assertEquals("NativeOnBLEEvent(300, 1, 1, )", last());
    }

    @Test
    public void advertisesAndServesCentral() {
        powerOn();
        ble.initAsPeripheral();
        assertTrue(ble.startAdvertising("yokai"));
        assertTrue(ble.isAdvertising());
        // The GATT server and its service exist only after the main looper runs, so it is idled
        // before the private server field is read.
        ShadowLooper.idleMainLooper();
        BluetoothGattServer server = ReflectionHelpers.getField(ble, "mBluetoothGattServer");
        assertNotNull(server.getService(BlueToothMgr.UUID_SERVICE));
        ShadowBluetoothGattServer shadowServer = shadowOf(server);
        BluetoothGattServerCallback cb = shadowServer.getGattServerCallback();
        BluetoothDevice central = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        cb.onConnectionStateChange(central, 0, BluetoothProfile.STATE_CONNECTED);
        // A connecting central produces event 100 with its address.
        assertEquals("NativeOnBLEEvent(100, 00:11:22:33:44:55, null, null)", last());
        BluetoothGattCharacteristic ch = server.getService(BlueToothMgr.UUID_SERVICE).getCharacteristic(BlueToothMgr.UUID_CHARREAD);
        cb.onCharacteristicWriteRequest(central, 1, ch, false, true, 0, new byte[]{0, 'h', 'i'});
        // The leading 0 byte of the written value is not part of the text "hi" reported in event
        // 102.
        assertEquals("NativeOnBLEEvent(102, 00:11:22:33:44:55, hi, null)", last());
        assertTrue(ble.sendToCentral("00:11:22:33:44:55", "0123456789abcdefghijklmnopqrstuvwxyz".getBytes()));
        cb.onCharacteristicReadRequest(central, 2, 0, ch);
        cb.onCharacteristicReadRequest(central, 3, 0, ch);
        // Response 0 answered the write. With the default ATT MTU of 23, each read answer holds a
        // 0 byte plus at most 19 data bytes, so the 36 queued bytes come back as 19 then 17.
        assertEquals("\0" + "0123456789abcdefghi", new String(shadowServer.getResponses().get(1)));
        assertEquals("\0" + "jklmnopqrstuvwxyz", new String(shadowServer.getResponses().get(2)));
        // The heartbeat reads 3 after this central's requests 1, 2 and 3.
        assertEquals(3, ble.getCentralHeartbeat("00:11:22:33:44:55"));
        // Past an MTU of 100 a read answer stays under 99 bytes, so the central does not read on at an offset.
        cb.onMtuChanged(central, 100);
        assertTrue(ble.sendToCentral("00:11:22:33:44:55", new byte[150]));
        cb.onCharacteristicReadRequest(central, 4, 0, ch);
        // The whole answer is 98 bytes, so the 150 queued bytes need more than one read.
        assertEquals(98, shadowServer.getResponses().get(3).length);

        int before = NativeInterface.calls.size();
        assertTrue(ble.disconnectCentral("00:11:22:33:44:55"));
        cb.onConnectionStateChange(central, 0, BluetoothProfile.STATE_DISCONNECTED);
        // disconnectCentral and the callback together add exactly one event, so only the callback
        // reports.
        assertEquals(before + 1, NativeInterface.calls.size());
        assertEquals("NativeOnBLEEvent(101, 00:11:22:33:44:55, null, null)", last());

        assertTrue(ble.stopAdvertising());
        assertFalse(ble.isAdvertising());
        // Stopping advertising also removes the service from the GATT server.
        assertEquals(null, server.getService(BlueToothMgr.UUID_SERVICE));
    }

    @Test
    public void failedAdvertiseIsReported() {
        powerOn();
        ble.init();
        ble.startAdvertising("a name far too long to fit in one advertisement packet");
        ShadowLooper.idleMainLooper();
        // The too-long name makes advertising fail; the failure is reported as event 300 with
        // 10002, 1 and onStartFailure.
        assertEquals("NativeOnBLEEvent(300, 10002, 1, onStartFailure)", last());
        assertFalse(ble.isAdvertising());
    }

    @Test
    public void scansConnectsAndExchangesWithPeripheral() {
        powerOn();
        ble.initAsCentral();
        assertTrue(ble.startScanPeripheral());
        BluetoothManager bm = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        // The callback the manager registered with the shadow scanner, so scan results can be fed
        // to it by hand.
        ScanCallback scan = shadowOf(bm.getAdapter().getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        BluetoothDevice peripheral = ShadowBluetoothDevice.newInstance("AA:BB:CC:DD:EE:FF");
        shadowOf(peripheral).setName("kappa");
        scan.onScanResult(0, new ScanResult(peripheral, null, -40, 0));
        // The same device seen again at -41 is not reported a second time.
        scan.onScanResult(0, new ScanResult(peripheral, null, -41, 0));
        // A device without a cached name is reported too, with an empty name.
        scan.onScanResult(0, new ScanResult(ShadowBluetoothDevice.newInstance("AA:BB:CC:DD:EE:00"), null, -70, 0));
        // Only one entry for the repeated device, plus the unnamed one with an empty name field.
        assertEquals("[NativeOnBLEEvent(200, AA:BB:CC:DD:EE:FF, kappa, -40), NativeOnBLEEvent(200, AA:BB:CC:DD:EE:00, , -70)]",
                NativeInterface.calls.subList(1, 3).toString());

        assertTrue(ble.connectPeripheral("AA:BB:CC:DD:EE:FF"));
        BluetoothGatt gatt = shadowOf(peripheral).getBluetoothGatts().get(0);
        // The manager's own callback is kept so the wrapper below can forward to it.
        final BluetoothGattCallback cb = shadowOf(gatt).getGattCallback();
        // The shadow answers at once; a device answers later, on another thread.
        final Handler later = new Handler(Looper.getMainLooper());
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override public void onServicesDiscovered(final BluetoothGatt g, final int s) {
                later.post(() -> cb.onServicesDiscovered(g, s));
            }
            @Override public void onMtuChanged(final BluetoothGatt g, final int mtu, final int s) {
                later.post(() -> cb.onMtuChanged(g, mtu, s));
            }
            @Override public void onCharacteristicRead(final BluetoothGatt g, final BluetoothGattCharacteristic c, final int s) {
                later.post(() -> cb.onCharacteristicRead(g, c, s));
            }
            @Override public void onCharacteristicWrite(final BluetoothGatt g, final BluetoothGattCharacteristic c, final int s) {
                later.post(() -> cb.onCharacteristicWrite(g, c, s));
            }
        });
        BluetoothGattService service = new BluetoothGattService(BlueToothMgr.UUID_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(BlueToothMgr.UUID_CHARREAD,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(ch);
        // A primary service with a read/write characteristic, made discoverable so service
        // discovery finds it.
        shadowOf(gatt).addDiscoverableService(service);
        // The value the central reads, with a 0 byte before "pong".
        ch.setValue(new byte[]{0, 'p', 'o', 'n', 'g'});

        // Connection is delivered directly; every later step arrives as one posted task.
        cb.onConnectionStateChange(gatt, 0, BluetoothProfile.STATE_CONNECTED);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 4; i++) looper.runOneTask();   // discovered, MTU, read, BEGIN written
        // The three events arrive in this order, and the read value is reported as "pong" without
        // its 0 byte.
        assertEquals("[NativeOnBLEEvent(201, AA:BB:CC:DD:EE:FF, null, null), NativeOnBLEEvent(203, AA:BB:CC:DD:EE:FF, null, null), "
                + "NativeOnBLEEvent(204, AA:BB:CC:DD:EE:FF, pong, null)]", NativeInterface.calls.subList(3, 6).toString());
        // The control write carries 1 as its first byte, where the data writes below start with 0.
        assertArrayEquals(new byte[]{1, 0}, shadowOf(gatt).getLatestWrittenBytes());
        assertTrue(ble.sendToPeripheral("AA:BB:CC:DD:EE:FF", "ping".getBytes()));
        for (int i = 0; i < 2; i++) looper.runOneTask();   // read, then the queued data written
        // Data waits for a read first and is then written with a 0 byte in front.
        assertArrayEquals(new byte[]{0, 'p', 'i', 'n', 'g'}, shadowOf(gatt).getLatestWrittenBytes());
        // The MTU of 500 lets one write carry 497 bytes.
        assertTrue(ble.sendToPeripheral("AA:BB:CC:DD:EE:FF", new byte[600]));
        for (int i = 0; i < 2; i++) looper.runOneTask();   // read, then the first packet written
        assertEquals(497, shadowOf(gatt).getLatestWrittenBytes().length);

        assertTrue(ble.disconnectPeripheral("AA:BB:CC:DD:EE:FF"));
        cb.onConnectionStateChange(gatt, 0, BluetoothProfile.STATE_DISCONNECTED);
        // After disconnect, event 202 is reported and sending to that address returns false.
        assertEquals("NativeOnBLEEvent(202, AA:BB:CC:DD:EE:FF, null, null)", last());
        assertFalse(ble.sendToPeripheral("AA:BB:CC:DD:EE:FF", "ping".getBytes()));
    }
}
