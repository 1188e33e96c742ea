/*
 * Adds showLogin and a LoginScene getter to the ApiCallback contract.
 */
package com.netease.mpay.oversea.task.handlers.callback;

import com.netease.mpay.oversea.task.LoginScene;

public interface ChannelLoginCallback extends ApiCallback {

    void showLogin();

    LoginScene getMode();
}
