// Stand-in for Google Sign-In (a sign-in service, not rebuilt): see SignInStandIn. Like the real
// one it needs Play services: a state other than SUCCESS fails the sign-in with that state.
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.task.LoginScene;

public class GoogleThirdApi extends SignInStandIn {
    public GoogleThirdApi(LoginScene scene) {
        super(LoginType.GOOGLE);
    }

    @Override
    public void login(Activity activity, ThirdPartyCallback callback) {
        int state = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        if (state != ConnectionResult.SUCCESS) {
            callback.onFailure(new ThirdApiResult(ThirdApiResult.ThirdApiResultCode.LOGIN_FAILED, state, null));
        } else {
            super.login(activity, callback);
        }
    }

    /** 10005 Play services missing or unusable, 10006 to be updated, 10007 disabled; other codes pass. */
    public static int getResultCode(ThirdApiResult result) {
        if (result.code == null) {
            return 10001;
        }
        switch (result.code) {
            case ConnectionResult.SERVICE_MISSING:
            case ConnectionResult.SERVICE_INVALID:
                return 10005;
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                return 10006;
            case ConnectionResult.SERVICE_DISABLED:
                return 10007;
            default:
                return result.code;
        }
    }
}
