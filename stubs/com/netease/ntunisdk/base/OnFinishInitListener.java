// Stand-in for the UniSDK framework's init callback (the maker's framework, not served).
package com.netease.ntunisdk.base;

public interface OnFinishInitListener {
    void finishInit(int code);
}
