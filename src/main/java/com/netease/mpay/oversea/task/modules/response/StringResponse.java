/*
 * Wraps a single text value as a parsed server answer.
 */
package com.netease.mpay.oversea.task.modules.response;

public class StringResponse extends Response {
    public final String result;

    public StringResponse(String result) {
        this.result = result;
    }
}
