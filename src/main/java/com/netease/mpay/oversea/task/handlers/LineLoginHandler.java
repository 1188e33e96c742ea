package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.config.ErrorMessage;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.task.AccessTokenTask;
import com.netease.mpay.oversea.task.LoginScene;
import com.netease.mpay.oversea.task.modules.ApiError;
import com.netease.mpay.oversea.thirdapi.LineThirdApi;
import com.netease.mpay.oversea.thirdapi.ThirdApiProvider;
import com.netease.mpay.oversea.thirdapi.ThirdApiResult;
import com.netease.mpay.oversea.tools.Logging;

/**
 * Login handler for the LINE channel.
 */
public class LineLoginHandler extends BaseLoginHandler {

    public LineLoginHandler(Activity activity, TransmissionData.LoginData loginData) {
        super(activity, LoginType.LINE_GAME, activity.getString(R.string.netease_mpay_oversea__line), loginData);
        Logging.log("activity:LineGameHandler:" + activity + ", handler:" + this);
    }

    @Override
    protected ApiError createError(ThirdApiResult result) {
        // While retrying, the reason uses the retry text. Both texts carry result.code.
        int reason_txt_res = retrying ? R.string.netease_mpay_oversea__login_line_connect_retry : R.string.netease_mpay_oversea__login_line_connect_err;
        ErrorMessage.Builder tokenBuilder = new ErrorMessage.Builder(loginData.gameId);
        StringBuilder builder = new StringBuilder(tokenBuilder.setTextFromResource(activity, reason_txt_res).setCode(activity, result.code).build().getValue());
        ApiError error = new ApiError(builder.toString());
        error.faqUrl = getFaqUrl(null, 9);
        return error;
    }

    @Override
    protected ThirdApiProvider createApi() {
        return new LineThirdApi();
    }

    @Override
    protected void doLogin(String openId, String token) {
        // A retry skips the restore id and suffix. On a first attempt, the last flag is true for
        // every scene except LOGIN.
        AccessTokenTask task = retrying ?
                new AccessTokenTask(activity, data.gameId, token, LoginType.LINE_GAME, data.mode, account != null ? account.uid : null, callback) :
                new AccessTokenTask(activity, data.gameId, token, LoginType.LINE_GAME, (bindAccount && account != null) ? account.uid : null, (bindAccount && account != null) ? account.token : null, data.mode, account != null ? account.uid : null, LoginScene.LOGIN != data.mode, callback);

        task.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the shared LINE API holder once the base teardown has run.
        LineThirdApi.LineThirdApiHolder.getInstance().release();
    }

    public static void launch(Activity activity, TransmissionData.LoginData loginData) {
        Intent extra = new Intent();
        Bundle data = new Bundle();
        data.putParcelable("data", loginData);
        extra.putExtra("data", data);
        // The same nested "data" Bundle layout as the other launchers.
        MpayActivity.launchLogin(activity, 22, extra);
    }
}
