/*
 * Screen controller on top of ActivityHandler. Subclasses must handle creation, resume, pause,
 * restart, permissions and configuration changes. Back press and state saving default to doing
 * nothing.
 */
package com.netease.mpay.oversea.task.handlers;

import android.content.res.Configuration;
import android.os.Bundle;

/**
 * A screen's controller: the host activity forwards each lifecycle call and result to it.
 */
public abstract class AbstractHandler extends ActivityHandler {

    public abstract void onCreate(Bundle savedInstanceState);

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onRestart();

    public abstract void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    public abstract void onConfigurationChanged(Configuration newConfig);

    /**
     * True when the handler took the back press; otherwise the activity handles it.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Does nothing by default. A subclass that saves state here reads it back in
     * onRestoreInstanceState.
     */
    public void onSaveInstanceState(Bundle outState) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }
}
