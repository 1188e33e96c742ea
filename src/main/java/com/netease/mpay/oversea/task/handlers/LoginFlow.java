/*
 * Checks the last stored account before letting play continue. start shows progress and loads the
 * last login, going straight to the switch-account warning when there is no account or no token;
 * otherwise TokenVerifyTask checks the token. A valid token leads to the login options dialog,
 * where the user can continue, submit an SMS code or retry. An invalid token leads either to the
 * warning or directly to a switch notification, depending on scene and the switch-account setting.
 * Fields are set in start and read by every later callback, and each exit to the listener goes
 * through a helper that first dismisses the shared ProgressHelper.
 */
package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.OverseaSdk;
import com.netease.mpay.oversea.config.Config2;
import com.netease.mpay.oversea.widget.ProgressHelper;
import com.netease.mpay.oversea.data.LoginAccountStore;
import com.netease.mpay.oversea.data.model.ChannelLoginInfo;
import com.netease.mpay.oversea.task.LoginScene;
import com.netease.mpay.oversea.task.ServerApiCallback;
import com.netease.mpay.oversea.task.SmsCodeTask;
import com.netease.mpay.oversea.task.TokenVerifyTask;
import com.netease.mpay.oversea.task.modules.ApiError;
import com.netease.mpay.oversea.task.modules.response.FlagResponse;
import com.netease.mpay.oversea.task.modules.response.StringResponse;
import com.netease.mpay.oversea.tools.Utils;
import com.netease.mpay.oversea.widget.GuestSwitchWarningDialog;
import com.netease.mpay.oversea.widget.LoginOptionsDialog;
import com.netease.mpay.oversea.widget.WarningDialog;

public class LoginFlow{

    private LoginScene loginScene;

    private Activity activity;
    private LoginFlowListener listener;

    private String gameId;
    private ChannelLoginInfo account;

    /**
     * 验证账号的有效性
     * 若账号有效，展示登录选项页；反之，提示切换账号
     */
    private void verifyAccount() {
        // onSuccess casts the result to FlagResponse and hands it to onVerified.
        ServerApiCallback callback = new ServerApiCallback() {
            public void onVerified(FlagResponse flagResponse) {
                if (flagResponse.value) {
                    showLoginOptions();
                } else {
                    // START_NEW_GAME always warns; other scenes warn only when switching is
                    // disabled and the scene is not LOGIN_BIND. For example, LOGIN with switching
                    // disabled shows the warning, while LOGIN_BIND with switching disabled
                    // switches directly.
                    if (LoginScene.START_NEW_GAME == loginScene ||
                            (!OverseaSdk.getInstance().isSwitchAccountEnabled() &&
                                    loginScene!=LoginScene.LOGIN_BIND)) {
                        showSwitchAccountWarning();
                    } else {
                        notifySwitchAccount();
                    }
                }
            }

            @Override
            public void onFailure(int code, ApiError error) {
                handleVerifyError(error);
            }

            @Override
            public void onSuccess(Object object) {
                onVerified((FlagResponse) object);
            }
        };
        // Reaches this only from start with a non-null account that has a token.
        new TokenVerifyTask(activity, gameId, account.uid, account.token, callback).execute();
    }

    private void handleVerifyError(ApiError error) {
        ProgressHelper.getInstance().dismiss();
        listener.onFailure(error);
    }

