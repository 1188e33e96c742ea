/*
 * Runs a task's background work and delivers the result on the UI thread. Each execute call starts
 * a new thread that calls runInBackground, which by default wraps performInBackground in a
 * successful TaskResult. The result is then posted to the main looper, where onPostPerform closes
 * the progress dialog unless setQuiet was called, and passes the data or the code and error to the
 * callback. initErrorReason runs on the caller's thread before the worker starts.
 */
package com.netease.mpay.oversea.task;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.mpay.oversea.task.modules.ApiError;

/**
 * Runs runInBackground on a worker thread and hands its outcome to onPostPerform on the UI thread.
 */
public abstract class BaseApiTask<Data> {
    protected Activity mActivity;
    protected String mGameId;
    /**
     * May be null. onPostPerform then only closes the progress dialog and delivers nothing.
     */
    private final ServerApiCallback<Data> callback;
    /**
     * Written by setQuiet and read in onPostPerform on the UI thread; once set, it is never
     * cleared.
     */
    private boolean quiet;

    @SuppressWarnings("unchecked")
    protected BaseApiTask(Activity activity, String gameId, ServerApiCallback callback) {
        this.mActivity = activity;
        this.mGameId = gameId;
        this.callback = callback;
    }

    protected abstract void dismissProgress();

    protected abstract String getFetchUrlErrorReason(int code);

    protected abstract void initErrorReason();

    protected abstract Data performInBackground();

    /**
     * A subclass that overrides this can return a fail result, which leaves success false and
     * routes onPostPerform to onFailure.
     */
    protected TaskResult<Data> runInBackground() {
        return new TaskResult<Data>().success(performInBackground());
    }

    /**
     * A quiet task shows and closes no progress dialog.
     */
    protected void setQuiet() {
        quiet = true;
    }

    /**
     * Fills the reason of a local network error (codes 1 to 9) that has none.
     */
    protected ApiError addLocalErrorMessage(ApiError error) {
        if (error.isNetError() && TextUtils.isEmpty(error.reason)) {
            error.reason = getFetchUrlErrorReason(error.code);
        }
        return error;
    }

    public void execute() {
        // Runs before the thread starts, so whatever it prepares is already set when the
        // background work calls addLocalErrorMessage and getFetchUrlErrorReason.
        initErrorReason();
        // Bound to the main looper, so onPostPerform runs on the UI thread whichever thread called
        // execute.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final TaskResult<Data> info = runInBackground();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostPerform(info, callback);
                    }
                });
            }
        }).start();
    }

    protected void onPostPerform(TaskResult<Data> info, ServerApiCallback<Data> callback) {
        if (!quiet) {
            dismissProgress();
        }
        if (callback == null) {
            return;
        }
        // success is true only after TaskResult.success was called; fail leaves it at its default
        // of false.
        if (info.success) {
            callback.onSuccess(info.data);
        } else {
            callback.onFailure(info.code, info.error);
        }
    }
}
