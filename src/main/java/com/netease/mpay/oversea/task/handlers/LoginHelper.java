/*
 * Static entry points for channel login, bind, unbind and auto-login. Each reads the last stored
 * login from LoginAccountStore to choose a path, and login-type requests go through startLogin to
 * LoginDispatcher. startLogin turns an unsupported login type into an IllegalArgumentException,
 * which loginChannel and autoLogin catch and turn into callback failures. bindChannel and
 * unbindChannel translate internal result codes into their own codes before calling back. The auth
 * checks delegate to ThirdPartyLogin, and clearAccountCache to LoginAccountStore.
 */
package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.netease.mpay.oversea.CheckApiAuthCallback;
import com.netease.mpay.oversea.MpayBindCallback;
import com.netease.mpay.oversea.MpayLoginCallback;
import com.netease.mpay.oversea.OverseaSdk;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.SyncApiAuthCallback;
import com.netease.mpay.oversea.UnBindCallback;
import com.netease.mpay.oversea.User;
import com.netease.mpay.oversea.config.Config2;
import com.netease.mpay.oversea.config.SdkChecks;
import com.netease.mpay.oversea.data.LoginAccountStore;
import com.netease.mpay.oversea.data.reader.AccountReader;
import com.netease.mpay.oversea.data.model.AccountInfo;
import com.netease.mpay.oversea.data.model.ChannelLoginInfo;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.task.AccountFetchTask;
import com.netease.mpay.oversea.task.ErrorHandlingCallback;
import com.netease.mpay.oversea.task.LoginDispatcher;
import com.netease.mpay.oversea.task.LoginScene;
import com.netease.mpay.oversea.task.modules.ApiError;
import com.netease.mpay.oversea.task.modules.response.LoginResponse;
import com.netease.mpay.oversea.task.modules.response.PlatformResponse;
import com.netease.mpay.oversea.thirdapi.ThirdPartyLogin;
import com.netease.mpay.oversea.tools.Logging;
import com.netease.mpay.oversea.tools.Utils;
import com.netease.mpay.oversea.widget.DialogBuilder;
import com.netease.mpay.oversea.widget.dialog.DialogCallback;

public class LoginHelper {
    public static void loginChannel(final Activity activity, final String gameId, int loginTypeCode, final MpayLoginCallback callback) {
        final LoginType loginType = LoginType.fromValue(loginTypeCode);

        // A non-guest login on top of a guest session goes through LoginFlow first
        boolean fromGuest = !loginType.equals(LoginType.GUEST);
        // fromGuest starts true for any non-guest type and stays true only if the last stored
        // login was a guest one; a guest request always logs in directly.
        if (fromGuest) {
            ChannelLoginInfo loginInfo = new LoginAccountStore(activity, gameId).getData().getLastLogin();
            fromGuest = loginInfo != null && LoginType.GUEST == loginInfo.loginType;
        }
        if (fromGuest) {
            // Of the LoginFlow outcomes, success and failure both reach the caller as code 1002,
            // with the cancel and not-supported messages respectively; only onSwitchAccount goes
            // on to the requested channel login.
            new LoginFlow().start(activity, gameId, LoginScene.LOGIN_BIND, new LoginFlow.LoginFlowListener() {
                @Override
                public void onSuccess() {
                    callback.onFailure(1002, Utils.getString(activity,Config2.gameLanguage, R.string.netease_mpay_oversea__login_error_cancel));
                }

                @Override
                public void onFailure(ApiError error) {
                    callback.onFailure(1002, Utils.getString(activity,Config2.gameLanguage,R.string.netease_mpay_oversea__login_channel_not_support));
                }

                @Override
                public void onSwitchAccount() {
                    try {
                        // An unsupported channel makes startLogin throw; it becomes code 1002 with
                        // the not-supported message.
                        LoginHelper.startLogin(activity, gameId, loginType, LoginScene.LOGIN_BIND, callback);
                    } catch (IllegalArgumentException e) {
                        callback.onFailure(1002, Utils.getString(activity,Config2.gameLanguage,R.string.netease_mpay_oversea__login_channel_not_support));
                    }
                }
            });
            return;
        }
        try {
            // Direct path, with the same 1002 mapping for an unsupported channel.
            startLogin(activity, gameId, loginType, LoginScene.LOGIN_BIND, callback);
        } catch (IllegalArgumentException e) {
            callback.onFailure(1002, Utils.getString(activity,Config2.gameLanguage,R.string.netease_mpay_oversea__login_channel_not_support));
        }
    }

