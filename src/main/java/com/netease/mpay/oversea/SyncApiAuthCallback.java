package com.netease.mpay.oversea;

/**
 * The game's callback for a third-party authorization sync.
 */
public interface SyncApiAuthCallback {
}
