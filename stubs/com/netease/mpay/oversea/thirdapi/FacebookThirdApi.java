// Stand-in for the Facebook SDK's sign-in (a sign-in service, not rebuilt): see SignInStandIn.
package com.netease.mpay.oversea.thirdapi;

import com.netease.mpay.oversea.data.model.LoginType;

public class FacebookThirdApi extends SignInStandIn {
    public FacebookThirdApi() {
        super(LoginType.FACEBOOK);
    }
}
