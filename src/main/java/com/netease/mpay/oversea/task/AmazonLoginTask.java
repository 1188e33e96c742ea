/*
 * Exchanges an Amazon access token for a game-server login and, depending on which constructor
 * built the task, records the result as the last login. The first constructor leaves clientId and
 * clientSecret null and turns saving off, while the second stores both and turns saving on.
 * requestData sends the token with the device id, the client pair, extra and the inherited action.
 * When saving, it builds a ChannelLoginInfo from the response, seeded by the previously stored
 * last login, and writes it through context.account.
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

public class AmazonLoginTask extends ChannelLoginTask {

    private String accessToken;
    private String clientId;
    private String clientSecret;
    private String extra;
    /**
     * Initialized to true, but both constructors overwrite it, so the constructor chosen is what
     * decides whether requestData writes the last login.
     */
    private boolean saveAccount = true;

    public AmazonLoginTask(Activity activity, String gameId, String accessToken,
                           LoginScene source, String extra,
                           ApiCallback callback) {
        super(activity, gameId, extra, false, source, false, callback);
        this.accessToken = accessToken;
        this.extra = extra;
        saveAccount = false;
    }

    public AmazonLoginTask(Activity activity, String gameId, String accessToken,
                           String clientId, String clientSecret,
                           LoginScene source, String extra,
                           ApiCallback callback) {
        // The boolean passed up is true only when clientId and clientSecret are both non-empty;
        // for example, clientId "abc" with a null secret gives false.
        super(activity, gameId, clientId, (!TextUtils.isEmpty(clientId) && !TextUtils.isEmpty(clientSecret)), source, false, callback);
        this.accessToken = accessToken;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.extra = extra;
        saveAccount = true;
    }

    @Override
    protected LoginResponse requestData(TaskContext context) throws ApiCallException {
        List<BasicNameValuePair> fields = new ArrayList<BasicNameValuePair>();
        fields.add(new BasicNameValuePair("access_token", accessToken));

        ServerApi<LoginResponse> api = new ServerApi<LoginResponse>(mActivity, mGameId);
        // For a task from the first constructor both client arguments are null; if fetch throws,
        // the exception leaves requestData before any login is written.
        LoginResponse response = api.fetch(new UserInfoRequest(context.credential.deviceId, clientId, clientSecret, extra, action, ChannelRequestParams.create(LoginType.AMAZON, fields)));

        if (saveAccount) {
            LoginAccountStore store = new LoginAccountStore(mActivity, mGameId);
            // The previous login is read from a fresh LoginAccountStore, while the new entry is
            // written through context.account below.
            ChannelLoginInfo last = store.getData().getLastLogin();

            // Response fields fill the builder first, then copyFrom(last) and the current action
            // are applied before build.
            ChannelLoginInfo item = new ChannelLoginInfo.Builder(response.userId, response.token, response.accountName, response.displayName, LoginType.AMAZON
                    , response.accountId, response.platforms).copyFrom(last).setAction(action).build();
            context.account.getData().setLastLogin(item);
            // Only the saving path copies the login type onto the response; otherwise
            // response.loginType stays as fetch returned it.
            response.loginType = item.loginType;
        }
        return response;
    }

}
