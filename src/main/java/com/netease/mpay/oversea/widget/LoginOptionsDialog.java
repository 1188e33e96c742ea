/*
 * Builds a dialog with a password field and an error line, and links it to an optional
 * LoginOptionsState through which the code handling a submitted password reports back. show wires
 * the neutral and negative buttons to onRetry and onSuccess, and those buttons close the dialog as
 * usual. After showing, it replaces the positive button's handler so a submit passes the typed
 * text to onCodeSubmitted. The state then receives the dialog and the tips view: its onError
 * writes the tips line and its onSuccess dismisses the dialog. setState must be called before
 * show, or this link never exists.
 */
package com.netease.mpay.oversea.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.mpay.oversea.R;

/**
 * Offers a guest, before switching account, to protect the guest account with a password (which
 * gets a transfer code), to switch anyway, or to keep playing.
 */
public class LoginOptionsDialog {
    /**
     * Null unless setState ran; show then hands this state its views.
     */
    private LoginOptionsState state;

    public LoginOptionsDialog setState(LoginOptionsState state) {
        this.state = state;
        return this;
    }

    /**
     * The dialog stays open after a password is submitted until the state hears the outcome.
     */
    public void show(Activity activity, final LoginOptionsListener listener) {
        final EditText password = new EditText(activity);
        password.setHint(R.string.netease_mpay_oversea__password);
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        TextView tips = new TextView(activity);
        // Opaque red text for the error line, which stays empty until onError writes to it.
        tips.setTextColor(0xFFC62828);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        // The padding is in raw pixels, not dp, so its visual width varies with screen density.
        content.setPadding(48, 0, 48, 0);
        content.addView(password);
        content.addView(tips);

        // The positive button gets a null listener here because its real handler is set only after
        // show.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(R.string.netease_mpay_oversea__login_guest_options)
                .setView(content)
                .setCancelable(false)
                .setPositiveButton(R.string.netease_mpay_oversea__get_migrate_code, null)
                .setNeutralButton(R.string.netease_mpay_oversea__switch_account, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onRetry();
                    }
                })
                .setNegativeButton(R.string.netease_mpay_oversea__keep_account, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onSuccess();
                    }
                })
                .show();
        // getButton returns the button only once the dialog is shown. A View.OnClickListener set
        // directly on it replaces AlertDialog's own handler, which would otherwise dismiss the
        // dialog, so the dialog stays open for another try after a rejected password.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is passed exactly as typed, including an empty one; checking it is left
                // to the listener.
                listener.onCodeSubmitted(password.getText().toString());
            }
        });
        // Without a state, only the neutral and negative buttons can close the dialog after a
        // submit.
        if (state != null) {
            state.dialog = dialog;
            state.tips = tips;
        }
    }

    public interface LoginOptionsListener {
        void onSuccess();

        void onCodeSubmitted(String code);

        void onRetry();
    }

    /**
     * The outcome of a submitted password.
     */
    public interface LoginOptionsCallbackCode {
        void onError(String tips);

        void onSuccess();
    }

    /**
     * Shows an error under the password, or closes the dialog once the code was given.
     */
    public static class LoginOptionsState implements LoginOptionsCallbackCode {
        /**
         * Both are set only by show, so until then onError and onSuccess do nothing.
         */
        private AlertDialog dialog;
        private TextView tips;

        public static LoginOptionsState create() {
            return new LoginOptionsState();
        }

        @Override
        public void onError(String text) {
            if (tips != null) {
                tips.setText(text);
            }
        }

        @Override
        public void onSuccess() {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }
}
