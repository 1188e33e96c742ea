/*
 * Bridges Android Bluetooth Low Energy and native code in two roles. As a peripheral it advertises
 * and serves one GATT service with a single read/write characteristic. As a central it scans for
 * that service, connects and trades data over that characteristic. Both sides queue outgoing bytes
 * in a SendBuff and move them by polling: the central keeps reading and writing the
 * characteristic, so the peripheral hands out queued data when read and takes in data when
 * written. Connections, scan results, payloads and errors go to native code through
 * NativeOnBLEEvent. init must run before the other calls, since it sets the manager and adapter
 * they use, and most callback code locks m_instance, the monitor the synchronized methods hold.
 */
package com.netease.yokaikoya;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.ParcelUuid;
import android.util.Log;

import com.netease.neox.NativeInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

// ---------------------------------
// 管理BlueTooth
// ---------------------------------

class BlueToothMgr {
    // BLE错误定义
    public final static int BLEERROR_POWER = 1;
    /**
     * Error codes travel as the peer string of a BLE_ERROR event; codes in the 10000s belong to
     * the peripheral role and codes in the 20000s to the central role.
     */
    public final static int BLEERROR_PERIPHERAL_MODE_INIT = 10000;
    public final static int BLEERROR_ADD_SERVICE = 10001;
    public final static int BLEERROR_ADVERTISE = 10002;
    public final static int BLEERROR_RECV_FROM_CENTRAL = 10003;
    public final static int BLEERROR_SEND_TO_CENTRAL = 10004;
    public final static int BLEERROR_CENTRAL_MODE_INIT = 20000;
    public final static int BLEERROR_SCAN = 20001;
    public final static int BLEERROR_RECV_FROM_PERIPHERAL = 20002;
    public final static int BLEERROR_SEND_TO_PERIPHERAL = 20003;

    // BLE作为Central/Peripheral接收到的事件定义
    public final static int BLE_CENTRAL_CONNECTED = 100;        // Central连接上来
    public final static int BLE_CENTRAL_DISCONNECTED = 101;     // Central断开连接
    public final static int BLE_RECV_FROM_CENTRAL = 102;        // Central接收到信息
    /**
     * Event ids are the first argument of NativeOnBLEEvent: the 1xx ids come from the GATT server
     * callbacks, the 2xx ids from scanning and the GATT client callbacks, and 300 carries every
     * error.
     */
    public final static int BLE_PERIPHERAL_SCANNED = 200;       // 扫描到Peripheral
    public final static int BLE_PERIPHERAL_CONNECTED = 201;     // 连接上Peripheral
    public final static int BLE_PERIPHERAL_DISCONNECTED = 202;  // 断开和Peripheral的连接
    public final static int BLE_DISCORVED_SERVICE = 203;        // Discovered Peripheral服务
    public final static int BLE_RECV_FROM_PERIPHERAL = 204;     // Peripheral接收到消息
    public final static int BLE_ERROR = 300;                    // BLE错误

    // gatt service uuid
    final static public UUID UUID_SERVICE = UUID.fromString("6f1cf980-e3d1-11e8-9baf-1c1b0d01a36e");
    // characteristic read/write uuid
    final static public UUID UUID_CHARREAD = UUID.fromString("c39e4680-e3d1-11e8-91a5-1c1b0d01a36e");
    // descriptor uuid
    final static public UUID UUID_DESCRIPTOR = UUID.fromString("e45c62cf-e3d1-11e8-9ff3-1c1b0d01a36e");

    public final static String TAG = "NeoxBluetooth";

    /**
     * Request code for the system enable-Bluetooth activity started by init, a fixed non-negative
     * number taken from the hash of its own name.
     */
    private static final int REQUEST_ENABLE_BT = Math.abs("REQUEST_ENABLE_BT".hashCode());
    /**
     * Starting packet size for every link in both roles, used until an MTU change for that link is
     * reported.
     */
    private static final int MIN_MTU = 20;

    /**
     * Lifecycle of the advertiser: asWaiting lies between the startAdvertising call and the
     * callback that reports its outcome.
     */
    enum AdvertisingState {
        asNotAdvertising,
        asWaiting,
        asAdvertising
    }

    // 蓝牙管理器与适配器
    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;

    // Peripheral模式代码
    private static BlueToothMgr m_instance = null;
    /**
     * Wanted state, kept apart from mAdvertisingState so that a stop asked for while the start is
     * still pending can be applied once onStartSuccess arrives.
     */
    private boolean mNeedAdvertising = false;                   // 需要进行Advertise
    private String mLocalName = "";
    private AdvertisingState mAdvertisingState = AdvertisingState.asNotAdvertising;
    /**
     * Opened lazily by initServices on the first successful advertise, and reused until
     * closePeripheralMode closes it.
     */
    private BluetoothGattServer mBluetoothGattServer;

