/*
 * Immutable result of the contact e-mail submission: one of the codes below and a message.
 */
package com.netease.mpay.oversea;

/**
 * The result of submitting the user's contact e-mail.
 */
public class MpayFeedbackResult {
    /**
     * Only SUCCESS means the submission worked; each other constant names one cause of failure.
     */
    public static final int SUCCESS = 0;
    public static final int ERR_INVALID_PARAMS = 1;
    public static final int ERR_REQUIRE_LOGIN = 2;
    public static final int ERR_LOGIN_FAILED = 3;
    public static final int ERR_SERVER_ERROR = 4;
    public static final int ERR_NETWORK = 5;

    public final int code;
    public final String msg;

    public MpayFeedbackResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
