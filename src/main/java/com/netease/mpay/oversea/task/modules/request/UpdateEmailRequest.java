/*
 * Sends a new email address for a user to "/api/users/info/email", together with the device id,
 * user id and token. The reply body is not read: parseContent calls parseEmpty, so the parsed
 * result is always null.
 */
package com.netease.mpay.oversea.task.modules.request;

import android.content.Context;

import com.netease.mpay.oversea.task.net.BasicNameValuePair;
import com.netease.mpay.oversea.task.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONObject;

public class UpdateEmailRequest extends BaseApiRequest {
    private String deviceId;
    private String userId;
    private String token;
    private String email;

    public UpdateEmailRequest(String deviceId, String userId, String token, String email) {
        super(1, "/api/users/info/email");
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
        this.email = email;
    }

    /**
     * Ignores the JSON reply and returns null. Success or failure has to be learned from outside
     * this parse step.
     */
    protected Void parseEmpty(Context con, JSONObject json) {
        return null;
    }

    @Override
    protected ArrayList<NameValuePair> getDatas(Context con) {
        ArrayList<NameValuePair> datas = new ArrayList<NameValuePair>();
        datas.add(new BasicNameValuePair("device_id", deviceId));
        datas.add(new BasicNameValuePair("user_id", userId));
        datas.add(new BasicNameValuePair("token", token));
        datas.add(new BasicNameValuePair("email", email));
        return datas;
    }

    @Override
    protected Object parseContent(Context context, JSONObject jsonObject) {
        return parseEmpty(context, jsonObject);
    }
}
