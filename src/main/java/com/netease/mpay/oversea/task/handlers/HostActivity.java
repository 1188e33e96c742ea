/*
 * Hosts one BaseActivityHandler per activity instance and relays every lifecycle, result,
 * permission, configuration and saved-state call to it. Each host's createHandler picks the
 * handler from the launching intent in onCreate, so every later call can rely on handler being
 * set. Setup calls reach the framework first and the handler second. Pause, stop and destroy reach
 * the handler before the framework tears down.
 */
package com.netease.mpay.oversea.task.handlers;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * An activity that runs one screen handler: it forwards every lifecycle call and result to it,
 * and calls onResumeReady the first time the handler is resumed.
 */
abstract class HostActivity extends FragmentActivity {
    protected BaseActivityHandler handler;
    /**
     * Set on the first resume. As an instance field it starts false again in a recreated activity,
     * so each new instance gets onResumeReady once more.
     */
    private boolean ready;

    protected abstract BaseActivityHandler createHandler(Intent intent);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = createHandler(getIntent());
        handler.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        handler.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        handler.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.onResume();
        // A handler that finished the activity before its first resume never gets onResumeReady.
        if (!ready && !isFinishing()) {
            ready = true;
            handler.onResumeReady();
        }
    }

    @Override
    protected void onPause() {
        handler.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        handler.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        handler.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        handler.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        handler.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        handler.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // The handler returns true when it has dealt with back itself; only otherwise does the
        // framework close the activity.
        if (!handler.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        handler.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        handler.onRestoreInstanceState(savedInstanceState);
    }
}
