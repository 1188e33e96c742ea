/*
 * Builds non-cancelable AlertDialogs through a private builder, with Factory.confirm as the single
 * place they are assembled. It adds a positive button, a negative button only when a cancel label
 * is given, and a help button only when a FAQ link is present. create and Alert.error turn an
 * ApiError into such a dialog with an OK button. They adapt DialogCallback and OnDismissListener
 * so that a null listener gives a button that just closes the dialog. Nothing appears until show()
 * is called on the returned object.
 */
package com.netease.mpay.oversea.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.task.modules.ApiError;
import com.netease.mpay.oversea.widget.dialog.DialogCallback;

/**
 * The SDK's alert, confirm and error dialogs. An error dialog shows the error's reason, and a help
 * button opens its FAQ page when it has one. Nothing shows until show().
 */
public class DialogBuilder {
    private final AlertDialog.Builder builder;

    /**
     * setCancelable(false) means the back key and outside taps don't close the dialog; only one of
     * its buttons does.
     */
    private DialogBuilder(Activity activity, String message) {
        builder = new AlertDialog.Builder(activity).setMessage(message).setCancelable(false);
    }

    /**
     * error must not be null: its reason becomes the message and its faqUrl decides whether a help
     * button appears. OK runs callback.onConfirm only when callback isn't null.
     */
    public static DialogBuilder create(Activity activity, ApiError error, final DialogCallback callback) {
        return Factory.confirm(activity, error.reason, activity.getString(android.R.string.ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    callback.onConfirm();
                }
            }
        }, null, null, error.faqUrl);
    }

    public void show() {
        builder.show();
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    public static class Factory {
        public static DialogBuilder alert(Activity activity, String message) {
            // An OK-only dialog with a null listener, which AlertDialog simply closes when
            // clicked.
            return confirm(activity, message, activity.getString(android.R.string.ok), null);
        }

        public static DialogBuilder confirm(Activity activity, String message, String ok, OnClickListener onOk) {
            return confirm(activity, message, ok, onOk, null, null, null);
        }

        public static DialogBuilder confirm(final Activity activity, String message, String ok, OnClickListener onOk,
                                            String cancel, OnClickListener onCancel, final String faqUrl) {
            DialogBuilder dialog = new DialogBuilder(activity, message);
            dialog.builder.setPositiveButton(ok, onOk);
            // A null cancel label leaves the negative button out, and onCancel is then ignored.
            if (cancel != null) {
                dialog.builder.setNegativeButton(cancel, onCancel);
            }
            // TextUtils.isEmpty treats null and empty alike, so either leaves out the help button.
            if (!TextUtils.isEmpty(faqUrl)) {
                dialog.builder.setNeutralButton(R.string.netease_mpay_oversea__help, new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // The link is opened through ACTION_VIEW, so the system chooses which app
                        // shows it.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(faqUrl)));
                    }
                });
            }
            return dialog;
        }
    }

    public static class Alert {
        public static DialogBuilder error(Activity activity, ApiError error, final OnDismissListener listener) {
            // A null listener passes a null callback, so OK only closes the dialog.
            return create(activity, error, listener == null ? null : new DialogCallback() {
                @Override
                public void onConfirm() {
                    listener.onDismiss();
                }
            });
        }
    }
}
