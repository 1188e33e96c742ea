/*
 * Performs one blocking HTTP request and returns the raw body bytes, but only for status 200.
 * Every failure becomes a FetchUrlException whose code classifies it and whose cause is the
 * original exception. ServerApi turns that code into an ApiError.
 */
package com.netease.mpay.oversea.task.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.util.Map;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * HTTP over HttpURLConnection. A transport failure is a FetchUrlException with a local code:
 * 1 bad URL, 2 unknown host, 3 timeout, 4 other I/O, 5 HTTP status not 200, 6 no peer
 * certificate, 7 other SSL failure, 8 certificate out of its dates.
 */
public class FetchUrl {
    /**
     * Milliseconds, applied both to connecting and to each read, so either phase can wait about 15
     * s before failing with code 3.
     */
    private static final int TIMEOUT = 15000;

    public static class FetchUrlResponse {
        /**
         * The complete body as read. It may be empty, but fetch never builds it with null.
         */
        public final byte[] content;

        public FetchUrlResponse(byte[] content) {
            this.content = content;
        }
    }

    public static class FetchUrlException extends Exception {
        public final int code;

        public FetchUrlException(int code, Throwable cause) {
            super(cause);
            this.code = code;
        }
    }

    /**
     * Sends body (form-encoded) when it is not null, as a POST; a GET otherwise.
     */
    public static FetchUrlResponse fetch(String url, Map<String, String> headers, String body) throws FetchUrlException {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                connection.setConnectTimeout(TIMEOUT);
                connection.setReadTimeout(TIMEOUT);
                // headers must not be null. An empty map is fine, but a null one throws
                // NullPointerException, which none of the catches below handle.
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
                if (body != null) {
                    // doOutput and the write must come before getResponseCode, which sends the
                    // request; without a body the connection stays a GET.
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    try (OutputStream out = connection.getOutputStream()) {
                        // The body is written as UTF-8, the same encoding encodeQs uses for its
                        // escapes.
                        out.write(body.getBytes("UTF-8"));
                    }
                }
                int status = connection.getResponseCode();
                // Any status other than 200, such as 204 or 500, becomes code 5 and the body is
                // never read.
                if (status != HttpURLConnection.HTTP_OK) {
                    throw new FetchUrlException(5, new IOException("HTTP " + status));
                }
                ByteArrayOutputStream content = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[8192];
                    // The loop ends when read returns -1 at end of stream.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        content.write(buffer, 0, n);
                    }
                }
                return new FetchUrlResponse(content.toByteArray());
            } finally {
                // The finally releases the connection on success and on every failure, before the
                // catches below translate the exception.
                connection.disconnect();
            }
        } catch (MalformedURLException | IllegalArgumentException e) {
            throw new FetchUrlException(1, e);
        } catch (UnknownHostException e) {
            throw new FetchUrlException(2, e);
        } catch (SocketTimeoutException e) {
            throw new FetchUrlException(3, e);
        } catch (SSLPeerUnverifiedException e) {
            throw new FetchUrlException(6, e);
        } catch (SSLException e) {
            Throwable cause = e.getCause();
            // Only the direct cause is examined. An SSLException caused by
            // CertificateExpiredException gives 8, while one whose expiry sits deeper in the chain
            // gives 7.
            boolean dates = cause instanceof CertificateExpiredException || cause instanceof CertificateNotYetValidException;
            throw new FetchUrlException(dates ? 8 : 7, e);
        } catch (IOException e) {
            throw new FetchUrlException(4, e);
        }
    }
}
