/*
 * Asks the server, with a GET carrying device, user and token, for the user's info. It reduces the
 * answer to the bound third-party accounts, one entry for each login type found under
 * user.bound_accounts.
 */
package com.netease.mpay.oversea.task.modules.request;

import android.content.Context;

import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.task.modules.response.BoundAccountsResponse;
import com.netease.mpay.oversea.task.net.BasicNameValuePair;
import com.netease.mpay.oversea.task.net.NameValuePair;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoundAccountsRequest extends BaseApiRequest {
    String deviceId;
    String userId;
    String token;
    public BoundAccountsRequest(String deviceId, String userId, String token) {
        // Method 0 puts the three pairs in the URL query alongside the common ones, as ServerApi
        // arranges for GET.
        super(0, "/api/games/user/info");
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
    }

    /**
     * Builds one bound-account entry per platform key under user.bound_accounts. A missing user or
     * bound_accounts gives an empty response.
     */
    protected BoundAccountsResponse parseUserInfo(Context context, JSONObject json) throws JSONException {

        JSONObject userJSON = json.optJSONObject("user") ;
        JSONObject boundAccounts;
        boundAccounts = userJSON != null ? userJSON.optJSONObject("bound_accounts") : null;

        // Collects the bound id lists of all platforms seen so far.
        JSONObject ids = new JSONObject();
        BoundAccountsResponse response = new BoundAccountsResponse();

        if (boundAccounts != null) {
            Iterator<?> iterator = boundAccounts.keys();
            // A non-numeric key aborts the whole parse. ServerApi then reports the call as network
            // error 10004 instead of returning the platforms read so far.
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                JSONObject account = boundAccounts.optJSONObject(key);
                String nickname = null;
                if (account != null) {
                    // optString gives "" when an account object has no nickname. The nickname
                    // stays null only when the value is not an object.
                    nickname = account.optString("nickname");
                }
                // A platform without an ids array still gets an entry; it simply adds nothing to
                // the accumulated ids.
                JSONArray idList = account != null ? account.optJSONArray("ids") : null;
                if (idList != null){
                    // Each pass adds one platform, so earlier entries see fewer lists. With keys
                    // "1" then "3", the first entry gets {"1":[..]} and the second gets
                    // {"1":[..],"3":[..]}.
                    ids.put(key, idList);
                }
                // Keys must be decimal login type numbers; any other key makes Integer.valueOf
                // throw NumberFormatException.
                LoginType loginType = LoginType.fromValue(Integer.valueOf(key));
                // The id passed is the accumulated ids object as JSON text, so after the last key
                // the response's userId holds every platform's list, e.g. {"1":[...],"2":[...]}.
                response.addAccount(loginType, ids.toString(), new BoundAccountsResponse.BoundAccount(nickname));
            }
        }
        return response;
    }

    @Override
    protected ArrayList<NameValuePair> getDatas(Context context) {
        // Null values are allowed here; NetUtils.encodeQs sends them as empty strings, for example
        // user_id= with nothing after it.
        ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
        // All three pairs are sent without empty checks.
        nvps.add(new BasicNameValuePair("device_id", deviceId));
        nvps.add(new BasicNameValuePair("user_id", userId));
        nvps.add(new BasicNameValuePair("token", token));
        return nvps;
    }

    @Override
    protected Object parseContent(Context context, JSONObject json) throws JSONException {
        // Request.parse has already decoded the body bytes with the default charset and required
        // the body to be a single JSON object.
        return parseUserInfo(context, json);
    }
}
