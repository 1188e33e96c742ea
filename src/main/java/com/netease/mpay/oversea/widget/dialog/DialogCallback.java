/*
 * One-method callback that DialogBuilder.create runs from its OK button when one is given.
 */
package com.netease.mpay.oversea.widget.dialog;

/**
 * Called when the user confirms a dialog.
 */
public interface DialogCallback {
    void onConfirm();
}
