/*
 * Creates and starts one HandlerThread on the first request and returns that same thread
 * afterwards. The method is synchronized so that two concurrent first calls can't start two
 * threads. Nothing here ever quits the thread.
 */
package com.netease.ntunisdk;

import android.os.HandlerThread;

/**
 * One started worker thread, shared by the plugins, for work kept off the caller's thread.
 */
public class HandlerThreadUtil {
    private static HandlerThread sWorker;

    public static synchronized HandlerThread getWorkerThread() {
        if (sWorker == null) {
            sWorker = new HandlerThread("unisdk-worker");
            sWorker.start();
        }
        return sWorker;
    }
}
