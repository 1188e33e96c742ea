/*
 * Calls "/api/users/unbind" to remove one bound account type from a user, identified by device id,
 * user id and token. The reply's "user" object becomes a PlatformResponse. That response holds the
 * account name, the raw JSON text of the bound account ids, and the list of account types still
 * bound. parseContent hands the reply to parseBoundAccounts.
 */
package com.netease.mpay.oversea.task.modules.request;

import android.content.Context;

import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.task.modules.response.PlatformResponse;
import com.netease.mpay.oversea.task.net.BasicNameValuePair;
import com.netease.mpay.oversea.task.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnbindAccountRequest extends BaseApiRequest {
    private String token;
    private String userId;
    /**
     * type is a numeric account-type code and is sent as text in the "type" field.
     */
    private int type;
    private String deviceId;

    public UnbindAccountRequest(String deviceId, String userId, String token, int type) {
        super(1, "/api/users/unbind");
        this.userId = userId;
        this.token = token;
        this.type = type;
        this.deviceId = deviceId;
    }

    protected PlatformResponse parseBoundAccounts(Context con, JSONObject json) throws JSONException {
        // "user" is read with getJSONObject, which declares JSONException. The other keys are read
        // with the opt helpers and may be absent.
        JSONObject user = getJSONObject(json, ("user"));
        JSONArray accountTypes = optJSONArray(user, "bound_account_types");
        ArrayList<LoginType> types = new ArrayList<LoginType>();
        if (accountTypes != null) {
            for (int i = 0; i < accountTypes.length(); i++) {
                // Each element must be an int: getInt throws JSONException otherwise.
                // LoginType.fromValue maps each code to a type, keeping array order.
                types.add(LoginType.fromValue(accountTypes.getInt(i)));
            }
        }
        JSONObject accountObj = optJSONObject(user, "bound_account_ids");
        // The bound ids are kept as raw JSON text, not parsed into a map. The value is null when
        // the object is absent.
        String accountIds = accountObj != null ? accountObj.toString() : null;
        return new PlatformResponse(optString(user, "account"),
                accountIds,
                types);
    }

    @Override
    protected ArrayList<NameValuePair> getDatas(Context con) {
        ArrayList<NameValuePair> datas = new ArrayList<NameValuePair>();
        datas.add(new BasicNameValuePair("device_id", deviceId));
        datas.add(new BasicNameValuePair("token", token));
        datas.add(new BasicNameValuePair("user_id", userId));
        datas.add(new BasicNameValuePair("type", type + ""));
        return datas;
    }

    @Override
    protected Object parseContent(Context context, JSONObject jsonObject) throws JSONException {
        return parseBoundAccounts(context, jsonObject);
    }
}
