/*
 * Base of the per-channel sign-ins. Subclasses implement login, and those that open another
 * activity also override onActivityResult to pick up that result and answer the callback.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;
import android.content.Intent;

/**
 * A channel's sign-in. It answers the callback once: with the channel's credentials, a cancel or a
 * failure.
 */
public abstract class ThirdApiProvider {
    public abstract void login(Activity activity, ThirdPartyCallback callback);

    /**
     * Hands on a result of an activity the sign-in started; true when it was the sign-in's own.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
