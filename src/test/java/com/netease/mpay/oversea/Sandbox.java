/*
 * Scaffolding shared by the suites. The constructor starts a MpayServer on a free port and points
 * both the primary and the backup url in Config2 at it, so even a switch to the backup stays
 * local. await polls a condition while draining the main looper and fails after ten seconds.
 * Result records a ServerApiCallback answer so tests can block on it.
 */
package com.netease.mpay.oversea;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.netease.mpay.oversea.config.Config2;
import com.netease.mpay.oversea.task.ServerApiCallback;
import com.netease.mpay.oversea.task.modules.ApiError;
import com.netease.mpay.oversea.task.net.FetchUrl;
import com.netease.mpay.server.MpayServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.concurrent.Callable;

/**
 * Test helper: the server stand-in on a free port with the SDK pointed at it, an activity, and a
 * wait that runs the UI thread until a task has answered.
 */
class Sandbox {
    final MpayServer server;
    final Activity activity;

    Sandbox() throws Exception {
        server = MpayServer.start(0);
        // Config2 fields are static, so each Sandbox overwrites them for the whole process; tests
        // that change them rely on the next Sandbox setting them again.
        Config2.serverUrl = server.url();
        Config2.backupUrl = server.url();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The condition is checked before each round, so one that is already true returns at once.
     * Between checks the loop runs pending main-looper work, because task callbacks are delivered
     * there.
     */
    static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(5);
        }
    }

    /** Posts straight to the server, as a channel's sign-in would; returns the answer. */
    JSONObject post(String path, String body) throws Exception {
        // The game_id query parameter is always g1, the game id all the suites use.
        return new JSONObject(new String(FetchUrl.fetch(server.url() + path + "?game_id=g1", new HashMap<String, String>(), body).content));
    }

    static class Result<T> implements ServerApiCallback<T> {
        /**
         * Volatile because await reads it in its polling loop. data, code and error are written
         * before done, so they are visible once done is seen true.
         */
        volatile boolean done;
        T data;
        int code;
        ApiError error;

        @Override
        public void onSuccess(T data) {
            this.data = data;
            done = true;
        }

        @Override
        public void onFailure(int code, ApiError error) {
            this.code = code;
            this.error = error;
            done = true;
        }

        Result<T> await() throws Exception {
            Sandbox.await(() -> done);
            return this;
        }
    }
}
