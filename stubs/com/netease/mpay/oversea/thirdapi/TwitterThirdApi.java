// Stand-in for the Twitter Kit's sign-in (a sign-in service, not rebuilt): see SignInStandIn.
package com.netease.mpay.oversea.thirdapi;

import com.netease.mpay.oversea.data.model.LoginType;

public class TwitterThirdApi extends SignInStandIn {
    public TwitterThirdApi() {
        super(LoginType.TWITTER);
    }
}
