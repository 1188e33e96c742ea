package com.netease.yokaikoya;

import android.app.Activity;
import android.os.Bundle;

/**
 * The game's start: it creates the parts the engine drives and hands the system's results on to
 * them.
 */
public class MainActivity extends Activity {
    // The engine drives Bluetooth through this instance.
    BlueToothMgr ble;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ble = new BlueToothMgr(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