    private void showWarning(String result) {
        WarningDialog warningDialog = new WarningDialog();
        // Shows the server text with the account uid; its button leads to the switch-account
        // notification.
        warningDialog.show(activity, result, account.uid, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                notifySwitchAccount();
            }
        });
    }

    private void submitVerificationCode(String code, final LoginOptionsDialog.LoginOptionsCallbackCode callbackCode) {
        ServerApiCallback verifyCallback = new ServerApiCallback() {
            public void onCodeResult(StringResponse stringResponse) {
                // A null response or empty result counts as a network error, with text localized
                // via Config2.gameLanguage; the listener is not notified, so the options dialog
                // stays in control.
                if (stringResponse == null || TextUtils.isEmpty(stringResponse.result)) {
                    String tips = Utils.getString(activity, Config2.gameLanguage, R.string.netease_mpay_oversea__login_network_err_others);
                    if (callbackCode != null) {
                        callbackCode.onError(tips);
                    }
                } else {
                    // The warning is shown before the code state is told of success.
                    showWarning(stringResponse.result);
                    if (callbackCode != null) {
                        callbackCode.onSuccess();
                    }
                }
            }

            @Override
            public void onFailure(int code, ApiError error) {
                if (callbackCode != null) {
                    // Falls back to the localized network-error text when the error or its reason
                    // is missing.
                    String errorTips = error == null || TextUtils.isEmpty(error.reason)
                            ? Utils.getString(activity, Config2.gameLanguage, R.string.netease_mpay_oversea__login_network_err_others)
                            : error.reason;
                    callbackCode.onError(errorTips);
                }
            }

            @Override
            public void onSuccess(Object object) {
                onCodeResult((StringResponse)object);
            }
        };

        new SmsCodeTask(activity, gameId, account.uid, account.token, code, verifyCallback).execute();
    }

    /**
     * 显示登录选项页
     */
    private void showLoginOptions() {
        // One state object is given to the dialog and also passed as the code callback for
        // submissions, so submission results reach the same dialog state.
        final LoginOptionsDialog.LoginOptionsState loginOptionsState = LoginOptionsDialog.LoginOptionsState.create();

        LoginOptionsDialog loginOptionsDialog = new LoginOptionsDialog().setState(loginOptionsState);
        loginOptionsDialog.show(activity, new LoginOptionsDialog.LoginOptionsListener() {
            @Override
            public void onSuccess() {
                notifySuccess();
            }

            @Override
            public void onCodeSubmitted(String code) {
                submitVerificationCode(code, loginOptionsState);
            }

            @Override
            public void onRetry() {
                // Same rule as after a failed verification: START_NEW_GAME, or switching disabled
                // outside LOGIN_BIND, shows the warning.
                if (LoginScene.START_NEW_GAME == loginScene ||
                        (!OverseaSdk.getInstance().isSwitchAccountEnabled() &&
                                loginScene!=LoginScene.LOGIN_BIND)) {
                    showSwitchAccountWarning();
                } else {
                    notifySwitchAccount();
                }
            }
        });
    }

    private void notifySwitchAccount() {
        ProgressHelper.getInstance().dismiss();
        listener.onSwitchAccount();
    }

    private void notifySuccess() {
        ProgressHelper.getInstance().dismiss();
        listener.onSuccess();
    }

    private void showSwitchAccountWarning() {
        String desc = Utils.getString(activity, Config2.gameLanguage, R.string.netease_mpay_oversea__login_guest_switch_account_warnning);
        // The first listener switches accounts and the second continues as a success.
        new GuestSwitchWarningDialog().show(
                activity,
                desc,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        notifySwitchAccount();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        notifySuccess();
                    }
                }
        );
    }

    public void start(final Activity activity, String gameId, LoginScene loginScene, @NonNull LoginFlowListener listener) {

        // A null or finishing activity returns before progress is shown, and the listener is never
        // called.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        ProgressHelper.getInstance().show(false);
        this.activity = activity;
        this.loginScene = loginScene;
        this.gameId = gameId;
        this.listener = listener;

        this.account = new LoginAccountStore(this.activity, gameId).getData().getLastLogin();
        // A missing account or empty token skips verification and goes straight to the warning,
        // while progress is still shown.
        if (this.account == null || TextUtils.isEmpty(this.account.token)) {
            showSwitchAccountWarning();
        } else {
            verifyAccount();
        }
    }


    /**
     * start calls one of these methods at each exit it reaches.
     */
    public interface LoginFlowListener {
        void onSuccess();
        void onFailure(ApiError error);
        void onSwitchAccount();
    }
}
