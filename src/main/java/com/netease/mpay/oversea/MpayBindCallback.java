/*
 * Callback the game implements to learn the outcome of binding a channel to the signed-in user.
 */
package com.netease.mpay.oversea;

/**
 * The game's callback for binding a channel to the current user (failure codes 1001, 1003 to 1007).
 */
public interface MpayBindCallback {
    void onBindSuccess(User user);

    void onFailure(int code, String msg);

    void onUserLogout();
}
