/*
 * Refreshes a saved channel login in the background. refresh starts a thread that asks
 * ThirdPartyLogin to renew the channel's token. On success, and only when loginInfo.needRefresh is
 * set, refreshWithChannel re-runs that channel's server login task in the REFRESH scene with the
 * stored uid and no bind values. Every outcome, success or failure, is only logged, so the caller
 * receives no result. The activity, game id and login info are set once in the constructor and
 * read later from the worker thread and the callbacks.
 */
package com.netease.mpay.oversea.task.refresh;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.oversea.OverseaSdk;
import com.netease.mpay.oversea.data.model.ChannelLoginInfo;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.task.AccessTokenTask;
import com.netease.mpay.oversea.task.AmazonLoginTask;
import com.netease.mpay.oversea.task.FacebookLoginTask;
import com.netease.mpay.oversea.task.GoogleLoginTask;
import com.netease.mpay.oversea.task.GuestLoginTask;
import com.netease.mpay.oversea.task.LoginScene;
import com.netease.mpay.oversea.task.TwitterLoginTask;
import com.netease.mpay.oversea.task.handlers.callback.ApiCallback;
import com.netease.mpay.oversea.task.modules.ApiError;
import com.netease.mpay.oversea.task.modules.response.LoginResponse;
import com.netease.mpay.oversea.thirdapi.ThirdApiResult;
import com.netease.mpay.oversea.thirdapi.ThirdPartyCallback;
import com.netease.mpay.oversea.thirdapi.ThirdPartyLogin;
import com.netease.mpay.oversea.tools.Logging;

public class AccountRefresher {

    protected Activity activity;
    protected String gameId;
    protected ChannelLoginInfo loginInfo;

    public AccountRefresher(Activity activity, String gameId, ChannelLoginInfo loginInfo) {
        this.activity = activity;
        this.gameId = gameId;
        this.loginInfo = loginInfo;
    }

    /**
     * Picks the login task from loginInfo.loginType, and each branch runs only if the SDK has that
     * type enabled. A type that is not listed or not enabled does nothing and never calls
     * apiCallback. For example, FACEBOOK passes both the access token and the secret, while
     * GOOGLE, TWITTER, LINE, LINE_GAME and AMAZON pass only the secret.
     */
    private void refreshWithChannel(String accessToken, String secret, ApiCallback apiCallback) {
        // loginInfo and its loginType are dereferenced on this first test, so both must be
        // non-null when refresh runs.
        if (loginInfo.loginType.equals(LoginType.GOOGLE) && OverseaSdk.getInstance().isLoginTypeEnabled(LoginType.GOOGLE)) {
            new GoogleLoginTask(activity, gameId, secret, loginInfo.uid, null, null,
                    LoginScene.REFRESH, apiCallback).execute();
        } else if (loginInfo.loginType.equals(LoginType.FACEBOOK) && OverseaSdk.getInstance().isLoginTypeEnabled(LoginType.FACEBOOK)) {
            new FacebookLoginTask(activity, gameId,
                    accessToken, secret, null, null,
                    LoginScene.REFRESH, loginInfo.uid, apiCallback).execute();
        } else if (loginInfo.loginType.equals(LoginType.TWITTER) && OverseaSdk.getInstance().isLoginTypeEnabled(LoginType.TWITTER)) {
            new TwitterLoginTask(activity, gameId,
                    secret,
                    loginInfo.uid,
                    null,
                    null,
                    LoginScene.REFRESH, apiCallback).execute();
        } else if ((loginInfo.loginType.equals(LoginType.LINE)) && OverseaSdk.getInstance().isLoginTypeEnabled(LoginType.LINE)) {
            // LINE and LINE_GAME both use AccessTokenTask and differ only in the type they pass.
            new AccessTokenTask(activity, gameId, secret, LoginType.LINE, null, null,
                    LoginScene.REFRESH, loginInfo.uid, false, apiCallback).execute();
        } else if ((loginInfo.loginType.equals(LoginType.LINE_GAME)) && OverseaSdk.getInstance().isLoginTypeEnabled(LoginType.LINE_GAME)) {
            new AccessTokenTask(activity, gameId, secret, LoginType.LINE_GAME, null, null,
                    LoginScene.REFRESH, loginInfo.uid, false, apiCallback).execute();
        } else if (loginInfo.loginType.equals(LoginType.AMAZON) && OverseaSdk.getInstance().isLoginTypeEnabled(LoginType.AMAZON)) {
            new AmazonLoginTask(activity, gameId,
                    secret,
                    null, null,
                    LoginScene.REFRESH,
                    loginInfo.uid, apiCallback).execute();
        }else if(loginInfo.loginType.equals(LoginType.GUEST) && null != loginInfo){
            // A guest account with no saved guest token is skipped without any callback or log.
            if(TextUtils.isEmpty(loginInfo.guestToken)){
                return;
            }
            new GuestLoginTask(activity, gameId, loginInfo.guestToken, LoginScene.REFRESH, false, apiCallback).execute();
        }
    }

    public void refresh() {
        // Each call starts its own thread, and the token refresh begins on that thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ThirdPartyLogin.refreshToken(activity, loginInfo, new ThirdPartyCallback() {
                    @Override
                    public void onFailure(ThirdApiResult result) {
                        // A failed token refresh is only logged with the channel name, and no
                        // server login is tried.
                        Logging.log("refresh failed:" + loginInfo.loginType.name());
                    }

                    @Override
                    public void onSuccess(String accessToken, String secret) {
                        // needRefresh is checked only after the channel token was renewed. When it
                        // is false the token is renewed but the server login is skipped.
                        if (!loginInfo.needRefresh) {
                            return;
                        }
                        refreshWithChannel(accessToken, secret, new ApiCallback() {
                            @Override
                            public void onFailure(int errCode, ApiError apiError) {
                                Logging.log("refresh failed, code:" + errCode);
                            }

                            @Override
                            public void onLogout(ApiError apiError) {
                                // The logged code is read from apiError, so the task must supply a
                                // non-null error here.
                                Logging.log("refresh failed, onLogout. code:" + apiError.code);
                            }

                            @Override
                            public void onRoleError(ApiError apiError) {
                                Logging.log("refresh failed, onRoleError. code:" + apiError.code);
                            }

                            @Override
                            public void onSuccess(String token, LoginResponse response, boolean bound2NewAccount) {
                                // Success is only logged with the user id, and nothing here
                                // updates stored account data or tells the caller.
                                Logging.log("refresh success, uid:" + response.userId);
                            }

                        });
                    }
                });
            }
        }).start();
    }
}
