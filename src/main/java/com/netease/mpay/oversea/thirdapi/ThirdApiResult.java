/*
 * Describes a sign-in that ended without credentials. A result built from resultCode alone carries
 * no code and no message.
 */
package com.netease.mpay.oversea.thirdapi;

/**
 * A third-party sign-in that gave no credentials: cancelled, or failed with the SDK's own code and
 * message where it gave them.
 */
public class ThirdApiResult {
    public enum ThirdApiResultCode {
        LOGIN_FAILED,
        LOGIN_CANCEL
    }

    public ThirdApiResultCode resultCode;
    /**
     * Integer rather than int, so an absent SDK code stays null instead of reading as 0.
     */
    public Integer code;
    public String message;

    public ThirdApiResult(ThirdApiResultCode resultCode) {
        this.resultCode = resultCode;
    }

    public ThirdApiResult(ThirdApiResultCode resultCode, Integer code, String message) {
        this(resultCode);
        this.code = code;
        this.message = message;
    }
}
