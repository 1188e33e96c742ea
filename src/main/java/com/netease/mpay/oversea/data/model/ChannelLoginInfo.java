/*
 * Mutable session record built with Builder and stored as JSON by LoginAccountStore. A new login
 * is built from the server's fields and can take empty ones from the previous session of the same
 * uid through copyFrom. build then fills a guest's guestToken from its account. valid and
 * isExpired decide whether a stored session can be resumed, and restore marks it valid again.
 */
package com.netease.mpay.oversea.data.model;

import android.text.TextUtils;

import com.netease.mpay.oversea.task.LoginScene;

import java.util.ArrayList;

/**
 * The stored login session of a user: the user id and session token the server gave, the channel
 * it came through and the channels bound to the user.
 */
public class ChannelLoginInfo {
    public String uid;
    public String token;
    public String email;
    public String account;
    public LoginType loginType;
    /** The bound account ids, as the server's JSON text. */
    public String extraInfo;
    public ArrayList<LoginType> platforms;
    public String nickname;
    /** The guest account this login comes from, used to log in as that guest again. */
    public String guestToken;
    public boolean needRefresh;
    /**
     * Stored records without this field read back as true.
     */
    public boolean valid = true;
    /** The scene the login was made in. */
    public LoginScene action;

    public boolean isValid() {
        return valid;
    }

    /**
     * A session with no user or marked invalid (server code 2007) can't be resumed.
     */
    public boolean isExpired() {
        // A session with valid true but an empty uid still counts as expired.
        return !valid || TextUtils.isEmpty(uid);
    }

    /**
     * Makes a stored session whose token is gone valid again before its login is replayed.
     */
    public void restore() {
        valid = true;
    }

    public static class Builder {
        private final ChannelLoginInfo info = new ChannelLoginInfo();

        public Builder(String uid, String token, String email, String account, LoginType loginType, String extraInfo, ArrayList<LoginType> platforms) {
            info.uid = uid;
            info.token = token;
            info.email = email;
            info.account = account;
            info.loginType = loginType;
            info.extraInfo = extraInfo;
            info.platforms = platforms;
        }

        /**
         * Takes over from the previous login of the same user what the new one leaves empty; prev
         * may be null.
         */
        public Builder copyFrom(ChannelLoginInfo prev) {
            // Merging runs only when both sessions have the same uid, and two null uids count as
            // the same. Another user's data never leaks in, and empty strings count as missing.
            if (prev != null && TextUtils.equals(info.uid, prev.uid)) {
                info.token = or(info.token, prev.token);
                info.email = or(info.email, prev.email);
                info.account = or(info.account, prev.account);
                info.extraInfo = or(info.extraInfo, prev.extraInfo);
                info.nickname = or(info.nickname, prev.nickname);
                info.guestToken = or(info.guestToken, prev.guestToken);
                info.loginType = info.loginType != null ? info.loginType : prev.loginType;
                info.platforms = info.platforms != null ? info.platforms : prev.platforms;
                info.action = info.action != null ? info.action : prev.action;
                // needRefresh is always taken from prev, whatever the new builder held.
                info.needRefresh = prev.needRefresh;
            }
            return this;
        }

        public Builder setAction(LoginScene action) {
            info.action = action;
            return this;
        }

        public ChannelLoginInfo build() {
            if (info.loginType == LoginType.GUEST) {
                // A guest with an empty guestToken gets its account as the token: account guest123
                // with no token gives guestToken guest123. Other types are left as they are.
                info.guestToken = or(info.guestToken, info.account);
            }
            return info;
        }

        private static String or(String value, String fallback) {
            // Treats null and empty alike, so or("", "a") gives "a".
            return TextUtils.isEmpty(value) ? fallback : value;
        }
    }
}
