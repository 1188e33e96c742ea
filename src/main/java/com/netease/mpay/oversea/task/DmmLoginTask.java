/*
 * Sends a DMM token to the game server as the "dmm_token" field and, when the task comes from the
 * credential constructor, keeps the resulting account as the last login. requestData runs the
 * fetch with the device id, clientId, clientSecret, extra and action. On the saving path it builds
 * a DMM ChannelLoginInfo from the response, layered over the last stored login, and writes it
 * through context.account. The short constructor leaves both client fields null and turns saving
 * off.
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

public class DmmLoginTask extends ChannelLoginTask {

    private String dmmToken;
    private String clientId;
    private String clientSecret;
    private String extra;
    /**
     * Each constructor sets this explicitly, so the initial true never takes effect.
     */
    private boolean saveAccount = true;

    public DmmLoginTask(Activity activity, String gameId, String dmmToken, LoginScene source,
                        String extra, ApiCallback callback) {
        super(activity, gameId, null, false, source, false, callback);
        this.dmmToken = dmmToken;
        this.extra = extra;
        saveAccount = false;
    }

    public DmmLoginTask(Activity activity, String gameId, String dmmToken,
                        String clientId, String clientSecret, LoginScene source,
                        String extra, ApiCallback callback) {
        // The flag given to the parent needs both clientId and clientSecret to be non-empty;
        // TextUtils.isEmpty treats null and "" alike, so either one counts as missing.
        super(activity, gameId, clientId, (!TextUtils.isEmpty(clientId) && !TextUtils.isEmpty(clientSecret)), source, false, callback);
        this.dmmToken = dmmToken;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.extra = extra;
        saveAccount = true;
    }


    @Override
    protected LoginResponse requestData(TaskContext context) throws ApiCallException {
        List<BasicNameValuePair> fields = new ArrayList<BasicNameValuePair>();
        fields.add(new BasicNameValuePair("dmm_token", dmmToken));

        ServerApi<LoginResponse> api = new ServerApi<LoginResponse>(mActivity, mGameId);
        // An exception from fetch ends the method before the saving block, so the stored last
        // login is left untouched.
        LoginResponse response = api.fetch(new UserInfoRequest(context.credential.deviceId, clientId, clientSecret, extra, action, ChannelRequestParams.create(LoginType.DMM, fields)));

        if (saveAccount) {
            LoginAccountStore store = new LoginAccountStore(mActivity, mGameId);
            ChannelLoginInfo last = store.getData().getLastLogin();

            // The previous login reaches the builder through copyFrom only after the response
            // values are set.
            ChannelLoginInfo item = new ChannelLoginInfo.Builder(response.userId, response.token, response.accountName, response.displayName, LoginType.DMM
                    , response.accountId, response.platforms).copyFrom(last).setAction(action).build();
            context.account.getData().setLastLogin(item);
            // Only saved logins echo the stored type back on the response.
            response.loginType = item.loginType;
        }
        return response;
    }

}
