/*
 * Carries a single token string, set by the constructor.
 */
package com.netease.mpay.oversea.task.modules.response;

public class TokenResponse extends Response {
    public String token;

    public TokenResponse(String token) {
        this.token = token;
    }
}
