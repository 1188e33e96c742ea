package com.netease.mpay.oversea.task.modules.response;

import com.netease.mpay.oversea.data.model.LoginType;

import java.util.ArrayList;

/**
 * Login result. Every field but defaultRegion is set from the constructor.
 */
public class LoginResponse extends Response {
    public String userId;
    public String userName;
    public String email;
    public String phone;
    /**
     * The constructor never sets this, so it stays UNKNOWN unless assigned later.
     */
    public LoginType defaultRegion = LoginType.UNKNOWN;
    public boolean bound = false;
    public String avatar;
    public String token;

    public ArrayList<LoginType> platforms;

    public LoginResponse(String userId, String userName, String email, String phone,
                         String avatar, String token, boolean bound,
                         ArrayList<LoginType> platforms) {
        this.userId = userId;
        this.userName = userName;
        this.email = email;
        this.phone = phone;
        // Stores the caller's list itself, so later changes to it show here.
        this.platforms = platforms;
        this.token = token;
        this.bound = bound;
        this.avatar = avatar;
    }
}
