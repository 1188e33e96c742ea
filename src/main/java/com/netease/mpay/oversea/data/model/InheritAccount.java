/*
 * Immutable holder of the uid to migrate; the uid is null when no session is stored.
 */
package com.netease.mpay.oversea.data.model;

/**
 * The account that a migration (inherit) code moves: the user id of the current login.
 */
public class InheritAccount {
    public final String uid;

    public InheritAccount(String uid) {
        this.uid = uid;
    }
}
