/*
 * Sends a game role for a user to "/api/users/roles" and turns the reply into a HeadersResponse.
 * getDatas sends the device id, user id, token and role id. When role info is present, it also
 * sends that info as JSON text, skipping null values. parseContent calls parseRoles. That method
 * parses the reply's "role" string as JSON a second time and copies every key into a string map.
 */
package com.netease.mpay.oversea.task.modules.request;

import android.content.Context;

import com.netease.mpay.oversea.task.modules.response.HeadersResponse;
import com.netease.mpay.oversea.task.net.BasicNameValuePair;
import com.netease.mpay.oversea.task.net.NameValuePair;
import com.netease.mpay.oversea.tools.Logging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class UserRoleRequest extends BaseApiRequest {
    String deviceId;
    String userId;
    String token;
    String roleId;
    Map<String, String> roleInfo;

    public UserRoleRequest(String deviceId, String userId, String token, String roleId, Map<String, String> roleInfo) {
        super(1, "/api/users/roles");
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
        this.roleId = roleId;
        this.roleInfo = roleInfo;
    }

    protected HeadersResponse parseRoles(Context con, JSONObject json) throws JSONException {
        HashMap<String, String> headers = new HashMap<String, String>();
        // "role" holds JSON text, not an object, so it is parsed again here. If that text is not a
        // JSON object, the cast fails.
        JSONObject content = (JSONObject) new JSONTokener(getString(json, "role")).nextValue();
        Iterator<?> it = content.keys();
        while (it.hasNext()) {
            String name = it.next().toString();
            // Each value is copied with optString, so numbers and nested objects are stored as
            // their text form.
            headers.put(name, optString(content, name));
        }
        return new HeadersResponse(headers);
    }

    @Override
    protected ArrayList<NameValuePair> getDatas(Context con) {
        ArrayList<NameValuePair> datas = new ArrayList<NameValuePair>();
        datas.add(new BasicNameValuePair("device_id", deviceId));
        datas.add(new BasicNameValuePair("user_id", userId));
        datas.add(new BasicNameValuePair("token", token));
        datas.add(new BasicNameValuePair("role_id", roleId));

        // When roleInfo is null, the "role_info" field is left out. If put throws JSONException,
        // the error is logged and "role_info" is left out, while the other four fields are still
        // sent.
        if (roleInfo != null) {
            JSONObject roleInfoObj = new JSONObject();

            Set<String> roleInfoKeySet = roleInfo.keySet();
            try {
                for (String key : roleInfoKeySet) {
                    // Keys whose value is null are skipped, so they do not appear in the sent
                    // JSON.
                    if (roleInfo.get(key) != null) {
                        roleInfoObj.put(key, roleInfo.get(key));
                    }
                }
                datas.add(new BasicNameValuePair("role_info", roleInfoObj.toString()));
            } catch (JSONException e) {
                Logging.logStackTrace(e);
            }
        }
        return datas;
    }

    @Override
    protected Object parseContent(Context context, JSONObject jsonObject) throws JSONException {
        return parseRoles(context, jsonObject);
    }
}
