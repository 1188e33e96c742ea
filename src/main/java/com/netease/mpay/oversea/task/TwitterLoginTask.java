/*
 * Logs in through the Twitter channel by sending an auth credential and secret in a
 * UserInfoRequest, plus an open id and access token when known. The constructor that runs sets
 * needsAccountSave. The credential-only form never writes the store. The form with openId and
 * accessToken saves the returned account as the last login and sets the response's loginType to
 * match it.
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

public class TwitterLoginTask extends ChannelLoginTask {
    private String authCredential;
    private String authSecret;
    private String accessToken;
    private String openId;
    /**
     * Both constructors overwrite this initial value, so the flag depends only on which
     * constructor ran.
     */
    private boolean needsAccountSave = true;

    public TwitterLoginTask(Activity activity, String gameId, String credential, String secret, LoginScene loginScene, ApiCallback callback) {
        super(activity, gameId, null, false, loginScene, false, callback);
        this.authCredential = credential;
        this.authSecret = secret;
        this.needsAccountSave = false;
    }

    public TwitterLoginTask(Activity activity, String gameId, String credential, String secret, String openId, String accessToken, LoginScene loginScene, ApiCallback callback) {
        // The fourth base argument is true only when both openId and accessToken are non-empty.
        super(activity, gameId, openId, !TextUtils.isEmpty(openId) && !TextUtils.isEmpty(accessToken), loginScene, false, callback);
        this.authCredential = credential;
        this.openId = openId;
        this.accessToken = accessToken;
        this.authSecret = secret;
        this.needsAccountSave = true;
    }

    @Override
    protected LoginResponse requestData(TaskContext context) throws ApiCallException {
        ArrayList twitterParams = new ArrayList<>();
        twitterParams.add(new BasicNameValuePair("auth_credential", this.authCredential));
        // In the credential-only form, openId and accessToken are null in this request.
        UserInfoRequest userInfoRequest = new UserInfoRequest(context.credential.deviceId, this.openId, this.accessToken, this.authSecret, this.action, ChannelRequestParams.create(LoginType.TWITTER, twitterParams));
        ServerApi<LoginResponse> api = new ServerApi<>(this.mActivity, this.mGameId);
        LoginResponse rsp = api.fetch(userInfoRequest);
        if (this.needsAccountSave) {
            // The previous last login is read through a new store object, while the new record is
            // written through context.account. copyFrom(old) carries the old record's remaining
            // fields into the Builder. The Builder also takes the reply's user id, token, names,
            // account id and platforms, with loginType fixed to TWITTER.
            ChannelLoginInfo old = new LoginAccountStore(this.mActivity, this.mGameId).getData().getLastLogin();
            ChannelLoginInfo account = new ChannelLoginInfo.Builder(rsp.userId, rsp.token, rsp.accountName, rsp.displayName, LoginType.TWITTER, rsp.accountId, rsp.platforms).copyFrom(old).setAction(this.action).build();
            context.account.getData().setLastLogin(account);
            // The response takes the saved account's loginType, so the caller and the store
            // see the same value.
            rsp.loginType = account.loginType;
        }
        return rsp;
    }
}
