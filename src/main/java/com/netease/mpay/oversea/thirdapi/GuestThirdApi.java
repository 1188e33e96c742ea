/*
 * Gives guest and stored logins a provider that answers synchronously, before login returns, so
 * the callback runs on the caller's thread with both credentials null.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;

/**
 * A guest or a stored session needs no third-party sign-in: it succeeds at once, with no
 * credentials.
 */
public class GuestThirdApi extends ThirdApiProvider {
    @Override
    public void login(Activity activity, ThirdPartyCallback callback) {
        callback.onSuccess(null, null);
    }
}
