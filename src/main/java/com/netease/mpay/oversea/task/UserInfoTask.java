/*
 * Requests account information with only the device id, through a LoginCodeRequest, and returns
 * the AccountResponse. It passes a null user id to the parent, has no fields of its own, and
 * performTask simply delegates to fetchUserInfo.
 */
package com.netease.mpay.oversea.task;

import android.app.Activity;

import com.netease.mpay.oversea.task.modules.ApiCallException;
import com.netease.mpay.oversea.task.modules.ServerApi;
import com.netease.mpay.oversea.task.modules.request.LoginCodeRequest;
import com.netease.mpay.oversea.task.modules.response.AccountResponse;

public class UserInfoTask extends BaseLoginTask<AccountResponse> {

    public UserInfoTask(Activity activity, String gameId, ServerApiCallback callback) {
        super(activity, gameId, null, callback);
    }

    protected AccountResponse fetchUserInfo(Session session) throws ApiCallException {
        ServerApi<AccountResponse> api = new ServerApi<AccountResponse>(mActivity, mGameId);
        return api.fetch(new LoginCodeRequest(session.getCredential().deviceId));
    }

    @Override
    protected AccountResponse performTask(Session session) throws ApiCallException {
        return fetchUserInfo(session);
    }

}
