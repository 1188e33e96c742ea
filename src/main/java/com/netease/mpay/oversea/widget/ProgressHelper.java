/*
 * Process-wide singleton holding one loading dialog and the activity it was last shown on.
 * show(Activity) records the activity and shows a non-cancelable dialog. show(boolean) reuses that
 * activity and does nothing when none was given, when it is finishing, or when a dialog is already
 * up, so repeated shows never stack. dismiss closes and forgets the dialog but keeps the activity.
 */
package com.netease.mpay.oversea.widget;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

/**
 * The one modal loading dialog the tasks share; show and dismiss run on the UI thread.
 */
public class ProgressHelper {
    private static final ProgressHelper INSTANCE = new ProgressHelper();
    private Dialog dialog;
    /**
     * Set only by show(Activity) and kept after dismiss, so show(boolean) can reopen on the same
     * activity.
     */
    private Activity activity;

    public static ProgressHelper getInstance() {
        return INSTANCE;
    }

    public void show(Activity activity) {
        this.activity = activity;
        show(false);
    }

    /**
     * Shows the dialog on the activity of the last show(Activity).
     */
    public void show(boolean cancelable) {
        if (activity == null || activity.isFinishing() || (dialog != null && dialog.isShowing())) {
            return;
        }
        dialog = new Dialog(activity);
        dialog.setCancelable(cancelable);
        dialog.setContentView(new ProgressBar(activity));
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when the dialog wasn't showing, so the next show builds a new dialog.
        dialog = null;
    }
}
