/*
 * Logs in again with a previously stored account by sending its uid and token, plus the account
 * type when it is known, as a TOKEN channel request. The response becomes a new last login that
 * keeps the stored account's login type and extraInfo, so the entry names the original channel
 * rather than TOKEN.
 */
package com.netease.mpay.oversea.task;

import android.app.Activity;
import android.support.annotation.NonNull;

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

public class TokenLoginTask extends ChannelLoginTask {

    private final ChannelLoginInfo account;

    public TokenLoginTask(Activity activity, String gameId, @NonNull ChannelLoginInfo account, LoginScene source, ApiCallback callback) {
        super(activity, gameId, account.uid, false, source, false, callback);
        this.account = account;
    }

    @Override
    protected LoginResponse requestData(TaskContext context) throws ApiCallException {
        List<BasicNameValuePair> fields = new ArrayList<BasicNameValuePair>();
        fields.add(new BasicNameValuePair("user_id", account.uid));
        fields.add(new BasicNameValuePair("token", account.token));
        // UNKNOWN leaves out account_type entirely; any other type sends its code as a decimal
        // string through string concatenation.
        if (account.loginType != LoginType.UNKNOWN) {
            fields.add(new BasicNameValuePair("account_type", "" + account.loginType.getCode()));
        }

        ServerApi<LoginResponse> api = new ServerApi<LoginResponse>(mActivity, mGameId);
        // The uid also fills the fourth request argument, where the channel tasks pass extra or
        // openId.
        UserInfoRequest request = new UserInfoRequest(context.credential.deviceId, null, null, account.uid, action, ChannelRequestParams.create(LoginType.TOKEN, fields));
        LoginResponse response = api.fetch(request);

        // The stored account's loginType, not TOKEN, goes into the builder, and copyFrom(account)
        // is then applied.
        ChannelLoginInfo item = new ChannelLoginInfo.Builder(response.userId, response.token, response.accountName, response.displayName, account.loginType, response.accountId, response.platforms).copyFrom(account).build();
        // extraInfo is assigned after build, so the stored value ends up on the entry whatever
        // copyFrom did.
        item.extraInfo = account.extraInfo;
        context.account.getData().setLastLogin(item);
        response.loginType = item.loginType;
        return response;
    }

}
