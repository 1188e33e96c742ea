/*
 * Immutable snapshot of the signed-in user as passed to the game's callbacks.
 */
package com.netease.mpay.oversea;

import java.util.ArrayList;

/**
 * The signed-in user handed to the game: the channel and the bound channels are login type codes.
 */
public class User {
    public final String uid;
    public final String email;
    public final int loginType;
    public final String token;
    /**
     * Login type codes of the channels bound to the user; the list passed in is kept as it is, not
     * copied.
     */
    public final ArrayList<Integer> platforms;

    public User(String uid, String email, int loginType, String token, ArrayList<Integer> platforms) {
        this.uid = uid;
        this.email = email;
        this.loginType = loginType;
        this.token = token;
        this.platforms = platforms;
    }
}
