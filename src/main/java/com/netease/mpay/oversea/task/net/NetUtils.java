/*
 * Encodes parameter pairs into the form-urlencoded text that ServerApi places in URLs and POST
 * bodies; an empty list gives "".
 */
package com.netease.mpay.oversea.task.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class NetUtils {

    /**
     * URL-encodes the pairs as "a=b&c=d"; a null value is sent as an empty one.
     */
    public static String encodeQs(List<? extends NameValuePair> pairs) {
        StringBuilder sb = new StringBuilder();
        try {
            for (NameValuePair pair : pairs) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // URLEncoder turns a space into + and escapes & and =, so the pair ("a b", "x&y")
                // becomes a+b=x%26y.
                sb.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Java requires every runtime to support UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
