/*
 * Carries an ApiError up from a failed server call. A null error is replaced by an empty one, so
 * getError never returns null and the message is then null.
 */
package com.netease.mpay.oversea.task.modules;

/**
 * A failed server call. errorCode is the raw code callers get; it starts as the error's code.
 */
public class ApiCallException extends Exception {
    private final ApiError error;
    public int errorCode;

    public ApiCallException(ApiError error) {
        super(error != null ? error.reason : null);
        this.error = error != null ? error : new ApiError();
        // errorCode is public and not final, so callers may change it later while the error's own
        // code stays as it was.
        this.errorCode = this.error.code;
    }

    public ApiError getError() {
        return error;
    }

    /**
     * The call got no usable answer: a transport failure or a body that is not the server's.
     */
    public static class ApiNetworkException extends ApiCallException {
        public ApiNetworkException(ApiError error) {
            super(error);
        }
    }
}
