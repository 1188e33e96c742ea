/*
 * Shows a non-cancelable dialog whose message is formatted from a string resource, with the code
 * and user id as its two arguments. Its single confirm button runs onConfirm, and nothing else
 * closes it.
 */
package com.netease.mpay.oversea.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.netease.mpay.oversea.R;

/**
 * Shows a guest account's transfer code and user id, which restore the account later.
 */
public class WarningDialog {

    public void show(Activity activity, String code, String userId, DialogInterface.OnClickListener onConfirm) {
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.netease_mpay_oversea__migrate_code, code, userId))
                .setCancelable(false)
                .setPositiveButton(R.string.netease_mpay_oversea__confirm_sure, onConfirm)
                .show();
    }
}
