/*
 * Asks "/api/users/migrate/client/guest_guidance" whether guidance is needed for a guest account.
 * It sends the device id and account, then wraps the reply's "needed" flag in a FlagResponse.
 * parseContent hands the reply to parseGuidance, which reads that flag with the base class
 * optBoolean.
 */
package com.netease.mpay.oversea.task.modules.request;

import android.content.Context;

import com.netease.mpay.oversea.task.modules.response.FlagResponse;
import com.netease.mpay.oversea.task.net.BasicNameValuePair;
import com.netease.mpay.oversea.task.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONObject;

public class GuestGuidanceRequest extends BaseApiRequest {
    String deviceId;
    String account;

    public GuestGuidanceRequest(String deviceId, String account) {
        super(0, "/api/users/migrate/client/guest_guidance");
        this.deviceId = deviceId;
        this.account = account;
    }

    protected FlagResponse parseGuidance(Context con, JSONObject json) {
        boolean needed = optBoolean(json, "needed");
        return new FlagResponse(needed);
    }

    @Override
    protected ArrayList<NameValuePair> getDatas(Context con) {
        ArrayList<NameValuePair> datas = new ArrayList<NameValuePair>();
        datas.add(new BasicNameValuePair("device_id", deviceId));
        datas.add(new BasicNameValuePair("account", account));
        return datas;
    }

    @Override
    protected Object parseContent(Context context, JSONObject jsonObject) {
        return parseGuidance(context, jsonObject);
    }
}
