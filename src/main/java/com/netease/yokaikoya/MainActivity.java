/*
 * Sets up the engine's Bluetooth manager, a map-view plugin, the UniSDK manager with a location
 * module, and the agreement screen. It then forwards each lifecycle callback, activity result and
 * configuration change to every plugin in the order they were registered. Permission results go to
 * PermissionManager, and activity results also go to SdkMgr. Configuration changes also lay out
 * the agreement screen again.
 */
package com.netease.yokaikoya;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.netease.neox.IPlugin;
import com.netease.neox.PluginMapView;
import com.netease.ntunisdk.SdkGoogleLocation10;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.protocol.ProtocolManager;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The game's start: it creates the parts the engine drives and hands the system's results on to
 * them.
 */
public class MainActivity extends Activity {
    // The engine drives Bluetooth through this instance.
    BlueToothMgr ble;
    // The plugins, by name: the engine looks each one up here.
    final Map<String, IPlugin> plugins = new LinkedHashMap<>();
    // The user agreement, shown at the start for the current uid.
    ProtocolManager protocol;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ble = new BlueToothMgr(this);
        IPlugin map = new PluginMapView();
        // Plugins are keyed by their own name, so a plugin whose name is already present replaces
        // the earlier one but keeps the earlier position in the iteration order.
        plugins.put(map.getName(), map);
        // Every registered plugin gets onCreate with the same saved state before the SDK is set
        // up.
        for (IPlugin plugin : plugins.values()) plugin.onCreate(this, savedInstanceState);
        SdkMgr.init(this).load(new SdkGoogleLocation10(this));
        // Created after SdkMgr.init because showProtocol takes the uid from SdkMgr's "UIN"
        // property.
        protocol = new ProtocolManager(this);
        protocol.showProtocol(SdkMgr.getInst().getPropStr("UIN"), false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // super runs first; then every result goes to PermissionManager, whatever the request
        // code.
        PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        for (IPlugin plugin : plugins.values()) plugin.onRestart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (IPlugin plugin : plugins.values()) plugin.onStop(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (IPlugin plugin : plugins.values()) plugin.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (IPlugin plugin : plugins.values()) plugin.onResume(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (IPlugin plugin : plugins.values()) plugin.onActivityResult(this, requestCode, resultCode, data);
        // Plugins see the result before SdkMgr does.
        SdkMgr.getInst().handleOnActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        for (IPlugin plugin : plugins.values()) plugin.onWindowFocusChanged(this, hasFocus);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        for (IPlugin plugin : plugins.values()) plugin.onConfigurationChanged(this, newConfig);
        // protocol is assigned in onCreate, so it exists before any configuration change is
        // delivered.
        protocol.onConfigurationChanged();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        for (IPlugin plugin : plugins.values()) plugin.onNewIntent(this, intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        for (IPlugin plugin : plugins.values()) plugin.onSaveInstanceState(this, outState);
    }

    @Override
    public void onBackPressed() {
        // The default onBackPressed finishes the activity, so plugins hear of the back press after
        // finishing has begun.
        super.onBackPressed();
        for (IPlugin plugin : plugins.values()) plugin.onBackPressed(this);
    }
}
