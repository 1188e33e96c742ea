/*
 * Sends already-serialized order data to "/api/orders/upload/google", with the device id, user id
 * and token. The orders string is passed through unchanged as the "orders" field. This class
 * declares StringResponse as its type argument and overrides only getDatas.
 */
package com.netease.mpay.oversea.task.modules.request;

import android.content.Context;

import com.netease.mpay.oversea.task.modules.response.StringResponse;
import com.netease.mpay.oversea.task.net.BasicNameValuePair;
import com.netease.mpay.oversea.task.net.NameValuePair;

import java.util.ArrayList;

public class UploadGoogleOrderRequest extends BaseApiRequest<StringResponse> {
    String deviceId;
    String userId;
    String token;
    String orders;

    public UploadGoogleOrderRequest(String deviceId, String userId, String token, String orders) {
        super(1, "/api/orders/upload/google");
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
        this.orders = orders;
    }

    @Override
    protected ArrayList<NameValuePair> getDatas(Context con) {
        ArrayList<NameValuePair> datas = new ArrayList<NameValuePair>();
        datas.add(new BasicNameValuePair("device_id", deviceId));
        datas.add(new BasicNameValuePair("user_id", userId));
        datas.add(new BasicNameValuePair("token", token));
        datas.add(new BasicNameValuePair("orders", orders));

        return datas;
    }


}
