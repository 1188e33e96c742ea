/*
 * Shows a non-cancelable dialog with the given text and two buttons: positive runs onSwitch and
 * negative runs onKeep. The caller's listeners decide what switching or keeping actually does.
 */
package com.netease.mpay.oversea.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.netease.mpay.oversea.R;

/**
 * Warns a guest that switching account may lose the guest's progress.
 */
public class GuestSwitchWarningDialog {

    /**
     * Either listener may be null, in which case its button only closes the dialog.
     */
    public void show(Activity activity, String desc, DialogInterface.OnClickListener onSwitch, DialogInterface.OnClickListener onKeep) {
        new AlertDialog.Builder(activity)
                .setMessage(desc)
                .setCancelable(false)
                .setPositiveButton(R.string.netease_mpay_oversea__switch_account, onSwitch)
                .setNegativeButton(R.string.netease_mpay_oversea__keep_account, onKeep)
                .show();
    }
}
