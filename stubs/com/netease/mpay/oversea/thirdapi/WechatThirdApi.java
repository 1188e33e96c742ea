// Stand-in for the WeChat OpenSDK's sign-in (a sign-in service, not rebuilt): see SignInStandIn.
package com.netease.mpay.oversea.thirdapi;

import com.netease.mpay.oversea.data.model.LoginType;

public class WechatThirdApi extends SignInStandIn {
    public WechatThirdApi() {
        super(LoginType.WECHAT);
    }
}
