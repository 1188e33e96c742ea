/*
 * Mutable result holder that is filled through the chained success or fail calls.
 */
package com.netease.mpay.oversea.task;

import com.netease.mpay.oversea.task.modules.ApiError;

/**
 * The outcome of a task's background work: the data, or the raw code and the error.
 */
public class TaskResult<T> {
    public boolean success;
    public T data;
    public int code;
    public ApiError error;

    public TaskResult<T> success(T data) {
        this.success = true;
        this.data = data;
        return this;
    }

    /**
     * Does not touch success, so it stays false on a fresh object. data stays null unless success
     * was called on the same object earlier.
     */
    public TaskResult<T> fail(int code, ApiError error) {
        this.code = code;
        this.error = error;
        return this;
    }
}
