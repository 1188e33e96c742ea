/*
 * Fetches the platforms bound to a user and refreshes the stored last login with them and with the
 * nickname for the chosen login type. The constructor either shows the shared progress dialog
 * right away or marks the task quiet. performTask then calls fetchLoginTypes, which queries the
 * server with the device id, user id and token. It reads the last login from a LoginAccountStore,
 * rebuilds that entry when needed, and writes it through session.account.
 */
package com.netease.mpay.oversea.task;

import android.app.Activity;

import com.netease.mpay.oversea.data.LoginAccountStore;
import com.netease.mpay.oversea.data.model.ChannelLoginInfo;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.task.modules.ApiCallException;
import com.netease.mpay.oversea.task.modules.ServerApi;
import com.netease.mpay.oversea.task.modules.request.BoundAccountsRequest;
import com.netease.mpay.oversea.task.modules.response.BoundAccountsResponse;
import com.netease.mpay.oversea.widget.ProgressHelper;

import java.util.ArrayList;

public class LoginTypesTask extends BaseLoginTask<BoundAccountsResponse> {

    private String userId;
    private String userToken;
    private LoginType loginType;

    public LoginTypesTask(Activity activity, String gameId, String userId,
                          String token, LoginType loginType, boolean showLoading, ErrorHandlingCallback<BoundAccountsResponse> callback) {
        super(activity, gameId, userId, callback);
        if (showLoading) {
            ProgressHelper.getInstance().show(activity);
        } else {
            // setQuiet is the alternative to the progress dialog, and the choice is made once, at
            // construction.
            setQuiet();
        }
        // A null type becomes UNKNOWN, so the contains check and getNickname below receive a
        // non-null type.
        this.loginType = loginType == null ? LoginType.UNKNOWN : loginType;
        this.userId = userId;
        this.userToken = token;
    }

    protected BoundAccountsResponse fetchLoginTypes(Session session) throws ApiCallException {
        ServerApi<BoundAccountsResponse> api = new ServerApi<BoundAccountsResponse>(mActivity, mGameId);
        BoundAccountsResponse response = api.fetch(new BoundAccountsRequest(session.fetchCredential().deviceId, userId, userToken));

        LoginAccountStore store = new LoginAccountStore(mActivity, mGameId);
        ChannelLoginInfo last = store.getData().getLastLogin();

        // rebuild the stored login when the bound platforms do not include the current type
        if (response.platforms.isEmpty() || (!response.platforms.contains(loginType))) {
            // A copy, so adding GUEST below leaves response.platforms unchanged.
            ArrayList<LoginType> loginTypes = new ArrayList<LoginType>(response.platforms);
            if (response.platforms == null || response.platforms.isEmpty()) {
                loginTypes.add(LoginType.GUEST);
            }

            // The rebuilt entry keeps the stored uid, token, email, account and login type, takes
            // response.userId as the sixth builder argument, and then has copyFrom(last) applied.
            last = new ChannelLoginInfo.Builder(last.uid, last.token, last.email, last.account, last.loginType, response.userId
                    , loginTypes).copyFrom(last).build();
        }

        // The nickname is set whether or not the entry was rebuilt.
        last.nickname = response.getNickname(loginType);
        session.account.getData().setLastLogin(last);
        return response;
    }

    @Override
    protected BoundAccountsResponse performTask(Session session) throws ApiCallException {
        return fetchLoginTypes(session);
    }

}
