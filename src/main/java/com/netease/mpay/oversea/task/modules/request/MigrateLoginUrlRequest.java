/*
 * Builds a URL that carries a migration code and a device id in its query string, rather than
 * parsing any reply. buildUrl checks its inputs and creates a throwaway request. appendQuery then
 * joins the base class fields from createDatas with the migration fields from createQueryDatas,
 * encodes them with NetUtils.encodeQs, and appends the result after "?".
 */
package com.netease.mpay.oversea.task.modules.request;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.oversea.task.modules.response.Response;
import com.netease.mpay.oversea.task.net.BasicNameValuePair;
import com.netease.mpay.oversea.task.net.NameValuePair;
import com.netease.mpay.oversea.task.net.NetUtils;

import java.util.ArrayList;

public class MigrateLoginUrlRequest extends BaseApiRequest<Response> {
    private Context context;
    private String migrateCode;
    private String deviceId;

    public MigrateLoginUrlRequest(Context context, String migrateCode, String deviceId) {
        super(1, "user_center/migrate_code/login");
        this.context = context;
        this.deviceId = deviceId;
        this.migrateCode = migrateCode;
    }

    /**
     * Returns null when the context is null or when the code, device id or base URL is empty. No
     * request object is created in that case.
     */
    public static String buildUrl(Context ctx, String migrateCode, String deviceId, String userCenterUrl) {
        if (ctx == null || TextUtils.isEmpty(migrateCode) || TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(userCenterUrl))
            return null;
        MigrateLoginUrlRequest request = new MigrateLoginUrlRequest(ctx, migrateCode, deviceId);
        return request.appendQuery(userCenterUrl);
    }

    public String appendQuery(String url) {
        ArrayList<NameValuePair> loginDatas = createQueryDatas(context, migrateCode);
        ArrayList<NameValuePair> datas = createDatas(context);
        // The migration fields go after the base fields, and only when both lists are non-null.
        if (datas != null && loginDatas != null)
            datas.addAll(loginDatas);
        String qs = NetUtils.encodeQs(datas);
        // An empty query string gives null rather than the bare URL, so callers get either a full
        // URL or null.
        if (TextUtils.isEmpty(qs))
            return null;
        StringBuilder sb = new StringBuilder(url);
        sb.append("?");
        sb.append(qs);
        return sb.toString();
    }

    @Override
    protected ArrayList<NameValuePair> getDatas(Context con) {
        ArrayList<NameValuePair> datas = new ArrayList<NameValuePair>();
        datas.add(new BasicNameValuePair("device_id", deviceId));
        return datas;
    }

}
