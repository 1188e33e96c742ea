/*
 * Handles login when the channel type is UNKNOWN by logging in again with the saved account's
 * token through TokenLoginTask, not through a third-party SDK. Each TokenLoginTask outcome becomes
 * a LoginAction result on the presenter. A caller whose callback also implements
 * LoginResultCallback receives the stored login info after a success.
 */
package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.oversea.MpayLoginCallback;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.data.LoginAccountStore;
import com.netease.mpay.oversea.data.model.ChannelLoginInfo;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.task.LoginScene;
import com.netease.mpay.oversea.task.TokenLoginTask;
import com.netease.mpay.oversea.task.handlers.callback.ApiCallback;
import com.netease.mpay.oversea.task.modules.ApiError;
import com.netease.mpay.oversea.task.modules.response.LoginResponse;
import com.netease.mpay.oversea.thirdapi.GuestThirdApi;
import com.netease.mpay.oversea.thirdapi.ThirdApiProvider;
import com.netease.mpay.oversea.thirdapi.ThirdApiResult;

public class UnknownLoginHandler extends BaseLoginHandler{
    public UnknownLoginHandler(Activity activity, TransmissionData.LoginData data) {
        // UNKNOWN has no display name, so null is passed as the title.
        super(activity, LoginType.UNKNOWN, null, data);
    }
    /**
     * Callers may implement this to get the account loaded after a successful login, in addition
     * to the normal result.
     */
    public interface LoginResultCallback extends MpayLoginCallback {
        void onLogin(ChannelLoginInfo loginInfo);
    }
    public static void launch(Activity activity, TransmissionData.LoginData data){
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", data);
        intent.putExtra("data", bundle);
        MpayActivity.launchLogin(activity, 24, intent);
    }

    @Override
    protected ThirdApiProvider createApi() {
        return new GuestThirdApi();
    }

    @Override
    protected ApiError createError(ThirdApiResult result) {
        // Every third-party failure maps to an empty ApiError, since this type sets no message or
        // code.
        return new ApiError();
    }

    @Override
    protected void doLogin(String token, String secret) {
        new TokenLoginTask(activity, data.gameId, account, data.mode, new ApiCallback() {
            @Override
            public void onRoleError(ApiError error) {
                // A role error is always reported as a LOGIN failure, whatever data.mode is.
                presenter.setResult(new LoginAction.Failure(LoginScene.LOGIN, error), data.getCallback());
            }

            @Override
            public void onLogout(ApiError error) {
                // account is read here, so doLogin needs a non-null account. When shouldRelogin
                // allows it, the handler starts a new login and reports no result.
                if(shouldRelogin(account.loginType, error)){
                    relogin();
                    return;
                }
                // In AUTO_LOGIN the reason reads as an expired login. Every other mode gets the
                // unknown-type text, and the failure is reported under data.mode.
                error.reason = data.mode == LoginScene.AUTO_LOGIN ? activity.getString(R.string.netease_mpay_oversea__login_expired) : activity.getString(R.string.netease_mpay_oversea__login_unknown_type);
                presenter.setResult(new LoginAction.Failure(data.mode, error), data.getCallback());
            }

            @Override
            public void onSuccess(String token, LoginResponse loginResponse, boolean isGuest) {
                // The account field is replaced with the store's last login after the task, and
                // its loginType is copied onto the response so the result names the real channel.
                account = new LoginAccountStore(activity, data.gameId).getData().getLastLogin();
                loginResponse.loginType = account.loginType;
                presenter.setResult(new LoginAction.Success(LoginScene.LOGIN, token, loginResponse), data.getCallback());
                // The result is set first, and onLogin then receives the reloaded account, but
                // only for callbacks that implement LoginResultCallback.
                if(data.getCallback() instanceof LoginResultCallback){
                    LoginResultCallback callback = (LoginResultCallback)data.getCallback();
                    if(null != callback){
                        callback.onLogin(account);
                    }
                }
            }

            @Override
            public void onFailure(int code, ApiError error) {
                // A task failure is reported as a Cancel under LOGIN, carrying the error.
                presenter.setResult(new LoginAction.Cancel(LoginScene.LOGIN, error), data.getCallback());
            }
        }).execute();
    }
}
