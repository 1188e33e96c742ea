/*
 * Exchanges a Google auth code, sent as the "auth_code" field, for a game-server login, and stores
 * it as the last login when the task comes from the credential constructor. That constructor takes
 * extra before clientId and clientSecret, unlike the DMM and Amazon tasks. requestData fetches
 * with the device id, the client pair, extra and action. On the saving path it builds a GOOGLE
 * ChannelLoginInfo from the response over the previously stored login and writes it through
 * context.account.
 */
package com.netease.mpay.oversea.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.oversea.data.LoginAccountStore;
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

public class GoogleLoginTask extends ChannelLoginTask {

    private String authCode;
    private String clientId;
    private String clientSecret;
    private String extra;
    /**
     * Assigned in both constructors: false for the short one and true for the credential one.
     */
    private boolean saveAccount = true;

    public GoogleLoginTask(Activity activity, String gameId, String authCode,
                           LoginScene source, String extra,
                           ApiCallback callback) {
        super(activity, gameId, null, false, source, false, callback);
        this.authCode = authCode;
        this.extra = extra;
        saveAccount = false;
    }

    public GoogleLoginTask(Activity activity, String gameId, String authCode,
                           String extra, String clientId, String clientSecret,
                           LoginScene source, ApiCallback callback) {
        // The flag for the parent is true only with a non-empty clientId and a non-empty
        // clientSecret.
        super(activity, gameId, clientId, (!TextUtils.isEmpty(clientId) && !TextUtils.isEmpty(clientSecret)), source, false, callback);
        this.authCode = authCode;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.extra = extra;
        saveAccount = true;
    }

    @Override
    protected LoginResponse requestData(TaskContext context) throws ApiCallException {
        List<BasicNameValuePair> fields = new ArrayList<BasicNameValuePair>();
        fields.add(new BasicNameValuePair("auth_code", authCode));

        ServerApi<LoginResponse> api = new ServerApi<LoginResponse>(mActivity, mGameId);
        // If fetch throws, control leaves the method before any saving happens.
        LoginResponse response = api.fetch(new UserInfoRequest(context.credential.deviceId, clientId, clientSecret, extra, action, ChannelRequestParams.create(LoginType.GOOGLE, fields)));

        if (saveAccount) {
            LoginAccountStore store = new LoginAccountStore(mActivity, mGameId);
            // Read from its own LoginAccountStore instance; the write goes through
            // context.account.
            ChannelLoginInfo last = store.getData().getLastLogin();

            ChannelLoginInfo item = new ChannelLoginInfo.Builder(response.userId, response.token, response.accountName, response.displayName, LoginType.GOOGLE
                    , response.accountId, response.platforms).copyFrom(last).setAction(action).build();
            context.account.getData().setLastLogin(item);
            // The type is copied onto the response only when the login is saved.
            response.loginType = item.loginType;
        }
        return response;
    }

}
