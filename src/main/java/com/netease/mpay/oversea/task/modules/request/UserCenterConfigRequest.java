/*
 * Requests the user center configuration for a device and turns the reply into an EntranceConfig.
 * getDatas supplies device_id, plus user_id and token when both are present. parseContent hands
 * the JSON to parseConfig, which reads user_center.entrance and keeps each entry that parses to a
 * non-null Entrance.
 */
package com.netease.mpay.oversea.task.modules.request;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.oversea.task.modules.response.EntranceConfig;
import com.netease.mpay.oversea.task.net.BasicNameValuePair;
import com.netease.mpay.oversea.task.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterConfigRequest extends BaseApiRequest {

    String deviceId;
    String userId;
    String token;
    public UserCenterConfigRequest(String deviceId, String userId, String token) {
        super(0, "/api/games/user_center/config");
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
    }

    protected EntranceConfig parseConfig(Context context, JSONObject json) throws JSONException {
        // getJSONObject throws JSONException when user_center is missing or is not an object, so
        // such a reply fails parsing instead of giving an empty config.
        JSONObject configJSON = json.getJSONObject("user_center");
        JSONArray entrancesJSONArray = null;
        if (configJSON != null) {
            // A missing entrance array leaves the config with no entrances.
            entrancesJSONArray = configJSON.optJSONArray("entrance");
        }
        EntranceConfig config = new EntranceConfig();
        if (entrancesJSONArray != null) {
            for (int index = 0, count = entrancesJSONArray.length(); index < count; ++index) {
                // getJSONObject(index) throws if an element is not an object. Entries without a
                // key come back null and are skipped.
                EntranceConfig.Entrance entrance = EntranceConfig.Entrance.parseEntrance(entrancesJSONArray.getJSONObject(index));
                if (entrance != null) {
                    config.addEntrance(entrance);
                }
            }
        }
        return config;
    }

    @Override
    protected ArrayList<NameValuePair> getDatas(Context context) {
        ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
        // device_id is added unconditionally, while user_id and token are added together only when
        // both are non-empty.
        nvps.add(new BasicNameValuePair("device_id", deviceId));
        if (!TextUtils.isEmpty(this.userId) && !TextUtils.isEmpty(this.token)) {
            nvps.add(new BasicNameValuePair("user_id", this.userId));
            nvps.add(new BasicNameValuePair("token", this.token));
        }
        return nvps;
    }

    @Override
    protected Object parseContent(Context context, JSONObject json) throws JSONException {
        return parseConfig(context, json);
    }
}
