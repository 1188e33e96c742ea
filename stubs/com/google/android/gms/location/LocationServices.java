// Stand-in for Google Play services' location services (the served client needs the device's Play
// services, which these machines lack): the fused provider and the settings check hand on to the
// device's LocationManager; on an unconnected client the fused provider's calls throw, as the real
// one's do.
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class LocationServices {
    public static final Object API = "LocationServices.API";
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
    public static final SettingsClient SettingsApi = new SettingsClient();

    public static class FusedLocationProviderApi {
        private static void checkConnected(GoogleApiClient client) {
            if (!client.isConnected()) {
                throw new IllegalStateException("GoogleApiClient is not connected yet.");
            }
        }

        public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
            checkConnected(client);
            // Updates always arrive on the main thread; Play services deliver them on the calling
            // thread's looper.
            client.locationManager.requestLocationUpdates(request.provider(), request.interval, 0, listener, Looper.getMainLooper());
            return new PendingResult<>(new Status(LocationSettingsStatusCodes.SUCCESS, null));
        }

        public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            checkConnected(client);
            client.locationManager.removeUpdates(listener);
            return new PendingResult<>(new Status(LocationSettingsStatusCodes.SUCCESS, null));
        }

        /** The newest fix any enabled provider knows, or null. */
        public Location getLastLocation(GoogleApiClient client) {
            checkConnected(client);
            Location last = null;
            for (String provider : client.locationManager.getProviders(true)) {
                Location loc = client.locationManager.getLastKnownLocation(provider);
                if (loc != null && (last == null || loc.getTime() > last.getTime())) {
                    last = loc;
                }
            }
            return last;
        }
    }

    public static class SettingsClient {
        /**
         * Success when every request's provider is on; a provider that is off can be switched on in
         * the location settings; one the device lacks cannot.
         */
        public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
            int code = LocationSettingsStatusCodes.SUCCESS;
            for (LocationRequest r : request.requests) {
                if (!client.locationManager.getAllProviders().contains(r.provider())) {
                    code = LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE;
                    break;
                } else if (!client.locationManager.isProviderEnabled(r.provider())) {
                    code = LocationSettingsStatusCodes.RESOLUTION_REQUIRED;
                }
            }
            Intent resolution = code == LocationSettingsStatusCodes.RESOLUTION_REQUIRED
                    ? new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS) : null;
            return new PendingResult<>(new LocationSettingsResult(new Status(code, resolution)));
        }
    }
}
