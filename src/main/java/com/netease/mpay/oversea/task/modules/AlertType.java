/*
 * Turns the server's numeric alert style into an enum by ordinal position.
 */
package com.netease.mpay.oversea.task.modules;

/**
 * How the server wants an error shown; alert_type -1 (absent) or unknown values mean no alert.
 */
public enum AlertType {
    NO_ALERTER,
    DIALOG,
    TOAST;

    /**
     * For example, 1 gives DIALOG and 2 gives TOAST, while 3 or -1 fall back; reordering the
     * constants changes this mapping.
     */
    public static AlertType convert(int value) {
        return value >= 0 && value < values().length ? values()[value] : NO_ALERTER;
    }
}
