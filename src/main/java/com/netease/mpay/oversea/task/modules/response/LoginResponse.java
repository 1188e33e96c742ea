package com.netease.mpay.oversea.task.modules.response;

import com.netease.mpay.oversea.data.model.LoginType;

import java.util.ArrayList;

/**
 * Login result. Every field but loginType is set from the constructor, from the server's user
 * object: id, account (displayName), login_token (accountName), token (the session token),
 * bound_account_ids as JSON text (accountId), bound_account_types (platforms), notify_guest_bind
 * (notifyGuestBind), and the top-level confirm_message (confirmMessage).
 */
public class LoginResponse extends Response {
    public String userId;
    public String displayName;
    public String accountName;
    public String token;
    /**
     * The constructor never sets this, so it stays UNKNOWN unless assigned later.
     */
    public LoginType loginType = LoginType.UNKNOWN;
    public boolean notifyGuestBind = false;
    public String confirmMessage;
    public String accountId;

    public ArrayList<LoginType> platforms;

    public LoginResponse(String userId, String displayName, String accountName, String token,
                         String confirmMessage, String accountId, boolean notifyGuestBind,
                         ArrayList<LoginType> platforms) {
        this.userId = userId;
        this.displayName = displayName;
        this.accountName = accountName;
        // Stores the caller's list itself, so later changes to it show here.
        this.platforms = platforms;
        this.token = token;
        this.accountId = accountId;
        this.notifyGuestBind = notifyGuestBind;
        this.confirmMessage = confirmMessage;
    }
}