    public static void bindChannel(Activity activity, String gameId, int loginTypeCode, final MpayBindCallback callback) {
        ChannelLoginInfo loginInfo = new LoginAccountStore(activity, gameId).getData().getLastLogin();

        // Binding needs a valid last login with a type and at least one platform; otherwise it
        // fails with 1006 before anything is dispatched.
        if (loginInfo == null || !loginInfo.isValid()|| loginInfo.loginType == null || loginInfo.platforms == null || loginInfo.platforms.isEmpty()) {
            callback.onFailure(1006, null);
            return;
        }

        LoginType loginType = LoginType.fromValue(loginTypeCode);
        // Guest and unknown types cannot be bound and fail with 1007.
        if (LoginType.GUEST == loginType || LoginType.UNKNOWN == loginType) {
            callback.onFailure(1007, null);
            return;
        }

        // No try here, so an unsupported type's IllegalArgumentException from startLogin reaches
        // this method's caller.
        startLogin(activity, gameId, loginType, LoginScene.API_BIND, new MpayLoginCallback() {
            @Override
            public void onFailure(int errorCode, String message) {
                // Maps login results onto bind codes: 1001, 1004 and 1006 pass through, 1002 and
                // 1003 both become 1003, and anything else becomes 1005. Example: the 1002 a login
                // reports for an unsupported channel arrives as 1003.
                switch (errorCode) {
                    case 1001:
                        errorCode = 1001;
                        break;
                    case 1002:
                    case 1003:
                        errorCode = 1003;
                        break;
                    case 1004:
                        errorCode = 1004;
                        break;
                    case 1006:
                        errorCode = 1006;
                        break;
                    default:
                        errorCode = 1005;
                }
                if (callback != null) {
                    callback.onFailure(errorCode, message);
                }
            }

            @Override
            public void onDialogFinish(User user) {
                if (callback == null) {
                    return;
                }
                // A finished dialog without a user counts as bind failure 1004.
                if (user != null) {
                    callback.onBindSuccess(user);
                } else {
                    callback.onFailure(1004, null);
                }
            }

            @Override
            public void onUserLogout() {
                if (callback != null) {
                    callback.onUserLogout();
                }
            }

            @Override
            public void onLoginSuccess(User user) {
                // A successful login in the API_BIND scene is reported as a bind success with the
                // same user.
                if (callback != null) {
                    callback.onBindSuccess(user);
                }
            }
        });
    }

