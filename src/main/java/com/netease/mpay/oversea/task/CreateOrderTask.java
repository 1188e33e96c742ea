/*
 * Sends one CreateOrderRequest with the order details captured at construction and returns the
 * server's TokenResponse. The account id and token come from the given ChannelLoginInfo's uid and
 * token. The constructor shows the shared progress dialog immediately. Because no bound account id
 * is passed, an invalid-session error never clears the stored login here.
 */
package com.netease.mpay.oversea.task;

import android.app.Activity;

import com.netease.mpay.oversea.data.model.ChannelLoginInfo;
import com.netease.mpay.oversea.task.modules.ApiCallException;
import com.netease.mpay.oversea.task.modules.ServerApi;
import com.netease.mpay.oversea.task.modules.request.CreateOrderRequest;
import com.netease.mpay.oversea.task.modules.response.TokenResponse;
import com.netease.mpay.oversea.widget.ProgressHelper;

import org.json.JSONObject;

public class CreateOrderTask extends BaseLoginTask<TokenResponse> {
    int type;

    String userId;
    String deviceId;
    String accountId;
    String token;
    String orderNo;
    String productId;
    String currency;
    int amount;
    float rate;
    JSONObject extraInfo;

    public CreateOrderTask(Activity activity, String gameId, String userId, ChannelLoginInfo channelInfo, int type, String deviceId, String orderNo, String productId, String currency, int amount, float rate, JSONObject extraJsonObject, ServerApiCallback callback) {
        super(activity, gameId, null, callback);

        ProgressHelper.getInstance().show(activity);
        this.userId = userId;
        // channelInfo must be non-null, since its uid and token are read at construction.
        this.accountId = channelInfo.uid;
        this.type = type;
        this.token = channelInfo.token;
        this.deviceId = deviceId;
        this.orderNo = orderNo;
        this.productId = productId;
        this.currency = currency;
        this.amount = amount;
        this.rate = rate;
        this.extraInfo = extraJsonObject;
    }

    protected TokenResponse fetchOrder(Session session) throws ApiCallException {
        // The request uses the deviceId given to the constructor, not the device id in the
        // session's credential.
        return new ServerApi<TokenResponse>(mActivity, mGameId).fetch(new CreateOrderRequest(this.deviceId, this.accountId, this.token, this.type, this.currency, this.orderNo, this.productId, this.userId, this.amount, this.rate, this.extraInfo));
    }

    @Override
    protected TokenResponse performTask(Session session) throws ApiCallException {
        return fetchOrder(session);
    }
}
