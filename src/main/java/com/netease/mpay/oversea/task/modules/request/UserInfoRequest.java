/*
 * Performs a login or user-info call on a path chosen by the channel parameters and turns the
 * reply's "user" object into a LoginResponse. getDatas joins the device id, the channel's own
 * parameters and three optional fields. Only non-empty values are sent for those optional fields.
 * parseContent and the static parseUserInfoJson both end in parseUserObject. Because of this, a
 * live reply and stored JSON text give the same kind of result.
 */
package com.netease.mpay.oversea.task.modules.request;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.task.LoginScene;
import com.netease.mpay.oversea.task.modules.ChannelRequestParams;
import com.netease.mpay.oversea.task.modules.response.LoginResponse;
import com.netease.mpay.oversea.task.net.BasicNameValuePair;
import com.netease.mpay.oversea.task.net.NameValuePair;
import com.netease.mpay.oversea.tools.Logging;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class UserInfoRequest extends BaseApiRequest {

    private String bindUserId;
    private String bindUserToken;
    private String originUserId;

    private LoginScene sceneSource;
    private String deviceId;
    ChannelRequestParams commonParams;

    public UserInfoRequest(String deviceId, String bindUserId, String bindUserToken, String originUserId, LoginScene scene, ChannelRequestParams requestParams) {
        // The request path comes from the channel. It falls back to "" when requestParams is null.
        super(1, requestParams != null ? requestParams.channel.path : "");
        this.bindUserToken = bindUserToken;
        this.bindUserId = bindUserId;
        this.sceneSource = scene;
        this.deviceId = deviceId;
        commonParams = requestParams;
        this.originUserId = originUserId;
    }

    @Override
    protected ArrayList<NameValuePair> getDatas(Context con) {
        ArrayList<NameValuePair> datas = new ArrayList<NameValuePair>();
        datas.add(new BasicNameValuePair("device_id", deviceId));
        // The channel parameters go right after device_id, in the channel's own order.
        datas.addAll(commonParams.params);
        // The bind user fields are sent only as a pair. If either the id or the token is empty,
        // both are left out.
        if (!TextUtils.isEmpty(bindUserId) && !TextUtils.isEmpty(bindUserToken)) {
            datas.add(new BasicNameValuePair("bind_user_id", bindUserId));
            datas.add(new BasicNameValuePair("bind_user_token", bindUserToken));
        }
        if (sceneSource != null && !TextUtils.isEmpty(sceneSource.value)) {
            datas.add(new BasicNameValuePair("scene", sceneSource.value));
        }
        if (!TextUtils.isEmpty(originUserId)) {
            datas.add(new BasicNameValuePair("origin_user_id", originUserId));
        }
        return datas;
    }

    protected LoginResponse parseUserInfo(Context con, JSONObject json) throws JSONException {
        return parseUserObject(json);
    }

    /**
     * Parses saved JSON text outside a request. It returns null for empty text and for
     * JSONException, which is logged. Otherwise it returns the same result as a live reply.
     */
    public static LoginResponse parseUserInfoJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONTokener jsonTokener = new JSONTokener(json);
            return parseUserObject((JSONObject) jsonTokener.nextValue());
        } catch (JSONException e) {
            Logging.logStackTrace(e);
        }
        return null;
    }

    /**
     * The reply must contain a "user" object, because getJSONObject declares JSONException. The
     * bound type codes are mapped through LoginType.fromValue, and each must be an int for getInt.
     */
    private static LoginResponse parseUserObject(JSONObject json) throws JSONException {
        JSONObject user = getJSONObject(json, ("user"));
        JSONArray accountTypes = optJSONArray(user, "bound_account_types");
        ArrayList<LoginType> types = new ArrayList<LoginType>();
        if (accountTypes != null) {
            for (int i = 0; i < accountTypes.length(); i++) {
                types.add(LoginType.fromValue(accountTypes.getInt(i)));
            }
        }
        JSONObject accountObj = optJSONObject(user, "bound_account_ids");
        String accountIds = accountObj != null ? accountObj.toString() : null;
        // confirm_message is read from the top-level object, not from "user". org.json's optString
        // gives "" when it is absent.
        String msg = json.optString("confirm_message");
        // Any non-zero value counts as true: 2 gives true, and 0 or a missing key gives false.
        boolean notifyGuestBind = user.optInt("notify_guest_bind", 0) != 0;
        return new LoginResponse(optString(user, "id"),
                optString(user, "account"),
                optString(user, "login_token"),
                optString(user, "token"),
                msg, accountIds,
                notifyGuestBind,
                types);
    }

    @Override
    protected Object parseContent(Context context, JSONObject jsonObject) throws JSONException {
        return parseUserInfo(context, jsonObject);
    }
}
