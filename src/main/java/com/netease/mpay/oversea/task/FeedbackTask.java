/*
 * Sends a contact string for an account to the server in one of two ways. As a background task,
 * performTask delegates to sendFeedback. As a synchronous call, submitFeedback checks local state
 * first and returns the outcome as an MpayFeedbackResult instead of throwing. Both use an
 * UpdateEmailRequest with a device id, uid, token and contact. The task takes these from its
 * fields and session, and the static method takes them from the stored last login.
 */
package com.netease.mpay.oversea.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.oversea.MpayFeedbackResult;
import com.netease.mpay.oversea.data.LoginAccountStore;
import com.netease.mpay.oversea.data.model.AccountInfo;
import com.netease.mpay.oversea.data.model.ChannelLoginInfo;
import com.netease.mpay.oversea.task.modules.ApiCallException;
import com.netease.mpay.oversea.task.modules.ApiError;
import com.netease.mpay.oversea.task.modules.ServerApi;
import com.netease.mpay.oversea.task.modules.request.UpdateEmailRequest;
import com.netease.mpay.oversea.widget.ProgressHelper;

/**
 * Sends contact and token for the given uid through an UpdateEmailRequest.
 */
public class FeedbackTask extends BaseLoginTask {
    String contact;
    String token;
    String uid;

    public FeedbackTask(Activity activity, String gameId, String uid, String contact, String token, ServerApiCallback callback) {
        // The base task gets a null user id, and uid is kept only in this class for the request.
        super(activity, gameId, null, callback);
        ProgressHelper.getInstance().show(activity);
        this.uid = uid;
        this.contact = contact;
        this.token = token;
    }

    protected Void sendFeedback(BaseLoginTask<Void>.Session session) throws ApiCallException {
        try {
            new ServerApi<>(this.mActivity, this.mGameId).fetch(new UpdateEmailRequest(session.getCredential().deviceId, this.uid, this.token, this.contact));
            return null;
        } catch (ApiCallException e) {
            // Rewraps the failure, so the caller gets a plain ApiCallException carrying the same
            // ApiError.
            throw new ApiCallException(e.getError());
        }
    }

    @Override
    protected Object performTask(BaseLoginTask.Session session) throws ApiCallException {
        return sendFeedback(session);
    }

    public static MpayFeedbackResult submitFeedback(Activity activity, String gameId, String uid, String contact) {
        // Parameters are checked before login state. A finishing activity or an empty contact
        // gives ERR_INVALID_PARAMS even when uid is also empty.
        if (activity == null || activity.isFinishing() || TextUtils.isEmpty(contact)) {
            return new MpayFeedbackResult(MpayFeedbackResult.ERR_INVALID_PARAMS, "");
        } else if (TextUtils.isEmpty(uid)) {
            return new MpayFeedbackResult(MpayFeedbackResult.ERR_REQUIRE_LOGIN, "");
        } else {
            LoginAccountStore accountStore = new LoginAccountStore(activity, gameId);
            ChannelLoginInfo info = accountStore.getData().getLastLogin();
            AccountInfo accountInfo = accountStore.getDeviceStore().getDeviceInfo();
            // Needs a stored device id and a valid current account with the given uid.
            // Otherwise it returns ERR_REQUIRE_LOGIN without any request.
            if (accountInfo == null || TextUtils.isEmpty(accountInfo.deviceId) || info == null || !info.isValid() || !TextUtils.equals(uid, info.uid)) {
                return new MpayFeedbackResult(MpayFeedbackResult.ERR_REQUIRE_LOGIN, "");
            }
            try {
                new ServerApi<>(activity, gameId).fetch(new UpdateEmailRequest(accountInfo.deviceId, info.uid, info.token, contact));
                return new MpayFeedbackResult(MpayFeedbackResult.SUCCESS, "");
            } catch (ApiCallException ex) {
                ApiError error = ex.getError();
                // A null error counts as a server-side failure, not a network one, and the reason
                // then falls back to an empty string.
                if (error == null || !error.isNetError()) {
                    // Only a LoginException with an invalid-session or expired-login code maps to
                    // ERR_LOGIN_FAILED. Any other failure that is not a network error becomes
                    // ERR_SERVER_ERROR.
                    if ((ex instanceof LoginException) && (LoginException.isInvalidSession(ex.errorCode) || LoginException.isLoginExpired(ex.errorCode))) {
                        return new MpayFeedbackResult(MpayFeedbackResult.ERR_LOGIN_FAILED, "");
                    }
                    return new MpayFeedbackResult(MpayFeedbackResult.ERR_SERVER_ERROR, error != null ? error.reason : "");
                }
                return new MpayFeedbackResult(MpayFeedbackResult.ERR_NETWORK, "");
            }
        }
    }
}
