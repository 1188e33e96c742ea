/*
 * Logs the user in through LINE as one of the channel handlers. launch opens the host activity
 * under request code 21, which createHandler maps back to this class. The base gets the LINE
 * access token from the LineApi that createApi builds and passes it to doLogin. doLogin exchanges
 * the token through AccessTokenTask and reports to the base's callback. On failure, createError
 * builds a localized message from the LINE result code and attaches a FAQ link.
 */
package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.config.Token;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.task.AccessTokenTask;
import com.netease.mpay.oversea.task.LoginScene;
import com.netease.mpay.oversea.task.modules.ApiError;
import com.netease.mpay.oversea.thirdapi.LineApi;
import com.netease.mpay.oversea.thirdapi.ThirdApiProvider;
import com.netease.mpay.oversea.thirdapi.ThirdApiResult;

/**
 * Login handler for LINE. It builds localized error messages and hands the LINE result to
 * AccessTokenTask.
 */
public class LineSdkLoginHandler extends BaseLoginHandler {

    public LineSdkLoginHandler(Activity activity, TransmissionData.LoginData data) {
        super(activity, LoginType.LINE, activity.getString(R.string.netease_mpay_oversea__line), data);
    }

    public static void launch(Activity activity, TransmissionData.LoginData data) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", data);
        intent.putExtra("data", bundle);
        // Request code 21 identifies LINE login. The data sits inside a Bundle under "data", so
        // the receiver must read that Bundle extra first.
        MpayActivity.launchLogin(activity, 21, intent);
    }

    @Override
    protected ApiError createError(ThirdApiResult apiResult) {
        // The text switches to the retry wording while the base is retrying; setCode then adds the
        // LINE result code to the token.
        int textId = retrying ? R.string.netease_mpay_oversea__login_line_connect_retry : R.string.netease_mpay_oversea__login_line_connect_err;

        Token.Builder tokenBuilder = new Token.Builder(data.gameId)
                .setTextFromResource(activity, textId)
                .setCode(activity, apiResult.code);

        // The built token's value becomes the error's message.
        ApiError error = new ApiError(tokenBuilder.build().getValue());

        // The FAQ link uses entry 9 for LINE errors.
        error.faqUrl = getFaqUrl(null, 9);
        return error;
    }

    @Override
    protected ThirdApiProvider createApi() {
        return new LineApi();
    }

    @Override
    protected void doLogin(String lineAccessToken, String lineChannelId) {
        AccessTokenTask accessTokenTask = null;
        // A retry sends no bind credentials. A first attempt sends them only when bindAccount is
        // set and an account exists.
        if (retrying) {
            // Even here, the account's uid goes along as the current user's id whenever an account
            // exists.
            accessTokenTask = new AccessTokenTask(activity, data.gameId, lineAccessToken,
                    LoginType.LINE, data.mode, account != null ? account.uid : null, callback);
        } else {
            // The final flag is true for every mode except LOGIN.
            accessTokenTask = new AccessTokenTask(activity, data.gameId, lineAccessToken,
                    LoginType.LINE, bindAccount && account != null ? account.uid : null, bindAccount && account != null ? account.token : null,
                    data.mode, account != null ? account.uid : null,
                    data.mode != LoginScene.LOGIN, callback);
        }
        // Both branches leave a task built, so exactly one exchange runs per doLogin call.
        accessTokenTask.execute();
    }
}
