/*
 * Sends a verification token with the device id in a GuestGuidanceRequest and returns the server's
 * FlagResponse. The progress dialog is shown in the constructor, userId goes only to the parent,
 * and performTask just delegates to fetchVerifyToken.
 */
package com.netease.mpay.oversea.task;

import android.app.Activity;

import com.netease.mpay.oversea.task.modules.ApiCallException;
import com.netease.mpay.oversea.task.modules.ServerApi;
import com.netease.mpay.oversea.task.modules.request.GuestGuidanceRequest;
import com.netease.mpay.oversea.task.modules.response.FlagResponse;
import com.netease.mpay.oversea.widget.ProgressHelper;

public class TokenVerifyTask extends BaseLoginTask<FlagResponse> {

    /**
     * Holds the constructor's token argument under a different name.
     */
    String verifyToken;

    public TokenVerifyTask(Activity activity, String gameId, String userId,
                           String token, ServerApiCallback callback) {
        super(activity, gameId, userId, callback);
        ProgressHelper.getInstance().show(activity);
        this.verifyToken = token;
    }

    protected FlagResponse fetchVerifyToken(Session session) throws ApiCallException {
        ServerApi<FlagResponse> api = new ServerApi<FlagResponse>(mActivity, mGameId);
        return api.fetch(new GuestGuidanceRequest(session.getCredential().deviceId, verifyToken));
    }

    @Override
    protected FlagResponse performTask(Session session) throws ApiCallException {
        return fetchVerifyToken(session);
    }
}
