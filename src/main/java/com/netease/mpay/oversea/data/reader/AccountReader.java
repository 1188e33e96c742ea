/*
 * Thin read-only wrapper over the device view of one game's LoginAccountStore. load makes a
 * reader, and read parses the stored device record again on every call.
 */
package com.netease.mpay.oversea.data.reader;

import android.content.Context;

import com.netease.mpay.oversea.data.LoginAccountStore;
import com.netease.mpay.oversea.data.model.AccountInfo;

/**
 * Reads the stored device record of a game.
 */
public class AccountReader {
    private final LoginAccountStore store;

    private AccountReader(LoginAccountStore store) {
        this.store = store;
    }

    public static AccountReader load(Context context, String gameId) {
        return new AccountReader(new LoginAccountStore(context, gameId));
    }

    /**
     * Null when no device is registered.
     */
    public AccountInfo read() {
        return store.getDeviceStore().getDeviceInfo();
    }
}
