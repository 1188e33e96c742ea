/*
 * Abstract set of lifecycle callbacks that a handler receives from its host screen; only
 * onStateChanged has a default, and it is empty.
 */
package com.netease.mpay.oversea.task.handlers;

import android.content.Intent;

public abstract class ActivityHandler {

    public abstract void onStart();

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public void onStateChanged(boolean state) {
    }

    public abstract void onStop();

    public abstract void onDestroy();
}
