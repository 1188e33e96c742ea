/*
 * Builds the /api/devices/init call: it sends brand, model, a phone-or-tablet guess, the system
 * name and version and the device uuid, and reads the server's device id back as a StringResponse.
 * The form factor is judged by screen size first, then by telephony system properties read through
 * reflection.
 */
package com.netease.mpay.oversea.task.modules.request;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import com.netease.mpay.oversea.device.DeviceIdentity;
import com.netease.mpay.oversea.task.modules.response.StringResponse;
import com.netease.mpay.oversea.task.net.BasicNameValuePair;
import com.netease.mpay.oversea.task.net.NameValuePair;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInitRequest extends BaseApiRequest {

    private final String systemName = "Android";
    private final String mobileType = "mobile";
    private final String tabletType = "tablet";
    private final String emptyValue = "";

    public DeviceInitRequest() {
        // Method code 1, with the path appended to Config2.serverUrl by BaseApiRequest.getURL.
        super(1, "/api/devices/init");
    }

    private String deviceType(Context context) {
        // Large and extra-large screens are tablets outright; a NORMAL-size screen with a
        // non-empty gsm.version.baseband reports mobile, and the same screen with both properties
        // empty reports tablet.
        boolean isLargeSize = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
        if (isLargeSize) {
            return tabletType;
        } else {
            // Smaller screens count as phones only when telephony properties are present.
            if (hasTelephony()) {
                return mobileType;
            } else {
                return tabletType;
            }
        }
    }

    /**
     * Reads the gsm.version system properties for a baseband or RIL implementation.
     *
     * @return true if isPhone, false if tablet.
     */
    private boolean hasTelephony() {
        boolean isPhone = false;
        try {
            // SystemProperties is not in the public SDK, so it is reached by reflection; the empty
            // default makes a missing property read as "".
            Class<?> systemPropertiesCls = Class.forName("android.os.SystemProperties");
            Method method = systemPropertiesCls.getMethod("get", String.class, String.class);
            String baseband = (String) method.invoke(null, "gsm.version.baseband", "");
            String ril = (String) method.invoke(null, "gsm.version.ril-impl", "");
            if (!baseband.trim().equals("") || !ril.trim().equals("")) {
                isPhone = true;
            }
        } catch (SecurityException | NoSuchMethodException | ClassNotFoundException | IllegalAccessException | IllegalArgumentException | InvocationTargetException ignored) {
        }
        // Any reflection failure leaves isPhone false, which makes deviceType report tablet.
        return isPhone;
    }

    protected StringResponse parseDevice(Context context,JSONObject jsonObject) throws JSONException{
        // Expects {"device": {"id": …}} and wraps the id string; lookup failures propagate as
        // JSONException.
        JSONObject deviceObject = getJSONObject(jsonObject, "device");
        return new StringResponse(getString(deviceObject, "id"));
    }

    @Override
    protected ArrayList<NameValuePair> getDatas(Context context) {
        ArrayList<NameValuePair> datas = new ArrayList<>();
        // A null BRAND or MODEL is sent as an empty string; device_name and device_model both
        // carry MODEL.
        datas.add(new BasicNameValuePair("device_brand", (Build.BRAND == null ? emptyValue : Build.BRAND)));
        datas.add(new BasicNameValuePair("device_name", (Build.MODEL == null ? emptyValue : Build.MODEL)));
        datas.add(new BasicNameValuePair("device_type", deviceType(context)));
        datas.add(new BasicNameValuePair("device_model", (Build.MODEL == null ? emptyValue : Build.MODEL)));
        datas.add(new BasicNameValuePair("system_name", systemName));
        // The device's own uuid, also when a channel id is configured (that goes in the ci query
        // parameter).
        datas.add(new BasicNameValuePair("uuid", DeviceIdentity.getUuid(context)));
        datas.add(new BasicNameValuePair("system_version", Build.VERSION.RELEASE));
        return datas;
    }

    @Override
    protected Object parseContent(Context context, JSONObject jsonObject) throws JSONException {
        // The generic parse hook delegates to parseDevice.
        return parseDevice(context, jsonObject);
    }

}
