/*
 * Login handler for the PSN channel, built on the shared web login base. It supplies the URL that
 * the web view loads and the error that is reported when the page fails to load. The URL request
 * always carries the stored device id. It carries the current uid whenever an account exists, and
 * it adds bind credentials only in the two binding modes.
 */
package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.config.Token;
import com.netease.mpay.oversea.data.LoginAccountStore;
import com.netease.mpay.oversea.data.model.AccountInfo;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.task.LoginScene;
import com.netease.mpay.oversea.task.handlers.TransmissionData.LoginData;
import com.netease.mpay.oversea.task.handlers.TransmissionData.WebData;
import com.netease.mpay.oversea.task.modules.ApiError;
import com.netease.mpay.oversea.task.modules.request.DeviceUserRequest;

public class PsnLoginHandler extends BaseWebLoginHandler {

    public PsnLoginHandler(Activity activity, LoginData data) {
        // The login data is the WebData the screen was launched with.
        super(activity, LoginType.PSN, activity.getString(R.string.netease_mpay_oversea__psn), (WebData) data);
    }

    /**
     * Takes WebData so that the constructor's cast back from LoginData succeeds; the data goes
     * into a Bundle under "data" with request code 25.
     */
    public static void launch(Activity activity, WebData data) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", data);
        intent.putExtra("data", bundle);
        MpayActivity.launchLogin(activity, 25, intent);
    }

    @Override
    protected void onLoadError() {
        // Stops the loading indicator before the failure is reported.
        stopLoading();
        // A retry attempt uses the PSN "retry" wording and a first attempt uses the generic
        // connection-error wording.
        int textId = retrying ? R.string.netease_mpay_oversea__login_psn_connect_retry : R.string.netease_mpay_oversea__login_psn_connect_err;
        ApiError error = new ApiError(new Token.Builder(data.gameId)
                .setTextFromResource(activity, textId)
                .build().getValue());
        // Reports the failure through the shared callback with code 10001.
        callback.onFailure(10001, error);
    }

    @Override
    protected String getLoginUrl() {
        String sdkUserId = null, bindUserId = null, bindToken = null;
        if (account != null) {
            sdkUserId = account.uid;
            // Bind uid and token are filled only in the BIND_USER and API_BIND modes; every other
            // mode sends just the uid, and with no account all three stay null.
            if (LoginScene.BIND_USER == data.mode || LoginScene.API_BIND == data.mode) {
                bindUserId = account.uid;
                bindToken = account.token;
            }
        }

        LoginAccountStore store = new LoginAccountStore(activity, data.gameId);
        // The device id stored for this install is also passed to the URL.
        AccountInfo device = store.getDeviceStore().getDeviceInfo();
        // The web view's address comes from the bind request helper, given the game id, device id,
        // the three account values, the mode and the PSN login type.
        return DeviceUserRequest.BindAccountRequest.requestBind(activity, data.gameId, device.deviceId, sdkUserId, bindUserId, bindToken, data.mode, LoginType.PSN);
    }

}
