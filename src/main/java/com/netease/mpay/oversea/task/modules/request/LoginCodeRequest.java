/*
 * Requests a login code from "/api/users/login/v2/login_code/generate" for one device. The reply's
 * "login_code" and "login_url" are packed into an AccountResponse by parseLoginCode, which
 * parseContent calls.
 */
package com.netease.mpay.oversea.task.modules.request;

import android.content.Context;

import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.task.modules.response.AccountResponse;
import com.netease.mpay.oversea.task.net.BasicNameValuePair;
import com.netease.mpay.oversea.task.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONObject;

public class LoginCodeRequest extends BaseApiRequest {
    String deviceId;

    public LoginCodeRequest(String deviceId) {
        super(1, "/api/users/login/v2/login_code/generate");
        this.deviceId = deviceId;
    }

    protected AccountResponse parseLoginCode(Context con, JSONObject json) {
        String loginCode = optString(json, "login_code");
        String loginUrl = optString(json, "login_url");
        return new AccountResponse(loginCode, loginUrl);
    }

    @Override
    protected ArrayList<NameValuePair> getDatas(Context con) {
        ArrayList<NameValuePair> datas = new ArrayList<NameValuePair>();
        datas.add(new BasicNameValuePair("device_id", deviceId));
        // The account type is always the NINTENDO code, whatever the caller wants, so this request
        // only ever asks for codes of that type.
        datas.add(new BasicNameValuePair("account_type", LoginType.NINTENDO.getCode() + ""));
        return datas;
    }

    @Override
    protected Object parseContent(Context context, JSONObject jsonObject) {
        return parseLoginCode(context, jsonObject);
    }
}
