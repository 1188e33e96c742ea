/*
 * Holds a user id and a session token as final fields, set once by the constructor.
 */
package com.netease.mpay.oversea.task.modules.response;

public class AccountResponse extends Response {
    public final String userId;
    public final String sessionToken;

    public AccountResponse(String userId, String sessionToken) {
        this.userId = userId;
        this.sessionToken = sessionToken;
    }
}
