/*
 * Wraps a map of header names to values, stored by reference exactly as passed in.
 */
package com.netease.mpay.oversea.task.modules.response;

import java.util.HashMap;
import java.util.Map;

public class HeadersResponse extends Response {
    public Map<String,String> headers;
    public HeadersResponse(HashMap<String,String> headers){
        this.headers = headers;
    }
}
