/*
 * Keeps the bytes in one array that is replaced on every change. append copies the old bytes plus
 * the new ones, remove copies the bytes after the first n, and readers always get copies.
 */
package com.netease.yokaikoya;

import java.util.Arrays;

/**
 * A growable byte buffer: bytes are appended at the end and removed from the front.
 */
class MemBuff {
    private byte[] buff = new byte[0];

    public void append(byte[] data) {
        // Example: 3 bytes held plus 2 appended gives a 5-byte array with the new bytes at indexes
        // 3 and 4.
        byte[] out = Arrays.copyOf(buff, buff.length + data.length);
        System.arraycopy(data, 0, out, buff.length, data.length);
        buff = out;
    }

    public byte[] allData() {
        return buff.clone();
    }

    // A copy of the first n bytes; the buffer keeps them until remove(n).
    public byte[] head(int n) {
        // If n is past the end, the copy is padded with zero bytes.
        return Arrays.copyOf(buff, n);
    }

    public void remove(int n) {
        buff = Arrays.copyOfRange(buff, n, buff.length);
    }
}
