/*
 * onDataReady reads the last stored login, sets the bind and new-guest flags from the mode and the
 * intent, and starts signIn. A successful sign-in calls the subclass's doLogin, which runs a
 * server task that reports to the shared LoginCallback. That callback turns success into
 * LoginAction.Success and every failure kind into handleFailure. The host must forward
 * onActivityResult, because the provider created in signIn receives the sign-in's activity
 * results.
 */
package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;
import android.content.Intent;

import com.netease.mpay.oversea.data.LoginAccountStore;
import com.netease.mpay.oversea.data.model.AccountInfo;
import com.netease.mpay.oversea.data.model.ChannelLoginInfo;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.task.LoginDispatcher;
import com.netease.mpay.oversea.task.LoginScene;
import com.netease.mpay.oversea.task.handlers.callback.ChannelLoginCallback;
import com.netease.mpay.oversea.task.modules.ApiError;
import com.netease.mpay.oversea.task.modules.request.DeviceUserRequest;
import com.netease.mpay.oversea.task.modules.response.LoginResponse;
import com.netease.mpay.oversea.thirdapi.ThirdApiProvider;
import com.netease.mpay.oversea.thirdapi.ThirdApiResult;
import com.netease.mpay.oversea.thirdapi.ThirdPartyCallback;

/**
 * Base of the channel login screens. It signs in through the channel's third-party API, runs the
 * channel's server login in doLogin and reports the outcome to the game through LoginAction: a
 * sign-in failure becomes an ApiError, a cancel a cancel.
 */
public abstract class BaseLoginHandler<T extends TransmissionData.LoginData> extends BaseActivityHandler {
    protected final LoginType loginType;
    protected final String channelName;
    protected T data;
    /** The stored login of the current user: the origin of a new login and the user a bind joins. */
    protected ChannelLoginInfo account;
    /** The login binds the channel to the current user (BIND_USER, API_BIND). */
    protected boolean bindAccount;
    /** The sign-in runs a second time. */
    protected boolean retrying;
    /** A guest login makes a new guest instead of using the stored one. */
    protected boolean forceNewAccount;
    /**
     * One instance for the handler's whole life, so every doLogin task, retries included, reports
     * into it. It reads data.mode at call time.
     */
    protected final ChannelLoginCallback callback = new LoginCallback();
    /**
     * Replaced on every signIn, so after retry() the activity results go to the new provider.
     */
    private ThirdApiProvider api;

    public BaseLoginHandler(Activity activity, LoginType loginType, String channelName, T data) {
        super(activity);
        this.loginType = loginType;
        this.channelName = channelName;
        this.data = data;
    }

    protected abstract ApiError createError(ThirdApiResult result);

    protected abstract ThirdApiProvider createApi();

    /**
     * The channel's server login with what the sign-in gave.
     */
    protected abstract void doLogin(String accessToken, String secret);

    @Override
    protected void onDataReady() {
        // Null when no login is stored. Subclasses check for null before reading uid or token.
        account = new LoginAccountStore(activity, data.gameId).getData().getLastLogin();
        // For example, mode LOGIN or AUTO_LOGIN gives false, so no current uid or token is sent.
        bindAccount = LoginScene.BIND_USER == data.mode || LoginScene.API_BIND == data.mode;
        // False when the intent has no such extra.
        forceNewAccount = activity.getIntent().getBooleanExtra("create_new_guest", false);
        signIn();
    }

    private void signIn() {
        api = createApi();
        api.login(activity, new ThirdPartyCallback() {
            @Override
            public void onSuccess(String accessToken, String secret) {
                doLogin(accessToken, secret);
            }

            @Override
            public void onFailure(ThirdApiResult result) {
                // A cancel bypasses createError and handleResult, so the game gets a Cancel result
                // instead of a Failure.
                if (ThirdApiResult.ThirdApiResultCode.LOGIN_CANCEL == result.resultCode) {
                    onCancel();
                } else {
                    handleResult(result);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Null before onDataReady has run. Results that arrive then are dropped.
        if (api != null) {
            api.onActivityResult(requestCode, resultCode, intent);
        }
    }

    protected void handleResult(ThirdApiResult result) {
        // A result with a null code reports 10001. LoginCallback.onFailure uses only the error and
        // the current mode, not the code.
        callback.onFailure(result.code != null ? result.code : 10001, createError(result));
    }

    protected void onCancel() {
        // The Cancel carries the current mode and no error.
        presenter.setResult(new LoginAction.Cancel(data.mode, null), data.getCallback());
    }

    /**
     * Whether the channel's sign-in can give another account than the one it gave last.
     */
    protected boolean supportsSwitchAccount() {
        return true;
    }

    /**
     * The help page for an error of this channel; entry is the channel's error number there.
     */
    protected String getFaqUrl(String userId, int entry) {
        AccountInfo device = new LoginAccountStore(activity, data.gameId).getDeviceStore().getDeviceInfo();
        // With no stored device info, a null device id is passed to the help request.
        return DeviceUserRequest.ClientHelpRequest.requestClientHelp(activity, data.gameId, device != null ? device.deviceId : null, userId, entry);
    }

    protected void handleFailure(LoginScene scene, ApiError error) {
        presenter.setResult(new LoginAction.Failure(scene, error), data.getCallback());
    }

    /**
     * Signs in once more, as a second attempt.
     */
    protected void retry() {
        retrying = true;
        signIn();
    }

    /**
     * Logs in through another channel of the same user instead; the game hears from that login.
     */
    protected void bindAndLogin(LoginType type, ApiError error) {
        // The error argument is not used. The new login keeps this game id, mode and game
        // callback. This screen stays open unless the caller finishes it, as relogin does.
        LoginDispatcher.dispatchLogin(activity, type, new TransmissionData.LoginData(data.gameId, data.mode, data.getCallback()));
    }

    /**
     * Leaves this screen without a result of its own.
     */
    protected void finishLogin() {
        activity.finish();
    }

    /**
     * A stored login the server no longer takes signs in again through its channel, where it has one.
     */
    protected boolean shouldRelogin(LoginType type, ApiError error) {
        // For example, null, UNKNOWN and TOKEN give false, and every other type gives true. The
        // error is not consulted here.
        return type != null && LoginType.UNKNOWN != type && LoginType.TOKEN != type;
    }

    protected void relogin() {
        // Reads account.loginType without a null check, so this needs a stored login.
        bindAndLogin(account.loginType, null);
        finishLogin();
    }

    /**
     * The channel's server login reports here: a success to the game, the rest to handleFailure.
     */
    private class LoginCallback implements ChannelLoginCallback {
        @Override
        public void showLogin() {
        }

        @Override
        public LoginScene getMode() {
            return data.mode;
        }

        @Override
        public void onSuccess(String token, LoginResponse response, boolean isGuest) {
            // isGuest is not passed on. The game gets the mode, the token and the response.
            presenter.setResult(new LoginAction.Success(data.mode, token, response), data.getCallback());
        }

        @Override
        public void onFailure(int code, ApiError error) {
            handleFailure(data.mode, error);
        }

        @Override
        public void onLogout(ApiError error) {
            // onLogout and onRoleError report the same Failure as onFailure, with no separate
            // handling.
            handleFailure(data.mode, error);
        }

        @Override
        public void onRoleError(ApiError error) {
            handleFailure(data.mode, error);
        }
    }
}
