// Stand-in for the UniSDK framework's plugin base (the maker's framework, not served): it holds the
// context and features of one channel plugin and hands the plugin's results to the game.
package com.netease.ntunisdk.base;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public abstract class SdkBase {
    protected Context myCtx;
    final Map<String, Boolean> features = new HashMap<>();

    public SdkBase(Context ctx) {
        myCtx = ctx;
    }

    public void setFeature(String name, boolean on) {
        features.put(name, on);
    }

    /** Hands a result to the game: here it is printed and queued in {@link SdkMgr#toGame}. */
    public void extendFuncCall(String json) {
        System.out.println("game <- " + getChannel() + ": " + json);
        SdkMgr.getInst().toGame.add(json);
    }

    public void exit() {
    }

    protected abstract String getUniSDKVersion();

    public abstract String getSDKVersion();

    public abstract String getChannel();

    public abstract String getLoginUid();

    public abstract String getLoginSession();

    public abstract void init(OnFinishInitListener listener);

    public abstract void upLoadUserInfo();

    public abstract void login();

    public abstract void logout();

    public abstract void checkOrder(OrderInfo orderInfo);

    public abstract void openManager();

    public abstract void setFloatBtnVisible(boolean visible);

    public abstract void extendFunc(String json);

    public void sdkOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
