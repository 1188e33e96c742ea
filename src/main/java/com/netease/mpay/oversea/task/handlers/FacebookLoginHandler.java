/*
 * Logs the user in through Facebook as one of the channel handlers. launch parcels the payload and
 * opens the host activity, whose handler table builds this class. The shared base gets the
 * Facebook user id and access token from the API that createApi supplies and hands them to
 * doLogin. doLogin starts FacebookLoginTask, which reports to the base's callback. When the
 * Facebook step fails, createError turns its result code into the error the user sees.
 */
package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.config.Token;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.task.FacebookLoginTask;
import com.netease.mpay.oversea.task.modules.ApiError;
import com.netease.mpay.oversea.thirdapi.FacebookThirdApi;
import com.netease.mpay.oversea.thirdapi.ThirdApiProvider;
import com.netease.mpay.oversea.thirdapi.ThirdApiResult;

/**
 * Login handler for Facebook: the SDK's user id and access token log in.
 */
public class FacebookLoginHandler extends BaseLoginHandler<TransmissionData.LoginData> {

    public FacebookLoginHandler(Activity activity, TransmissionData.LoginData data) {
        super(activity, LoginType.FACEBOOK, activity.getString(R.string.netease_mpay_oversea__facebook), data);
    }

    public static void launch(Activity activity, TransmissionData.LoginData data) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", data);
        intent.putExtra("data", bundle);
        // Code 10 is the key MpayActivity.createHandler maps back to this class, and the result
        // returns to the launching activity under that same code.
        MpayActivity.launchLogin(activity, 10, intent);
    }

    @Override
    protected ApiError createError(ThirdApiResult result) {
        // The message switches to the retry wording while the base is retrying; setCode adds the
        // Facebook result code to the token, and the built token's value becomes the error's
        // message.
        int textId = retrying ? R.string.netease_mpay_oversea__login_facebook_connect_retry : R.string.netease_mpay_oversea__login_facebook_connect_err;
        return new ApiError(new Token.Builder(data.gameId).setTextFromResource(activity, textId).setCode(activity, result.code).build().getValue());
    }

    @Override
    protected ThirdApiProvider createApi() {
        return new FacebookThirdApi();
    }

    /**
     * The last id passed is the account's uid whenever an account exists, whether binding or not.
     */
    @Override
    protected void doLogin(String userId, String accessToken) {
        // The current user's id and token go along only while binding.
        new FacebookLoginTask(activity, data.gameId, userId, accessToken, bindAccount && account != null ? account.uid : null,
                bindAccount && account != null ? account.token : null, data.mode, account != null ? account.uid : null, callback).execute();
    }
}
