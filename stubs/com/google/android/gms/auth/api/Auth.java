// Marker for the Google Sign-In (a sign-in service, not rebuilt): SdkChecks looks this class up by name to
// tell that the SDK is in the app; the sign-in itself is the stand-in
// com.netease.mpay.oversea.thirdapi.GoogleThirdApi.
package com.google.android.gms.auth.api;

public class Auth {
}
