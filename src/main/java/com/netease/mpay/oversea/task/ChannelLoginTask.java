/*
 * Login tasks whose work is requestData. performTask builds a TaskContext from the session,
 * holding the account store, a new ServerApi and the stored device credential. It keeps the
 * credential's device id and then calls the subclass's requestData. On the UI thread,
 * onPostPerform gives the base class an ErrorHandlingCallback wrapper. The wrapper maps each
 * outcome onto the ApiCallback: failures go to onFailure, auth errors to onLogout, server errors
 * to onRoleError, and success goes to onSuccess with the device id and a guest flag. The
 * constructor shows the progress dialog when needProgress is set.
 */
package com.netease.mpay.oversea.task;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.netease.mpay.oversea.data.LoginAccountStore;
import com.netease.mpay.oversea.data.model.AccountInfo;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.task.handlers.callback.ApiCallback;
import com.netease.mpay.oversea.task.modules.ApiCallException;
import com.netease.mpay.oversea.task.modules.ApiError;
import com.netease.mpay.oversea.task.modules.ServerApi;
import com.netease.mpay.oversea.task.modules.response.LoginResponse;
import com.netease.mpay.oversea.widget.ProgressHelper;

/**
 * Base for login tasks that send a request with the device credential and deliver a LoginResponse
 * to an ApiCallback. Subclasses supply requestData.
 */
public abstract class ChannelLoginTask extends BaseLoginTask<LoginResponse> {
    /**
     * Given to ErrorHandlingCallback as the scene of this login.
     */
    protected LoginScene action;
    protected ApiCallback callback;
    protected boolean hasCredential;

    /**
     * Set on the worker thread in execute and read in onLoginResponse after the result is posted
     * to the UI thread. It stays null when getCredential throws.
     */
    private String deviceId;

    protected ChannelLoginTask(Activity activity, String gameId, @Nullable String userId, boolean hasCredential, LoginScene loginScene, boolean needProgress, ApiCallback callback) {
        // No callback reaches the base class. Results get to the callback only through the wrapper
        // built in onPostPerform.
        super(activity, gameId, userId, null);

        this.hasCredential = hasCredential;
        this.action = loginScene;
        this.callback = callback;

        // When needProgress is false, no dialog is shown here.
        if (needProgress) {
            ProgressHelper.getInstance().show(activity);
        }
    }

    /**
     * Per-run state: the account store, an API instance, and the device credential read from the
     * session.
     */
    public class TaskContext {
        protected AccountInfo credential;
        protected LoginAccountStore account;
        protected ServerApi<LoginResponse> api;

        /**
         * getCredential throws LoginException 2002 when no device id is stored, so requestData
         * never runs without one.
         */
        TaskContext(Session session) throws LoginException {
            this.account = session.account;
            this.api = new ServerApi<LoginResponse>(mActivity, mGameId);
            this.credential = session.getCredential();
        }
    }

    protected abstract LoginResponse requestData(TaskContext context) throws ApiCallException;

    /**
     * Final, so every subclass goes through the context setup and the device id capture.
     * Subclasses vary only requestData.
     */
    protected final LoginResponse execute(Session session) throws ApiCallException {
        TaskContext context = new TaskContext(session);
        // onLoginResponse reports the device id, not the constructor's userId.
        deviceId = context.credential.deviceId;
        return requestData(context);
    }

    @Override
    protected LoginResponse performTask(Session session) throws ApiCallException {
        return execute(session);
    }

    @Override
    protected final void onPostPerform(TaskResult<LoginResponse> result, ServerApiCallback<LoginResponse> apiCallback) {
        // The apiCallback argument is ignored. The wrapper built here is what the base class
        // reports to.
        super.onPostPerform(result, new ErrorHandlingCallback(mActivity, mGameId, action) {
            @Override
            public void handleFailure(int errorCode, ApiError error) {
                // Every path checks for a null callback, so results are dropped silently when none
                // was given.
                if (callback != null) {
                    callback.onFailure(errorCode, error);
                }
            }

            @Override
            public void onAuthError(ApiError error) {
                if (callback != null) {
                    callback.onLogout(error);
                }
            }

            public void onLoginResponse(LoginResponse response) {
                if (callback != null) {
                    boolean isGuest = false;
                    // Only a platform list with exactly one entry, GUEST, counts as guest. In that
                    // case loginType is forced to GUEST, replacing any value requestData set.
                    if (response.platforms != null && response.platforms.size() == 1 && response.platforms.contains(LoginType.GUEST)) {
                        response.loginType = LoginType.GUEST;
                        isGuest = true;
                    }
                    // The device id captured in execute is reported, not any id from the response.
                    callback.onSuccess(deviceId, response, isGuest);
                }
            }

            @Override
            public void onResult(String userId, LoginResponse result) {
                if (callback != null) {
                    callback.onSuccess(userId, result, true);
                }
            }

            @Override
            public void onServerError(ApiError error) {
                if (callback != null) {
                    callback.onRoleError(error);
                }
            }

            @Override
            public void onSuccess(Object result) {
                // The success path goes through the guest check. The cast assumes the result is a
                // LoginResponse.
                onLoginResponse((LoginResponse) result);
            }
        });
    }
}
