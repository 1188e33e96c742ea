// Marker for the LINE game SDK (a sign-in service, not rebuilt): SdkChecks looks this class up by name to
// tell that the SDK is in the app; the sign-in itself is the stand-in
// com.netease.mpay.oversea.thirdapi.LineThirdApi.
package com.linecorp.lgcorelite;

public class LGCoreLiteAPI {
}
