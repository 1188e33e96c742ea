/*
 * Login handler for the Nintendo channel that plugs a NintendoApi and error formatting into the
 * shared login handler base. After the third-party API hands back an access token, doLogin starts
 * a LoginCodeTask with the result callback. A retry login passes only the mode and current uid,
 * while a first attempt also passes bind credentials when binding is requested.
 */
package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.config.Token;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.task.LoginCodeTask;
import com.netease.mpay.oversea.task.LoginScene;
import com.netease.mpay.oversea.task.handlers.TransmissionData.LoginData;
import com.netease.mpay.oversea.task.modules.ApiError;
import com.netease.mpay.oversea.thirdapi.NintendoApi;
import com.netease.mpay.oversea.thirdapi.ThirdApiProvider;
import com.netease.mpay.oversea.thirdapi.ThirdApiResult;

public class NintendoLoginHandler extends BaseLoginHandler<LoginData> {

    public NintendoLoginHandler(Activity activity, LoginData data) {
        super(activity, LoginType.NINTENDO, activity.getString(R.string.netease_mpay_oversea__nintendo), data);
    }

    /**
     * Wraps the login data in a Bundle under "data" and starts the login screen with request code
     * 29.
     */
    public static void launch(Activity activity, LoginData data) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", data);
        intent.putExtra("data", bundle);
        MpayActivity.launchLogin(activity, 29, intent);
    }

    @Override
    protected ApiError createError(ThirdApiResult apiResult) {
        final String message;

        // A null result or one without a message falls into the first branch, which uses a
        // built-in resource text.
        String strErr = apiResult != null ? apiResult.message : null;

        if (TextUtils.isEmpty(strErr)) {
            // A retry attempt gets the "retry" wording and a first attempt gets the generic
            // connection-error wording.
            int textId = retrying ? R.string.netease_mpay_oversea__login_nintendo_connect_retry : R.string.netease_mpay_oversea__login_nintendo_connect_err;

            Token.Builder tokenBuilder = new Token.Builder(data.gameId)
                    .setTextFromResource(activity, textId)
                    .setCode(activity, apiResult != null ? apiResult.code : null);
            message = tokenBuilder.build().getValue();
        } else {
            // Otherwise the API's own message becomes the text, together with its code.
            Token.Builder tokenBuilder = new Token.Builder(data.gameId)
                    .setText(strErr)
                    .setCode(activity, apiResult.code);
            message = tokenBuilder.build().getValue();
        }
        ApiError error = new ApiError(message);

        // Attaches the help link that getFaqUrl gives for the argument 10.
        error.faqUrl = getFaqUrl(null, 10);
        return error;
    }

    @Override
    protected ThirdApiProvider createApi() {
        return new NintendoApi(data.gameId);
    }

    @Override
    protected void doLogin(String accessToken, String clientSecret) {
        LoginCodeTask loginCodeTask = null;
        // A retry omits the bind uid and token, passing only the mode and the current account's
        // uid, which may be null.
        if (retrying) {
            loginCodeTask = new LoginCodeTask(activity, data.gameId, accessToken, LoginType.NINTENDO, data.mode, account != null ? account.uid : null, callback);
        } else {
            // Bind uid and token are sent only when bindAccount is set and an account exists. The
            // final flag is true for every mode other than LoginScene.LOGIN.
            loginCodeTask = new LoginCodeTask(activity, data.gameId, accessToken, LoginType.NINTENDO, bindAccount && account != null ? account.uid : null,
                    bindAccount && account != null ? account.token : null,
                    data.mode, account != null ? account.uid : null,
                    data.mode != LoginScene.LOGIN, callback);
        }
        loginCodeTask.execute();
    }


}
