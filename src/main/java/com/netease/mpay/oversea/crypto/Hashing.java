/*
 * MD5 digests and their lowercase hex form, used to make file names from URLs.
 */
package com.netease.mpay.oversea.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Hashing {

    /**
     * MD5 of the bytes.
     */
    public static byte[] digest(byte[] data) {
        try {
            // Every Java platform must provide MD5, so the checked exception is rethrown as an
            // unchecked one.
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lowercase hex.
     */
    public static String encode(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            // %02x keeps the leading zero, so each byte gives exactly two characters: 0x0a gives
            // 0a.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
