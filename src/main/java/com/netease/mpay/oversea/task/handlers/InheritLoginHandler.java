/*
 * Runs the web-based inherit login. The constructor turns the incoming data into WebData fixed to
 * the INHERIT_LOGIN scene. getLoginUrl builds the page address from the game id, the stored device
 * id and the SDK's inherit URL, and onUserLogin receives the page's JSON result. A result that
 * parses is saved as the last login, and a one-button dialog then reports Success to the
 * presenter. A result that does not parse shows an alert. onCreate ends the flow at once when the
 * INHERIT login type is not enabled.
 */
package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.OverseaSdk;
import com.netease.mpay.oversea.data.LoginAccountStore;
import com.netease.mpay.oversea.data.model.AccountInfo;
import com.netease.mpay.oversea.data.model.ChannelLoginInfo;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.task.LoginScene;
import com.netease.mpay.oversea.task.modules.request.MigrateLoginUrlRequest;
import com.netease.mpay.oversea.task.modules.request.UserInfoRequest;
import com.netease.mpay.oversea.task.modules.response.LoginResponse;
import com.netease.mpay.oversea.widget.DialogBuilder;
import com.netease.mpay.oversea.tools.Logging;

public class InheritLoginHandler extends BaseWebLoginHandler {

    private static final LoginScene INHERIT_SCENE = LoginScene.INHERIT_LOGIN;

    public InheritLoginHandler(Activity activity, TransmissionData.LoginData loginData) {
        // loginData must really be a WebData, because its url is read through a cast that throws
        // ClassCastException otherwise; the new WebData keeps the game id and callback and passes
        // null as its fourth argument.
        super(activity, LoginType.UNKNOWN, activity.getString(R.string.netease_mpay_oversea__inherit),
                new TransmissionData.WebData(loginData.gameId, LoginScene.INHERIT_LOGIN, ((TransmissionData.WebData) loginData).url, null, loginData.getCallback()));
    }

    /**
     * Starts through launchInheritLogin, so unlike the other handlers no request code is chosen
     * here.
     */
    public static void launch(Activity activity, TransmissionData.WebData webData) {
        Intent extra = new Intent();

        Bundle data = new Bundle();
        data.putParcelable("data", webData);
        extra.putExtra("data", data);
        MpayActivity.launchInheritLogin(activity, extra);
    }

    @Override
    protected String getLoginUrl() {
        AccountInfo accountInfo = new LoginAccountStore(activity, loginData.gameId).getDeviceStore().getDeviceInfo();
        // The URL is built from the game id and the stored device id, on the SDK's inherit URL.
        return MigrateLoginUrlRequest.buildUrl(activity, loginData.gameId, accountInfo.deviceId, OverseaSdk.getInstance().getInheritUrl());
    }

    /**
     * With a callback, reports LoginAction.Inherit; without one, reports a Start for the inherit
     * scene and passes the null callback on.
     */
    protected void finishInherit() {
        if (loginData.getCallback() != null) {
            presenter.setResult(new LoginAction.Inherit(), loginData.getCallback());
        } else {
            presenter.setResult(new LoginAction.Start(INHERIT_SCENE), loginData.getCallback());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked after super.onCreate, so a disabled inherit type finishes the flow right after
        // base setup.
        if (!OverseaSdk.getInstance().isLoginTypeEnabled(LoginType.INHERIT)) {
            finishInherit();
        }
    }

    @Override
    public final void onUserLogin(String result) {
        Logging.log("QA", "onUserLogin:" + result);
        // A null parse result means the page's JSON could not be used, and only an error alert is
        // shown.
        final LoginResponse response = UserInfoRequest.parseUserInfoJson(result);

        DialogBuilder dialogBuilder = null;
        if (response == null) {
            dialogBuilder = DialogBuilder.Factory.alert(activity, activity.getString(R.string.netease_mpay_oversea__user_center_login_error));
        } else {
            LoginAccountStore accountStore = new LoginAccountStore(activity, loginData.gameId);
            final ChannelLoginInfo prevChannelInfo = accountStore.getData().getLastLogin();
            // The entry starts with type UNKNOWN and is then filled from the previous last login
            // and the current mode. response.loginType is then taken from the built entry, so the
            // Success action and the stored record agree.
            final ChannelLoginInfo loginInfo = new ChannelLoginInfo.Builder(response.userId, response.token, response.accountName, response.displayName, LoginType.UNKNOWN, response.accountId, response.platforms)
                    .copyFrom(prevChannelInfo)
                    .setAction(loginData.mode)
                    .build();
            response.loginType = loginInfo.loginType;

            // Saved before the dialog appears, so the new last login is kept even if the user
            // never presses the button.
            new LoginAccountStore(activity, loginData.gameId).getData().setLastLogin(loginInfo);

            dialogBuilder = DialogBuilder.Factory.confirm(
                    activity,
                    activity.getString(R.string.netease_mpay_oversea__inherit_login_success),
                    activity.getString(R.string.netease_mpay_oversea__confirm_sure),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The device id is read again when the button is pressed and sent with
                            // the response in the Success action.
                            AccountInfo accountInfo = new LoginAccountStore(activity, loginData.gameId).getDeviceStore().getDeviceInfo();
                            presenter.setResult(new LoginAction.Success(loginData.mode, accountInfo.deviceId, response), loginData.getCallback());
                        }
                    }
            );
        }

        // Both branches assign dialogBuilder, so it is never null here.
        dialogBuilder.show();
    }
}
