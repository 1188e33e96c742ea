// Stand-in for the LINE SDK's sign-in (a sign-in service, not rebuilt): see SignInStandIn.
package com.netease.mpay.oversea.thirdapi;

import com.netease.mpay.oversea.data.model.LoginType;

public class LineApi extends SignInStandIn {
    public LineApi() {
        super(LoginType.LINE);
    }
}
