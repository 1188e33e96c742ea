/*
 * Logs in with a Facebook account name and access token, sent as the "account" and "access_token"
 * fields, and can save the result as the last login. The openId value goes in the request slot the
 * other channel tasks use for an extra value. The constructor decides saving: the one without
 * clientId and clientSecret leaves them null and sets needSave false, and the other sets it true.
 * On the saving path the new ChannelLoginInfo is built from the response, seeded by the stored
 * last login, and written through context.account.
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

public class FacebookLoginTask extends ChannelLoginTask {

    private String account;
    private String accessToken;
    private String clientId;
    private String clientSecret;

    /**
     * Never left at its initial value, because both constructors assign it.
     */
    private boolean needSave = true;

    private String openId;

    public FacebookLoginTask(Activity activity, String gameId, String account, String accessToken,
                             LoginScene source, String openId, ApiCallback callback) {
        super(activity, gameId, null, false, source, false, callback);
        this.account = account;
        this.accessToken = accessToken;
        this.openId = openId;
        needSave = false;
    }

    public FacebookLoginTask(Activity activity, String gameId, String account, String accessToken,
                             String clientId, String clientSecret, LoginScene source,
                             String openId, ApiCallback callback) {
        // For example, clientId "id" with clientSecret "" makes the flag passed to the parent
        // false.
        super(activity, gameId, clientId, (!TextUtils.isEmpty(clientId) && !TextUtils.isEmpty(clientSecret)), source, false, callback);
        this.account = account;
        this.accessToken = accessToken;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.openId = openId;
        needSave = true;
    }

    @Override
    protected LoginResponse requestData(TaskContext context) throws ApiCallException {
        List<BasicNameValuePair> fields = new ArrayList<BasicNameValuePair>();
        fields.add(new BasicNameValuePair("account", account));
        // Neither value is checked for null or empty before it is added, unlike GuestLoginTask,
        // which skips an empty account.
        fields.add(new BasicNameValuePair("access_token", accessToken));

        ServerApi<LoginResponse> api = new ServerApi<LoginResponse>(mActivity, mGameId);
        // clientId and clientSecret are null here for a task from the short constructor.
        LoginResponse response = api.fetch(new UserInfoRequest(context.credential.deviceId, clientId, clientSecret, openId, action, ChannelRequestParams.create(LoginType.FACEBOOK, fields)));

        if (needSave) {
            LoginAccountStore store = new LoginAccountStore(mActivity, mGameId);
            // The earlier login is read through a separate LoginAccountStore and is used only by
            // copyFrom below.
            ChannelLoginInfo last = store.getData().getLastLogin();

            ChannelLoginInfo item = new ChannelLoginInfo.Builder(response.userId, response.token, response.accountName, response.displayName, LoginType.FACEBOOK
                    , response.accountId, response.platforms).copyFrom(last).setAction(action).build();
            context.account.getData().setLastLogin(item);
            // Set only when saving; an unsaved login returns the response's loginType unchanged.
            response.loginType = item.loginType;
        }
        return response;
    }

}
