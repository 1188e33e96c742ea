/*
 * Collects the accounts bound to one user, keyed by login type, together with the order in which
 * platforms were added. Lookups return null or false for platforms that are not present.
 */
package com.netease.mpay.oversea.task.modules.response;

import android.support.annotation.Nullable;

import com.netease.mpay.oversea.data.model.LoginType;

import java.util.ArrayList;
import java.util.HashMap;

public class BoundAccountsResponse extends Response {
    public String userId;
    public HashMap<LoginType, BoundAccount> accounts;
    public ArrayList<LoginType> platforms;

    public BoundAccountsResponse() {
        accounts = new HashMap<LoginType, BoundAccount>();
        platforms = new ArrayList<LoginType>();
    }

    public void addAccount(LoginType platform, String userId, BoundAccount account) {
        // The map keeps the latest account per platform, while platforms gets an entry on every
        // call. userId is overwritten each time, so the last call's value stands.
        this.accounts.put(platform, account);
        this.platforms.add(platform);
        this.userId = userId;
    }

    public boolean hasAccount(LoginType platform) {
        // False when the platform is absent or was stored with a null account.
        return this.accounts != null && this.accounts.get(platform) != null;
    }

    @Nullable
    public String getNickname(LoginType platform) {
        String nickname = null;
        if (accounts != null) {
            BoundAccount account = accounts.get(platform);
            if (account != null) {
                nickname = account.nickname;
            }
        }
        return nickname;
    }

    public static class BoundAccount {
        public String nickname;

        public BoundAccount(String nickname) {
            this.nickname = nickname;
        }
    }
}
