/*
 * Carries a single boolean result, set by the constructor.
 */
package com.netease.mpay.oversea.task.modules.response;

public class FlagResponse extends Response {
    public boolean value = false;

    public FlagResponse(boolean value) {
        this.value = value;
    }
}
