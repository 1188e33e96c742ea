package com.netease.mpay.oversea.data.model;

import java.util.Locale;

/**
 * The login channels. The code is the server's account_type; path is the channel's login API,
 * appended to the server URL. TOKEN is the re-login of a stored session, MORE the "more" entry of
 * the channel list.
 */
public enum LoginType {
    UNKNOWN(0),
    GUEST(1),
    GOOGLE(2),
    FACEBOOK(3),
    TWITTER(4),
    LINE(5),
    LINE_GAME(6),
    STEAM(7),
    PSN(8),
    NINTENDO(9),
    DMM(10),
    AMAZON(11),
    WECHAT(12),
    INHERIT(13),
    TOKEN(14),
    MORE(15);

    private final int code;
    public final String path;

    LoginType(int code) {
        this.code = code;
        this.path = "/api/users/login/" + name().toLowerCase(Locale.US);
    }

    public int getCode() {
        return code;
    }

    /**
     * Unknown codes give UNKNOWN.
     */
    public static LoginType fromValue(int code) {
        for (LoginType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
