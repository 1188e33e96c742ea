// Stand-in for the UniSDK framework's manager (the maker's framework, not served): it holds the
// channel plugins the app loads and the props the game sets, routes the game's extend calls to a
// plugin and hands the system's permission and activity results on to every plugin.
package com.netease.ntunisdk.base;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class SdkMgr {
    private static SdkMgr inst;

    /** What the plugins handed to the game through extendFuncCall, oldest first. */
    public final BlockingQueue<String> toGame = new LinkedBlockingQueue<>();
    private final Activity activity;
    private final Map<String, String> props = new HashMap<>();
    private final Map<String, SdkBase> sdks = new LinkedHashMap<>();

    private SdkMgr(Activity activity) {
        this.activity = activity;
    }

    public static SdkMgr init(Activity activity) {
        inst = new SdkMgr(activity);
        return inst;
    }

    public static SdkMgr getInst() {
        return inst;
    }

    /** Loads a plugin under its channel and initialises it. */
    public void load(final SdkBase sdk) {
        sdks.put(sdk.getChannel(), sdk);
        sdk.init(new OnFinishInitListener() {
            @Override
            public void finishInit(int code) {
                System.out.println("unisdk: " + sdk.getChannel() + " " + sdk.getUniSDKVersion()
                        + " init " + code + ", features " + sdk.features);
            }
        });
    }

    /** The game's extend call, routed to the plugin of the channel. */
    public void extendFunc(String channel, String json) {
        sdks.get(channel).extendFunc(json);
    }

    public String getPropStr(String key) {
        return props.get(key);
    }

    public void setPropStr(String key, String value) {
        props.put(key, value);
    }

    public String getUdid() {
        return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public void handleOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (SdkBase sdk : sdks.values()) {
            sdk.sdkOnRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        for (SdkBase sdk : sdks.values()) {
            sdk.sdkOnActivityResult(requestCode, resultCode, data);
        }
    }
}
