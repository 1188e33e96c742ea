/*
 * Receives a task's outcome: onSuccess with the data, or onFailure with the code and the ApiError.
 */
package com.netease.mpay.oversea.task;

import com.netease.mpay.oversea.task.modules.ApiError;

/**
 * A task's result, delivered on the UI thread. code is the raw server code.
 */
public interface ServerApiCallback<Data> {
    void onSuccess(Data data);

    void onFailure(int code, ApiError error);
}
