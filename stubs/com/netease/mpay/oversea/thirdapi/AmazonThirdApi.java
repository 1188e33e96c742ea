// Stand-in for the Login with Amazon SDK's sign-in (a sign-in service, not rebuilt): see SignInStandIn.
package com.netease.mpay.oversea.thirdapi;

import com.netease.mpay.oversea.data.model.LoginType;

public class AmazonThirdApi extends SignInStandIn {
    public AmazonThirdApi() {
        super(LoginType.AMAZON);
    }
}
