// Stand-in for Google Play services' availability check (the served client needs the device's Play
// services, which these machines lack): the location services count as available where the
// device has a LocationManager, which the location stand-in hands on to, unless a test sets another
// state of the device's Play services.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    private static Integer state;

    /** The state the check answers from now on (a ConnectionResult code); null: from the device. */
    public static void setState(Integer state) {
        GoogleApiAvailability.state = state;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return state != null ? state : context.getSystemService(Context.LOCATION_SERVICE) != null
                ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
    }

    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        // Always a message with an OK button for any code, and requestCode is ignored; Play
        // services' dialog starts the fix and can be null.
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services are not available (" + errorCode + ").")
                .setPositiveButton(android.R.string.ok, null).create();
    }
}
