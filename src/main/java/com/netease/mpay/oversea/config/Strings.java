/*
 * Turns a boolean into the text "1" or "0".
 */
package com.netease.mpay.oversea.config;

public class Strings {
    public static class BoolStrings {
        public static String toText(boolean flag) {
            return "" + (flag ? 1 : 0);
        }
    }
}
