/*
 * Shared base for the SDK's JSON API calls: it supplies the common headers, the common query
 * parameters, the request URL and the check of the server's error envelope. A subclass such as
 * DeviceInitRequest adds the method code, path suffix, body fields and result parsing.
 * filterApiError turns a non-zero code into a LoginException, hands code 4000 to VerifyUrlHandler,
 * and maps unreadable bodies to an ApiNetworkException.
 */
package com.netease.mpay.oversea.task.modules.request;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.netease.mpay.oversea.config.AppInfo;
import com.netease.mpay.oversea.config.Config2;
import com.netease.mpay.oversea.config.SdkChecks;
import com.netease.mpay.oversea.config.Strings;
import com.netease.mpay.oversea.device.DeviceIdentity;
import com.netease.mpay.oversea.task.LoginException;
import com.netease.mpay.oversea.task.handlers.VerifyUrlHandler;
import com.netease.mpay.oversea.task.modules.AlertType;
import com.netease.mpay.oversea.task.modules.ApiCallException;
import com.netease.mpay.oversea.task.modules.ApiError;
import com.netease.mpay.oversea.task.net.BasicNameValuePair;
import com.netease.mpay.oversea.task.net.FetchUrl;
import com.netease.mpay.oversea.task.net.NameValuePair;
import com.netease.mpay.oversea.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public abstract class BaseApiRequest<Response> extends Request<Response> {

    public BaseApiRequest(int method, String apiSuffix) {
        super(method, apiSuffix);
    }

    @Override
    public HashMap<String, String> createHeaders(Context context) {
        final HashMap<String, String> headers = new HashMap<>();
        headers.put("Accept-Language", getLocale());
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        // Form is "<package>/<versionCode> <SDK token>/a2.1.1 (<model>;<API level>)"; package
        // com.example.game, version 12, model X1 and API 33 give "com.example.game/12 …/a2.1.1
        // (X1;33)". Models longer than 50 characters are cut to 50.
        String userAgent;
        try {
            final String devInfo = Build.MODEL;
            final String sdkInfo = String.valueOf(Build.VERSION.SDK_INT);
            final String swVersion = AppInfo.getInstance(context).getPackageName() + '/' + AppInfo.getInstance(context).getVersionCode();
            userAgent = (swVersion + " " +
                    "NeteaseMobileGame" + '/' + "a2.1.1" + " " + "(" + ((devInfo.length() > 50) ? devInfo.substring(0, 50) : devInfo) + ";" + sdkInfo + ")");
        } catch (Exception ex) {
            userAgent = "NeteaseMobileGame/a2.1.1";
        }
        headers.put("User-agent", userAgent);

        return headers;
    }

    @Override
    public ArrayList<NameValuePair> createQueryDatas(Context context, String gameId) {
        // Fixed fields come first; gv, time_zone and app_channel are added only when non-empty, so
        // their presence varies per call.
        final ArrayList<NameValuePair> datas = new ArrayList<>();
        datas.add(new BasicNameValuePair("game_id", gameId));
        datas.add(new BasicNameValuePair("cp", "a"));
        datas.add(new BasicNameValuePair("debug_mode", Strings.BoolStrings.toText(Config2.payEnabled)));
        datas.add(new BasicNameValuePair("cv", "2.1.1"));
        String gv = AppInfo.getInstance(context).getVersionCode();
        if (!TextUtils.isEmpty(gv)) {
            datas.add(new BasicNameValuePair("gv", gv));
        }
        final String timezone = Utils.getTimeZone();
        if (!TextUtils.isEmpty(timezone)) {
            datas.add(new BasicNameValuePair("time_zone", timezone));
        }
        datas.add(new BasicNameValuePair("time_offset", Utils.getTimeOffset()));
        datas.add(new BasicNameValuePair("lang", SdkChecks.getLanguageRegion()));
        // app_channel comes from the global Config2.gameId, not from the gameId argument sent as
        // game_id.
        if (! TextUtils.isEmpty(Config2.gameId)) {
            datas.add(new BasicNameValuePair("app_channel", Config2.gameId));
        }
        String channelId = Config2.channelId;
        // ci falls back to the device uuid when no channel id is configured.
        if (TextUtils.isEmpty(channelId)) {
            channelId = DeviceIdentity.getUuid(context);
        }
        datas.add(new BasicNameValuePair("ci", channelId));
        return datas;
    }

    @Override
    public String filterApiError(Activity activity, FetchUrl.FetchUrlResponse response) throws ApiCallException.ApiNetworkException, LoginException {
        ApiError result = new ApiError();
        try {
            // Expects a JSON object with a numeric code and optional msg, alert_type, help_url,
            // verify_url and bound_account_types; a top-level array fails the cast and is treated
            // as an unreadable body.
            final JSONObject jsonObject = (JSONObject) new JSONTokener(new String(response.content))
                    .nextValue();
            final JSONArray jsonBoundAccountTypes = optJSONArray( jsonObject, "bound_account_types" );
            final ArrayList<Integer> boundAccountTypes = new ArrayList<Integer>();
            if( jsonBoundAccountTypes != null ) {
                for( int i = 0; i < jsonBoundAccountTypes.length(); i++ ) {
                    // Each entry must be an int; a non-numeric entry throws JSONException and ends
                    // up as the network error below.
                    boundAccountTypes.add( jsonBoundAccountTypes.getInt( i ) );
                }
            }
            // A non-numeric code such as "abc" throws NumberFormatException, caught below.
            final int errCode = Integer.valueOf(getString(jsonObject, "code"));
            result = new ApiError(
                        LoginException.mapErrorCode(errCode),
                        optString(jsonObject, "msg"),
                        AlertType.convert( optInt( jsonObject, "alert_type", -1 ) ),
                        optString(jsonObject, "help_url"),
                        optString(jsonObject, "verify_url"),
                        boundAccountTypes
                );
            // Code 0 means success and the method returns null; 4000 returns whatever
            // VerifyUrlHandler produces for verify_url; any other code becomes a LoginException
            // carrying the raw code and the parsed error.
            if (errCode != 0) {
                if (errCode == 4000 ) {
                    return new VerifyUrlHandler( result, activity ).handle( result.verifyUrl );
                }
                throw new LoginException( errCode, result );
            }
        } catch (ClassCastException | JSONException | NumberFormatException ex) {
            // Only parse failures land here; they are reported with code 10004 on the ApiError,
            // which is still the empty default if parsing failed before it was rebuilt.
            result.code = 10004;
            throw new ApiCallException.ApiNetworkException(result);
        }
        return null;
    }

    @Override
    public String getURL() {
        // Plain concatenation, so the suffix must bring its own leading slash, as
        // /api/devices/init does.
        return Config2.serverUrl + apiSuffix;
    }
}
