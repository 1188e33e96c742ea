/*
 * Sends a mobile number and a verification code, together with the device id, in a
 * GuestMigrateCodeRequest and returns the server's StringResponse. The progress dialog is shown as
 * soon as the task is constructed, and userId goes only to the parent constructor.
 */
package com.netease.mpay.oversea.task;

import android.app.Activity;

import com.netease.mpay.oversea.task.modules.ApiCallException;
import com.netease.mpay.oversea.task.modules.ServerApi;
import com.netease.mpay.oversea.task.modules.request.GuestMigrateCodeRequest;
import com.netease.mpay.oversea.task.modules.response.StringResponse;
import com.netease.mpay.oversea.widget.ProgressHelper;

public class SmsCodeTask extends BaseLoginTask<StringResponse> {

    /**
     * Package-private; it is set only by the constructor and read in fetchVerifyCode.
     */
    String mobile;
    String verifyCode;

    public SmsCodeTask(Activity activity, String gameId, String userId,
                       String mobile, String verifyCode, ServerApiCallback callback) {
        super(activity, gameId, userId, callback);
        ProgressHelper.getInstance().show(activity);
        this.mobile = mobile;
        this.verifyCode = verifyCode;
    }

    protected StringResponse fetchVerifyCode(Session session) throws ApiCallException {
        ServerApi<StringResponse> api = new ServerApi<StringResponse>(mActivity, mGameId);
        // Uses getCredential, whereas LoginTypesTask and RoleListTask use fetchCredential.
        return api.fetch(new GuestMigrateCodeRequest(session.getCredential().deviceId, mobile, verifyCode));
    }

    @Override
    protected StringResponse performTask(Session session) throws ApiCallException {
        return fetchVerifyCode(session);
    }

}
