/*
 * Sorts server failures by error code into abstract hooks that subclasses implement. Guest errors
 * raise a dialog, invalid accounts go to onAuthError, bind-user errors go to onServerError and
 * everything else goes to handleFailure. Confirming the guest dialog reruns a guest login, and its
 * results feed back into the same hooks. The activity, game id and scene stored at construction
 * are therefore reused for every retry.
 */
package com.netease.mpay.oversea.task;

import android.app.Activity;

import com.netease.mpay.oversea.task.handlers.callback.ChannelLoginCallback;
import com.netease.mpay.oversea.task.modules.ApiError;
import com.netease.mpay.oversea.task.modules.response.LoginResponse;
import com.netease.mpay.oversea.widget.DialogBuilder;
import com.netease.mpay.oversea.widget.dialog.DialogCallback;

public abstract class ErrorHandlingCallback<Data> implements ServerApiCallback<Data> {
    private Activity activity;
    private String gameId;
    private LoginScene loginScene;

    protected ErrorHandlingCallback(Activity activity, String gameId, LoginScene loginScene) {
        this.activity = activity;
        this.gameId = gameId;
        this.loginScene = loginScene;
    }

    public abstract void onAuthError(ApiError error);

    public abstract void onServerError(ApiError error);

    public abstract void handleFailure(int code, ApiError error);

    public abstract void onResult(String channelAccessToken, LoginResponse response);

    /**
     * Runs the guest login again with the stored activity, game id and scene. Its outcomes come
     * back through these same hooks, so a failed retry re-enters onFailure and another guest error
     * shows the dialog again.
     */
    private void startRetry() {
        // showLogin is empty, so a retry never opens a login screen. Logout and role errors both
        // end in onAuthError, and success goes to onResult without the isFromInside flag.
        new GuestLoginTask(activity, gameId, null, loginScene, true, new ChannelLoginCallback() {
            @Override
            public void showLogin() {
            }

            @Override
            public void onLogout(ApiError error) {
                onAuthError(error);
            }

            @Override
            public void onRoleError(ApiError error) {
                onAuthError(error);
            }

            @Override
            public void onSuccess(String channelAccessToken, LoginResponse loginRsp, boolean isFromInside) {
                onResult(channelAccessToken, loginRsp);
            }

            @Override
            public void onFailure(int code, ApiError apiError) {
                ErrorHandlingCallback.this.onFailure(code, apiError);
            }

            @Override
            public LoginScene getMode() {
                return loginScene;
            }
        }).execute();
    }

    /**
     * The checks run in order: guest, invalid account, then bind-user. A code that matches several
     * categories is handled only by the first, and only codes that match none reach handleFailure.
     */
    @Override
    public void onFailure(int code, ApiError error) {
        // guest errors show a dialog that retries the login once confirmed
        if (LoginException.isGuestError(code)) {
            DialogBuilder.create(activity, error, new DialogCallback() {
                @Override
                public void onConfirm() {
                    ErrorHandlingCallback.this.startRetry();
                }
            }).show();
        } else if (LoginException.isInvalidAccount(code)) {
            onAuthError(error);
        } else if (LoginException.isBindUserError(code)) {
            onServerError(error);
        } else {
            // Unrecognized codes reach the subclass unchanged, together with the original error.
            handleFailure(code, error);
        }
    }
}
