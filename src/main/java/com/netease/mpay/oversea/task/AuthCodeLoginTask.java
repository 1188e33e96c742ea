/*
 * Logs in with an authorization code for a LoginType chosen by the caller, so one class can serve
 * any channel that hands back a code. The code is sent as the single "code" field, with the device
 * id, appId, appKey, clientId and the inherited action, in a UserInfoRequest. The first
 * constructor leaves appId and appKey null and skips saving. The second constructor has
 * requestData store the result as the last login, seeded by the previously stored one.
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

public class AuthCodeLoginTask extends ChannelLoginTask {

    private String code;
    private String clientId;
    private String appId;
    private String appKey;
    /**
     * Used both as the channel type of the request and as the type of the saved login, so the
     * saved entry carries the same type the request was made with.
     */
    private LoginType loginType;
    /**
     * Overwritten by both constructors: false in the short one and true in the long one.
     */
    private boolean needSave = true;

    public AuthCodeLoginTask(Activity activity, String gameId, String code,
                             LoginType type, LoginScene source, String clientId, ApiCallback callback) {
        // Passes null and false where the long constructor passes appId and the both-keys check,
        // and fixes needProgress to false.
        super(activity, gameId, null, false, source, false, callback);
        this.code = code;
        this.clientId = clientId;
        this.loginType = type;
        needSave = false;
    }

    public AuthCodeLoginTask(Activity activity, String gameId, String code,
                             LoginType type, String appId,
                             String appKey, LoginScene source, String clientId, boolean needProgress, ApiCallback callback) {
        // The flag is true only when both appId and appKey are non-empty. needProgress goes to the
        // parent unchanged, and only this constructor saves the login.
        super(activity, gameId, appId, (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey)), source, needProgress, callback);
        this.code = code;
        this.appId = appId;
        this.appKey = appKey;
        this.clientId = clientId;
        this.loginType = type;
        needSave = true;
    }

    @Override
    protected LoginResponse requestData(TaskContext context) throws ApiCallException {
        List<BasicNameValuePair> fields = new ArrayList<BasicNameValuePair>();
        fields.add(new BasicNameValuePair("code", code));

        ServerApi<LoginResponse> api = new ServerApi<LoginResponse>(mActivity, mGameId);
        // Here clientId goes in the fourth argument, the slot the other channel tasks fill with an
        // extra or openId value; appId and appKey are null for a task from the short constructor.
        LoginResponse response = api.fetch(new UserInfoRequest(context.credential.deviceId, appId, appKey, clientId, action, ChannelRequestParams.create(loginType, fields)));

        if (needSave) {
            LoginAccountStore store = new LoginAccountStore(mActivity, mGameId);
            // Read from a new LoginAccountStore; the new entry is written through context.account,
            // not through this store.
            ChannelLoginInfo last = store.getData().getLastLogin();

            // Built from the response fields and loginType, then copyFrom(last) is applied and the
            // entry is tagged with the action.
            ChannelLoginInfo item = new ChannelLoginInfo.Builder(response.userId, response.token, response.accountName, response.displayName, loginType
                    , response.accountId, response.platforms).copyFrom(last).setAction(action).build();
            context.account.getData().setLastLogin(item);
            // The returned response reports the saved type only on this path.
            response.loginType = item.loginType;
        }
        return response;
    }

}
