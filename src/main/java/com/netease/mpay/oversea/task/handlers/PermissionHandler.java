/*
 * Interim screen that shows a rationale, asks for the storage-write permission, and reports the
 * outcome to a caller-supplied callback before finishing. A callback cannot travel inside an
 * Intent, so launch parks it in a static map keyed by its hashCode. onCreate takes the callback
 * out of that map. If the first request is denied and the SDK allows retries, a second dialog
 * offers one more request and sets retrySetting. Once that flag is set, onResume reports the
 * current permission state and finishes, and the flag survives recreation through the saved state.
 */
package com.netease.mpay.oversea.task.handlers;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.Toast;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.config.Config2;
import com.netease.mpay.oversea.OverseaSdk;
import com.netease.mpay.oversea.storage.model.MpaySettings;
import com.netease.mpay.oversea.storage.stores.SettingsStore;
import com.netease.mpay.oversea.tools.Utils;
import com.netease.mpay.oversea.widget.DialogBuilder;

public class PermissionHandler extends BaseActivityHandler {

    /**
     * Shared by all instances; entries live only from launch until the launched screen's onCreate
     * removes them.
     */
    private static SparseArray<PermissionCallback> cachedCallbacks = new SparseArray<>();
    /**
     * May remain null, in which case results are dropped and the screen still finishes.
     */
    private PermissionCallback callback;

    private String gameId;
    /**
     * True once the user has accepted the second request offer; it blocks a further offer and
     * makes onResume report and finish.
     */
    private boolean retrySetting;

    private static final String KEY_RETRY_SETTING = "RETRY_SETTING";


    public PermissionHandler(Activity activity) {
        super(activity);

        retrySetting = false;
    }

    public static void launch(Activity activity, String gameId, PermissionCallback callback) {
        Intent intent = new Intent();
        if (!TextUtils.isEmpty(gameId)) {
            intent.putExtra("game_id", gameId);
        }

        // The id is put into the Intent only when a callback exists; onCreate treats a missing id
        // as -1 and then leaves the callback null.
        if (callback != null) {
            cachedCallbacks.put(callback.hashCode(), callback);
            intent.putExtra("callback_id", callback.hashCode());
        }
        MpayInterimActivity.launchPermission(activity, 20, intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restores the retry flag before anything else, so a recreated screen resumes in the same
        // retry state.
        if (savedInstanceState != null) {
            retrySetting = savedInstanceState.getBoolean(KEY_RETRY_SETTING, false);
        }

        Intent intent = activity.getIntent();

        int key = intent.getIntExtra("callback_id", -1);
        if (key != -1) {
            callback = cachedCallbacks.get(key);
            // Removed at once so that each parked callback is handed out only once and the static
            // map does not keep it.
            cachedCallbacks.remove(key);
        }

        gameId = intent.getStringExtra("game_id");

        DialogBuilder.Factory.confirm(activity, activity.getString(R.string.netease_mpay_oversea__permission_rationale), activity.getString(R.string.netease_mpay_oversea__confirm_sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // On confirmation the stored settings are saved with autoLogin copied from Config2
                // and debug logging on, Config2.debugLogs is updated to match, and then the
                // permission is requested.
                SettingsStore settingsStore = new SettingsStore(activity, gameId);
                MpaySettings mpaySettings = settingsStore.load();
                mpaySettings.autoLogin = Config2.autoLogin;
                mpaySettings.debugLogs = true;
                settingsStore.save(mpaySettings);
                Config2.debugLogs = mpaySettings.debugLogs;
                requestPermission();
            }
        }).show();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        handlePermissionResult(requestCode, grantResults);
    }

    private void handlePermissionResult(int requestCode, int[] grantResults) {
        // 101 is the code used by requestPermission; any other code reports false and finishes.
        if (requestCode == 101) {
            // An empty or null results array counts as a denial.
            if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (callback != null) {
                    callback.onPermissionResult(true);
                }
            } else {
                // The second offer appears only if no retry has happened yet, the SDK allows
                // retries, and the system still allows showing a rationale. Otherwise the code
                // goes straight to the toast and a false result.
                if (!retrySetting && OverseaSdk.getInstance().isPermissionRetryEnabled() && ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    DialogBuilder.Factory.confirm(activity, activity.getString(R.string.netease_mpay_oversea__permission_rationale),
                            activity.getString(R.string.netease_mpay_oversea__permission_granted),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    requestPermission();
                                    retrySetting = true;
                                }
                            }, activity.getString(R.string.netease_mpay_oversea__confirm_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (callback != null) {
                                        callback.onPermissionResult(false);
                                    }
                                    activity.finish();
                                }
                            }, null).show();
                    // Returns without finishing so that the dialog stays up; each dialog button
                    // decides when the screen ends.
                    return;
                } else {
                    Toast.makeText(activity, Utils.getString(activity, Config2.gameLanguage, R.string.netease_mpay_oversea__permission_rationale), Toast.LENGTH_LONG).show();
                    if (callback != null) {
                        callback.onPermissionResult(false);
                    }
                }
            }
        } else {
            if (callback != null) {
                callback.onPermissionResult(false);
            }
        }
        // Every path that does not show the retry dialog ends the screen here.
        activity.finish();
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
    }

    @Override
    public void onResume() {
        // Before a retry, resuming does nothing; after one, the current grant state is reported
        // and the screen closes.
        if (!retrySetting) {
            return;
        }

        if (callback != null) {
            callback.onPermissionResult(Utils.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE));
        }
        activity.finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (outState == null) {
            return;
        }

        outState.putBoolean(KEY_RETRY_SETTING, retrySetting);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState == null) {
            return;
        }

        retrySetting = savedInstanceState.getBoolean(KEY_RETRY_SETTING, false);
    }

    public interface PermissionCallback {

        void onPermissionResult(boolean granted);
    }

}
