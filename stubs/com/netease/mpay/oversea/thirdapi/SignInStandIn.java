// Stand-in for the third-party sign-in SDKs behind the SDK's thirdapi adapters (Google Sign-In,
// Facebook, Twitter Kit, LINE, LINE game, DMM, Login with Amazon, WeChat): sign-in services, not
// rebuilt. A sign-in answers with the test user a run sets for its channel, or with a cancel when
// none is set. Both credentials it hands out are the user's name: the server stand-in takes a
// channel credential as the user's identity on that channel.
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;

import com.netease.mpay.oversea.data.model.LoginType;

import java.util.HashMap;
import java.util.Map;

public class SignInStandIn extends ThirdApiProvider {
    private static final Map<LoginType, String> testUsers = new HashMap<LoginType, String>();

    private final LoginType channel;

    SignInStandIn(LoginType channel) {
        this.channel = channel;
    }

    /** The user the channel's sign-in answers with from now on; null makes it answer with a cancel. */
    public static synchronized void setTestUser(LoginType channel, String name) {
        testUsers.put(channel, name);
    }

    @Override
    public void login(Activity activity, ThirdPartyCallback callback) {
        String name;
        synchronized (SignInStandIn.class) {
            name = testUsers.get(channel);
        }
        if (name == null) {
            callback.onFailure(new ThirdApiResult(ThirdApiResult.ThirdApiResultCode.LOGIN_CANCEL));
        } else {
            callback.onSuccess(name, name);
        }
    }
}
