// Marker for the Play Games sign-in (a sign-in service, not rebuilt): SdkChecks looks this class up by name to
// tell that the SDK is in the app; the sign-in itself is the stand-in
// com.netease.mpay.oversea.thirdapi.GoogleThirdApi.
package com.google.android.gms.games;

public class Games {
}
