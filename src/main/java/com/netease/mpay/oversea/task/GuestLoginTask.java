/*
 * Performs a guest login with no client credentials: the account is the only optional field, and
 * the device id and action carry the rest. Unlike the channel tasks, the result is written as the
 * last login on every call, built from the response alone as type GUEST, without applying copyFrom
 * to any earlier entry.
 */
package com.netease.mpay.oversea.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.oversea.data.model.ChannelLoginInfo;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.task.handlers.callback.ApiCallback;
import com.netease.mpay.oversea.task.modules.ApiCallException;
import com.netease.mpay.oversea.task.modules.ChannelRequestParams;
import com.netease.mpay.oversea.task.modules.ServerApi;
import com.netease.mpay.oversea.task.modules.request.UserInfoRequest;
import com.netease.mpay.oversea.task.modules.response.LoginResponse;
import com.netease.mpay.oversea.task.net.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

public class GuestLoginTask extends ChannelLoginTask {

    private String account;

    public GuestLoginTask(Activity activity, String gameId, String account,
                          LoginScene source, boolean needProgress, ApiCallback callback) {
        // Passes no client id and a false flag to the parent, but forwards needProgress.
        super(activity, gameId, null, false, source, needProgress, callback);
        this.account = account;
    }

    @Override
    protected LoginResponse requestData(TaskContext context) throws ApiCallException {
        List<BasicNameValuePair> fields = new ArrayList<BasicNameValuePair>();

        // A null or empty account adds nothing, so the request then carries an empty field list.
        if (!TextUtils.isEmpty(account)) {
            fields.add(new BasicNameValuePair("account", account));
        }

        ServerApi<LoginResponse> api = new ServerApi<LoginResponse>(mActivity, mGameId);
        LoginResponse response = api.fetch(new UserInfoRequest(context.credential.deviceId, null, null, null, action, ChannelRequestParams.create(LoginType.GUEST, fields)));

        // No copyFrom here, so nothing from the previously stored login is carried into this
        // entry.
        ChannelLoginInfo info = new ChannelLoginInfo.Builder(response.userId, response.token, response.accountName, response.displayName, LoginType.GUEST
                , response.accountId, response.platforms).build();

        context.account.getData().setLastLogin(info);
        // Copies the saved entry's type onto the response on every call.
        response.loginType = info.loginType;
        return response;
    }

}
