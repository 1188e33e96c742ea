/*
 * Opens a server-supplied verification URL in whichever app handles ACTION_VIEW. It then returns
 * the error's message, so one failed call both sends the user on and yields text to show.
 */
package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.netease.mpay.oversea.task.modules.ApiError;

/**
 * Handles server code 4000: the user has to pass a verification page before the call can succeed.
 */
public class VerifyUrlHandler {
    private final ApiError error;
    private final Activity activity;

    public VerifyUrlHandler(ApiError error, Activity activity) {
        this.error = error;
        this.activity = activity;
    }

    /**
     * Opens the verification page and returns the message to show for the failed call.
     */
    public String handle(String verifyUrl) {
        if (activity != null && !TextUtils.isEmpty(verifyUrl)) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(verifyUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        // A null reason becomes the empty string, so callers always get non-null text.
        return error.reason != null ? error.reason : "";
    }
}
