/*
 * Logs in with a channel access token. requestData puts the token in an "access_token" pair and
 * sends it in a UserInfoRequest, together with the session credential's device id, the optional
 * client id and secret, the game extra data and the inherited action. The short constructor leaves
 * the client fields null and returns the response without storing it. The long constructor also
 * writes the result into the account store as the last login.
 */
package com.netease.mpay.oversea.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.oversea.data.LoginAccountStore;
import com.netease.mpay.oversea.data.model.ChannelLoginInfo;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.task.handlers.callback.ApiCallback;
import com.netease.mpay.oversea.task.modules.ApiCallException;
import com.netease.mpay.oversea.task.modules.ServerApi;
import com.netease.mpay.oversea.task.modules.ChannelRequestParams;
import com.netease.mpay.oversea.task.modules.request.UserInfoRequest;
import com.netease.mpay.oversea.task.modules.response.LoginResponse;
import com.netease.mpay.oversea.task.net.BasicNameValuePair;

import java.util.ArrayList;

public class AccessTokenTask extends ChannelLoginTask {
    /**
     * Decides whether requestData stores the response as the last login; each constructor sets it
     * explicitly, so the initializer value never survives construction.
     */
    private boolean needsSave = true;

    private String clientId;
    private String clientSecret;
    private String accessToken;
    private String gameExtra;
    private LoginType loginType;

    public AccessTokenTask(Activity activity, String gameId, String accessToken, LoginType loginType, LoginScene loginScene, String gameExtra, ApiCallback callback) {
        super(activity, gameId, null, false, loginScene, false, callback);
        this.accessToken = accessToken;
        this.gameExtra = gameExtra;
        this.loginType = loginType;
        needsSave = false;
    }

    public AccessTokenTask(Activity activity, String gameId, String accessToken, LoginType loginType, String clientId, String clientSecret, LoginScene loginScene, String gameExtra, boolean needProgress, ApiCallback callback) {
        // The parent flag is true only when both clientId and clientSecret are non-empty; clientId
        // "a" with an empty secret gives false.
        super(activity, gameId, clientId, !TextUtils.isEmpty(clientId) && !TextUtils.isEmpty(clientSecret), loginScene, needProgress, callback);
        this.accessToken = accessToken;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.gameExtra = gameExtra;
        this.loginType = loginType;
        needsSave = true;
    }

    @Override
    protected LoginResponse requestData(TaskContext context) throws ApiCallException {
        ArrayList nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("access_token", accessToken));
        LoginResponse loginResponse = new ServerApi<LoginResponse>(mActivity, mGameId).fetch(new UserInfoRequest(context.credential.deviceId, clientId, clientSecret, gameExtra, action, ChannelRequestParams.create(loginType, nameValuePairs)));

        if (needsSave) {
            // The previous last login is read from a separate LoginAccountStore and handed to
            // copyFrom on a builder that already holds the response fields. The record that is
            // built is then stored through the session's own store.
            ChannelLoginInfo loginInfo = new LoginAccountStore(mActivity, mGameId).getData().getLastLogin();
            ChannelLoginInfo newInfo = new ChannelLoginInfo.Builder(loginResponse.userId, loginResponse.token, loginResponse.accountName, loginResponse.displayName, loginType, loginResponse.accountId, loginResponse.platforms)
                    .copyFrom(loginInfo).setAction(action).build();
            context.account.getData().setLastLogin(newInfo);
            // The response reports the login type taken from the stored record, so the caller sees
            // the same type that was saved.
            loginResponse.loginType = newInfo.loginType;
        }
        return loginResponse;
    }
}