    public static void unbindChannel(final Activity activity, final String gameId, int loginTypeCode, final UnBindCallback callback) {
        final ChannelLoginInfo loginInfo = new LoginAccountStore(activity, gameId).getData().getLastLogin();

        // Same precondition as binding, but a missing or invalid last login fails with 3003.
        if (loginInfo == null || !loginInfo.isValid() || loginInfo.loginType == null || loginInfo.platforms == null || loginInfo.platforms.isEmpty()) {
            callback.onFailure(3003, null);
            return;
        }

        LoginType loginType = LoginType.fromValue(loginTypeCode);
        if (LoginType.GUEST == loginType || LoginType.UNKNOWN == loginType) {
            callback.onFailure(3004, Utils.getString(activity, Config2.gameLanguage, R.string.netease_mpay_oversea__unbind_not_support));
            return;
        }

        // The fetch uses the stored uid and token of the last login and the BIND_USER scene for
        // its error handling.
        new AccountFetchTask(activity, gameId, loginInfo.uid, loginInfo.token, loginType, new ErrorHandlingCallback(activity, gameId, LoginScene.BIND_USER) {
            @Override
            public void onSuccess(Object obj) {
                // onSuccess assumes the task's result object is a PlatformResponse; any other type
                // throws a ClassCastException here.
                onPlatformSuccess((PlatformResponse) obj);
            }

            public void onPlatformSuccess(PlatformResponse response) {
                if (callback != null) {
                    // The user is built from the stored login info, not the response; its token is
                    // the stored device id, or "" when no account info is stored.
                    AccountInfo accountInfo = AccountReader.load(activity, gameId).read();
                    String token = accountInfo == null ? "" : accountInfo.deviceId;
                    callback.onSuccess(new User(loginInfo.uid, loginInfo.email, loginInfo.loginType.getCode(), token, LoginAction.convertPlatforms(loginInfo.platforms)));
                }
            }

            @Override
            public void onResult(String token, LoginResponse result) {
                if (callback != null) {
                    // Here the user comes from the server result instead, with the token passed
                    // in.
                    callback.onSuccess(new User(result.userId, result.accountName, result.loginType.getCode(), token, LoginAction.convertPlatforms(result.platforms)));
                }
            }

            @Override
            public void handleFailure(final int responseCode, final ApiError error) {
                // The caller's failure callback runs only after the confirm button is tapped.
                DialogBuilder.Factory.confirm(activity, error.reason, Utils.getString(activity,Config2.gameLanguage, R.string.netease_mpay_oversea__confirm_sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback == null) {
                            return;
                        }
                        int errorCode;
                        // Example: server code 10004 becomes 3001; 10002, 10003 and 10005 become
                        // 3002; any other code becomes 3005.
                        switch (responseCode) {
                            case 10002:
                            case 10003:
                            case 10005: {
                                errorCode = 3002;
                                break;
                            }
                            case 10004: {
                                errorCode = 3001;
                                break;
                            }
                            default: {
                                errorCode = 3005;
                                break;
                            }
                        }
                        callback.onFailure(errorCode, error.reason);
                    }
                }).show();
            }

            @Override
            public void onAuthError(ApiError error) {
                if (callback != null) {
                    // An auth error becomes a logout notice with no error code.
                    callback.onLogout();
                }
            }

            @Override
            public void onServerError(ApiError error) {
                if (callback != null) {
                    // Server errors pass through as 10001 rather than a 300x code.
                    callback.onFailure(10001, error.reason);
                }
            }
        }).execute();
    }

    public static void autoLogin(final Activity activity, String gameId, final MpayLoginCallback callback) {
        ChannelLoginInfo loginInfo = new LoginAccountStore(activity, gameId).getData().getLastLogin();
        // No stored login counts as expired, so a fresh install also ends with failure 1006.
        boolean expired = loginInfo == null || loginInfo.isExpired();

        if (expired) {
            // An empty message is sent, and the activity is finished unless already finishing.
            callback.onFailure(1006, "");
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
            return;
        }

        // With no stored token the login is restored and dispatched again as AUTO_LOGIN for its
        // stored type.
        if (TextUtils.isEmpty(loginInfo.token)) {
            loginInfo.restore();
            Logging.log("new LoginInfo:\nuid:" + loginInfo.uid + "\ntype:" + loginInfo.loginType.name() + "\n" + "account:" + loginInfo.account);
            try {
                startLogin(activity, gameId, loginInfo.loginType, LoginScene.AUTO_LOGIN, callback);
                if (activity != null && !activity.isFinishing()) {
                    activity.finish();
                }
                return;
            } catch (IllegalArgumentException e) {
                final ApiError apiError = new ApiError(1006, SdkChecks.getLocalizedString(activity, R.string.netease_mpay_oversea__login_expired));
                DialogBuilder.create(activity, apiError, new DialogCallback() {
                    @Override
                    public void onConfirm() {
                        // Clearing the initialized flag makes isLoginExpired return false
                        // afterwards, so callers stop treating the stored login as usable.
                        Config2.initialized.set(false);
                        callback.onFailure(1006, apiError.reason);
                        if (activity != null && !activity.isFinishing()) {
                            activity.finish();
                        }
                    }
                }).show();
                return;
            }
        } else {
            Logging.log("LoginInfo:\nuid:" + loginInfo.uid + "\ntype:" + loginInfo.loginType.name() + "\n" + "account:" + loginInfo.account);
            // With a token present the request goes to UnknownLoginHandler in the AUTO_LOGIN scene
            // instead of being dispatched by type.
            UnknownLoginHandler.launch(activity, new TransmissionData.LoginData(gameId, LoginScene.AUTO_LOGIN, callback));
        }

        // Reached only from the token branch; the other paths finish and return on their own.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }

    }

    /**
     * Returns true only when a stored login exists, has not expired and Config2.initialized is
     * set; every other case returns false.
     */
    public static boolean isLoginExpired(Activity activity, String gameId) {
        ChannelLoginInfo loginInfo = new LoginAccountStore(activity, gameId).getData().getLastLogin();
        boolean loggedIn = loginInfo != null && !loginInfo.isExpired();
        return loggedIn ? Config2.initialized.get() : false;
    }

    public static boolean checkApiAuth(final Activity activity, String gameId, final int loginType, final CheckApiAuthCallback callback) {
        return ThirdPartyLogin.checkAuth(activity, gameId, loginType, callback);
    }

    public static boolean syncApiAuth(final Activity activity, String gameId, final int loginType, final SyncApiAuthCallback callback) {
        return ThirdPartyLogin.syncAuth(activity, gameId, loginType, callback);
    }

    public static void clearAccountCache(Activity activity, String gameId) {
        // When logout is not enabled the stored login is kept.
        if (OverseaSdk.getInstance().isLogoutEnabled()) {
            new LoginAccountStore(activity, gameId).getData().clearLoginInfo();
        }
    }

    /**
     * Returns only true; a false result from the dispatcher becomes an IllegalArgumentException,
     * which callers must catch to report failure.
     */
    private static boolean startLogin(Activity activity, String gameId, final LoginType loginType, LoginScene scene, MpayLoginCallback callback) {
        final boolean done = LoginDispatcher.dispatchLogin(activity, loginType, new TransmissionData.LoginData(gameId, scene, callback));
        if (!done) {
            // 不支持的类型
            throw new IllegalArgumentException();
        }
        return done;

    }


}
