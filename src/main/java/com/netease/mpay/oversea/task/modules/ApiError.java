/*
 * A plain mutable record of one failure: its code, message, help and verification links, alert
 * style and bound login types, all read through public fields.
 */
package com.netease.mpay.oversea.task.modules;

import java.util.ArrayList;

/**
 * An error from the server or the transport. Codes 1 to 9 are local transport failures (see
 * FetchUrl).
 */
public class ApiError {
    public int code;
    public String reason;
    public String faqUrl;
    public String verifyUrl;
    /**
     * Defaults to no alert; the six-argument constructor overwrites it with whatever it is given.
     */
    public AlertType alertType = AlertType.NO_ALERTER;
    public ArrayList<Integer> boundTypes = new ArrayList<Integer>();

    public ApiError() {
    }

    public ApiError(String reason) {
        this.reason = reason;
    }

    public ApiError(int code, String reason) {
        this.code = code;
        this.reason = reason;
    }

    public ApiError(int code, String reason, AlertType alertType, String faqUrl, String verifyUrl, ArrayList<Integer> boundTypes) {
        this(code, reason);
        this.alertType = alertType;
        this.faqUrl = faqUrl;
        this.verifyUrl = verifyUrl;
        // None of these constructors leaves boundTypes null, so readers can iterate it without a
        // check; a null argument becomes an empty list.
        this.boundTypes = boundTypes != null ? boundTypes : new ArrayList<Integer>();
    }

    public boolean isNetError() {
        // Code 0, which the message-only constructors leave in place, does not count as a network
        // error.
        return code >= 1 && code <= 9;
    }
}
