/*
 * Reverse-geocodes a coordinate with Android's Geocoder, takes the first result and joins its
 * address lines with ", ". For example, the lines "1 Main St" and "Springfield" become "1 Main St,
 * Springfield". Any exception or empty result gives "".
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.util.List;

/**
 * The street address of a point, through the Geocoder; "" when it knows none.
 */
public class AddressUtil {
    public static String getAddress(Context context, double lat, double lng) {
        try {
            // getFromLocation does a blocking lookup, so this call waits for it to finish.
            List<Address> addresses = new Geocoder(context).getFromLocation(lat, lng, 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                StringBuilder builder = new StringBuilder();
                // getMaxAddressLineIndex is inclusive and is -1 when there are no lines, in which
                // case the loop never runs and the result is "".
                for (int i = 0; i <= address.getMaxAddressLineIndex(); ++i) {
                    builder.append(i > 0 ? ", " : "").append(address.getAddressLine(i));
                }
                return builder.toString();
            }
        } catch (Exception e) {
            // no geocoder service or no network
        }
        return "";
    }
}
