/*
 * Callback the game implements for the outcome of unbinding a channel, or for a logout.
 */
package com.netease.mpay.oversea;

/**
 * The game's callback for unbinding a channel (failure codes 3001 to 3005, 10001).
 */
public interface UnBindCallback {
    void onSuccess(User user);

    void onFailure(int code, String msg);

    void onLogout();
}