    // 作为Peripheral时，连接过来的Central信息
    class CentralInfo {
        /**
         * Bytes queued by sendToCentral; they leave only when this central reads the
         * characteristic.
         */
        SendBuff readBuff = new SendBuff();
        /**
         * Replaced by mtu - 2 in the server onMtuChanged callback.
         */
        int centralMTU = MIN_MTU;
        /**
         * Counts each read and each accepted write from this central, so a caller polling
         * getCentralHeartbeat can tell the link is still active.
         */
        int heartbeat = 0;
        /**
         * Set by disconnectCentral; from then on reads and writes from this central are refused,
         * and the later disconnect callback raises no second event.
         */
        boolean isDisconneting = false;
    }
    /**
     * One entry for each central connected to the GATT server, added on connect and removed on
     * disconnect.
     */
    private Map<BluetoothDevice, CentralInfo> mCentralInfoMap = new HashMap<BluetoothDevice, CentralInfo>();

    // Central模式代码
    // 作为Central时，连接上Peripheral的信息
    class GattInfo {
        /**
         * Packet size passed to writeBuff.fetchPacket; onMtuChanged replaces it once an MTU
         * exchange completes.
         */
        int gattMTU = MIN_MTU;
        /**
         * Holds the BLECMD_BEGIN command queued at connect time, then every payload from
         * sendToPeripheral, in order.
         */
        SendBuff writeBuff = new SendBuff();
        /**
         * Bytes handed to writeCharacteristic whose success has not yet been reported; it rises in
         * rawWriteTo and falls in onCharacteristicWrite.
         */
        int pendingWriteCount = 0;
    }
    /**
     * Keyed by the BluetoothGatt returned from connectGatt, and filled right away, so it also
     * holds links still connecting or discovering services.
     */
    private Map<BluetoothGatt, GattInfo> mGattInfoMap = new HashMap<BluetoothGatt, GattInfo>();

    /**
     * One flag for all peripherals: while a write is pending on any link, rawWriteTo starts no
     * other write.
     */
    private boolean m_isWriting = false;
    private final Activity m_activity;

    public BlueToothMgr(final Activity activity) {
        m_activity = activity;
        // Keeps the latest manager in a static field, because the Bluetooth callbacks lock
        // m_instance to share the monitor of the synchronized methods.
        m_instance = this;
    }

    /**
     * Fetches the BluetoothManager once and reads the adapter fresh on each call. If there is no
     * adapter or it is switched off, it asks the user to turn Bluetooth on and returns false.
     * Either way it reports the power state to native code as a BLEERROR_POWER event, with code 1
     * for on and 0 for off.
     */
    public synchronized boolean init() {
        if (mBluetoothManager == null)
            mBluetoothManager = (BluetoothManager) m_activity.getSystemService(Context.BLUETOOTH_SERVICE);

        boolean isPowerOn = false;
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            m_activity.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        } else {
            isPowerOn = true;
        }

