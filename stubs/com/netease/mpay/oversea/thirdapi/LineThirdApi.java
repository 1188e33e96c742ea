// Stand-in for the LINE game SDK's sign-in (a sign-in service, not rebuilt): see SignInStandIn.
package com.netease.mpay.oversea.thirdapi;

import com.netease.mpay.oversea.data.model.LoginType;

public class LineThirdApi extends SignInStandIn {
    public LineThirdApi() {
        super(LoginType.LINE_GAME);
    }

    /** The SDK's shared instance; this stand-in keeps no session in it, so there is nothing to free. */
    public static class LineThirdApiHolder {
        private static final LineThirdApiHolder INSTANCE = new LineThirdApiHolder();

        public static LineThirdApiHolder getInstance() {
            return INSTANCE;
        }

        public void release() {
        }
    }
}
