// Stand-in for the UniSDK framework's manager (the maker's framework, not served).
package com.netease.ntunisdk.base;

public class SdkMgr {
    private static SdkMgr inst;

    public static SdkMgr getInst() {
        return inst;
    }

    public void handleOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
