/*
 * Handles guest login. doLogin chooses by scene whether to reuse the stored guest account name or
 * ask GuestLoginTask for a fresh guest. Failures go to handleFailure, which first lets
 * handleBoundAccounts deal with a guest already bound to other login types. When that method takes
 * over, it either shows a confirm dialog that sets forceNewAccount and retries, or binds and logs
 * in with the first usable bound type. Otherwise the failure is reported with an unknown-type
 * reason. forceNewAccount is the state shared between the dialog's confirm button and the next
 * doLogin call.
 */
package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.config.Config2;
import com.netease.mpay.oversea.data.LoginAccountStore;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.task.GuestLoginTask;
import com.netease.mpay.oversea.task.LoginScene;
import com.netease.mpay.oversea.task.modules.AlertType;
import com.netease.mpay.oversea.task.modules.ApiError;
import com.netease.mpay.oversea.thirdapi.GuestThirdApi;
import com.netease.mpay.oversea.thirdapi.ThirdApiProvider;
import com.netease.mpay.oversea.thirdapi.ThirdApiResult;
import com.netease.mpay.oversea.widget.DialogBuilder;

import java.util.ArrayList;

public class GuestLoginHandler extends BaseLoginHandler {

    public GuestLoginHandler(Activity activity, TransmissionData.LoginData loginData) {
        super(activity, LoginType.GUEST, activity.getString(R.string.netease_mpay_oversea__guest), loginData);
    }

    @Override
    protected ApiError createError(ThirdApiResult result) {
        // Returns an empty ApiError with no reason or FAQ link; guest failures get their text in
        // handleFailure.
        return new ApiError();
    }

    @Override
    protected ThirdApiProvider createApi() {
        return new GuestThirdApi();
    }

    @Override
    protected void doLogin(String openId, String token) {
        switch (data.mode) {
            case AUTO_LOGIN:
            case LOGIN:
            case LOGIN_BIND: {
                // For these scenes the stored guest name is reused unless forceNewAccount is set
                // or the name is empty, in which case null is passed and the task gets no name.
                String guestUsername = new LoginAccountStore(activity, loginData.gameId).load().getAccountName();
                new GuestLoginTask(activity, data.gameId, (forceNewAccount || TextUtils.isEmpty(guestUsername)) ? null : guestUsername, data.mode, false, callback).execute();
                break;
            }

            case START_NEW_GAME:
            case SWITCH_ACCOUNT: {
                // These scenes always pass a null name and differ from the branch above only in
                // the boolean argument.
                new GuestLoginTask(activity, data.gameId, null, data.mode, true, callback).execute();
                break;
            }

            default: {
                // Any other mode starts no guest task and hands a LoginAction.Start for the
                // current mode back to the presenter.
                presenter.setResult(new LoginAction.Start(data.mode), data.getCallback());
                break;
            }
        }
    }

    /**
     * Returns true when it has taken over the flow and false when the caller should report a
     * generic failure; a null error or an empty boundTypes list returns false.
     */
    protected boolean handleBoundAccounts(LoginScene previousLoginScene, ApiError error) {
        if (error != null && error.boundTypes.size() > 0) {
            LoginAccountStore store = new LoginAccountStore(activity, loginData.gameId).load();
            boolean hasLocalCache = !TextUtils.isEmpty(store.getAccountName());
            // Needs all four: Config2.autoLogin, a non-empty stored account name, a current
            // account, and that account's type not being GUEST.
            boolean autoLoginEnabled = Config2.autoLogin && hasLocalCache && account != null && LoginType.GUEST != account.loginType;
            if (LoginScene.LOGIN_BIND == previousLoginScene || autoLoginEnabled) {
                // In the LOGIN_BIND scene with no server reason there is nothing to show, so false
                // is returned and handleFailure supplies the unknown-type text.
                if (LoginScene.LOGIN_BIND == previousLoginScene && TextUtils.isEmpty(error.reason)) {
                    return false;
                }

                String warningText = LoginScene.LOGIN_BIND == previousLoginScene ? error.reason : activity.getString(R.string.netease_mpay_oversea__login_guest_bounded_tips);
                String confirmText = activity.getString(R.string.netease_mpay_oversea__confirm_sure);
                String cancelText = activity.getString(R.string.netease_mpay_oversea__confirm_cancel);
                DialogBuilder.Factory.confirm(activity, warningText,
                        confirmText, new DialogInterface.OnClickListener() { // create new guest account
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Setting the flag before retry makes the next doLogin in a login
                                // scene ignore the stored name and pass null.
                                forceNewAccount = true;
                                retry();
                            }
                        },
                        cancelText, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // On cancel, NO_ALERTER is set on the error before the failure for
                                // the previous scene goes to the presenter.
                                error.alertType = AlertType.NO_ALERTER;
                                presenter.setResult(
                                        new LoginAction.Failure(previousLoginScene, error),
                                        data.getCallback());
                            }
                        },
                        null
                ).show();
                return true;
            }
            else {
                // Walks the bound types in the order received and binds with the first that is
                // neither UNKNOWN nor GUEST. If every entry is UNKNOWN or GUEST, the loop ends and
                // false is returned.
                ArrayList<LoginType> supportedLoginTypes = convertLoginTypes(error.boundTypes);
                for (LoginType loginType : supportedLoginTypes) {
                    if (LoginType.UNKNOWN != loginType && LoginType.GUEST != loginType) {
                        bindAndLogin(loginType, error);

                        finishLogin();
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Maps each integer through LoginType.fromValue and keeps the order; an empty input yields an
     * empty list.
     */
    private ArrayList<LoginType> convertLoginTypes(ArrayList<Integer> boundTypes) {
        ArrayList<LoginType> loginTypes = new ArrayList<LoginType>();
        int i = 0;
        while (i < boundTypes.size()) {
            loginTypes.add(LoginType.fromValue(boundTypes.get(i)));
            i++;
        }
        return loginTypes;
    }

    @Override
    protected void handleFailure(LoginScene currentLoginScene, ApiError error) {
        // When the failure is not taken over, any server reason is overwritten with the
        // unknown-type text.
        if (!handleBoundAccounts(currentLoginScene, error)) {
            error.reason = activity.getString(R.string.netease_mpay_oversea__login_unknown_type);
            presenter.setResult(new LoginAction.Failure(currentLoginScene, error), data.getCallback());
        }
    }

    /**
     * Unlike the bundled login data, create_new_guest is a top-level extra; the activity starts
     * with request code 12.
     */
    public static void launch(Activity src, boolean createNewGuest, TransmissionData.LoginData loginData) {
        Intent extra = new Intent();

        Bundle data = new Bundle();
        data.putParcelable("data", loginData);
        extra.putExtra("data", data);
        extra.putExtra("create_new_guest", createNewGuest);
        MpayActivity.launchLogin(src, 12, extra);
    }
}
