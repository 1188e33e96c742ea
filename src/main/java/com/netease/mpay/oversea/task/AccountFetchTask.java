/*
 * Builds a new stored account from two sources. The uid, token, email and login type stay from the
 * current last login. The name, code and platforms come from the server reply. If the SDK has
 * bound-accounts data for that uid, its nickname replaces the built one. performTask only
 * delegates to unbindAccount, and the reply itself goes back to the base task unchanged.
 */
package com.netease.mpay.oversea.task;

import android.app.Activity;

import com.netease.mpay.oversea.OverseaSdk;
import com.netease.mpay.oversea.data.model.ChannelLoginInfo;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.task.modules.ApiCallException;
import com.netease.mpay.oversea.task.modules.ServerApi;
import com.netease.mpay.oversea.task.modules.request.UnbindAccountRequest;
import com.netease.mpay.oversea.task.modules.response.BoundAccountsResponse;
import com.netease.mpay.oversea.task.modules.response.PlatformResponse;
import com.netease.mpay.oversea.widget.ProgressHelper;

import java.util.ArrayList;

/**
 * Sends userId, token and the login type, then rewrites the current stored account using the
 * name, code and platforms the server returns.
 */
public class AccountFetchTask extends BaseLoginTask {
    private LoginType loginType;
    private String token;
    private String userId;

    public AccountFetchTask(Activity activity, String gameId, String userId, String token, LoginType loginType, ErrorHandlingCallback<PlatformResponse> errorHandlingCallback) {
        super(activity, gameId, userId, errorHandlingCallback);
        // The progress indicator appears as soon as the task is constructed, before it runs.
        ProgressHelper.getInstance().show(activity);
        this.userId = userId;
        this.token = token;
        this.loginType = loginType;
    }

    protected PlatformResponse unbindAccount(BaseLoginTask<PlatformResponse>.Session session) throws ApiCallException {
        ServerApi<PlatformResponse> api = new ServerApi<>(this.mActivity, this.mGameId);
        PlatformResponse response = api.fetch(new UnbindAccountRequest(session.getCredential().deviceId, this.userId, this.token, this.loginType.getCode()));
        // This is the record that setLastLogin overwrites at the end, and copyFrom(account)
        // carries its remaining fields into the new one.
        ChannelLoginInfo account = session.account.getData().getLastLogin();
        ArrayList<LoginType> platforms = response.getPlatforms();
        ChannelLoginInfo info = new ChannelLoginInfo.Builder(account.uid, account.token, account.email, response.getName(), account.loginType, response.getCode(), platforms).copyFrom(account).build();
        BoundAccountsResponse accounts = OverseaSdk.getInstance().getBoundAccounts(account.uid);
        // With no bound-accounts data, the nickname stays as the builder and copyFrom produced it.
        if (accounts != null) {
            info.nickname = accounts.getNickname(info.loginType);
        }
        session.account.getData().setLastLogin(info);
        return response;
    }

    @Override
    protected Object performTask(BaseLoginTask.Session session) throws ApiCallException {
        return unbindAccount(session);
    }
}
