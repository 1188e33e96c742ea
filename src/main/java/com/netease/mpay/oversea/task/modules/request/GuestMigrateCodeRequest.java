/*
 * Asks "/api/users/migrate/v2/guest_generate_code" for a migration code for a guest account. It
 * sends the device id, the account and a hashed form of the password, then wraps the reply's
 * "migrate_code" string in a StringResponse. parseContent hands the reply to parseMigrateCode.
 */
package com.netease.mpay.oversea.task.modules.request;

import android.content.Context;

import com.netease.mpay.oversea.crypto.Hashing;
import com.netease.mpay.oversea.task.modules.response.StringResponse;
import com.netease.mpay.oversea.task.net.BasicNameValuePair;
import com.netease.mpay.oversea.task.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONObject;

public class GuestMigrateCodeRequest extends BaseApiRequest {
    String deviceId;
    String account;
    String password;

    public GuestMigrateCodeRequest(String deviceId, String account, String password) {
        super(1, "/api/users/migrate/v2/guest_generate_code");
        this.deviceId = deviceId;
        this.account = account;
        this.password = password;
    }

    protected StringResponse parseMigrateCode(Context con, JSONObject json) {
        String code = optString(json, "migrate_code");
        return new StringResponse(code);
    }

    @Override
    protected ArrayList<NameValuePair> getDatas(Context con) {
        ArrayList<NameValuePair> datas = new ArrayList<NameValuePair>();
        datas.add(new BasicNameValuePair("device_id", deviceId));
        datas.add(new BasicNameValuePair("account", account));
        // The password is sent only as Hashing.digest of its bytes, encoded by Hashing.encode.
        // getBytes uses the platform default charset, and a null password throws
        // NullPointerException here.
        String md5 = Hashing.encode(Hashing.digest(password.getBytes()));
        datas.add(new BasicNameValuePair("passwd", md5));
        return datas;
    }

    @Override
    protected Object parseContent(Context context, JSONObject jsonObject) {
        return parseMigrateCode(context, jsonObject);
    }
}
