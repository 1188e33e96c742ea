// Marker for the WeChat OpenSDK (a sign-in service, not rebuilt): SdkChecks looks this class up by name to
// tell that the SDK is in the app; the sign-in itself is the stand-in
// com.netease.mpay.oversea.thirdapi.WechatThirdApi.
package com.tencent.mm.opensdk.constants;

/**
 * Empty in this stub, unlike the WeChat OpenSDK's Build, which holds SDK version constants such as
 * SDK_INT.
 */
public class Build {
}
