/*
 * Builds the form fields for an order-creation call to "/api/orders/universal/create" and turns
 * the reply into a TokenResponse that holds the reply's "redirect_url" value. The constructor only
 * stores its arguments. getDatas reads those fields to build the request body. parseContent hands
 * the reply to parseRedirectUrl.
 */
package com.netease.mpay.oversea.task.modules.request;

import android.content.Context;

import com.netease.mpay.oversea.task.modules.response.TokenResponse;
import com.netease.mpay.oversea.task.net.BasicNameValuePair;
import com.netease.mpay.oversea.task.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateOrderRequest extends BaseApiRequest {
    String deviceId;
    String token;
    String userId;
    int payMethod;
    String currency;
    String gameOrderId;
    String goodsId;
    String goodsName;
    int goodsCount;
    float price;
    JSONObject gameOrderInfo;

    /**
     * The parameters come in this order: userId before token, then payMethod. The fields are
     * declared token before userId, so callers must follow the parameter order, not the field
     * order.
     */
    public CreateOrderRequest(String deviceId, String userId, String token, int payMethod, String currency, String gameOrderId, String goodsId, String goodsName, int goodsCount, float price, JSONObject gameOrderInfo) {
        super(1, "/api/orders/universal/create");
        this.deviceId = deviceId;
        this.userId = userId;
        this.payMethod = payMethod;
        this.token = token;
        this.currency = currency;
        this.gameOrderId = gameOrderId;
        this.goodsId = goodsId;
        this.goodsName = goodsName;
        this.goodsCount = goodsCount;
        this.price = price;
        this.gameOrderInfo = gameOrderInfo;
    }

    /**
     * Reads "redirect_url" with the base class getString. This method declares JSONException, and
     * parseContent passes it on to its caller.
     */
    protected TokenResponse parseRedirectUrl(Context context, JSONObject jsonObject) throws JSONException {
        return new TokenResponse(getString(jsonObject, "redirect_url"));
    }

    @Override
    protected ArrayList<NameValuePair> getDatas(Context con) {
        ArrayList<NameValuePair> datas = new ArrayList<NameValuePair>();
        datas.add(new BasicNameValuePair("device_id", deviceId));
        datas.add(new BasicNameValuePair("token", token));
        datas.add(new BasicNameValuePair("user_id", userId));
        // Numbers become text by string concatenation. For the float price this gives
        // Float.toString output, so 9.99f is sent as "9.99" and 5f as "5.0".
        datas.add(new BasicNameValuePair("pay_method", payMethod + ""));
        datas.add(new BasicNameValuePair("currency", currency));
        datas.add(new BasicNameValuePair("goods_id", goodsId));
        datas.add(new BasicNameValuePair("goods_name", goodsName));
        datas.add(new BasicNameValuePair("goods_count", goodsCount + ""));
        datas.add(new BasicNameValuePair("price", price + ""));
        datas.add(new BasicNameValuePair("game_order_id", gameOrderId));
        // The optional game info is sent as its JSON text only when the object is non-null.
        // Otherwise the "game_order_info" field is left out.
        if (gameOrderInfo != null) {
            datas.add(new BasicNameValuePair("game_order_info", gameOrderInfo.toString()));
        }
        return datas;
    }

    @Override
    protected Object parseContent(Context context, JSONObject jsonObject) throws JSONException {
        return parseRedirectUrl(context, jsonObject);
    }
}
