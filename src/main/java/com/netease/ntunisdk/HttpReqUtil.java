/*
 * Sends a UTF-8 JSON body by POST with 10-second connect and read timeouts, adding the token
 * header only when a token is given, and reads the whole reply into a UTF-8 string. Errors,
 * timeouts and non-2xx replies reach the caller as exceptions. The connection is disconnected in
 * finally on every path.
 */
package com.netease.ntunisdk;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a JSON body to the LBS server with its token and returns the reply text.
 */
public class HttpReqUtil {
    public static String doHttpReq(String url, String token, String jsonBody) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            if (token != null) {
                conn.setRequestProperty("X-LBS-TOKEN", token);
            }
            // The body is written and its stream closed before the reply is read; getInputStream
            // then waits for the server's answer.
            try (OutputStream out = conn.getOutputStream()) {
                out.write(jsonBody.getBytes("UTF-8"));
            }
            // a reply other than 2xx throws here
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                // Copies the reply in 4 KB chunks until read signals the end of the stream.
                for (int n; (n = in.read(buf)) > 0; ) {
                    bytes.write(buf, 0, n);
                }
                // Decoding all the bytes at once keeps a multi-byte character that is split across
                // two chunks intact.
                return bytes.toString("UTF-8");
            }
        } finally {
            conn.disconnect();
        }
    }
}
