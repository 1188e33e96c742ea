/*
 * Sets up the base activity handler by reading the login data that the launch methods place in the
 * intent, then either reports an invalid result or passes control to the subclass hook
 * onDataReady. Every other lifecycle callback here is an empty hook that subclasses may override.
 * The presenter is built in the constructor, so it already exists when onCreate reports a result.
 */
package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.netease.mpay.oversea.tools.Logging;

public class BaseActivityHandler extends AbstractHandler {
    protected LoginAction presenter;
    protected final Activity activity;
    protected TransmissionData.LoginDataWithUI loginData;

    /**
     * The presenter is created at once from the same activity, so onCreate can report a result
     * before any subclass code runs.
     */
    public BaseActivityHandler(Activity activity) {
        this.activity = activity;
        this.presenter = new LoginAction(this.activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = activity.getIntent();
        try {
            // The nested key pair matches how the launch methods pack data: a Bundle stored under
            // the extra "data", holding the parcelable under "data". A missing bundle or a parcel
            // of the wrong type throws, and the exception is caught and logged, which leaves
            // loginData null.
            Bundle bundle = intent.getBundleExtra("data");
            loginData = bundle.getParcelable("data");
        } catch (Exception e) {
            Logging.logStackTrace(e);
        }
        // With no data the handler reports InvalidResult with a null callback, and onDataReady is
        // never reached.
        if (loginData == null) {
            presenter.setResult(new LoginAction.InvalidResult(), null);
        } else {
            onDataReady();
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    protected void onDataReady() {
    }

    protected void onResumeReady() {
    }
}
