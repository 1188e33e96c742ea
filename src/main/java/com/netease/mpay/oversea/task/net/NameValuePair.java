/*
 * One named parameter for a query string or form body, read by NetUtils.encodeQs.
 */
package com.netease.mpay.oversea.task.net;

public interface NameValuePair {
    String getName();

    String getValue();
}
