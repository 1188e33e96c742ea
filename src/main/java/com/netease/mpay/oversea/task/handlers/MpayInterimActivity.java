/*
 * Hosts the storage-permission step in a see-through activity. launchPermission starts it for a
 * result, and whatever the intent holds, createHandler always builds a PermissionHandler.
 */
package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;
import android.content.Intent;

/**
 * A see-through activity for the short steps with no screen of their own: the storage permission.
 */
public class MpayInterimActivity extends HostActivity {

    public static void launchPermission(Activity activity, int requestCode, Intent intent) {
        activity.startActivityForResult(intent.setClass(activity, MpayInterimActivity.class), requestCode);
    }

    @Override
    protected BaseActivityHandler createHandler(Intent intent) {
        return new PermissionHandler(this);
    }
}
