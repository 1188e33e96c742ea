package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.config.ErrorMessage;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.task.TwitterLoginTask;
import com.netease.mpay.oversea.task.modules.ApiError;
import com.netease.mpay.oversea.thirdapi.ThirdApiProvider;
import com.netease.mpay.oversea.thirdapi.ThirdApiResult;
import com.netease.mpay.oversea.thirdapi.TwitterThirdApi;

public class TwitterLoginHandler extends BaseLoginHandler {
    public TwitterLoginHandler(Activity activity, TransmissionData.LoginData data) {
        super(activity, LoginType.TWITTER, activity.getString(R.string.netease_mpay_oversea__twitter), data);
    }

    /**
     * Uses the same intent layout that BaseActivityHandler.onCreate reads.
     */
    public static void launch(Activity activity, TransmissionData.LoginData data) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", data);
        intent.putExtra("data", bundle);
        MpayActivity.launchLogin(activity, 13, intent);
    }

    @Override
    protected ThirdApiProvider createApi() {
        return new TwitterThirdApi();
    }

    /**
     * The message differs for a retry and includes the code from the third-party result.
     */
    @Override
    protected ApiError createError(ThirdApiResult message) {
        int content;
        if (retrying) {
            content = R.string.netease_mpay_oversea__login_twitter_connect_retry;
        } else {
            content = R.string.netease_mpay_oversea__login_twitter_connect_err;
        }
        StringBuilder builder = new StringBuilder(
                new ErrorMessage.Builder(data.gameId).setTextFromResource(activity, content)
                        .setCode(activity, message.code)
                        .build()
                        .getValue()
        );
        ApiError apiError = new ApiError(builder.toString());
        apiError.faqUrl = getFaqUrl(null, 5);
        return apiError;
    }

    @Override
    protected void doLogin(String token, String secret) {

        TwitterLoginTask task;
        // A retry sends only the uid and never bind credentials.
        if (retrying) {
            task = new TwitterLoginTask(activity, data.gameId, secret, account != null ? account.uid : null, callback.getMode(), callback);
        } else {
            // On the first attempt, the stored uid and token are sent as bind credentials only
            // while binding and when stored info exists.
            task = new TwitterLoginTask(activity, data.gameId, secret, account == null ? null : account.uid,
                    bindAccount && account != null ? account.uid : null,
                    bindAccount && account != null ? account.token : null,
                    callback.getMode(), callback);
        }
        task.execute();
    }

    /**
     * Back reports a cancel in the current mode and consumes the press.
     */
    @Override
    public boolean onBackPressed() {
        presenter.setResult(new LoginAction.Cancel(data.mode, null), data.getCallback());
        return true;
    }
}
