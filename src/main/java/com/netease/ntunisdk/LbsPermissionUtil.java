/*
 * Two UI helpers for location permissions, both of which post their work to the given main-thread
 * Handler so they can be called from any thread. toReqPermission shows a non-cancelable
 * explanation that lists the permissions by short name; OK requests them and Cancel calls onDeny.
 * showFailureHint shows a toast naming the channel and the missing permissions. names shortens
 * each permission string to the part after its last dot.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

/**
 * Asks for the location permissions after saying why, and tells the user which ones are missing.
 */
public class LbsPermissionUtil {

    public interface OnDenyCallback {
        void onDeny();
    }

    /**
     * Shows why the permissions are needed; going on requests them with reqCode (the result comes
     * to the activity), refusing calls onDeny.
     */
    public static void toReqPermission(final Activity activity, Handler mainHandler, final int reqCode,
                                       final String[] perms, final OnDenyCallback callback) {
        // The dialog is built inside the posted Runnable because an AlertDialog must be created on
        // a thread with a Looper, which the main Handler provides.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setMessage("Location access lets the game find players near you: " + names(perms))
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // No result callback is registered here, so the grant or refusal
                                // in the system prompt reaches only the activity; onDeny covers
                                // only the Cancel button.
                                ActivityCompat.requestPermissions(activity, perms, reqCode);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // callback must not be null by the time Cancel is pressed.
                                callback.onDeny();
                            }
                        })
                        .show();
            }
        });
    }

    public static void showFailureHint(final Activity activity, Handler mainHandler, final String channel, final String[] perms) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // For example, channel "gps" with android.permission.ACCESS_FINE_LOCATION gives
                // "gps: without ACCESS_FINE_LOCATION nearby players can't be found."
                Toast.makeText(activity, channel + ": without " + names(perms)
                        + " nearby players can't be found.", Toast.LENGTH_LONG).show();
            }
        });
    }

    private static String names(String[] perms) {
        // ", " is added only between names, so an empty array gives an empty string.
        StringBuilder builder = new StringBuilder();
        for (String perm : perms) {
            if (builder.length() > 0) {
                builder.append(", ");
            }
            // lastIndexOf returns -1 when there is no dot, so adding 1 keeps the whole string;
            // "android.permission.ACCESS_COARSE_LOCATION" gives "ACCESS_COARSE_LOCATION".
            builder.append(perm.substring(perm.lastIndexOf('.') + 1));
        }
        return builder.toString();
    }
}
