/*
 * onSuccess arguments may be null: GuestThirdApi passes both as null, and NintendoApi passes a
 * null secret.
 */
package com.netease.mpay.oversea.thirdapi;

/**
 * The answer of a third-party sign-in: the channel's two credentials, or why there are none.
 */
public interface ThirdPartyCallback {
    void onSuccess(String accessToken, String secret);

    void onFailure(ThirdApiResult result);
}
