/*
 * Keeps the time of the last accepted click for each listener instance and passes a click on to
 * onViewClick only when at least 500 ms have passed since then.
 */
package com.netease.mpay.oversea.widget.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that lets through one click in half a second, so a double tap does not start
 * the same thing twice.
 */
public abstract class OnViewClickListener implements View.OnClickListener {
    private long lastClick;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // A lastClick of 0 means no click yet. With clicks at 1000, 1300 and 1600 ms, the first
        // passes, the second is dropped without updating lastClick, and the third passes because
        // 600 ms have elapsed. elapsedRealtime counts from boot, so wall-clock changes don't
        // affect this.
        if (lastClick != 0 && now - lastClick < 500) {
            return;
        }
        lastClick = now;
        onViewClick(v);
    }

    protected abstract void onViewClick(View v);
}
