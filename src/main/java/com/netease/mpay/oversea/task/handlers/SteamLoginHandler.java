package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.config.ErrorMessage;
import com.netease.mpay.oversea.data.LoginAccountStore;
import com.netease.mpay.oversea.data.model.AccountInfo;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.task.modules.ApiError;
import com.netease.mpay.oversea.task.modules.request.DeviceUserRequest;

public class SteamLoginHandler extends BaseWebLoginHandler {
    SteamLoginHandler(Activity activity, TransmissionData.LoginData data) {
        super(activity, LoginType.STEAM, activity.getString(R.string.netease_mpay_oversea__steam),
                (TransmissionData.WebData) data);
    }

    /**
     * Wraps the data the way BaseActivityHandler.onCreate reads it: a Bundle under "data" inside
     * the intent extra "data".
     */
    public static void launch(Activity activity, TransmissionData.WebData data) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", data);
        intent.putExtra("data", bundle);
        MpayActivity.launchLogin(activity, 18, intent);
    }

    @Override
    protected void onLoadError() {
        stopLoading();
        int content;
        // A retry shows a different message than the first failed attempt.
        if (retrying) {
            content = R.string.netease_mpay_oversea__login_steam_connect_retry;
        } else {
            content = R.string.netease_mpay_oversea__login_steam_connect_err;
        }

        ApiError apiError = new ApiError(
                new ErrorMessage.Builder(((TransmissionData.WebData) data).gameId).setTextFromResource(activity, content).build().getValue()
        );
        callback.onFailure(10001, apiError);
    }

    @Override
    protected String getLoginUrl() {
        String uid = null;
        String rawId = null;
        String rawToken = null;
        if (account != null) {
            uid = account.uid;
            // The raw uid and token go into the request only in bind modes; a plain login sends
            // just the uid.
            if (com.netease.mpay.oversea.task.LoginScene.BIND_USER == ((TransmissionData.WebData) data).mode
                    || com.netease.mpay.oversea.task.LoginScene.API_BIND == ((TransmissionData.WebData) data).mode) {
                rawId = account.uid;
                rawToken = account.token;
            }
        }
        // Expects a current account to be stored, since its id is read without a check.
        AccountInfo curAccountInfo = new LoginAccountStore(activity, ((TransmissionData.WebData) data).gameId)
                .getDeviceStore().getDeviceInfo();
        return DeviceUserRequest.BindAccountRequest.requestBind(activity, ((TransmissionData.WebData) data).gameId,
                curAccountInfo.deviceId, uid,
                rawId, rawToken, ((TransmissionData.WebData) data).mode,
                LoginType.STEAM);
    }
}
