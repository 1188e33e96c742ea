// Marker for the LINE SDK (a sign-in service, not rebuilt): SdkChecks looks this class up by name to
// tell that the SDK is in the app; the sign-in itself is the stand-in
// com.netease.mpay.oversea.thirdapi.LineApi.
package com.linecorp.linesdk.auth;

public class LineLoginApi {
}
