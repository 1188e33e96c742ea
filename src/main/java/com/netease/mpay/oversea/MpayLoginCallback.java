/*
 * Callback the game implements for login success or failure, logout and the login dialog closing.
 */
package com.netease.mpay.oversea;

/**
 * The game's login callback. Codes: 1002 cancelled or unsupported channel, 1006 no or expired
 * session.
 */
public interface MpayLoginCallback {
    void onLoginSuccess(User user);

    void onFailure(int code, String msg);

    void onUserLogout();

    void onDialogFinish(User user);
}
