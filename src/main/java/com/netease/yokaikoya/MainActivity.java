package com.netease.yokaikoya;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.netease.ntunisdk.SdkGoogleLocation10;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.protocol.ProtocolManager;

/**
 * The game's start: it creates the parts the engine drives and hands the system's results on to
 * them.
 */
public class MainActivity extends Activity {
    // The engine drives Bluetooth through this instance.
    BlueToothMgr ble;
    // The user agreement, shown at the start for the current uid.
    ProtocolManager protocol;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ble = new BlueToothMgr(this);
        SdkMgr.init(this).load(new SdkGoogleLocation10(this));
        protocol = new ProtocolManager(this);
        protocol.showProtocol(SdkMgr.getInst().getPropStr("UIN"), false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        protocol.onConfigurationChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SdkMgr.getInst().handleOnActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
