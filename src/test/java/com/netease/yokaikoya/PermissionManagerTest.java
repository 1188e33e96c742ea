/*
 * Tests PermissionManager under Robolectric by faking the system's permission answers. answer()
 * dispatches a result intent through the activity's result path under the requestPermissions key,
 * so the answer reaches PermissionManager the way the start activity hands it on. Request codes
 * tell the flows apart: 7777 for a plain request with a yes/no callback, 8888 for the mandatory
 * flow that keeps asking, and 0 for a retry from the denial dialog. The rationale flag set on the
 * package manager decides whether the denial dialog's button asks again or opens the app's
 * settings.
 */
package com.netease.yokaikoya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** Runtime permissions, with the system's answers handed on by the start activity. */
@RunWith(RobolectricTestRunner.class)
public class PermissionManagerTest {
    private static final int DENIED = PackageManager.PERMISSION_DENIED;
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    private MainActivity activity;
    /**
     * Callbacks log into this list in call order, so one toString comparison checks both the
     * values and their order.
     */
    private final List<String> answers = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    private ShadowActivity.PermissionsRequest lastRequest() {
        return shadowOf(activity).getLastRequestedPermission();
    }

    /** The system's answer, as it reaches the start activity. */
    private void answer(int requestCode, String permission, int result) {
        // These extra keys and the "@android:requestPermissions:" prefix are the ones the
        // platform's Activity reads when it turns a result into a permission answer, so a
        // hand-built intent can answer any request code with any result.
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{permission})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result});
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", requestCode, Activity.RESULT_OK, data);
    }

    private String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    private void click(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's button delivers its listener through a message, so the main looper is idled
        // for the listener to run before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void rationale(String permission, boolean show) {
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, show);
    }

    @Test
    public void requestAsksSystemAndAnswersThroughTheStart() {
        PermissionManager.WhenClick whenClick = ok -> answers.add("camera " + ok);
        // The camera is not yet granted, so request returns false and asks the system with code
        // 7777; the answer arrives later through whenClick.
        assertFalse(PermissionManager.request(activity, whenClick, Manifest.permission.CAMERA));
        assertEquals(7777, lastRequest().requestCode);

        answer(7777, Manifest.permission.CAMERA, GRANTED);
        // Each answer reaches whenClick, the grant and then the denial, and the denial also brings
        // up the camera's denial dialog.
        answer(7777, Manifest.permission.CAMERA, DENIED);
        assertEquals("[camera true, camera false]", answers.toString());
        assertEquals(activity.getString(R.string.neox_permission_deny_msg_get_camera), message(ShadowAlertDialog.getLatestAlertDialog()));

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Once the permission is held, request returns true at once.
        assertTrue(PermissionManager.request(activity, whenClick, Manifest.permission.CAMERA));
    }

    @Test
    public void denialDialogRequestsAgainOrOpensSettings() {
        // With a rationale to show, confirming the denial dialog asks the system again, here with
        // request code 0.
        rationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        PermissionManager.showDialog(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.neox_permission_deny_msg_write_external), message(dialog));
        assertEquals(activity.getString(R.string.neox_confirm), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        click(dialog);
        assertEquals(0, lastRequest().requestCode);

        // Without a rationale, the same button starts the app's details settings screen instead of
        // a new request.
        rationale(Manifest.permission.ACCESS_FINE_LOCATION, false);
        PermissionManager.showDialog(activity, Manifest.permission.ACCESS_FINE_LOCATION);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.neox_permission_deny_msg_get_location), message(dialog));
        click(dialog);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // A permission such as READ_CONTACTS still gets a dialog, with the common denial title.
        PermissionManager.showDialog(activity, Manifest.permission.READ_CONTACTS);
        assertEquals(activity.getString(R.string.neox_permission_deny_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void mandatoryFlowRetriesUntilGranted() {
        String storage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        PermissionManager.startReqPermission(activity, storage, (p, ok) -> answers.add(p + " " + ok));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The mandatory flow opens with a dialog that can't be cancelled; its button asks the
        // system with code 8888.
        assertFalse(shadowOf(dialog).isCancelable());
        click(dialog);
        assertEquals(8888, lastRequest().requestCode);
        // An interrupted request comes back with empty arrays and answers nothing.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", 8888, Activity.RESULT_CANCELED, null);
        assertTrue(answers.isEmpty());

        // A denial with a rationale brings the write-external tip with a re-settings button;
        // clicking it asks again under 8888, and the callback still hears nothing.
        rationale(storage, true);
        answer(8888, storage, DENIED);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.neox_permission_tip_msg_write_external), message(dialog));
        assertEquals(activity.getString(R.string.neox_resettings), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        click(dialog);
        assertEquals(8888, lastRequest().requestCode);
        assertTrue(answers.isEmpty());

        // Only the grant ends the flow, calling the callback once with the permission and true.
        answer(8888, storage, GRANTED);
        assertEquals("[" + storage + " true]", answers.toString());
    }
}
