// Stand-in for the DMM OLG-ID SDK's sign-in (a sign-in service, not rebuilt): see SignInStandIn.
package com.netease.mpay.oversea.thirdapi;

import com.netease.mpay.oversea.data.model.LoginType;

public class DmmThirdApi extends SignInStandIn {
    public DmmThirdApi() {
        super(LoginType.DMM);
    }
}