        TriggerBLEError(BLEERROR_POWER, isPowerOn ? 1 : 0, "");
        return isPowerOn;
    }

    /**
     * Every notice to native code passes through here: an event id, a peer string (usually a
     * device address) and up to two byte arrays, any of which may be null.
     */
    private void TriggerBLEEvent(int eventid, String peer, byte[] dataBuff, byte[] dataBuff2) {
        NativeInterface.NativeOnBLEEvent(eventid, peer, dataBuff, dataBuff2);
    }

    private void TriggerBLEEvent(int eventid, String peer, byte[] dataBuff) {
        NativeInterface.NativeOnBLEEvent(eventid, peer, dataBuff, null);
    }

    /**
     * Logs the error, then sends it as a BLE_ERROR event whose peer is errfun in decimal, whose
     * first buffer is errcode in decimal and whose second is the message, all encoded with the
     * default charset. For example, (20001, 2, "onScanFailed") arrives as peer "20001" with the
     * bytes of "2" and of "onScanFailed".
     */
    private void TriggerBLEError(int errfun, int errcode, String errmsg) {
        Log.e(TAG, String.format("BLEError: %d,%d %s", errfun, errcode, errmsg));
        TriggerBLEEvent(BLE_ERROR, Integer.toString(errfun), Integer.toString(errcode).getBytes(), errmsg.getBytes());
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    // Peripheral模式代码
    ///////////////////////////////////////////////////////////////////////////////////////
    private AdvertiseCallback mAdvertiseCallback = new AdvertiseCallback() {
        // Only after advertising has begun is the GATT server opened and the service added; if
        // stopAdvertising was called while the start was pending, advertising is stopped at once.
        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            // Held like stopAdvertising, so a stop from another thread cannot fall between
            // the state change and the check below.
            synchronized (BlueToothMgr.m_instance) {
                assert mAdvertisingState == AdvertisingState.asWaiting;
                mAdvertisingState = AdvertisingState.asAdvertising;
                if (!mNeedAdvertising) {
                    stopAdvertising();
                } else {
                    Log.d(TAG, "BLE advertisement added successfully");
                    initServices(m_activity);
                }
            }
        }

        // Runs without the manager lock; it sets the state back so that a later startAdvertising
        // can try again, and clears the wanted flag.
        @Override
        public void onStartFailure(int errorCode) {
            assert mAdvertisingState == AdvertisingState.asWaiting;
            mAdvertisingState = AdvertisingState.asNotAdvertising;
            mNeedAdvertising = false;
            TriggerBLEError(BLEERROR_ADVERTISE, errorCode, "onStartFailure");
            Log.e(TAG, "Failed to add BLE advertisement, reason: " + errorCode);
        }
    };

    /**
     * The peripheral role needs nothing beyond the shared power check.
     */
    public synchronized boolean initAsPeripheral() {
        return init();
    }

    // constructs the BLE advertisement packet and starts advertising. When advertising is started successfully, the mAdvertiseCallback's onStartSuccess() method will be called.
    private synchronized boolean _startAdvertising() {
        boolean bRet = true;
        mNeedAdvertising = true;
        // A call made in asWaiting or asAdvertising starts nothing and returns false, though
        // mNeedAdvertising is still set, so a pending start that succeeds is not cancelled.
        if(mAdvertisingState == AdvertisingState.asNotAdvertising) {
            mBluetoothAdapter = mBluetoothManager.getAdapter();
            if (mLocalName.length() > 0) {
                // Sets the adapter's own name, since the advertising packet carries the device
                // name rather than a custom field.
                mBluetoothAdapter.setName(mLocalName);
            }

            AdvertiseSettings settings = new AdvertiseSettings.Builder().setConnectable(true).build();
            AdvertiseData advertiseData = new AdvertiseData.Builder().setIncludeDeviceName(true).setIncludeTxPowerLevel(true).build();
            // The advertising packet carries the name and transmit power; the service UUID that
            // centrals filter on goes in the scan response.
            AdvertiseData scanResponseData = new AdvertiseData.Builder().addServiceUuid(new ParcelUuid(UUID_SERVICE)).setIncludeTxPowerLevel(true).build();
            BluetoothLeAdvertiser bluetoothLeAdvertiser = mBluetoothAdapter.getBluetoothLeAdvertiser();
            bluetoothLeAdvertiser.startAdvertising(settings, advertiseData, scanResponseData, mAdvertiseCallback);
            // The state moves to asWaiting only after the call, which is safe because the callback
            // that leaves asWaiting locks this same monitor.
            mAdvertisingState = AdvertisingState.asWaiting;
        } else {
            bRet = false;
        }
        return bRet;
    }

    public synchronized boolean startAdvertising(String localName) {
        mLocalName = localName;
        return _startAdvertising();
    }

    /**
     * Returns true only when advertising was running. A call made while the start is pending only
     * clears mNeedAdvertising, and onStartSuccess then finishes the stop. Clearing the services
     * here makes initServices add a fresh service on the next successful start.
     */
    public synchronized boolean stopAdvertising() {
        boolean bret = false;
        mNeedAdvertising = false;
        if (mAdvertisingState == AdvertisingState.asAdvertising) {
            BluetoothLeAdvertiser bluetoothLeAdvertiser = mBluetoothAdapter.getBluetoothLeAdvertiser();
            bluetoothLeAdvertiser.stopAdvertising(mAdvertiseCallback);
            mAdvertisingState = AdvertisingState.asNotAdvertising;
            if (mBluetoothGattServer != null) {
                mBluetoothGattServer.clearServices();
            }
            bret = true;
        }
        return bret;
    }

    public synchronized boolean isAdvertising() {
        // Reports the wanted state, so it is already true while the start is still pending.
        return mNeedAdvertising;
    }

    public synchronized boolean initAsCentral() {
        return init();
    }

    /**
     * Called from onStartSuccess; the getService check keeps repeated starts from adding a second
     * copy of the service.
     */
    private synchronized void initServices(Context context) {
        if (mBluetoothGattServer == null) {
            mBluetoothGattServer = mBluetoothManager.openGattServer(context, mBluetoothGattServerCallback);
        }

        // 只有当服务没有添加的时候才添加服务
        if (mBluetoothGattServer.getService(UUID_SERVICE) == null) {
            BluetoothGattService service = new BluetoothGattService(UUID_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            int permission = BluetoothGattDescriptor.PERMISSION_WRITE;
            permission |= BluetoothGattDescriptor.PERMISSION_READ;

            // One characteristic serves both directions: centrals write their packets to it and
            // read the peripheral's queued packets from it.
            int property = BluetoothGattCharacteristic.PROPERTY_WRITE;
            property |= BluetoothGattCharacteristic.PROPERTY_READ;
            property |= BluetoothGattCharacteristic.PROPERTY_NOTIFY;      // 主动通知信息
            BluetoothGattCharacteristic characteristicRW = new BluetoothGattCharacteristic(
                    UUID_CHARREAD,
                    property,
                    permission);

            service.addCharacteristic(characteristicRW);
            mBluetoothGattServer.addService(service);
        }
    }

    /**
     * Linear search by address string, since callers from native code know a central only by its
     * address; returns null when no connected central matches.
     */
    private synchronized BluetoothDevice findCentralDevice(String address) {
        Iterator<Map.Entry<BluetoothDevice, CentralInfo>> iter = mCentralInfoMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<BluetoothDevice, CentralInfo> entry = iter.next();
            BluetoothDevice device = entry.getKey();
            if(device.getAddress().equals(address)) {
                return device;
            }
        }
        return null;
    }

    private synchronized CentralInfo findCentralInfo(String address) {
        Iterator<Map.Entry<BluetoothDevice, CentralInfo>> iter = mCentralInfoMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<BluetoothDevice, CentralInfo> entry = iter.next();
            BluetoothDevice device = entry.getKey();
            if(device.getAddress().equals(address)) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * Only queues the data; it is sent piece by piece as the central reads the characteristic.
     * Returns false for a device that is not connected.
     */
    public synchronized boolean sendToCentral(BluetoothDevice device, byte[] dataBuff) {
        boolean bRet;
        if (mCentralInfoMap.containsKey(device)) {
            CentralInfo centralInfo = mCentralInfoMap.get(device);
            centralInfo.readBuff.appendDataPacket(dataBuff);
            bRet = true;
        } else {
            bRet = false;
        }
        return bRet;
    }

    public synchronized boolean sendToCentral(String deviceAddress, byte[] dataBuff) {
        BluetoothDevice device = findCentralDevice(deviceAddress);
        if (device != null) {
            return sendToCentral(device, dataBuff);
        }
        return false;
    }

    /**
     * Reports BLE_CENTRAL_DISCONNECTED right away rather than waiting for the link to drop.
     * Marking the entry makes later reads and writes from that central fail with a not-permitted
     * status, which the central side answers by disconnecting.
     */
    public synchronized boolean disconnectCentral(String deviceAddress) {
        boolean bRet = false;
        BluetoothDevice device = findCentralDevice(deviceAddress);
        if (device != null) {
            if (mBluetoothGattServer != null) {
                mBluetoothGattServer.cancelConnection(device);
                mCentralInfoMap.get(device).isDisconneting = true;
                bRet = true;
                TriggerBLEEvent(BLE_CENTRAL_DISCONNECTED, device.getAddress(), null);
            }
        }
        return bRet;
    }

    /**
     * Unknown addresses give 0, the same as a central that has not read or written yet.
     */
    public synchronized int getCentralHeartbeat(String deviceAddress) {
        int heartbeat = 0;
        CentralInfo centralInfo = findCentralInfo(deviceAddress);
        if (centralInfo != null) {
            heartbeat = centralInfo.heartbeat;
        }
        return heartbeat;
    }

    /**
     * Closes the server but leaves mCentralInfoMap as it is; initServices opens a new server on
     * the next successful advertise.
     */
    public synchronized boolean closePeripheralMode() {
        if (mBluetoothGattServer != null) {
            mBluetoothGattServer.close();
            mBluetoothGattServer = null;
        }
        return true;
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    //  Central模式代码
    ///////////////////////////////////////////////////////////////////////////////////////

    // 发送下一个数据包
    private synchronized byte[] rawWriteTo(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        byte[] sendBuff = null;
        if (m_isWriting == true) {
            return null;
        }

        GattInfo gattInfo = mGattInfoMap.get(gatt);
        if (gattInfo != null) {
            // 获取将要发送的数据包，增加包的类型数据
            SendBuffData sbd = gattInfo.writeBuff.fetchPacket(gattInfo.gattMTU);
            sendBuff = BLEPacket.encodeSendBuffData(sbd);
            if (sendBuff.length != 0) {
                characteristic.setValue(sendBuff);
                boolean isBuffSent = gatt.writeCharacteristic(characteristic);
                // m_isWriting stays set until onCharacteristicWrite, or a disconnect, clears it.
                if (isBuffSent == true) {
                    // 有数据包发出去了
                    m_isWriting = true;
                    gattInfo.pendingWriteCount += sendBuff.length;
                } else {
                    sendBuff = null;
                    TriggerBLEError(BLEERROR_SEND_TO_PERIPHERAL , -1, "gatt.writeCharacteristic failed!");
                }
            } else {
                sendBuff = null;
            }
        }
        return sendBuff;
    }

    // 扫描到设备时调用，过滤已记录的设备
    private synchronized void onDeviceScanned(BluetoothDevice device, int rssi) {
        String deviceAddress = device.getAddress();
        BluetoothDevice foundDevice = findScannedDevice(deviceAddress);
        if (foundDevice == null) {
            mScanedDevices.add(device);
            // A device without a cached name is reported with an empty name.
            String name = device.getName() == null ? "" : device.getName();
            // The RSSI is sent as its decimal text; for example -67 arrives as the bytes of "-67".
            TriggerBLEEvent(BLE_PERIPHERAL_SCANNED, deviceAddress, name.getBytes(), Integer.toString(rssi).getBytes());
        }
    }

    // 找到当前链接的device
    private synchronized BluetoothGatt findConnectedGatt(String deviceAddress) {
        Iterator<Map.Entry<BluetoothGatt, GattInfo>> iter = mGattInfoMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<BluetoothGatt, GattInfo> entry = iter.next();
            BluetoothGatt gatt = entry.getKey();
            BluetoothDevice device = gatt.getDevice();
            if(device.getAddress().equals(deviceAddress)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Connecting is only possible to a device found here, so an address must have been seen by a
     * scan since the list was last rebuilt.
     */
    private synchronized BluetoothDevice findScannedDevice(String deviceAddress) {
        Iterator<BluetoothDevice> iter = mScanedDevices.iterator();
        while (iter.hasNext()) {
            BluetoothDevice device = iter.next();
            if(device.getAddress().equals(deviceAddress)) {
                return device;
            }
        }
        return null;
    }

    private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // A connect only starts service discovery; data moves once onServicesDiscovered and
            // the MTU exchange lead to the first read.
            super.onConnectionStateChange(gatt, status, newState);

            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Attempts to discover services after successful connection.
                gatt.discoverServices();
                TriggerBLEEvent(BLE_PERIPHERAL_CONNECTED, gatt.getDevice().getAddress(), null);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                synchronized (BlueToothMgr.m_instance) {
                    mGattInfoMap.remove(gatt);
                    // 将扫描设备也移除。这样下次点connect之前会继续扫描设备。
                    mScanedDevices.remove(gatt.getDevice());
                    gatt.close();
                    // The write flag is shared by all links, so it is cleared here or a write left
                    // pending on the dropped link would block writes to every other peripheral.
                    m_isWriting = false;
                }
                TriggerBLEEvent(BLE_PERIPHERAL_DISCONNECTED, gatt.getDevice().getAddress(), null);

            }
            Log.d(TAG, "onConnectionStateChange: gattinfosize:" + mGattInfoMap.size());
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            boolean servicFound = false;

            BluetoothGattService service = gatt.getService(UUID_SERVICE);
            if (service != null) {
                BluetoothGattCharacteristic charac = service.getCharacteristic(UUID_CHARREAD);
                if (charac != null) {
                    // request the new mtu.
                    int mtu = 500;
                    while (!gatt.requestMtu(mtu)) {
                        mtu -= 50;
                        mtu = Math.max(mtu, 20);
                        if (mtu == 20) {
                            // 无法协商MTU，直接读取
                            gatt.readCharacteristic(charac);
                            break;
                        }
                    }
                    servicFound = true;
                    TriggerBLEEvent(BLE_DISCORVED_SERVICE, gatt.getDevice().getAddress(), null);
                }
            }

            // 如果没有找到所需要的服务，需要主动断开连接。
            if (!servicFound) {
                synchronized (BlueToothMgr.m_instance) {
                    mGattInfoMap.remove(gatt);
                    // 将扫描设备也移除。这样下次点connect之前会继续扫描设备。
                    mScanedDevices.remove(gatt.getDevice());
                }
                gatt.close();
                Log.d(TAG, "onServicesDiscovered: gattinfosize:" + mGattInfoMap.size());
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            if (status != BluetoothGatt.GATT_SUCCESS) {
                TriggerBLEError(BLEERROR_RECV_FROM_PERIPHERAL, status, "onCharacteristicRead failed!");
                if (status == BluetoothGatt.GATT_READ_NOT_PERMITTED) {
                    disconnectPeripheral(gatt.getDevice().getAddress());
                    return;
                }
            } else {
                byte[] rawRecvdData = characteristic.getValue();
                if (rawRecvdData != null && rawRecvdData.length > 0) {
                    BLEPacket blePacket = BLEPacket.decode(rawRecvdData);
                    if (blePacket == null) {
                        TriggerBLEError(BLEERROR_RECV_FROM_PERIPHERAL, -1, "onCharacteristicRead decode eror");
                        disconnectPeripheral(gatt.getDevice().getAddress());
                        return;
                    }
                    switch (blePacket.datatype) {
                        case BLEPacket.PACKET_DATA: {
                            TriggerBLEEvent(BLE_RECV_FROM_PERIPHERAL, gatt.getDevice().getAddress(), blePacket.data);
                            break;
                        }
                        case BLEPacket.PACKET_CMD: {
                            switch (blePacket.command) {
                                case BLEPacket.BLECMD_END: {// close
                                    disconnectPeripheral(gatt.getDevice().getAddress());
                                    return;
                                }
                            }
                            break;
                        }
                    }

                }
            }



            // 接收到数据后，继续读或者写
            synchronized (BlueToothMgr.m_instance) {
                GattInfo gattInfo = mGattInfoMap.get(gatt);
                if (gattInfo == null || gattInfo.writeBuff.packetCount() == 0 || rawWriteTo(gatt, characteristic) == null) {
                    boolean isBuffRead = gatt.readCharacteristic(characteristic);
                    if (!isBuffRead) {
                        TriggerBLEError(BLEERROR_RECV_FROM_PERIPHERAL, -1, "gatt.readCharacteristic failed!");
                    }
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            if (status != BluetoothGatt.GATT_SUCCESS) {
                TriggerBLEError(BLEERROR_SEND_TO_PERIPHERAL, status, "onCharacteristicWrite failed!");
                if (status == BluetoothGatt.GATT_WRITE_NOT_PERMITTED) {
                    disconnectPeripheral(gatt.getDevice().getAddress());
                    return;
                }
            }

            // data sent, we can read again
            synchronized (BlueToothMgr.m_instance) {
                // Cleared before reading so that the next read callback may start the next queued
                // write.
                m_isWriting = false;
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    GattInfo gattInfo = mGattInfoMap.get(gatt);
                    if (gattInfo != null) {
                        // 写成功了，才需要将发送的信息记录下来。
                        byte[] pendingWriteBuff = characteristic.getValue();
                        if (pendingWriteBuff != null) {
                            gattInfo.pendingWriteCount -= pendingWriteBuff.length;
                            // A negative count means more bytes were confirmed than were recorded
                            // as written; this is reported with code -2 and the count is left as
                            // it is.
                            if (gattInfo.pendingWriteCount < 0) {
                                TriggerBLEError(BLEERROR_SEND_TO_PERIPHERAL, -2, "onCharacteristicWrite pendingWriteCount error");
                            }
                        }
                    }
                }

                // After each write the next step is a read, so the peripheral gets a chance to
                // answer. If the read cannot be issued, a write is tried so the link does not
                // stall.
                boolean isBuffRead = gatt.readCharacteristic(characteristic);
                if (!isBuffRead) {
                    rawWriteTo(gatt, characteristic);
                    TriggerBLEError(BLEERROR_SEND_TO_PERIPHERAL, -1, "gatt.readCharacteristic failed!");
                }
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            Log.d(TAG, "onMtuChanged: " + mtu);

            boolean isSuccess = true;
            if(status != BluetoothGatt.GATT_SUCCESS) {
                // mtu change failed, find smaller one
                int newMtu = mtu - 100;
                if(Math.max(newMtu, 20) != 20) {
                    gatt.requestMtu(newMtu);
                    isSuccess = false;
                }
            }

            if (isSuccess) {
                synchronized (BlueToothMgr.m_instance) {
                    GattInfo gattInfo = mGattInfoMap.get(gatt);
                    // One write carries at most MTU - 3 bytes (the ATT header), so that is the
                    // packet size rawWriteTo fetches for this peripheral; MIN_MTU is 23 - 3.
                    gattInfo.gattMTU = mtu - 3;
                }

                // after mtu change success or we find a correct mtu, we can read characteristic.
                BluetoothGattService service = gatt.getService(UUID_SERVICE);
                if (service != null) {
                    BluetoothGattCharacteristic charac = service.getCharacteristic(UUID_CHARREAD);
                    if (charac != null) {
                        gatt.readCharacteristic(charac);
                    }
                }
            }
        }
    };

    /**
     * Devices found by the current scan, used to report each one once and to look up a device by
     * address when connecting.
     */
    private List<BluetoothDevice> mScanedDevices = new ArrayList<BluetoothDevice>();

    private ScanCallback mScanCb = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            BluetoothDevice device  = result.getDevice();
            onDeviceScanned(device, result.getRssi());
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
            for(ScanResult result:results){
                BluetoothDevice device  = result.getDevice();
                onDeviceScanned(device, result.getRssi());
            }
            Log.d(TAG, "onBatchScanResults: " + results.size());
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            // Scan failures reach native code only as BLEERROR_SCAN events; nothing is retried
            // here.
            TriggerBLEError(BLEERROR_SCAN, errorCode, "onScanFailed");
        }
    };

    /**
     * The filter asks only for devices that advertise UUID_SERVICE, and the low-latency mode
     * favours quick discovery over power use. The call always returns true; failures arrive later
     * through onScanFailed.
     */
    public synchronized boolean startScanPeripheral() {
        BluetoothLeScanner scanner = mBluetoothAdapter.getBluetoothLeScanner();

        ScanFilter filter = new ScanFilter.Builder().setServiceUuid(new ParcelUuid(UUID_SERVICE)).build();
        List<ScanFilter> filters = new ArrayList<>();
        filters.add(filter);



        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        scanner.startScan(filters, settings, mScanCb);
        return true;
    }

    /**
     * Rebuilds the scan list so that it holds only devices with a tracked GATT. A later scan then
     * reports again every other device, while linked devices stay listed and are not reported
     * twice.
     */
    public synchronized boolean stopScanPeripheral() {
        mScanedDevices.clear();
        Iterator<Map.Entry<BluetoothGatt, GattInfo>> iter = mGattInfoMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<BluetoothGatt, GattInfo> entry = iter.next();
            BluetoothGatt gatt = entry.getKey();
            BluetoothDevice device = gatt.getDevice();
            mScanedDevices.add(device);
        }

        // stop scanning for peripheral.
        BluetoothLeScanner scanner = mBluetoothAdapter.getBluetoothLeScanner();
        scanner.stopScan(mScanCb);
        return true;
    }

    /**
     * Returns true without a new connection when a GATT for the address is already tracked, and
     * false when the address was never scanned. A BLECMD_BEGIN command is queued first, so it is
     * the first packet the central writes once polling starts.
     */
    public synchronized boolean connectPeripheral(String address) {
        boolean bRet = true;
        BluetoothGatt gatt = findConnectedGatt(address);
        if (gatt == null) {
            BluetoothDevice device = findScannedDevice(address);
            if (device != null) {
                // autoConnect is false, so the connection is tried directly rather than waiting
                // for the device to come into range.
                gatt = device.connectGatt(m_activity, false, mGattCallback);
                GattInfo gattInfo = new GattInfo();
                gattInfo.writeBuff.appendCmdPacket(BLEPacket.BLECMD_BEGIN);
                mGattInfoMap.put(gatt, gattInfo);
            } else {
                bRet = false;
            }
        }
        return bRet;
    }

    /**
     * Only asks the stack to disconnect; the entry is removed and the GATT closed when
     * onConnectionStateChange reports the link down.
     */
    public synchronized boolean disconnectPeripheral(String address) {
        BluetoothGatt gatt = findConnectedGatt(address);
        if (gatt == null) {
            return false;
        } else {
            gatt.disconnect();
            return true;
        }
    }

    /**
     * Returns false until service discovery has found the characteristic. The data only joins the
     * queue, and the read and write callbacks send it later.
     */
    public synchronized boolean sendToPeripheral(String deviceAddress, byte[] dataBuff) {
        boolean bRet = false;
        BluetoothGatt gatt = findConnectedGatt(deviceAddress);
        if (gatt != null) {
            BluetoothGattService service = gatt.getService(UUID_SERVICE);
            if (service != null) {
                BluetoothGattCharacteristic charac = service.getCharacteristic(UUID_CHARREAD);
                if (charac != null) {
                    GattInfo gattInfo = mGattInfoMap.get(gatt);
                    // 这里只添加数据，实际发送在读写回调中进行
                    gattInfo.writeBuff.appendDataPacket(dataBuff);
                    bRet = true;
                }
            }
        }
        return bRet;
    }

    private BluetoothGattServerCallback mBluetoothGattServerCallback = new BluetoothGattServerCallback() {
        @Override
        public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                synchronized (BlueToothMgr.m_instance) {
                    mCentralInfoMap.put(device,new CentralInfo());
                }
                TriggerBLEEvent(BLE_CENTRAL_CONNECTED, device.getAddress(), null);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                synchronized (BlueToothMgr.m_instance) {
                    // disconnectCentral has already reported the disconnect it asked for.
                    if(mCentralInfoMap.containsKey(device) && !mCentralInfoMap.remove(device).isDisconneting) {
                        TriggerBLEEvent(BLE_CENTRAL_DISCONNECTED, device.getAddress(), null);
                    }
                }
            }
            // The super call comes after the map update, and in both branches.
            super.onConnectionStateChange(device, status, newState);
        }

        @Override
        public void onServiceAdded(int status, BluetoothGattService service) {
            super.onServiceAdded(status, service);
        }

        @Override
        public void onCharacteristicReadRequest(BluetoothDevice device, int requestId, final int offset,
                                                BluetoothGattCharacteristic characteristic) {
            if (characteristic.getUuid().equals(UUID_CHARREAD)) {
                boolean bValid = true;
                byte[] resultBuff = new byte[0];
                synchronized (BlueToothMgr.m_instance) {
                    // only send information back when read from mobile phone.
                    if(mCentralInfoMap.containsKey(device)){
                        CentralInfo centralInfo = mCentralInfoMap.get(device);
                        if(!centralInfo.isDisconneting) {
                            centralInfo.heartbeat++;
                            // 获取将要发送的数据包，增加包的类型数据
                            SendBuffData sb = centralInfo.readBuff.fetchPacket(centralInfo.centralMTU);
                            resultBuff = BLEPacket.encodeSendBuffData(sb);
                        } else {
                            bValid = false;
                        }
                    }
                }
                int result = bValid ? BluetoothGatt.GATT_SUCCESS : BluetoothGatt.GATT_READ_NOT_PERMITTED;
                // The value is also stored on the characteristic, and the reply goes out after the
                // monitor is released.
                characteristic.setValue(resultBuff);
                mBluetoothGattServer.sendResponse(device,
                        requestId,
                        result,
                        offset,
                        resultBuff);
                super.onCharacteristicReadRequest(device, requestId, offset, characteristic);
            }
        }

        @Override
        public void onMtuChanged(BluetoothDevice device, int mtu) {
            Log.d(TAG, "onMtuChanged: mtu = " + Integer.toString(mtu));
            synchronized (BlueToothMgr.m_instance) {
                if (mCentralInfoMap.containsKey(device)) {
                    CentralInfo centralInfo = mCentralInfoMap.get(device);
                    // A read answer of MTU - 1 bytes or more makes the central read on at an
                    // offset, which would drain the next packet, so packets stay one byte shorter.
                    centralInfo.centralMTU = mtu - 2;
                }
            }
        }

        @Override
        public void onCharacteristicWriteRequest(BluetoothDevice device,
                                                 int requestId,
                                                 BluetoothGattCharacteristic characteristic,
                                                 boolean preparedWrite,
                                                 boolean responseNeeded,
                                                 int offset,
                                                 byte[] requestBytes) {
            // Every accepted write counts as a heartbeat. An empty write succeeds with no effect,
            // a data packet is passed to native code, and an end command or an undecodable packet
            // is refused with a not-permitted status. Any other command, such as BLECMD_BEGIN, is
            // only acknowledged. A device that is not in the map gets no reply.
            synchronized (BlueToothMgr.m_instance) {
                if (mCentralInfoMap.containsKey(device)) {
                    CentralInfo centralInfo = mCentralInfoMap.get(device);
                    if (centralInfo.isDisconneting == true) {
                        // already requested disconnect, no need to send more data from now on.
                        mBluetoothGattServer.sendResponse(device,
                                requestId,
                                BluetoothGatt.GATT_WRITE_NOT_PERMITTED,
                                offset,
                                requestBytes);
                    } else {
                        centralInfo.heartbeat++;

                        if(requestBytes.length == 0) {
                            mBluetoothGattServer.sendResponse(device,
                                    requestId,
                                    BluetoothGatt.GATT_SUCCESS,
                                    offset,
                                    requestBytes);

                        } else {

                            BLEPacket blePacket = BLEPacket.decode(requestBytes);
                            if(blePacket != null) {
                                switch (blePacket.datatype) {
                                    case BLEPacket.PACKET_DATA:{
                                        TriggerBLEEvent(BLE_RECV_FROM_CENTRAL, device.getAddress(), blePacket.data);
                                        break;
                                    }
                                    case BLEPacket.PACKET_CMD: {
                                        switch (blePacket.command) {
                                            case BLEPacket.BLECMD_END: {
                                                // Refusing the end command makes the central's write
                                                // callback see a not-permitted status, which drives
                                                // it to disconnect.
                                                mBluetoothGattServer.sendResponse(device,
                                                        requestId,
                                                        BluetoothGatt.GATT_WRITE_NOT_PERMITTED,
                                                        offset,
                                                        requestBytes);
                                                return;
                                            }
                                        }
                                    }
                                }
                                mBluetoothGattServer.sendResponse(device,
                                        requestId,
                                        BluetoothGatt.GATT_SUCCESS,
                                        offset,
                                        requestBytes);
                            } else {
                                TriggerBLEError(BLEERROR_RECV_FROM_CENTRAL, -100, "decodeError");
                                mBluetoothGattServer.sendResponse(device,
                                        requestId,
                                        BluetoothGatt.GATT_WRITE_NOT_PERMITTED,
                                        offset,
                                        requestBytes);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onDescriptorWriteRequest(BluetoothDevice device, int requestId,
                                             BluetoothGattDescriptor descriptor,
                                             boolean preparedWrite, boolean responseNeeded,
                                             int offset,
                                             byte[] value) {
            mBluetoothGattServer.sendResponse(device,
                    requestId,
                    BluetoothGatt.GATT_SUCCESS,
                    offset,
                    value);
        }

        @Override
        public void onDescriptorReadRequest(BluetoothDevice device, int requestId,
                                            int offset,
                                            BluetoothGattDescriptor descriptor) {
            super.onDescriptorReadRequest(device, requestId, offset, descriptor);
            mBluetoothGattServer.sendResponse(device,
                    requestId,
                    BluetoothGatt.GATT_SUCCESS,
                    offset,
                    null);
        }
    };
}
